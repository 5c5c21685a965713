/*
 * Holds one application package's licence with its validity bounds, as plain values that can be
 * written by Java serialization. Nothing here checks the licence or compares the dates.
 */
package com.alderel.umplus.model;

import java.io.Serializable;

/**
 * The licence of an application (its package) to use the certificate client, with its validity.
 */
public class AppLicence implements Serializable {
    private int id;
    private String appid;
    private String apppackagename;
    /**
     * The name's odd capitals are the name the getter and setter use as well.
     */
    private String authkeyiD;
    private String licence;
    /**
     * Both bounds are text; deciding whether the licence is current is left to the code that reads
     * them.
     */
    private String notBefore;
    private String notAfter;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getApppackagename() {
        return apppackagename;
    }

    public void setApppackagename(String apppackagename) {
        this.apppackagename = apppackagename;
    }

    public String getAuthkeyiD() {
        return authkeyiD;
    }

    public void setAuthkeyiD(String authkeyiD) {
        this.authkeyiD = authkeyiD;
    }

    public String getLicence() {
        return licence;
    }

    public void setLicence(String licence) {
        this.licence = licence;
    }

    public String getNotBefore() {
        return notBefore;
    }

    public void setNotBefore(String notBefore) {
        this.notBefore = notBefore;
    }

    public String getNotAfter() {
        return notAfter;
    }

    public void setNotAfter(String notAfter) {
        this.notAfter = notAfter;
    }
}
