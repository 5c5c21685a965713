package com.garsadex.ssl;

/**
 * What the gateway sent with a login step.
 */
public class BaseMessage {
    private final String errStr;

    public BaseMessage(String errStr) {
        this.errStr = errStr;
    }

    public String getErrStr() {
        return errStr;
    }
}
