/*
 * Gathers what one secure credential call returns. The constructor takes a result code and
 * message, and then only the fields that call produces are set one by one. Fields a call does not
 * set stay null, or 0 for the two int fields.
 */
package com.renlelio.SecureCredential.bean;

import java.util.List;
import java.util.Map;

/**
 * Result of a secure credential call: code (0 success), message, and what the call gave: the
 * device id, a container id with its public key (Base64), the certificates, the PIN tries left,
 * or the list of containers.
 */
public class ResultVo {
    private int resultCode;
    private String resultMsg;
    private String cipherDeviceId;
    private String containerId;
    private String publicKey;
    private String signatureCert;
    private String encryptCert;
    /**
     * Holds 0 both when no PIN tries are left and when the call never set it, so read it only
     * after a call that reports PIN tries.
     */
    private int residueTime;
    /**
     * Each map in the list describes one container; its keys are whatever the code building the
     * list puts in.
     */
    private List<Map<String, String>> containerIdList;

    public ResultVo() {
    }

    /**
     * Sets only the code and message; every other field keeps its default until a setter changes
     * it.
     */
    public ResultVo(int resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public String getCipherDeviceId() {
        return cipherDeviceId;
    }

    public void setCipherDeviceId(String cipherDeviceId) {
        this.cipherDeviceId = cipherDeviceId;
    }

    public String getContainerId() {
        return containerId;
    }

    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setSignatureCert(String signatureCert) {
        this.signatureCert = signatureCert;
    }

    public void setEncryptCert(String encryptCert) {
        this.encryptCert = encryptCert;
    }

    public void setResidueTime(int residueTime) {
        this.residueTime = residueTime;
    }

    public List<Map<String, String>> getContainerIdList() {
        return containerIdList;
    }

    public void setContainerIdList(List<Map<String, String>> containerIdList) {
        this.containerIdList = containerIdList;
    }
}
