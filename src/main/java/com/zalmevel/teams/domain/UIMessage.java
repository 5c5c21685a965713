/*
 * Holds one chat message as the UI shows it, with public fields grouped by kind of content (text,
 * titled text-image, attachment, location, linked entity) plus read, unread-count and failure
 * state. Instances sort newest first by time and compare equal by id alone. They cross process or
 * component boundaries as a Parcelable, with the Parcel constructor reading the fields in the
 * order writeToParcel writes them. setMessageAction maps a transfer status onto the progress
 * field.
 */
package com.zalmevel.teams.domain;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalmevel.teams.imlib.module.MessageAction;

import java.util.List;

public class UIMessage implements Comparable<UIMessage>, Parcelable {
    public String id;
    public String oldId;
    public String nextId;
    public boolean anonymous;// 匿名标志
    public long time;
    public boolean showTime;
    public int messageType;
    public boolean revokedEditable;// 撤回后文件是否可以编辑

    /**
     * 发送者信息
     */
    public UserInfo sender;
    /**
     * Defaults to 100, the same value setMessageAction sets on success; -1 marks a cancelled
     * transfer and 1 a just-attached one.
     */
    public int progress = 100;// 进度

    /**
     * 文本消息内容
     */
    public String content = "";
    /**
     * Parceled with writeTypedList and rebuilt through AtLink.CREATOR, so each element must itself
     * be a Parcelable AtLink.
     */
    public List<AtLink> atLinkList;

    /**
     * 图文消息
     */
    public String txtImgTitle;// 标题
    public String txtImgSubtitle;// 副标题
    public boolean txtImgCenterHorizontal;// 标题是否居中

    public UIReplyMessage replyMessage;// 被回复
    public Uri file;// 附件
    public int duration;
    public String fileId;// 附件id
    public float imgWidth;
    public float imgHeight;
    public long fileLength;// 文件大小
    public String extension;// 后缀

    public double latitude;
    public double longitude;
    public String coordType;
    public String locationTitle;// 位置标题
    public String locationContent;// 位置内容
    public Uri locationImg;

    public String entityName;
    public Uri entityIcon;
    public String entityType;
    public String entityId;
    public String entityModuleName;
    public long entityImType;

    public boolean read;
    public int unreadCount;
    public boolean failedMsg;

    public String extra;

    public UIMessage() {
    }

    /**
     * Orders by time descending: a message with time 200 compared to one with time 100 returns -1,
     * so sorting puts the newer one first, and equal times return 0. Plain comparisons rather than
     * subtraction mean large long values cannot overflow.
     */
    @Override
    public int compareTo(UIMessage another) {
        return time < another.time ? 1 : time == another.time ? 0 : -1;
    }

    @Override
    public boolean equals(Object obj) {
        // Only id counts, compared through TextUtils.equals, so two messages with null ids are
        // equal and content never matters; compareTo looks only at time instead.
        return obj instanceof UIMessage && TextUtils.equals(((UIMessage) obj).id, id);
    }

