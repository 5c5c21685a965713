package com.zalmevel.teams.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 通知、代办、审批已读状态查询类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SysMsgReadType {
    //不区分
    long REGARDLESS = 0;
    //已读
    long READ = 1;
    //未读
    long UNREAD = 2;

}
