package com.zalmevel.teams.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Values run from 0 to 8 without gaps. Since OFF_LINE is 0, an int that was never set reads as
 * offline.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface LoginStatus {
    //在线状态
    int OFF_LINE = 0;//离线
    int ON_LINE = 1;//在线
    int LEAVE = 2;//离开
    int BUSY = 3;//忙碌
    int RIGHT_BACK = 4;//马上回来
    int HIDE = 5; // 隐身
    int DONT_DISTURB = 6;//勿扰
    int Q_ME = 7;//关心我
    int PUSH = 8; // 页面仅用于消息推送
}
