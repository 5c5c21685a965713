package com.garsadex.sdk.base;

/**
 * Message of the SMS step: the phone the code went to, the seconds before another may be asked
 * for, and whether the code sent last time is still valid.
 */
public class SFSmsMessage extends SFBaseMessage {
    private final String phoneNum;
    private final int countDown;
    private final boolean stillValid;

    public SFSmsMessage(long errCode, String errStr, String phoneNum, int countDown, boolean stillValid) {
        super(errCode, errStr, "");
        this.phoneNum = phoneNum;
        this.countDown = countDown;
        this.stillValid = stillValid;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public int getCountDown() {
        return countDown;
    }

    public boolean isStillValid() {
        return stillValid;
    }
}
