/*
 * Holds the details of one signature entry: signer name and ID, type, date, description, page and
 * position. It is a mutable bean where each setter stores its argument unchanged and each getter
 * returns it, with no validation.
 */
package com.nj.wellsign.young.wellsignsdk.bean;

import com.nj.wellsign.sdk.core.bean.RectX;

/**
 * <p>描述：签批信息</p>
 */
public class SignInfo {
    private String signerName; // 签批人名称
    private int type;          // 签批类型
    private String signDate;   // 签批日期
    private String Desc;       // 描述
    private int pageNum;       // 签批页面
    private String signerID;   // 签批ID
    /**
     * The RectX is held by reference, so the getter returns the same object that was set, and
     * changes made through either side are seen by both.
     */
    private RectX signPosition;// 签批位置信息

    // 构造函数
    public SignInfo() {
    }

    // 签批人名称
    public String getSignerName() {
        return signerName;
    }

    public void setSignerName(String signerName) {
        this.signerName = signerName;
    }

    // 签批类型
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    // 签批日期
    public String getSignDate() {
        return signDate;
    }

    public void setSignDate(String signDate) {
        this.signDate = signDate;
    }

    // 签批描述
    public String getDesc() {
        return Desc;
    }

    public void setDesc(String desc) {
        // The field name differs from the parameter only in case, so this unqualified assignment
        // writes the field.
        Desc = desc;
    }

    // 签批页面
    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    // 签批ID
    public String getSignerID() {
        return signerID;
    }

    public void setSignerID(String signerID) {
        this.signerID = signerID;
    }

    // 签批位置信息
    public RectX getSignPosition() {
        return signPosition;
    }

    public void setSignPosition(RectX signPosition) {
        this.signPosition = signPosition;
    }
}
