/*
 * Makes log tags as "ECSDK." plus a class's simple name, for example "ECSDK.LogUtil".
 */
package com.yuntongxun.ecsdk.core.log;

public class LogUtil {
    public static String getLogTag(Class<?> cls) {
        return "ECSDK." + cls.getSimpleName();
    }
}
