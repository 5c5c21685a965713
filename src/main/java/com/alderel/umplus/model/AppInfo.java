/*
 * Holds one application as the certificate server lists it; since it extends GeneralResponse, each
 * entry also carries result and return fields. It only stores values, with no checks. The field
 * names double as JSON keys when Gson fills the object, as JsonUtil does, so renaming a field
 * stops that key from being read.
 */
package com.alderel.umplus.model;

/**
 * An application registered at the certificate server, as the server lists it.
 */
public class AppInfo extends GeneralResponse {
    private String appID;
    private String name;
    private String description;
    private String contactPerson;
    private String contactPhone;
    private String contactEmail;
    /**
     * Kept as the server's text; nothing here parses or checks it as a time.
     */
    private String assignTime;
    /**
     * Stays 0 when the JSON has no such key, since Gson leaves a missing primitive at its default.
     */
    private int visibility;

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public String getAssignTime() {
        return assignTime;
    }

    public void setAssignTime(String assignTime) {
        this.assignTime = assignTime;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }
}