    @Override
    public int hashCode() {
        // Hashes the id alone to stay consistent with equals; a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }

    /**
     * 更新任务进度相关信息
     *
     * @param action 任务状态
     */
    public void setMessageAction(MessageAction action) {
        // action must not be null because its status is read first; statuses other than the four
        // checked leave progress unchanged.
        if (action.status == MessageAction.MessageStatus.attached) {
            progress = 1;
        } else if (action.status == MessageAction.MessageStatus.progress) {
            // The reported value is copied as is, with no clamping to the 0 to 100 range.
            progress = action.progress;
        } else if (action.status == MessageAction.MessageStatus.success) {
            progress = 100;
        } else if (action.status == MessageAction.MessageStatus.canceled) {
            progress = -1;
        }
    }

    /**
     * Writes the fields in a fixed sequence; the Parcel constructor must read them in the same
     * sequence and with matching sizes, so a new field has to be added at the same position in
     * both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.oldId);
        dest.writeString(this.nextId);
        dest.writeByte(this.anonymous ? (byte) 1 : (byte) 0);
        dest.writeLong(this.time);
        dest.writeByte(this.showTime ? (byte) 1 : (byte) 0);
        dest.writeInt(this.messageType);
        dest.writeInt(this.revokedEditable ? 1 : 0);
        // writeParcelable records the class name before the data, so readParcelable can rebuild
        // sender, replyMessage and the Uri fields, and a null written here comes back as null.
        dest.writeParcelable(this.sender, flags);
        dest.writeInt(this.progress);
        dest.writeString(this.content);
        dest.writeTypedList(this.atLinkList);
        dest.writeString(this.txtImgTitle);
        dest.writeString(this.txtImgSubtitle);
        dest.writeByte(this.txtImgCenterHorizontal ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.replyMessage, flags);
        dest.writeParcelable(this.file, flags);
        dest.writeInt(this.duration);
        dest.writeString(this.fileId);
        dest.writeFloat(this.imgWidth);
        dest.writeFloat(this.imgHeight);
        dest.writeLong(this.fileLength);
        dest.writeString(this.extension);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.coordType);
        dest.writeString(this.locationTitle);
        dest.writeString(this.locationContent);
        dest.writeParcelable(this.locationImg, flags);
        dest.writeString(this.entityName);
        dest.writeParcelable(this.entityIcon, flags);
        dest.writeString(this.entityType);
        dest.writeString(this.entityId);
        dest.writeString(this.entityModuleName);
        dest.writeLong(this.entityImType);
        dest.writeByte(this.read ? (byte) 1 : (byte) 0);
        dest.writeInt(this.unreadCount);
        dest.writeByte(this.failedMsg ? (byte) 1 : (byte) 0);
        dest.writeString(this.extra);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Called by CREATOR; the class loaders passed to readParcelable let the nested types be found.
     */
    protected UIMessage(Parcel in) {
        this.id = in.readString();
        this.oldId = in.readString();
        this.nextId = in.readString();
        this.anonymous = in.readByte() != 0;
        this.time = in.readLong();
        this.showTime = in.readByte() != 0;
        this.messageType = in.readInt();
        this.revokedEditable = in.readByte() != 0;
        this.sender = in.readParcelable(UserInfo.class.getClassLoader());
        this.progress = in.readInt();
        this.content = in.readString();
        // createTypedArrayList returns a new ArrayList, or null when a null list was written.
        this.atLinkList = in.createTypedArrayList(AtLink.CREATOR);
        this.txtImgTitle = in.readString();
        this.txtImgSubtitle = in.readString();
        this.txtImgCenterHorizontal = in.readByte() != 0;
        this.replyMessage = in.readParcelable(UIReplyMessage.class.getClassLoader());
        this.file = in.readParcelable(Uri.class.getClassLoader());
        this.duration = in.readInt();
        this.fileId = in.readString();
        this.imgWidth = in.readFloat();
        this.imgHeight = in.readFloat();
        this.fileLength = in.readLong();
        this.extension = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.coordType = in.readString();
        this.locationTitle = in.readString();
        this.locationContent = in.readString();
        this.locationImg = in.readParcelable(Uri.class.getClassLoader());
        this.entityName = in.readString();
        this.entityIcon = in.readParcelable(Uri.class.getClassLoader());
        this.entityType = in.readString();
        this.entityId = in.readString();
        this.entityModuleName = in.readString();
        this.entityImType = in.readLong();
        this.read = in.readByte() != 0;
        this.unreadCount = in.readInt();
        this.failedMsg = in.readByte() != 0;
        this.extra = in.readString();
    }

    /**
     * Parcel reads use this to rebuild instances, and newArray supplies typed arrays for array
     * reads.
     */
    public static final Creator<UIMessage> CREATOR = new Creator<UIMessage>() {
        @Override
        public UIMessage createFromParcel(Parcel source) {
            return new UIMessage(source);
        }

        @Override
        public UIMessage[] newArray(int size) {
            return new UIMessage[size];
        }
    };
}
