/*
 * Holds one logged operation: its type, the certificate serial number, who invoked it, the
 * message, its signature with the algorithm code, when it was created and whether it was uploaded.
 * The LOG_TYPE_ constants give the type. The record can be written by Java serialization. It only
 * stores values; nothing here signs the message or uploads the log.
 */
package com.alderel.umplus.model;

import java.io.Serializable;

/**
 * A logged certificate operation (login, signature, certificate application) with its signature, for upload to the server.
 */
public class OperationLog implements Serializable {
    /**
     * Log types run from 1 to 6 with no 0, so a record whose type was never set matches none of
     * them.
     */
    public static final int LOG_TYPE_LOGIN = 1;
    public static final int LOG_TYPE_SIGN = 2;
    public static final int LOG_TYPE_APPLYCERT = 3;
    /**
     * Types 4 to 6 repeat login and sign under the DAO names, with 6 a login variant of its own.
     */
    public static final int LOG_TYPE_DAO_LOGIN = 4;
    public static final int LOG_TYPE_DAO_SIGN = 5;
    public static final int LOG_TYPE_DAO_LOGIN_INTERNET = 6;

    private int id;
    private int type;
    /**
     * Links the log to a certificate by serial number, the same text as Cert's certsn.
     */
    private String certsn;
    private String invoker;
    private String invokerid;
    private String message;
    /**
     * Signature over the message, as text; signalg holds its algorithm code, which has no
     * constants here.
     */
    private String sign;
    private int signalg;
    /**
     * Creation time as text, in whatever form the caller wrote it.
     */
    private String createtime;
    /**
     * An int flag with no constants; it defaults to 0 for a new record.
     */
    private int isupload;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCertsn() {
        return certsn;
    }

    public void setCertsn(String certsn) {
        this.certsn = certsn;
    }

    public String getInvoker() {
        return invoker;
    }

    public void setInvoker(String invoker) {
        this.invoker = invoker;
    }

    public String getInvokerid() {
        return invokerid;
    }

    public void setInvokerid(String invokerid) {
        this.invokerid = invokerid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getSignalg() {
        return signalg;
    }

    public void setSignalg(int signalg) {
        this.signalg = signalg;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getIsupload() {
        return isupload;
    }

    public void setIsupload(int isupload) {
        this.isupload = isupload;
    }
}
