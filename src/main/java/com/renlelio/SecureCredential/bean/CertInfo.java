/*
 * Carries one certificate's items as plain strings. A parser sets them, and callers read back the
 * serial number, the end of validity and the public key. Nothing is checked or converted here, so
 * each value keeps whatever format its setter was given.
 */
package com.renlelio.SecureCredential.bean;

/**
 * The items of a certificate: issuer and subject, serial number (hex), version, validity
 * (yyyyMMddHHmmss, UTC) and the public key (Base64).
 */
public class CertInfo {
    private String issuerDN;
    private String subjectDN;
    private String certSN;
    private String version;
    /**
     * Fixed-width 14-digit UTC text, so comparing it as a string against the current time in the
     * same format shows whether the certificate has expired.
     */
    private String notAfter;
    private String notBefore;
    private String pubkey;

    public void setIssuerDN(String issuerDN) {
        this.issuerDN = issuerDN;
    }

    public void setSubjectDN(String subjectDN) {
        this.subjectDN = subjectDN;
    }

    public String getCertSN() {
        return certSN;
    }

    public void setCertSN(String certSN) {
        this.certSN = certSN;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getNotAfter() {
        return notAfter;
    }

    public void setNotAfter(String notAfter) {
        this.notAfter = notAfter;
    }

    public void setNotBefore(String notBefore) {
        this.notBefore = notBefore;
    }

    public String getPubkey() {
        return pubkey;
    }

    public void setPubkey(String pubkey) {
        this.pubkey = pubkey;
    }
}
