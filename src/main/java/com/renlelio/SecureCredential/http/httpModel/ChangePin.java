/*
 * Builds the PIN change request for one container on one crypto device, naming the interface
 * changePin and sending both PINs as fields of the JSON body.
 */
package com.renlelio.SecureCredential.http.httpModel;

import com.renlelio.SecureCredential.http.base.BaseModel;

/**
 * Changes a container's PIN at the service.
 */
public class ChangePin extends BaseModel {
    private final String timestamp;
    private final String sid;
    private final String testAppFlag;
    private final String cipherEquipmentId;
    private final String newPin;
    private final String oldPin;
    private final String containerId;

    /**
     * newPin comes before oldPin and both are Strings, so swapping them compiles and asks for the
     * reverse change.
     */
    public ChangePin(String timestamp,
            String sid,
            String testAppFlag,
            String cipherEquipmentId,
            String newPin,
            String oldPin,
            String containerId) {
        super("changePin");
        this.timestamp = timestamp;
        this.sid = sid;
        this.testAppFlag = testAppFlag;
        this.cipherEquipmentId = cipherEquipmentId;
        this.newPin = newPin;
        this.oldPin = oldPin;
        this.containerId = containerId;
    }
}
