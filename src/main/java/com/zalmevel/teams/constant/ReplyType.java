/*
 * Marks a message as plain (0), a reply (1) or a quote (2).
 */
package com.zalmevel.teams.constant;

public interface ReplyType {
	//普通消息
	int REPLY_TYPE_NONE = 0;
	//回复
	int REPLY_TYPE_REPLY = 1;
	//引用
	int REPLY_TYPE_REF = 2;
}
