/*
 * Pairs a private chat's User with its message list. Both references are final, but the list
 * itself stays modifiable.
 */
package com.zalmevel.teams.domain;

import com.zalmevel.teams.imlib.module.User;

import java.util.List;

/**
 * 单聊数据实体类
 */
public class SingleChat {
    public final User user;
    public final List<UIMessage> messageList;

    public SingleChat(User user, List<UIMessage> messageList) {
        this.user = user;
        this.messageList = messageList;
    }
}
