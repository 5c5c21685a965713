/*
 * Carries the user's identity as the server returns it: name, identity code, organisation, type,
 * status and a copy of the ID photo. Result and return come from GeneralResponse.
 */
package com.alderel.umplus.model;

/**
 * The certificate server's answer with the user's identity: name, identity code, organisation, type, status and ID photo.
 */
public class GetPersonalInfo extends GeneralResponse {
    private String name;
    private String identityCode;
    private String orgName;
    /**
     * type and status are ints with no constants here; a key missing from the JSON leaves them at
     * 0.
     */
    private int type;
    private int status;
    /**
     * The photo copy as the server's text; it is neither decoded nor checked here.
     */
    private String copyIDPhoto;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdentityCode() {
        return identityCode;
    }

    public void setIdentityCode(String identityCode) {
        this.identityCode = identityCode;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCopyIDPhoto() {
        return copyIDPhoto;
    }

    public void setCopyIDPhoto(String copyIDPhoto) {
        this.copyIDPhoto = copyIDPhoto;
    }
}
