/*
 * Message handling modes numbered 0 to 2: receive, do not disturb, or block.
 */
package com.zalmevel.teams.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MsgDisturbType {
	//接受消息
	int TYPE_RECEIVE = 0;
	//消息免打扰
	int TYPE_DO_NOT_DISTURB = 1;
	//阻止消息
	int TYPE_BLOCK = 2;
}
