/*
 * Plain data holder for one row of sign_obj. It links to a file through sequenceId and to a page
 * through pageNum. The table's deleted column has no field here, while status and filePath exist
 * only in memory. localTemp and serverSaved stay ints so they match the INTEGER columns that
 * default to 0.
 */
package com.nj.wellsign.sdk.core.db.entity;

/**
 * 表sign_obj的一行：一个签批对象。localTemp、serverSaved、deleted共同表示其状态
 */
public class SignObjectRecord {
    /** 服务器上的对象id */
    private String objId;
    /** 文件id */
    private String sequenceId;
    /** 页码 */
    private int pageNum;
    /** 对象类型 */
    private int objType;
    /**
     * Stored as TEXT in add_time; no parsing or format check happens in this class.
     */
    private String addTime;
    /** 服务器格式的内容 */
    private String content;
    /** 本地格式的内容 */
    private String localContent;
    /**
     * Kept apart from operSignerId, which is stored in its own column, oper_signer_id.
     */
    private String signerId;
    /** 操作人id */
    private String operSignerId;
    private String signerName;
    private String signDesc;
    private String eleId;
    /**
     * local_temp defaults to 0 in the table, which is the same as the int default of a new object.
     */
    private int localTemp;
    /**
     * server_saved also defaults to 0, so a new object reads as not saved until it is set.
     */
    private int serverSaved;

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    /**
     * Matches sign_file_info.sequence_id. The schema declares no foreign key, so nothing checks
     * that the file row exists.
     */
    public String getSequenceId() {
        return sequenceId;
    }

    public void setSequenceId(String sequenceId) {
        this.sequenceId = sequenceId;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public int getObjType() {
        return objType;
    }

    public void setObjType(int objType) {
        this.objType = objType;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLocalContent() {
        return localContent;
    }

    public void setLocalContent(String localContent) {
        this.localContent = localContent;
    }

    public String getSignerId() {
        return signerId;
    }

    public void setSignerId(String signerId) {
        this.signerId = signerId;
    }

    public String getOperSignerId() {
        return operSignerId;
    }

    public void setOperSignerId(String operSignerId) {
        this.operSignerId = operSignerId;
    }

    public String getSignerName() {
        return signerName;
    }

    public void setSignerName(String signerName) {
        this.signerName = signerName;
    }

    public String getSignDesc() {
        return signDesc;
    }

    public void setSignDesc(String signDesc) {
        this.signDesc = signDesc;
    }

    public String getEleId() {
        return eleId;
    }

    public void setEleId(String eleId) {
        this.eleId = eleId;
    }

    public int getLocalTemp() {
        return localTemp;
    }

    public void setLocalTemp(int localTemp) {
        this.localTemp = localTemp;
    }

    public int getServerSaved() {
        return serverSaved;
    }

    public void setServerSaved(int serverSaved) {
        this.serverSaved = serverSaved;
    }

    /** 0 while the object is to be kept. */
    private int status;
    /** The local file the object belongs to. */
    private String filePath;

    /**
     * status and filePath go only to memory; no sign_obj column holds them.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
