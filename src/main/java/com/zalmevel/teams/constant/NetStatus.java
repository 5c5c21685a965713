package com.zalmevel.teams.constant;

/**
 * 网络状态
 */
public class NetStatus {
    /**
     * Declared as long, so comparisons with int fields widen the int. UNKNOW is 0, the value of an
     * unset long.
     */
    final public static long UNKNOW = 0; //未连接网络
    final public static long OFFLINE = 1; // 登录后离线状态
    final public static long MOBILE = 2; //移动数据
    final public static long WIFI = 3; // WIFI
    final public static long G_5 = 4; //5G
    final public static long G_4 = 5; //4G
    final public static long G_3 = 6; //3G
    final public static long G_2 = 7; //2G
    final public static long BLUETOOTH = 8; //蓝牙连接
    final public static long USB = 9; //USB连接
    final public static long WIRE = 10; // 有线网络
    /**
     * ONLINE is 11, not next to OFFLINE (1), so test these states by exact value rather than by
     * range.
     */
    final public static long ONLINE = 11; //在线
}
