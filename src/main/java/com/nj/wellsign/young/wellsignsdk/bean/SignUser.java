package com.nj.wellsign.young.wellsignsdk.bean;

/**
 * The signer named in the signature records: name, id and a description (organisation unit).
 */
public class SignUser {
    private String userName;
    private String userId;
    private String desc;

    public SignUser(String userName, String userId, String desc) {
        this.userName = userName;
        this.userId = userId;
        this.desc = desc;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getDesc() {
        return desc;
    }
}
