package com.velnetor.tools;

/**
 * Settings of the wallet library that the host app gives: its partner id at the wallet service.
 */
public class JrmfClient {
    private static String sPartnerId;

    public static void setPartnerid(String partnerId) {
        sPartnerId = partnerId;
    }

    public static String getPartnerid() {
        return sPartnerId;
    }
}
