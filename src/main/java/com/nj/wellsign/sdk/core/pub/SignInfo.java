/*
 * Holds one signature found in a file as a plain mutable bean: object and file ids, a zero-based
 * page, a position rectangle, a type, the signer, date and reason, and three flags. Each getter
 * returns the field as stored, and each setter overwrites it with no check, so null strings and
 * any int value are kept as given.
 */
package com.nj.wellsign.sdk.core.pub;

import com.nj.wellsign.sdk.core.bean.RectX;

/**
 * 文件中的一个签批（验签信息）：签批人、时间、位置与类型
 */
public class SignInfo {
    /** 签批对象id */
    private String objId;
    /** 文件id */
    private String fileId;
    /** 页码，从0开始 */
    private int pageNum;
    /** 在页面上的位置 */
    private RectX signPosition;
    /** 签批类型 */
    private int type;
    /** 签批人id */
    private String signerID;
    /** 签批人 */
    private String signerName;
    /** 签批人描述 */
    private String desc;
    /** 签批时间 */
    private String signDate;
    /** 签署原因 */
    private String reason;
    /** 是否为数字签名 */
    private boolean real;
    /** 是否已固化到文件中 */
    private boolean solidObject;
    /** 是否有未提交的修改 */
    private boolean changed;

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    /**
     * Returns the RectX object held here, so a caller that changes it changes this signature's
     * position too.
     */
    public RectX getSignPosition() {
        return signPosition;
    }

    /**
     * Stores the caller's RectX itself rather than a copy, and passing null leaves the position
     * unset.
     */
    public void setSignPosition(RectX signPosition) {
        this.signPosition = signPosition;
    }

    public int getType() {
        return type;
    }

    /**
     * Any int is accepted, and nothing here limits type to known values.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getSignerID() {
        return signerID;
    }

    public void setSignerID(String signerID) {
        this.signerID = signerID;
    }

    public String getSignerName() {
        return signerName;
    }

    public void setSignerName(String signerName) {
        this.signerName = signerName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getSignDate() {
        return signDate;
    }

    public void setSignDate(String signDate) {
        this.signDate = signDate;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public boolean isReal() {
        return real;
    }

    /**
     * Only records the flag, and nothing in this class ties it to type or to solidObject.
     */
    public void setReal(boolean real) {
        this.real = real;
    }

    public boolean isSolidObject() {
        return solidObject;
    }

    public void setSolidObject(boolean solidObject) {
        this.solidObject = solidObject;
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * Nothing in this class clears the flag, so it stays as last set until a caller changes it.
     */
    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
