/*
 * Gets tunnel state changes; vpnLogout sends VPNOFFLINE with USER_LOGOUT.
 */
package com.garsadex.ssl;

public interface OnStatusChangedListener {
    void onStatusCallback(IConstants.VPNStatus vpnStatus, StatusChangedReason reason);
}
