package com.alderel.umplus.util;

/**
 * Settings of the certificate client that requests set: the SM2 application id and the host of
 * the certificate server.
 */
public class CommonConst {
    public static String JSHECACCISTD_SM2_APPID = "";
    public static String WEB_DOMAIN_CONFIG = "";
}
