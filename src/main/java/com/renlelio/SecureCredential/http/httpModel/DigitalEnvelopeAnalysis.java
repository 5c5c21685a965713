/*
 * Builds the request naming the interface digitalEnvelopeAnalysis. It sends the envelope's cipher
 * text for this crypto device together with a timestamp of its own.
 */
package com.renlelio.SecureCredential.http.httpModel;

import com.renlelio.SecureCredential.http.base.BaseModel;

/**
 * Asks the service to open a digital envelope for the crypto device.
 */
public class DigitalEnvelopeAnalysis extends BaseModel {
    private final String timestamp;
    private final String sid;
    /**
     * This second timestamp is kept apart from timestamp; the two are passed separately and
     * neither is derived from the other here.
     */
    private final String cipherTimestamp;
    private final String testAppFlag;
    private final String cipherText;
    private final String cipherEquipmentId;

    public DigitalEnvelopeAnalysis(String timestamp,
            String sid,
            String cipherTimestamp,
            String testAppFlag,
            String cipherText,
            String cipherEquipmentId) {
        super("digitalEnvelopeAnalysis");
        this.timestamp = timestamp;
        this.sid = sid;
        this.cipherTimestamp = cipherTimestamp;
        this.testAppFlag = testAppFlag;
        this.cipherText = cipherText;
        this.cipherEquipmentId = cipherEquipmentId;
    }
}
