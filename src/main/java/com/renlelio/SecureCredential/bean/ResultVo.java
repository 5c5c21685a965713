package com.renlelio.SecureCredential.bean;

import java.util.List;
import java.util.Map;

/**
 * Result of a secure credential call: code (0 success), message, and what the call gave: the
 * device id, a container id with its public key, or the list of containers.
 */
public class ResultVo {
    private final int resultCode;
    private final String resultMsg;
    private String cipherDeviceId;
    private String containerId;
    private byte[] publicKey;
    private List<Map<String, String>> containerIdList;

    public ResultVo(int resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public String getCipherDeviceId() {
        return cipherDeviceId;
    }

    public String getContainerId() {
        return containerId;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public List<Map<String, String>> getContainerIdList() {
        return containerIdList;
    }
}
