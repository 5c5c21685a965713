package com.talrilia.imkit.model;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * One row of the lists of a conversation's files, pictures and links: the message's content and
 * who sent it when, or (isTitle) a section title such as the month.
 */
public class MessageBean {
    public MessageContent messageContent;
    public String targetId;
    public String sendUserId;
    public long sendTime;
    public Message.MessageDirection messageDirection;
    public String imgUrl;
    public String titleTag;
    public boolean isTitle;
    public int section;
}
