/*
 * Maps each connection state to an integer code from -1 to 7 and to a string resource id for the
 * text to show. getConnectionStatusByCode turns a received code back into a constant, and getValue
 * and getMessage read the two numbers back out.
 */
package com.zalmevel.teams.constant;

import com.zalmevel.teams.imlib.R;

/**
 * Description：连接状态
 * <p/>
 * <pre>
 *     0   CONNECTED   连接成功状态
 *     1   CONNECTING  连接中的状态，如果遇到网络不可用，会在连接中这个状态一直循环，直到网络可用，所以这种状态下可以把状态告诉用户，一直连接中，让用户等待，或者是放弃
 *     2   COLLECTING  第一次连接失败会迅速连接第二个连接地址，此状态说明第一个连接地址失败
 *     3   DISCONNECTED    断开连接状态
 *     4   KICKED_OFFLINE_BY_OTHER_CLIENT  当前用户在其他设备上登录，那此设备会被踢
 * </pre>
 */


/**
 * 自定义的连接状态
 * <pre>
 *     <p>
 *         NETWORK_UNAVAILABLE  网络不可用状态
 *     </p>
 * </pre>
 */
public enum ConnectionStatus {
    /**
     * 网络不可用状态
     */
    NETWORK_UNAVAILABLE(-1, R.string.et_net_error_disconnected),
    /**
     * 连接成功状态
     */
    CONNECTED(0, R.string.et_connected),
    /**
     * 连接中的状态，如果遇到网络不可用，会在连接中这个状态一直循环，直到网络可用，所以这种状态下可以把状态告诉用户，一直连接中，让用户等待，或者是放弃
     */
    CONNECTING(1, R.string.et_connecting),
    /**
     * 第一次连接失败会迅速连接第二个连接地址，此状态说明第一个连接地址失败
     */
    COLLECTING(2, R.string.et_collecting),
    /**
     * 断开连接状态
     */
    DISCONNECTED(3, R.string.et_disconnected),
    /**
     * 当前用户在其他设备上登录，那此设备会被踢
     */
    KICKED_OFFLINE_BY_OTHER_CLIENT(4, R.string.et_disconnected_other_client),

    /**
     * 被服务器T了
     */
    KICKED_OFFLINE_BY_OTHER_CLIENT_PUSH(5, R.string.et_disconnected_other_client),
    /**
     * 服务器不可用
     */
    SERVER_INVALID(6, R.string.et_service_error_disconnected),
    /**
     * 退出登录
     */
    LOGOUT(7, R.string.et_logged_out);

    private int code;
    /**
     * A string resource id rather than text, so it has to be resolved through resources before it
     * can be displayed.
     */
    private int msg;

    private ConnectionStatus(int code, int msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * Every constant's code maps back to that same constant in getConnectionStatusByCode, so the
     * two round-trip.
     */
    public int getValue() {
        return code;
    }

    /**
     * KICKED_OFFLINE_BY_OTHER_CLIENT and KICKED_OFFLINE_BY_OTHER_CLIENT_PUSH return the same
     * resource id, so their text cannot tell them apart.
     */
    public int getMessage(){
        return msg;
    }

    /**
     * Codes outside -1 to 7 fall back to DISCONNECTED, e.g. 8 yields DISCONNECTED; the case 3
     * branch only restates that default.
     */
    public static ConnectionStatus getConnectionStatusByCode(int code){
        ConnectionStatus status = DISCONNECTED;
        switch (code){
            case -1:
                status = NETWORK_UNAVAILABLE;
                break;
            case 0:
                status = CONNECTED;
                break;
            case 1:
                status = CONNECTING;
                break;
            case 2:
                status = COLLECTING;
                break;
            case 3:
                status = DISCONNECTED;
                break;
            case 4:
                status = KICKED_OFFLINE_BY_OTHER_CLIENT;
                break;
            case 5:
                status = KICKED_OFFLINE_BY_OTHER_CLIENT_PUSH;
                break;
            case 6:
                status = SERVER_INVALID;
                break;
            case 7:
                status = LOGOUT;
                break;
        }
        return status;
    }
}
