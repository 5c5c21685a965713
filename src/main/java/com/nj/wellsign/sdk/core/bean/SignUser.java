/*
 * The current signer's identity. The id is fixed at construction, while the name and description
 * can be changed later through setters.
 */
package com.nj.wellsign.sdk.core.bean;

/**
 * 当前签批人：用户id、用户名与描述
 */
public class SignUser {
    private String userId;
    private String userName;
    private String desc;

    /**
     * No argument is checked, so any of them may be null.
     */
    public SignUser(String userId, String userName, String desc) {
        this.userId = userId;
        this.userName = userName;
        this.desc = desc;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
