/*
 * Run modes: VPN alone, sandbox alone, or both together.
 */
package com.garsadex.sdk.base;

public enum SFSDKMode {
    MODE_VPN, MODE_SANDBOX, MODE_VPN_SANDBOX
}
