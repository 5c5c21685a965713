package com.garsadex.sdk.base;

/**
 * The kinds of authentication the gateway can ask for, first or as a second step.
 */
public enum SFAuthType {
    AUTH_TYPE_UNKNOWN,
    AUTH_TYPE_PASSWORD,
    AUTH_TYPE_CERTIFICATE,
    AUTH_TYPE_SMS,
    AUTH_TYPE_TOKEN,
    AUTH_TYPE_RADIUS,
    AUTH_TYPE_RAND,
    AUTH_TYPE_RENEW_PASSWORD,
    AUTH_TYPE_PRIMARY_SMS_PRE,
    AUTH_TYPE_FORGET_PWD_PRE
}
