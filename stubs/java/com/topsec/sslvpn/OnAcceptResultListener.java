// Stand-in for the Topsec SSL VPN client library (com.topsec.sslvpn), which no registry serves.
// The VPN gateway can't be had here: every operation that needs it is answered as unreachable.
package com.topsec.sslvpn;

/** Told the result of each VPN operation: the operation (eOperateType), its result code (0 success) and its data. */
public interface OnAcceptResultListener {
    void onAcceptExecResultListener(int operationId, int result, Object notifyParam, Object extraInfo);
}
