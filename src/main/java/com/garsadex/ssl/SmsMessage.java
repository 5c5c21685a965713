package com.garsadex.ssl;

/**
 * The SMS step: the phone the code went to and the seconds before another may be asked for.
 */
public class SmsMessage extends BaseMessage {
    private final String phoneNum;
    private final int countDown;

    public SmsMessage(String errStr, String phoneNum, int countDown) {
        super(errStr);
        this.phoneNum = phoneNum;
        this.countDown = countDown;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public int getCountDown() {
        return countDown;
    }
}
