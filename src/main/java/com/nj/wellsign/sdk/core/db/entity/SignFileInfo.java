/*
 * Plain data holder for one row of sign_file_info, plus in-memory flags that are never stored in
 * the table. The password and add_time columns have no field here, so they are not carried by this
 * object. The first group of accessors covers the stored columns together with sourceId and
 * modified, and the later group covers the remaining unstored flags.
 */
package com.nj.wellsign.sdk.core.db.entity;

/**
 * 表sign_file_info的一行：签批文件在本地的记录
 */
public class SignFileInfo {
    /** 文件id */
    private String sequenceId;
    /** 本地文件路径 */
    private String localFilePath;
    /** 原文件名 */
    private String originFileName;
    /** 服务器上的文件版本号 */
    private int buildNo;
    /**
     * Maps to the application_sign_id column and is passed through unchanged by its accessors.
     */
    private String applicationSignId;
    /** 文件签名(md5) */
    private String signature;
    /** 签批人id */
    private String signerId;
    /** 总页数 */
    private int pageTotal;
    /** 文件来源id（不入库） */
    private String sourceId;
    /** 本地有修改、需要与服务器同步（不入库） */
    private boolean modified;

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public String getSequenceId() {
        return sequenceId;
    }

    public void setSequenceId(String sequenceId) {
        this.sequenceId = sequenceId;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    /**
     * The column is spelled orign_file_name, so code that maps this field to the table must use
     * that spelling, not the field name.
     */
    public String getOriginFileName() {
        return originFileName;
    }

    public void setOriginFileName(String originFileName) {
        this.originFileName = originFileName;
    }

    /**
     * build_no defaults to 0 in the table, which matches the int default of a freshly built
     * object.
     */
    public int getBuildNo() {
        return buildNo;
    }

    public void setBuildNo(int buildNo) {
        this.buildNo = buildNo;
    }

    public String getApplicationSignId() {
        return applicationSignId;
    }

    public void setApplicationSignId(String applicationSignId) {
        this.applicationSignId = applicationSignId;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSignerId() {
        return signerId;
    }

    public void setSignerId(String signerId) {
        this.signerId = signerId;
    }

    /**
     * page_total also defaults to 0, so a value of 0 cannot tell an unset count apart from a real
     * one.
     */
    public int getPageTotal() {
        return pageTotal;
    }

    public void setPageTotal(int pageTotal) {
        this.pageTotal = pageTotal;
    }

    /** Not in the database yet. */
    private boolean newRecord;
    /** The local copy of the file is to be used. */
    private boolean useFile;
    private String appId;
    /** Selectable in the thumbnails. */
    private boolean selected = true;
    private String source;
    /** 0 while the file still has to be downloaded. */
    private int state;

    public boolean isNewRecord() {
        return newRecord;
    }

    public void setNewRecord(boolean newRecord) {
        this.newRecord = newRecord;
    }

    public void setUseFile(boolean useFile) {
        this.useFile = useFile;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setState(int state) {
        this.state = state;
    }
}
