/*
 * Carries the server's answer with the issued certificates: the user's signing certificate, its
 * chain, the encryption certificate, the encryption key and the name of its algorithm. Because it
 * extends GeneralResponse, result and return arrive in the same object.
 */
package com.alderel.umplus.model;

/**
 * The certificate server's answer with the issued certificates: user (signing) certificate, chain, and the encryption certificate with its enveloped key.
 */
public class DownloadCertResponse extends GeneralResponse {
    private String userCert;
    private String certChain;
    private String encCert;
    /**
     * The encryption key as the server sends it, enveloped; nothing here opens it.
     */
    private String encKey;
    /**
     * Named as text; a caller chooses how to open encKey from this value.
     */
    private String encAlgorithm;

    public String getUserCert() {
        return userCert;
    }

    public void setUserCert(String userCert) {
        this.userCert = userCert;
    }

    public String getCertChain() {
        return certChain;
    }

    public void setCertChain(String certChain) {
        this.certChain = certChain;
    }

    public String getEncCert() {
        return encCert;
    }

    public void setEncCert(String encCert) {
        this.encCert = encCert;
    }

    public String getEncKey() {
        return encKey;
    }

    public void setEncKey(String encKey) {
        this.encKey = encKey;
    }

    public String getEncAlgorithm() {
        return encAlgorithm;
    }

    public void setEncAlgorithm(String encAlgorithm) {
        this.encAlgorithm = encAlgorithm;
    }
}
