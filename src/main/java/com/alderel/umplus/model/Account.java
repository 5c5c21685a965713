/*
 * Plain record of one device account, which AccountDao serializes whole to JSON; it is also
 * Serializable. The constructor sets every field. Afterwards only the status, the identity name
 * and code, and the ID photo can change, while name, password, login, type, organisation and token
 * stay fixed.
 */
package com.alderel.umplus.model;

import java.io.Serializable;

/**
 * A user of the certificate client on this device: the account name, password hash, status at
 * the server, whether it is the logged-in account, the identity (name, code, ID photo), the type,
 * the organisation and the user token.
 */
public class Account implements Serializable {
    private String name;
    /**
     * Holds whatever text the caller gives; this class neither hashes nor checks it.
     */
    private String password;
    private int status;
    /**
     * 1 marks the logged-in account. AccountDao looks that account up by login = 1 and clears the
     * flag on the others when one is added with it.
     */
    private int login;
    private String identityName;
    private String identityCode;
    private String copyIDPhoto;
    private int type;
    private String orgName;
    private String userToken;

    public Account(String name, String password, int status, int login, String identityName, String identityCode,
                   String copyIDPhoto, int type, String orgName, String userToken) {
        this.name = name;
        this.password = password;
        this.status = status;
        this.login = login;
        this.identityName = identityName;
        this.identityCode = identityCode;
        this.copyIDPhoto = copyIDPhoto;
        this.type = type;
        this.orgName = orgName;
        this.userToken = userToken;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getLogin() {
        return login;
    }

    public String getIdentityName() {
        return identityName;
    }

    public void setIdentityName(String identityName) {
        this.identityName = identityName;
    }

    public String getIdentityCode() {
        return identityCode;
    }

    public void setIdentityCode(String identityCode) {
        this.identityCode = identityCode;
    }

    public String getCopyIDPhoto() {
        return copyIDPhoto;
    }

    public void setCopyIDPhoto(String copyIDPhoto) {
        this.copyIDPhoto = copyIDPhoto;
    }

    public int getType() {
        return type;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getUserToken() {
        return userToken;
    }
}
