/*
 * Describes a message's send or receive state as a MessageStatus plus an int progress value, and
 * parcels both. The status crosses the parcel as its enum ordinal, with -1 standing for null.
 */
package com.zalmevel.teams.imlib.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 消息状态Model
 *
 * @see MessageStatus
 */
public class MessageAction implements Parcelable {
    /**
     * Parcelling relies on ordinals, so reordering or inserting constants changes what previously
     * parcelled numbers decode to. As declared, attached is 0 and failed is 4.
     */
    public static enum MessageStatus {
        /**
         * 消息发送(接收)附加上来
         */
        attached,
        /**
         * 消息发送上传，下载文件中
         */
        progress,
        /**
         * 消息取消了
         */
        canceled,
        /**
         * 消息发送成功
         */
        success,

        /**
         * 消息发送失败
         */
        failed;
    }

    public MessageStatus status;
    public int progress;

    public MessageAction(MessageStatus status) {
        this.status = status;
    }

    /**
     * Sets status to progress along with the value; the status-only constructor leaves progress at
     * 0.
     */
    public MessageAction(int progress) {
        status = MessageStatus.progress;
        this.progress = progress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status == null ? -1 : this.status.ordinal());
        dest.writeInt(this.progress);
    }

    protected MessageAction(Parcel in) {
        readFromParcel(in);
    }

    public void readFromParcel(Parcel in) {
        int tmpStatus = in.readInt();
        // For example, 3 decodes to success. Any number outside 0 to 4, other than -1, throws
        // ArrayIndexOutOfBoundsException.
        this.status = tmpStatus == -1 ? null : MessageStatus.values()[tmpStatus];
        this.progress = in.readInt();
    }

    public static final Creator<MessageAction> CREATOR = new Creator<MessageAction>() {
        @Override
        public MessageAction createFromParcel(Parcel source) {
            return new MessageAction(source);
        }

        @Override
        public MessageAction[] newArray(int size) {
            return new MessageAction[size];
        }
    };
}
