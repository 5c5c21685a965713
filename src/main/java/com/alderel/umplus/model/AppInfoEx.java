/*
 * Holds the on-device record of a registered application: the fields of AppInfo in lower-case
 * names, without visibility and with an int id. It implements Serializable, so Java serialization
 * writes and reads all of its fields. The getters and setters store and return values without
 * checks.
 */
package com.alderel.umplus.model;

import java.io.Serializable;

/**
 * An application registered at the certificate server, as kept on this device.
 */
public class AppInfoEx implements Serializable {
    /**
     * Has no counterpart in the server's AppInfo, and stays 0 until a setter gives it a value.
     */
    private int id;
    private String appidinfo;
    private String name;
    private String description;
    private String contactperson;
    private String contactphone;
    private String contactemail;
    /**
     * Kept as text in whatever form it was set; no conversion or check happens here.
     */
    private String assigntime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAppidinfo() {
        return appidinfo;
    }

    public void setAppidinfo(String appidinfo) {
        this.appidinfo = appidinfo;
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

    public String getContactperson() {
        return contactperson;
    }

    public void setContactperson(String contactperson) {
        this.contactperson = contactperson;
    }

    public String getContactphone() {
        return contactphone;
    }

    public void setContactphone(String contactphone) {
        this.contactphone = contactphone;
    }

    public String getContactemail() {
        return contactemail;
    }

    public void setContactemail(String contactemail) {
        this.contactemail = contactemail;
    }

    public String getAssigntime() {
        return assigntime;
    }

    public void setAssigntime(String assigntime) {
        this.assigntime = assigntime;
    }
}
