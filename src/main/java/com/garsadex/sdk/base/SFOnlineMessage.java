/*
 * Result of going online; its server info is always empty.
 */
package com.garsadex.sdk.base;

public class SFOnlineMessage extends SFBaseMessage {
    public SFOnlineMessage(long errCode, String errStr) {
        super(errCode, errStr, "");
    }
}
