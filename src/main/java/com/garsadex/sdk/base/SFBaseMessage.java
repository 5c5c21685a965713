package com.garsadex.sdk.base;

/**
 * Result of a call to the gateway: error code (0 is success), error text and the server info
 * reported with it.
 */
public class SFBaseMessage {
    public long mErrCode;
    public String mErrStr;
    public String mServerInfo;

    public SFBaseMessage() {
        this(0L, "", "");
    }

    public SFBaseMessage(long errCode, String errStr, String serverInfo) {
        mErrCode = errCode;
        mErrStr = errStr;
        mServerInfo = serverInfo;
    }

    @Override
    public String toString() {
        return "{errCode: " + mErrCode + ", errStr: " + mErrStr + ", serverInfo: " + mServerInfo + "}";
    }
}
