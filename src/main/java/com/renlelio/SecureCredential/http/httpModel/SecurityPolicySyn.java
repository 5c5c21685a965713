/*
 * Request model for the status sync: nine final strings set once in the constructor. Gson's
 * default settings write each one as a JSON key named after its field and leave out null ones.
 */
package com.renlelio.SecureCredential.http.httpModel;

import com.renlelio.SecureCredential.http.base.BaseModel;

/**
 * Asks the service for the app's, the device's and the crypto device's status (3: revoked).
 */
public class SecurityPolicySyn extends BaseModel {
    private final String timestamp;
    private final String sid;
    private final String testAppFlag;
    private final String appId;
    private final String serialNumber;
    private final String cipherEquipmentId;
    private final String testFlag;
    private final String deviceType;
    private final String packageName;

    /**
     * All nine parameters are Strings taken by position, so two swapped arguments still compile
     * and are sent under each other's keys; callers must keep this order.
     */
    public SecurityPolicySyn(String timestamp,
            String sid,
            String testAppFlag,
            String appId,
            String serialNumber,
            String cipherEquipmentId,
            String testFlag,
            String deviceType,
            String packageName) {
        super("securityPolicySyn");
        this.timestamp = timestamp;
        this.sid = sid;
        this.testAppFlag = testAppFlag;
        this.appId = appId;
        this.serialNumber = serialNumber;
        this.cipherEquipmentId = cipherEquipmentId;
        this.testFlag = testFlag;
        this.deviceType = deviceType;
        this.packageName = packageName;
    }
}
