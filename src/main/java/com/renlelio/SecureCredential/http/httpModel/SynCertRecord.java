/*
 * Request model recording one use of a certificate: the session fields, the app and device
 * identity, the system version, patch and phone model, and the container, operation, time and
 * certificate serial involved. Its thirteen fields are final strings set only by the constructor,
 * and Gson's default settings send them as JSON keys of the same names.
 */
package com.renlelio.SecureCredential.http.httpModel;

import com.renlelio.SecureCredential.http.base.BaseModel;

/**
 * Records a use of a certificate (1 sign, 2 verify, 3 encrypt, 4 decrypt).
 */
public class SynCertRecord extends BaseModel {
    private final String timestamp;
    private final String sid;
    private final String testAppFlag;
    private final String appId;
    private final String serialNumber;
    private final String cipherEquipmentId;
    private final String systemVersion;
    private final String systemPatch;
    private final String phoneModel;
    private final String containerId;
    private final String operateType;
    private final String operateTime;
    private final String certSn;

    /**
     * Thirteen String parameters are taken by position: a swapped pair compiles and is sent under
     * the wrong keys, so keep callers in this order.
     */
    public SynCertRecord(String timestamp,
            String sid,
            String testAppFlag,
            String appId,
            String serialNumber,
            String cipherEquipmentId,
            String systemVersion,
            String systemPatch,
            String phoneModel,
            String containerId,
            String operateType,
            String operateTime,
            String certSn) {
        super("synCertRecord");
        this.timestamp = timestamp;
        this.sid = sid;
        this.testAppFlag = testAppFlag;
        this.appId = appId;
        this.serialNumber = serialNumber;
        this.cipherEquipmentId = cipherEquipmentId;
        this.systemVersion = systemVersion;
        this.systemPatch = systemPatch;
        this.phoneModel = phoneModel;
        this.containerId = containerId;
        this.operateType = operateType;
        this.operateTime = operateTime;
        this.certSn = certSn;
    }
}
