package com.velnetor.walletpaylib.model;

/**
 * Answer to a payment status query: payStatus 1 paid, 2 not paid.
 */
public class PayStatusResponse extends BaseResponse {
    public int payStatus;
}
