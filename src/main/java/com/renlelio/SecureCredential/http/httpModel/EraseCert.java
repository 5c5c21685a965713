/*
 * Builds the request naming the interface eraseCert. Unlike the other requests here, it names its
 * target by a docker value alone, with no container or crypto device id.
 */
package com.renlelio.SecureCredential.http.httpModel;

import com.renlelio.SecureCredential.http.base.BaseModel;

/**
 * Asks the service to erase the certificates of a docker.
 */
public class EraseCert extends BaseModel {
    private final String timestamp;
    private final String sid;
    private final String testAppFlag;
    private final String docker;

    public EraseCert(String timestamp,
            String sid,
            String testAppFlag,
            String docker) {
        super("eraseCert");
        this.timestamp = timestamp;
        this.sid = sid;
        this.testAppFlag = testAppFlag;
        this.docker = docker;
    }
}
