package com.velnetor.walletpaylib.model;

import java.io.Serializable;
import java.util.List;

/**
 * An order to pay and the ways the user can pay it.
 */
public class OrderInfo implements Serializable {
    public String mfOrderNo;
    public String userToken;
    public String balance;
    /** 1 when a payment password is set */
    public int isVailPwd;
    /** 1 when the user's real name is certified */
    public int isComplete;
    public int isSupportBalancePay;
    public String isSupportAliPay;
    public String isSupportWeChatPay;
    public List<BankCard> myBankcards;

    public static class BankCard implements Serializable {
        public String bankCardNo;
        public String bankCardNoDesc;
        public String bankName;
        public String mobileNo;
        public String logo_url;
    }
}
