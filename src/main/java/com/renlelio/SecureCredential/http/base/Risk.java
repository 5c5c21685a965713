package com.renlelio.SecureCredential.http.base;

/**
 * A kind of risk event seen on this device, reported with how often it happened (per minute).
 */
public class Risk {
    private String riskType;
    private String appId;
    private String cipherEquipmentId;
    private String serialNumber;
    private String frequency;

    public void setRiskType(String riskType) {
        this.riskType = riskType;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCipherEquipmentId(String cipherEquipmentId) {
        this.cipherEquipmentId = cipherEquipmentId;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }
}
