package com.garsadex.sdk.base;

/**
 * Message of the renew-password step, with the gateway's password policy.
 */
public class SFChangePswMessage extends SFBaseMessage {
    public String policyMsg;

    public SFChangePswMessage(long errCode, String errStr, String policyMsg) {
        super(errCode, errStr, "");
        this.policyMsg = policyMsg;
    }
}
