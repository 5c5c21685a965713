/*
 * Request model for certificate renewal: ten final strings, set once in the constructor. They name
 * the session, app, device, crypto device and container, together with the public key, the current
 * certificate serial and the key type. Gson's default settings write each field under its own
 * name.
 */
package com.renlelio.SecureCredential.http.httpModel;

import com.renlelio.SecureCredential.http.base.BaseModel;

/**
 * Renews the certificate of a container for its public key.
 */
public class UpdateCert extends BaseModel {
    private final String timestamp;
    private final String sid;
    private final String testAppFlag;
    private final String appId;
    private final String serialNumber;
    private final String cipherEquipmentId;
    private final String containerId;
    private final String publicKey;
    private final String certSn;
    private final String keyType;

    /**
     * Every argument is stored unchecked; since all are Strings, swapping two of them still
     * compiles.
     */
    public UpdateCert(String timestamp,
            String sid,
            String testAppFlag,
            String appId,
            String serialNumber,
            String cipherEquipmentId,
            String containerId,
            String publicKey,
            String certSn,
            String keyType) {
        super("updateCert");
        this.timestamp = timestamp;
        this.sid = sid;
        this.testAppFlag = testAppFlag;
        this.appId = appId;
        this.serialNumber = serialNumber;
        this.cipherEquipmentId = cipherEquipmentId;
        this.containerId = containerId;
        this.publicKey = publicKey;
        this.certSn = certSn;
        this.keyType = keyType;
    }
}
