/*
 * Source-only int annotation marking MsgObject.msgType. Its four-digit codes differ from
 * UIMessage's small messageType numbers, which getMsgObjectFromUI translates.
 */
package com.zalmevel.teams.domain;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 消息类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface MsgType {
    int TXT                = 1001;
    int TXT_LNK            = 1002;
    int TXT_AT             = 1003;
    int LOCATION           = 5001;
    int VOICE              = 3001;
    int IMG                = 2001;
    int VIDEO              = 6001;
    int FILE               = 4001;
    int REVOKE_SHAKE       = 7000;
    int ENTITY             = 8000;
}
