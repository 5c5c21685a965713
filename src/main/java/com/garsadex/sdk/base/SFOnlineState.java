/*
 * The tunnel's two states: offline or online.
 */
package com.garsadex.sdk.base;

public enum SFOnlineState {
    ONLINE_STATE_OFFLINE, ONLINE_STATE_ONLINE
}
