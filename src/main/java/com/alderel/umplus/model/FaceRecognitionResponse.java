/*
 * Carries the result of a face check: business serial number, the person's id, name and ID photo,
 * and the server's signature over the check. Result and return come from GeneralResponse.
 */
package com.alderel.umplus.model;

/**
 * The answer of a face recognition check: result, message and the server's signature over the check.
 */
public class FaceRecognitionResponse extends GeneralResponse {
    /**
     * These field names are the JSON keys Gson reads, so capitals count.
     */
    private String bizSN;
    private String personID;
    private String personName;
    /**
     * The key is exactly IDPhoto, capitals included, as the field name is what Gson matches.
     */
    private String IDPhoto;
    private String signatureAlgorithm;
    /**
     * Stored as sent; no code here verifies the signature against signatureAlgorithm.
     */
    private String signatureValue;

    public String getBizSN() {
        return bizSN;
    }

    public void setBizSN(String bizSN) {
        this.bizSN = bizSN;
    }

    public String getPersonID() {
        return personID;
    }

    public void setPersonID(String personID) {
        this.personID = personID;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getIDPhoto() {
        return IDPhoto;
    }

    public void setIDPhoto(String IDPhoto) {
        this.IDPhoto = IDPhoto;
    }

    public String getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    public void setSignatureAlgorithm(String signatureAlgorithm) {
        this.signatureAlgorithm = signatureAlgorithm;
    }

    public String getSignatureValue() {
        return signatureValue;
    }

    public void setSignatureValue(String signatureValue) {
        this.signatureValue = signatureValue;
    }
}
