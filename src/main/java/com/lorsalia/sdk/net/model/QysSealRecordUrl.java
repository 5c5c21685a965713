package com.lorsalia.sdk.net.model;

import java.io.Serializable;

/**
 * The seal server's answer with the pages of a seal record: the record list and its detail.
 */
public class QysSealRecordUrl implements Serializable {
    private String usesealRecordUrl;
    private String usesealDetailUrl;

    public QysSealRecordUrl(String usesealRecordUrl, String usesealDetailUrl) {
        this.usesealRecordUrl = usesealRecordUrl;
        this.usesealDetailUrl = usesealDetailUrl;
    }

    public String getUsesealRecordUrl() {
        return usesealRecordUrl;
    }

    public String getUsesealDetailUrl() {
        return usesealDetailUrl;
    }
}
