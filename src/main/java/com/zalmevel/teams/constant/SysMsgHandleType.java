package com.zalmevel.teams.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 代办、审批处理状态
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SysMsgHandleType {
    //不区分
    long REGARDLESS = 0;
    //未处理
    long UNHANDLED = 1;
    //已处理
    long HANDLED = 2;

}
