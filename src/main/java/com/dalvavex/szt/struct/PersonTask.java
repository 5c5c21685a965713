/*
 * A plain holder of one check's data: every field has a getter and setter pair that stores or
 * returns the value as given, with no checks and no links between fields. Because it is
 * Serializable, one object can be handed from screen to screen whole, byte array included. Nothing
 * is set in a constructor, so each field keeps its Java default until a setter runs.
 */
package com.dalvavex.szt.struct;

import java.io.Serializable;

/**
 * One identity check of a person, passed between the check screens: who (account, name, ID
 * number, ID photo), the best face photo taken, whether the liveness (body) check passed, and the
 * comparison's result code, message and server signature.
 */
public class PersonTask implements Serializable {
    /**
     * The strings and the array start as null until they are set.
     */
    private String strTaskGuid;
    private String strAccountName;
    private String strPersonName;
    private String strPersonId;
    private String strCopyIDPhoto;
    private String strBestPhoto;
    /**
     * The setter stores the caller's array itself and the getter returns that same array, so later
     * writes into it by either side show through this object.
     */
    private byte[] jpgBuffer;
    private String strCompareResult;
    private String strSignatureValue;
    /**
     * An int code, not a flag, which starts at 0 until setiCompareSucess is called.
     */
    private int iCompareSucess;
    /**
     * This flag and the two below start as false.
     */
    private boolean bBodySuccess;
    private boolean bCompareFinish;
    private boolean bReset;

    public String getStrTaskGuid() {
        return strTaskGuid;
    }

    public void setStrTaskGuid(String strTaskGuid) {
        this.strTaskGuid = strTaskGuid;
    }

    public String getStrAccountName() {
        return strAccountName;
    }

    public void setStrAccountName(String strAccountName) {
        this.strAccountName = strAccountName;
    }

    public String getStrPersonName() {
        return strPersonName;
    }

    public void setStrPersonName(String strPersonName) {
        this.strPersonName = strPersonName;
    }

    public String getStrPersonId() {
        return strPersonId;
    }

    public void setStrPersonId(String strPersonId) {
        this.strPersonId = strPersonId;
    }

    public String getStrCopyIDPhoto() {
        return strCopyIDPhoto;
    }

    public void setStrCopyIDPhoto(String strCopyIDPhoto) {
        this.strCopyIDPhoto = strCopyIDPhoto;
    }

    public String getStrBestPhoto() {
        return strBestPhoto;
    }

    public void setStrBestPhoto(String strBestPhoto) {
        this.strBestPhoto = strBestPhoto;
    }

    public byte[] getJpgBuffer() {
        return jpgBuffer;
    }

    public void setJpgBuffer(byte[] jpgBuffer) {
        this.jpgBuffer = jpgBuffer;
    }

    public String getStrCompareResult() {
        return strCompareResult;
    }

    public void setStrCompareResult(String strCompareResult) {
        this.strCompareResult = strCompareResult;
    }

    public String getStrSignatureValue() {
        return strSignatureValue;
    }

    public void setStrSignatureValue(String strSignatureValue) {
        this.strSignatureValue = strSignatureValue;
    }

    public int getiCompareSucess() {
        return iCompareSucess;
    }

    public void setiCompareSucess(int iCompareSucess) {
        this.iCompareSucess = iCompareSucess;
    }

    public boolean isbBodySuccess() {
        return bBodySuccess;
    }

    public void setbBodySuccess(boolean bBodySuccess) {
        this.bBodySuccess = bBodySuccess;
    }

    public boolean isbCompareFinish() {
        return bCompareFinish;
    }

    public void setbCompareFinish(boolean bCompareFinish) {
        this.bCompareFinish = bCompareFinish;
    }

    public boolean isbReset() {
        return bReset;
    }

    public void setbReset(boolean bReset) {
        this.bReset = bReset;
    }
}
