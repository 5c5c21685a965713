/*
 * Ways to mark system messages read: by task id (1), by main category (2), by subtype (3) or by
 * message id (4), the last also covering unread.
 */
package com.zalmevel.teams.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SystemMsgMarkReadType {
    //根据taskId设置已读
    int TYPE_MARK_BY_TASK_ID = 1;
    //根据主分类设置已读
    int TYPE_MARK_BY_GROUP = 2;
    //根据子类型设置已读
    int TYPE_MARK_BY_TYPE = 3;
    //根据id设置已读未读
    int TYPE_MARK_BY_MSG_ID = 4;

}
