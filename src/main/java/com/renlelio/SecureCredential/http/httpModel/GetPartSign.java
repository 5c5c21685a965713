/*
 * Request model for the service's share of a threshold signature: eight final strings set once in
 * the constructor. Under Gson's default settings, as HttpSender uses them, each private field
 * becomes a JSON key of the same name, so renaming a field changes what is sent.
 */
package com.renlelio.SecureCredential.http.httpModel;

import com.renlelio.SecureCredential.http.base.BaseModel;

/**
 * Asks the service for its part (r, s2, s3) of a threshold SM2 signature.
 */
public class GetPartSign extends BaseModel {
    private final String timestamp;
    private final String sid;
    private final String testAppFlag;
    private final String containerId;
    private final String cipherEquipmentId;
    private final String pin;
    private final String q1;
    private final String e;

    /**
     * Arguments are stored unchecked, and Gson leaves a null one out of the JSON rather than
     * sending it as null.
     */
    public GetPartSign(String timestamp,
            String sid,
            String testAppFlag,
            String containerId,
            String cipherEquipmentId,
            String pin,
            String q1,
            String e) {
        super("getPartSign");
        this.timestamp = timestamp;
        this.sid = sid;
        this.testAppFlag = testAppFlag;
        this.containerId = containerId;
        this.cipherEquipmentId = cipherEquipmentId;
        this.pin = pin;
        this.q1 = q1;
        this.e = e;
    }
}
