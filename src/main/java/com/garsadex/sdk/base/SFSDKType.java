/*
 * Gateway kinds; UNKNOWN is used when no type is known.
 */
package com.garsadex.sdk.base;

public enum SFSDKType {
    SDK_TYPE_UNKNOWN, SDK_TYPE_VPN, SDK_TYPE_SDP
}
