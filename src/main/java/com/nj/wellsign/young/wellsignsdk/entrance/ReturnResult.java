package com.nj.wellsign.young.wellsignsdk.entrance;

/**
 * The outcome of a call: a code (0 or more is success) and its message.
 */
public class ReturnResult {
    private int returnCode;
    private String returnMsg;

    public ReturnResult(int returnCode, String returnMsg) {
        this.returnCode = returnCode;
        this.returnMsg = returnMsg;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    @Override
    public String toString() {
        return returnCode + ":" + returnMsg;
    }
}
