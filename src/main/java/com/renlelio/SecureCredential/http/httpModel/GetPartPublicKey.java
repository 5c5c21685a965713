/*
 * Builds the request naming getPartPublicKey for a container, carrying its PIN, the crypto device
 * id and a serial number. The service's part of the key comes back in the reply's p1.
 */
package com.renlelio.SecureCredential.http.httpModel;

import com.renlelio.SecureCredential.http.base.BaseModel;

/**
 * Asks the service for its part of a new threshold SM2 key (P1).
 */
public class GetPartPublicKey extends BaseModel {
    private final String timestamp;
    private final String sid;
    private final String testAppFlag;
    private final String containerId;
    private final String pin;
    private final String cipherEquipmentId;
    private final String serialNumber;

    /**
     * The parameter order differs from GetPartDecrypt: here containerId and pin come before
     * cipherEquipmentId, so check positions when copying a call.
     */
    public GetPartPublicKey(String timestamp,
            String sid,
            String testAppFlag,
            String containerId,
            String pin,
            String cipherEquipmentId,
            String serialNumber) {
        super("getPartPublicKey");
        this.timestamp = timestamp;
        this.sid = sid;
        this.testAppFlag = testAppFlag;
        this.containerId = containerId;
        this.pin = pin;
        this.cipherEquipmentId = cipherEquipmentId;
        this.serialNumber = serialNumber;
    }
}
