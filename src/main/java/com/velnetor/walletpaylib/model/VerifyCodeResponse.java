package com.velnetor.walletpaylib.model;

/**
 * Answer to a request for an SMS code for card payment: the trade the code belongs to.
 */
public class VerifyCodeResponse extends BaseResponse {
    public String trade_id;
}
