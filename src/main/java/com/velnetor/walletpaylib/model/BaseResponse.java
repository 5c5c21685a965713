package com.velnetor.walletpaylib.model;

import java.io.Serializable;

/**
 * Common part of the wallet server's answers: respstat "0000" is success, respmsg says why not.
 */
public class BaseResponse implements Serializable {
    public String respstat;
    public String respmsg;

    public boolean isSuc() {
        return "0000".equals(respstat);
    }
}
