/*
 * Holds one certificate record on the device: the signing certificate with its chain, key store,
 * container and private key, the encryption certificate and key store, algorithm codes, validity
 * bounds and the state of its application. The STATUS_ constants give that state as an ordered
 * sequence from 0 to 3, from key pair made to certificate confirmed. Since status is an int, a new
 * record starts at 0, STATUS_UNUPLOAD_CERT. The class only stores values; it enforces no order
 * between the states.
 */
package com.alderel.umplus.model;

import java.io.Serializable;

/**
 * A certificate kept on this device: the signing certificate with its chain, key store and container, the encryption certificate and key, and where its application stands (status).
 */
public class Cert implements Serializable {
    /** the key pair is made, the PKCS#10 request is not sent yet */
    public static final int STATUS_UNUPLOAD_CERT = 0;
    /** the PKCS#10 request is sent */
    public static final int STATUS_UPLOAD_PKCS10 = 1;
    /** the certificate is downloaded */
    public static final int STATUS_DOWNLOAD_CERT = 2;
    /** the certificate is confirmed to the server */
    public static final int STATUS_UPLOAD_CERT = 3;

    private int id;
    /**
     * Serial number of the signing certificate, as text.
     */
    private String certsn;
    private String envsn;
    /**
     * Certificate type as text; no set of values is defined in this class.
     */
    private String certtype;
    private String containerid;
    /**
     * The certificate and its chain are kept as text; their encoding is not checked here.
     */
    private String certificate;
    private String certchain;
    /**
     * Key store and private key are stored as plain strings, in whatever form they were set.
     */
    private String keystore;
    private String privatekey;
    private String enccertificate;
    private String enckeystore;
    /**
     * Algorithm codes as ints; this class defines no constants for them, so 0 is simply the
     * default.
     */
    private int signalg;
    private int algtype;
    /**
     * Start and end of validity, kept as text and never compared here.
     */
    private String notbeforetime;
    private String validtime;
    /**
     * One of the STATUS_ constants; the setter accepts any int, including values outside 0 to 3.
     */
    private int status;
    /**
     * A separate int from status, with no constants of its own here; it defaults to 0.
     */
    private int uploadstatus;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCertsn() {
        return certsn;
    }

    public void setCertsn(String certsn) {
        this.certsn = certsn;
    }

    public String getEnvsn() {
        return envsn;
    }

    public void setEnvsn(String envsn) {
        this.envsn = envsn;
    }

    public String getCerttype() {
        return certtype;
    }

    public void setCerttype(String certtype) {
        this.certtype = certtype;
    }

    public String getContainerid() {
        return containerid;
    }

    public void setContainerid(String containerid) {
        this.containerid = containerid;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public String getCertchain() {
        return certchain;
    }

    public void setCertchain(String certchain) {
        this.certchain = certchain;
    }

    public String getKeystore() {
        return keystore;
    }

    public void setKeystore(String keystore) {
        this.keystore = keystore;
    }

    public String getPrivatekey() {
        return privatekey;
    }

    public void setPrivatekey(String privatekey) {
        this.privatekey = privatekey;
    }

    public String getEnccertificate() {
        return enccertificate;
    }

    public void setEnccertificate(String enccertificate) {
        this.enccertificate = enccertificate;
    }

    public String getEnckeystore() {
        return enckeystore;
    }

    public void setEnckeystore(String enckeystore) {
        this.enckeystore = enckeystore;
    }

    public int getSignalg() {
        return signalg;
    }

    public void setSignalg(int signalg) {
        this.signalg = signalg;
    }

    public int getAlgtype() {
        return algtype;
    }

    public void setAlgtype(int algtype) {
        this.algtype = algtype;
    }

    public String getNotbeforetime() {
        return notbeforetime;
    }

    public void setNotbeforetime(String notbeforetime) {
        this.notbeforetime = notbeforetime;
    }

    public String getValidtime() {
        return validtime;
    }

    public void setValidtime(String validtime) {
        this.validtime = validtime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUploadstatus() {
        return uploadstatus;
    }

    public void setUploadstatus(int uploadstatus) {
        this.uploadstatus = uploadstatus;
    }
}
