/*
 * Builds the request naming getPartDecrypt for one container on one crypto device. The PIN and
 * this side's value t1 go in the JSON body, and the service's part comes back in the reply's t2.
 */
package com.renlelio.SecureCredential.http.httpModel;

import com.renlelio.SecureCredential.http.base.BaseModel;

/**
 * Asks the service for its part (T2) of a threshold SM2 decryption.
 */
public class GetPartDecrypt extends BaseModel {
    private final String timestamp;
    private final String sid;
    private final String testAppFlag;
    private final String cipherEquipmentId;
    private final String containerId;
    private final String pin;
    /**
     * t1 is sent exactly as the caller supplies it; no encoding happens here.
     */
    private final String t1;

    public GetPartDecrypt(String timestamp,
            String sid,
            String testAppFlag,
            String cipherEquipmentId,
            String containerId,
            String pin,
            String t1) {
        super("getPartDecrypt");
        this.timestamp = timestamp;
        this.sid = sid;
        this.testAppFlag = testAppFlag;
        this.cipherEquipmentId = cipherEquipmentId;
        this.containerId = containerId;
        this.pin = pin;
        this.t1 = t1;
    }
}
