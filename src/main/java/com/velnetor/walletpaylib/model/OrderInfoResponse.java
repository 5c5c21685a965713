package com.velnetor.walletpaylib.model;

/**
 * Answer to an order query: the order with the ways to pay it, its goods name and amount.
 */
public class OrderInfoResponse extends BaseResponse {
    public OrderInfo orderInfo;
    public String goodsName;
    public String amount;
}
