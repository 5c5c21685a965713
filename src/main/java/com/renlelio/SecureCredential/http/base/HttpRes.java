/*
 * Wraps one call to the service: the transport outcome in errorCode and, when the service
 * answered, its parsed reply in Body. Callers check errorCode first and only then read the
 * business code and the fields the called interface fills; the remaining fields stay null.
 */
package com.renlelio.SecureCredential.http.base;

/**
 * The service's answer: errorCode 0 when it answered (then the body holds its business code and
 * data), else the transport error (-1 unreachable, or the HTTP status).
 */
public class HttpRes {
    private int errorCode;
    private Body body;

    public HttpRes(int errorCode, Body body) {
        this.errorCode = errorCode;
        this.body = body;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public Body getBody() {
        return body;
    }

    /**
     * Holds every field any interface may return, all as strings, so one class can parse every
     * reply; which fields are filled depends on the interface called.
     */
    public static class Body {
        /**
         * This is the service's own result, separate from errorCode: a reply can arrive with
         * errorCode 0 and still report a business failure here.
         */
        private String businessCode;
        private String businessDesc;
        private String appStatus;
        private String cipherEquipmentStatus;
        private String devStatus;
        private String cipherEquipmentId;
        /**
         * Filled by the reply to the partial public key request, in the same way that t2 answers
         * the partial decryption request.
         */
        private String p1;
        private String encryptCert;
        private String signCert;
        private String encryptedSymKey;
        private String encryptedPrivateKey;
        private String t2;
        private String s2;
        private String s3;
        private String r;
        private String cipherText;

        public String getBusinessCode() {
            return businessCode;
        }

        public String getBusinessDesc() {
            return businessDesc;
        }

        public String getAppStatus() {
            return appStatus;
        }

        public String getCipherEquipmentStatus() {
            return cipherEquipmentStatus;
        }

        public String getDevStatus() {
            return devStatus;
        }

        public String getCipherEquipmentId() {
            return cipherEquipmentId;
        }

        public String getP1() {
            return p1;
        }

        public String getEncryptCert() {
            return encryptCert;
        }

        public String getSignCert() {
            return signCert;
        }

        public String getEncryptedSymKey() {
            return encryptedSymKey;
        }

        public String getEncryptedPrivateKey() {
            return encryptedPrivateKey;
        }

        public String getT2() {
            return t2;
        }

        public String getS2() {
            return s2;
        }

        public String getS3() {
            return s3;
        }

        public String getR() {
            return r;
        }

        public String getCipherText() {
            return cipherText;
        }
    }
}
