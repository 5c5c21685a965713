package com.velnetor.walletpaylib.model;

/**
 * Answer to a payment: for Alipay the order string (paramStr), for WeChat the pay page (payUrl),
 * and the limit when the payment is over it.
 */
public class PayResponse extends BaseResponse {
    public String paramStr;
    public String payUrl;
    public String limitMoney;
}
