/*
 * Holds one message search result (id, sender name, sender User, send time, content, styled
 * content and a display int) and passes it through an Android Parcel. writeToParcel and
 * readFromParcel handle the seven fields in the same order, with the User nested through
 * writeParcelable. CREATOR builds instances through the protected Parcel constructor.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchMsgItem implements Parcelable{
    private String msgId;
 
    private String senderName;
 
    private User   sender;
    
    private long   sendTime;
    
    private String content;
    
    private String styleContent;

    private int display;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public User getSender() {
        return sender;
    }

    public void setSender(User sender) {
        this.sender = sender;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getStyleContent() {
        return styleContent;
    }

    public void setStyleContent(String styleContent) {
        this.styleContent = styleContent;
    }

    /**
     * Returns the int stored by setDisplay unchanged; no conversion to a boolean takes place, so
     * callers compare the value themselves.
     */
    public int isDisplay() {
        return display;
    }

    public void setDisplay(int display) {
        this.display = display;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
        dest.writeString(senderName);
        // Records the User's class name before its data, so a null sender survives the trip as
        // null.
        dest.writeParcelable(sender, flags);
        dest.writeLong(sendTime);
        dest.writeString(content);
        dest.writeString(styleContent);
        dest.writeInt(display);
    }

    public SearchMsgItem() {
    }
    
    protected SearchMsgItem(Parcel pra){
        readFromParcel(pra);
    }
    
    /**
     * Public so a reused instance can be refilled; it replaces all seven fields, including sender,
     * and must match writeToParcel's order.
     */
    public void readFromParcel(Parcel pra){
        msgId = pra.readString();
        senderName = pra.readString();
        sender = pra.readParcelable(User.class.getClassLoader());
        sendTime = pra.readLong();
        content = pra.readString();
        styleContent = pra.readString();
        display = pra.readInt();
    }
    
    public static final Creator<SearchMsgItem> CREATOR = new Creator<SearchMsgItem>() {
        @Override
        public SearchMsgItem createFromParcel(Parcel source) {
            return new SearchMsgItem(source);
        }

        @Override
        public SearchMsgItem[] newArray(int size) {
            return new SearchMsgItem[size];
        }
    };
}
