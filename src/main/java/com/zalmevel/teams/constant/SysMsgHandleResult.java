package com.zalmevel.teams.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 代办、审批处理结果
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SysMsgHandleResult {
    //同意
    int AGREED = 1;
    //拒绝
    int DISAGREED = 2;
    //撤销
    int CANCELLED = 3;
}
