/*
 * Describes one of a signer's signature templates: its template id, the signer id, local paths of
 * the signature image and the stroke-data file, and its place in the template list.
 */
package com.nj.wellsign.sdk.core.pub;

import com.alibaba.fastjson.JSONObject;

/**
 * 签批人的一个签名模板：签名图片与笔迹文件
 */
public class UserSignTemplate {
    private String templateId;
    private String signerId;
    /** 签名图片路径 */
    private String imageFilePath;
    /** 笔迹数据文件路径 */
    private String bezierFilePath;
    /** 在模板列表中的顺序 */
    private int index;

    /**
     * Leaves every field null or 0 for the setters to fill.
     */
    public UserSignTemplate() {
    }

    /** 服务器返回的一个签名模板（tmplId），其图片与笔迹文件在本地的路径 */
    public UserSignTemplate(JSONObject obj, String imageFilePath, String bezierFilePath) {
        // Only tmplId is read from the JSON, so signerId and index stay null and 0 until set, and
        // fastjson's getString gives null when the key is absent.
        this.templateId = obj.getString("tmplId");
        this.imageFilePath = imageFilePath;
        this.bezierFilePath = bezierFilePath;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getSignerId() {
        return signerId;
    }

    public void setSignerId(String signerId) {
        this.signerId = signerId;
    }

    public String getImageFilePath() {
        return imageFilePath;
    }

    public void setImageFilePath(String imageFilePath) {
        this.imageFilePath = imageFilePath;
    }

    public String getBezierFilePath() {
        return bezierFilePath;
    }

    public void setBezierFilePath(String bezierFilePath) {
        this.bezierFilePath = bezierFilePath;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Stored as given, and no check keeps it within the list's size or unique among templates.
     */
    public void setIndex(int index) {
        this.index = index;
    }
}
