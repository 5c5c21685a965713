/*
 * Lists the integer codes for UI message kinds, with negative values for the unknown and notice
 * kinds and positive codes for the rest.
 */
package com.zalmevel.teams.domain;

public interface UIMessageType {
    /**
     * 消息类型
     */
    int TYPE_UNKNOWN = -2;
    int TYPE_NOTICE = -1;
    int TYPE_TXT = 1;
    int TYPE_IMG = 2;
    int TYPE_VOICE = 3;
    int TYPE_FILE = 4;
    int TYPE_LOCATION = 5;
    int TYPE_TXT_IMG = 6;
    int TYPE_MEDIA = 7;
    int TYPE_CUSTOM = 8;
    int TYPE_INTERNATIONAL = 9;
    int TYPE_REVOKE = 10;
    int TYPE_SHAKE = 11;
    int TYPE_MSG_BLOCK = 12;
    int TYPE_SESSION_INNER_NOTIFICATION = 14;
}
