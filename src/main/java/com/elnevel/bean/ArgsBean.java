package com.elnevel.bean;

/**
 * Arguments of a call from the web page: the key's serial number, the digest to sign (Base64,
 * SHA-256 when sha256 is set, else SHA-1) and the PIN.
 */
public class ArgsBean {
    private String sn;
    private String digest;
    private String pin;
    private boolean sha256;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public boolean isSHA256() {
        return sha256;
    }

    public void setSHA256(boolean sha256) {
        this.sha256 = sha256;
    }
}
