package com.tencent.soter.wrapper.wrap_callback;

/**
 * Stand-in for the SOTER fingerprint wrapper (a device): result of a SOTER process, errCode 0
 * is success.
 */
public class SoterProcessAuthenticationResult {
    public int errCode;
    public String errMsg;

    public SoterProcessAuthenticationResult(int errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public boolean isSuccess() {
        return errCode == 0;
    }
}
