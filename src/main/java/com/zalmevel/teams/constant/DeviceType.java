/*
 * Integer codes 0 to 9 for kinds of client device; with SOURCE retention the IntDef only lets lint
 * check ints annotated @DeviceType, and nothing is checked at run time.
 */
package com.zalmevel.teams.constant;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

//设备类型
@IntDef({DeviceType.PC, DeviceType.ANDROID, DeviceType.IPAD, DeviceType.WEB, DeviceType.IPHONE,
        DeviceType.MAC, DeviceType.MOB_WEB, DeviceType.MC_MOBILE, DeviceType.NEW_PC, DeviceType.API})
@Retention(RetentionPolicy.SOURCE)
 public @interface DeviceType {
    int PC = 0, ANDROID = 1, IPHONE = 2, IPAD = 3, API = 4, WEB = 5, MOB_WEB = 6, MAC = 7, MC_MOBILE = 8, NEW_PC = 9;
}
