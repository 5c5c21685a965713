/*
 * A plain data holder filled from the server's reply. Every field is kept as a String, counts and
 * flags included, so readers parse values themselves and should expect null when the server leaves
 * a field out. Being Serializable lets it travel in an Intent or a Bundle.
 */
package com.zalmevel.platform.bean;

import java.io.Serializable;

/**
 * A Ding (a message that must be confirmed) or a reply to one, as the server sends it: who sent it and when, its text, and how many (and which) receivers confirmed it.
 */
public class BiDaInfo implements Serializable {
    /**
     * A fixed version id keeps serialized objects readable after compatible changes to the fields.
     */
    private static final long serialVersionUID = 1L;

    private String dingId;
    private String messageId;
    private String sendId;
    private String userId;
    private String content;
    private String operateDate;
    private String type;
    private String confirm;
    /**
     * Counts arrive as text. Parse them, for example with Integer.parseInt, after checking them
     * for null or an empty value.
     */
    private String confirmCount;
    private String unConfirmCount;
    /**
     * Each list of user ids is a single String; splitting it is left to the reader.
     */
    private String confirmUserIds;
    private String unConfirmUserIds;
    private String dingReplyCount;
    /**
     * success is text too, so compare it as a string rather than as a boolean.
     */
    private String success;

    public String getDingId() {
        return dingId;
    }

    public void setDingId(String dingId) {
        this.dingId = dingId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getSendId() {
        return sendId;
    }

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getOperateDate() {
        return operateDate;
    }

    public void setOperateDate(String operateDate) {
        this.operateDate = operateDate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getConfirm() {
        return confirm;
    }

    public void setConfirm(String confirm) {
        this.confirm = confirm;
    }

    public String getConfirmCount() {
        return confirmCount;
    }

    public void setConfirmCount(String confirmCount) {
        this.confirmCount = confirmCount;
    }

    public String getUnConfirmCount() {
        return unConfirmCount;
    }

    public void setUnConfirmCount(String unConfirmCount) {
        this.unConfirmCount = unConfirmCount;
    }

    public String getConfirmUserIds() {
        return confirmUserIds;
    }

    public void setConfirmUserIds(String confirmUserIds) {
        this.confirmUserIds = confirmUserIds;
    }

    public String getUnConfirmUserIds() {
        return unConfirmUserIds;
    }

    public void setUnConfirmUserIds(String unConfirmUserIds) {
        this.unConfirmUserIds = unConfirmUserIds;
    }

    public String getDingReplyCount() {
        return dingReplyCount;
    }

    public void setDingReplyCount(String dingReplyCount) {
        this.dingReplyCount = dingReplyCount;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }
}
