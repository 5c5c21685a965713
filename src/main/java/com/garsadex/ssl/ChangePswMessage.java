package com.garsadex.ssl;

/**
 * The password-change step, with the gateway's password policy.
 */
public class ChangePswMessage extends BaseMessage {
    private final String policyMsg;

    public ChangePswMessage(String errStr, String policyMsg) {
        super(errStr);
        this.policyMsg = policyMsg;
    }

    public String getPolicyMsg() {
        return policyMsg;
    }
}
