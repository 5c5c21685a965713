// Stand-in for the Topsec SSL VPN client library (com.topsec.sslvpn), which no registry serves.
// The VPN gateway can't be had here: every operation that needs it is answered as unreachable.
package com.topsec.sslvpn.datadef;

/** The VPN operations whose results reach OnAcceptResultListener, by id. */
public enum eOperateType {
    OPERATION_UNKNOWN,
    OPERATION_LOGIN_SYSTEM,
    OPERATION_START_SERVICE,
    OPERATION_LOGOUT_SYSTEM,
    OPERATION_GET_SERVERCFG,
    OPERATION_AUTH_LOGININFO,
    OPERATION_GET_RESOURCE,
    OPERATION_MODIFY_PASSWORD,
    OPERATION_MODIFY_TELPHONE,
    OPERATION_MODIFY_EMAIL,
    OPERATION_FORGET_PASSWD,
    OPERATION_UPLOAD_FEATURECODE,
    OPERATION_GET_CAPTCHA,
    OPERATION_GET_KEEPSTATUS,
    OPERATION_CLOSE_SERVICE,
    OPERATION_CHECK_NETSTATUS,
    OPERATION_NETCONFIG_NETACCESS,
    OPERATION_TRYFIX_VPNTUNNEL;

    public int value() {
        return ordinal();
    }

    public static eOperateType valueOf(int id) {
        eOperateType[] all = values();
        return id >= 0 && id < all.length ? all[id] : OPERATION_UNKNOWN;
    }
}
