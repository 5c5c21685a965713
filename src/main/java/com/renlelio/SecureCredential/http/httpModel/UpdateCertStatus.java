/*
 * Request model for a certificate status change: eight final strings naming the session, app,
 * crypto device, container, key type and certificate serial. They are set once in the constructor
 * and written by Gson's default settings under their field names.
 */
package com.renlelio.SecureCredential.http.httpModel;

import com.renlelio.SecureCredential.http.base.BaseModel;

/**
 * Tells the service that a container's certificate (or all of them) is gone.
 */
public class UpdateCertStatus extends BaseModel {
    private final String timestamp;
    private final String sid;
    private final String testAppFlag;
    private final String appId;
    private final String cipherEquipmentId;
    private final String containerId;
    private final String keyType;
    private final String certSn;

    /**
     * Stored as given; a null argument is dropped from the JSON rather than sent as null.
     */
    public UpdateCertStatus(String timestamp,
            String sid,
            String testAppFlag,
            String appId,
            String cipherEquipmentId,
            String containerId,
            String keyType,
            String certSn) {
        super("updateCertStatus");
        this.timestamp = timestamp;
        this.sid = sid;
        this.testAppFlag = testAppFlag;
        this.appId = appId;
        this.cipherEquipmentId = cipherEquipmentId;
        this.containerId = containerId;
        this.keyType = keyType;
        this.certSn = certSn;
    }
}
