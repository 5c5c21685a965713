/*
 * Holds one system message, including the original Message it came from and its handling state. It
 * is not Parcelable. compareTo puts newer messages first: time 50 against time 20 gives -1, so 50
 * sorts ahead. showTime starts as true.
 */
package com.zalmevel.teams.domain;

import com.zalmevel.teams.imlib.module.Message;

public class UISysMessage implements Comparable<UISysMessage> {
    public String id;
    public long group;
    public UserInfo sender;
    public String title;
    public String subTitle;
    public String content;
    public String targetId;
    public String module;
    public String moduleName;
    public String url;
    public Message originMessage;

    public long time;
    public int handleResult;
    public String handler;
    public int type;
    public String message;
    public int tpl;
    public boolean read;
    public long handleStatus;

    public boolean showTime = true;

    @Override
    public int compareTo(UISysMessage another) {
        return time < another.time ? 1 : time == another.time ? 0 : -1;
    }
}
