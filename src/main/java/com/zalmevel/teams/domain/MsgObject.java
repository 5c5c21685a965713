/*
 * Builds the payload of an outgoing IM message. Each static factory creates an empty object, sets
 * msgType to a MsgType constant and fills only the fields that kind uses, leaving the rest null or
 * zero. Factories taking a local File set needUpload; those taking a fileId leave it false.
 * getMsgObjectFromUI rebuilds a payload from a UIMessage, and reply or quote targets are attached
 * afterwards through setters.
 */
package com.zalmevel.teams.domain;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

/**
 * IM 消息对象
 */
public class MsgObject implements Parcelable {

    /**
     * Holds one of the MsgType constants, which decides which of the other fields are meaningful.
     */
    private int msgType;
    private String content;
    private List<AtTarget> atTargetList;
    private String name;
    private String addr;
    private double lat;
    private double lng;
    private String coordType;
    /**
     * Set only by the local-file factories. The id-based factories leave it null and fill fileId
     * instead.
     */
    private File file;
    private String fileId;
    private String fileName;
    private long fileLength;
    private int width;
    private int height;
    private long duration;
    /**
     * True only for objects built from a local File; id-based objects keep false.
     */
    private boolean needUpload;
    private String entityId;
    private String entityName;
    private String moduleName;
    private long imType;
    private String extension;
    /**
     * When set through the setters, at most one of replyMsg and refMsg is non-null, because each
     * setter clears the other.
     */
    private UIMessage replyMsg;
    private UIMessage refMsg;
    private String extra;


    public static MsgObject getTextObject(String text) {
        MsgObject object = new MsgObject();
        object.msgType = MsgType.TXT;
        object.content = text;
        return object;
    }

    /**
     * Uses TXT_LNK rather than TXT and stores the given list itself, so later changes to that list
     * show up in this object.
     */
    public static MsgObject getTextObjectWithAus(String text, List<AtTarget> atTarget) {
        MsgObject object = new MsgObject();
        object.msgType = MsgType.TXT_LNK;
        object.content = text;
        object.atTargetList = atTarget;
        return object;
    }

    public static MsgObject getLocationObject(String name, String addr, double lat, double lng, String coorType) {
        MsgObject object = new MsgObject();
        object.msgType = MsgType.LOCATION;
        object.name = name;
        object.addr = addr;
        object.lat = lat;
        object.lng = lng;
        object.coordType = coorType;
        return object;
    }

    /**
     * A missing file throws IllegalArgumentException before any object is built, and a null file
     * fails with NullPointerException at exists().
     */
    public static MsgObject getFileObject(File file, String fileName) {
        if(!file.exists()) {
            throw new IllegalArgumentException("file not exists");
        }
        MsgObject object = new MsgObject();
        object.msgType = MsgType.FILE;
        object.file = file;
        object.fileName = fileName;
        object.needUpload = true;
        return object;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either throws. fileLength is not checked, so
     * 0 or negative values pass through.
     */
    public static MsgObject getFileObjectById(String fileId, String fileName, long fileLength) {
        if(TextUtils.isEmpty(fileId)) {
            throw new IllegalArgumentException("file not exists");
        }
        MsgObject object = new MsgObject();
        object.msgType = MsgType.FILE;
        object.fileId = fileId;
        object.fileLength = fileLength;
        object.fileName = fileName;
        return object;
    }

    /**
     * Same existence check as getFileObject; width, height and fileLength stay 0 here.
     */
    public static MsgObject getImgObject(File file) {
        if(!file.exists()) {
            throw new IllegalArgumentException("file not exists");
        }
        MsgObject object = new MsgObject();
        object.msgType = MsgType.IMG;
        object.file = file;
        object.needUpload = true;
        return object;
    }

    /**
     * Takes width before height; nothing checks that either is positive.
     */
    public static MsgObject getImgObjectById(String fileId, int width, int height, long fileLength) {
        if(TextUtils.isEmpty(fileId)) {
            throw new IllegalArgumentException("file not exists");
        }
        MsgObject object = new MsgObject();
        object.msgType = MsgType.IMG;
        object.fileId = fileId;
        object.height = height;
        object.width = width;
        object.fileLength = fileLength;
        return object;
    }

    public static MsgObject getVideoObject(File file) {
        if(!file.exists()) {
            throw new IllegalArgumentException("file not exists");
        }
        MsgObject object = new MsgObject();
        object.msgType = MsgType.VIDEO;
        object.file = file;
        object.needUpload = true;
        return object;
    }

    /**
     * extension is stored only for id-based videos; local videos leave it null.
     */
    public static MsgObject getVideoObjectById(String fileId, int width, int height, long fileLength, String extension) {
        if(TextUtils.isEmpty(fileId)) {
            throw new IllegalArgumentException("file not exists");
        }
        MsgObject object = new MsgObject();
        object.msgType = MsgType.VIDEO;
        object.fileId = fileId;
        object.height = height;
        object.width = width;
        object.fileLength = fileLength;
        object.extension = extension;
        return object;
    }

    public static MsgObject getVoiceObject(File file, long duration) {
        if(!file.exists()) {
            throw new IllegalArgumentException("file not exists");
        }
        MsgObject object = new MsgObject();
        object.msgType = MsgType.VOICE;
        object.file = file;
        object.duration = duration;
        object.needUpload = true;
        return object;
    }

    /**
     * duration arrives as an int and is widened into the long field.
     */
    public static MsgObject getVoiceObjectById(String fileId, String fileName, long fileLength, int duration) {
        if(TextUtils.isEmpty(fileId)) {
            throw new IllegalArgumentException("file not exists");
        }
        MsgObject object = new MsgObject();
        object.msgType = MsgType.VOICE;
        object.fileId = fileId;
        object.fileName = fileName;
        object.fileLength = fileLength;
        object.duration = duration;
        return object;
    }

    /**
     * Carries nothing beyond its REVOKE_SHAKE type.
     */
    public static MsgObject getShakeObject() {
        MsgObject object = new MsgObject();
        object.msgType = MsgType.REVOKE_SHAKE;
        return object;
    }

    /**
     * 业务对象消息
     */
    public static MsgObject getEntityObject(String id, String name, String moduleName, long imType) {
        // None of the entity values are validated, so nulls pass straight through.
        MsgObject object = new MsgObject();
        object.msgType = MsgType.ENTITY;
        object.entityId = id;
        object.entityName = name;
        object.moduleName = moduleName;
        object.imType = imType;
        return object;
    }

    /**
     * Maps UIMessage.messageType to a factory: 1 text, 2 image, 3 voice, 4 file, 5 location, 7
     * video, 8 entity, 11 shake. Any other value, or a media message with neither fileId nor file,
     * yields null. Text always comes back as plain TXT, without at-targets.
     */
    public static MsgObject getMsgObjectFromUI(UIMessage message) {
        MsgObject object = null;

        switch (message.messageType) {
            case 1:
                object = getTextObject(message.content);
                break;
            case 2:
                // A non-empty fileId wins over a local file, so such a message is rebuilt with
                // needUpload false. Width and height are narrowed with an int cast.
                if(!TextUtils.isEmpty(message.fileId)) {
                    object = getImgObjectById(message.fileId,
                        (int)message.imgWidth, (int)message.imgHeight, message.fileLength);
                } else if(message.file != null) {
                    // Rebuilds a File from the stored path. If nothing exists there, getImgObject
                    // throws IllegalArgumentException, and the whole conversion fails with it.
                    object = getImgObject(new File(message.file.getPath()));
                }
                break;
            case 3:
                if(!TextUtils.isEmpty(message.fileId)) {
                    // entityName is passed as the file name, both here and in the file case below.
                    object = getVoiceObjectById(message.fileId,
                        message.entityName, message.fileLength, message.duration);
                } else if(message.file != null) {
                    object = getVoiceObject(new File(message.file.getPath()),
                        message.duration);
                }
                break;
            case 4:
                if(!TextUtils.isEmpty(message.fileId)) {
                    object = getFileObjectById(message.fileId,
                        message.entityName, message.fileLength);
                } else if(message.file != null) {
                    object = getFileObject(new File(message.file.getPath()), message.entityName);
                }
                break;
            case 5:
                // Location has no fallback: the title, content, coordinates and coordType are
                // copied as they are, even when empty.
                object = getLocationObject(message.locationTitle, message.locationContent,
                        message.latitude, message.longitude ,message.coordType);
                break;
            case 11:
                object = getShakeObject();
                break;
            case 7:
                if(!TextUtils.isEmpty(message.fileId)) {
                    object = getVideoObjectById(message.fileId,
                            (int)message.imgWidth, (int)message.imgHeight, message.fileLength, message.extension);
                } else if(message.file != null) {
                    object = getVideoObject(new File(message.file.getPath()));
                }
                break;
            case 8:
                object = getEntityObject(message.entityId, message.entityName, message.entityModuleName, message.entityImType);
                break;
        }

        // extra is copied only when a factory ran, so a null result carries nothing forward.
        if(null != object) {
            object.setExtra(message.extra);
        }

        return object;
    }

    /**
     * Clears refMsg, so after this call only the reply target is set.
     */
    public void setReplyMsg(UIMessage replyMsg) {
        this.replyMsg = replyMsg;
        refMsg = null;
    }

    /**
     * Mirror of setReplyMsg: keeps the quoted message and drops any reply target.
     */
    public void setRefMsg(UIMessage refMsg) {
        this.refMsg = refMsg;
        replyMsg = null;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * 获取消息类型
     */
    public @MsgType int getMsgType() {
        return msgType;
    }

    public String getExtra() {
        return extra;
    }

    public String getContent() {
        return content;
    }

    public List<AtTarget> getAtTargetList() {
        return atTargetList;
    }

    public String getName() {
        return name;
    }

    public String getAddr() {
        return addr;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getCoordType() {
        return coordType;
    }

    public File getFile() {
        return file;
    }

    public long getFileLength() {
        return fileLength;
    }

    public String getExtension() {
        return extension;
    }

    public String getFileId() {
        return fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getDuration() {
        return duration;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public long getImType() {
        return imType;
    }

    public boolean needUpload() {
        return needUpload;
    }

    public UIMessage getReplyMsg() {
        return replyMsg;
    }

    public UIMessage getRefMsg() {
        return refMsg;
    }

    public MsgObject() {
    }

    protected MsgObject(Parcel in) {
        readFromParcel(in);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the wire format, and readFromParcel reads the same sequence. A field
        // added, removed or moved in one method must change in the other, or every later value is
        // misread.
        dest.writeInt(this.msgType);
        dest.writeString(this.content);
        // A null list is written with a -1 length and comes back from createTypedArrayList as
        // null, not as an empty list.
        dest.writeTypedList(this.atTargetList);
        dest.writeString(this.name);
        dest.writeString(this.addr);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lng);
        dest.writeString(this.coordType);
        // File is Serializable and travels as its path only, not the file's content.
        dest.writeSerializable(this.file);
        dest.writeString(this.fileId);
        dest.writeString(this.fileName);
        dest.writeLong(this.fileLength);
        dest.writeString(this.extension);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeLong(this.duration);
        // The flag is stored as one byte; readFromParcel treats any non-zero byte as true.
        dest.writeByte(this.needUpload ? (byte) 1 : (byte) 0);
        dest.writeString(this.entityId);
        dest.writeString(this.entityName);
        dest.writeString(this.moduleName);
        dest.writeLong(this.imType);
        dest.writeParcelable(this.replyMsg, flags);
        dest.writeParcelable(this.refMsg, flags);
        dest.writeString(extra);
    }

    public void readFromParcel(Parcel source) {
        this.msgType = source.readInt();
        this.content = source.readString();
        this.atTargetList = source.createTypedArrayList(AtTarget.CREATOR);
        this.name = source.readString();
        this.addr = source.readString();
        this.lat = source.readDouble();
        this.lng = source.readDouble();
        this.coordType = source.readString();
        this.file = (File) source.readSerializable();
        this.fileId = source.readString();
        this.fileName = source.readString();
        this.fileLength = source.readLong();
        this.extension = source.readString();
        this.width = source.readInt();
        this.height = source.readInt();
        this.duration = source.readLong();
        this.needUpload = source.readByte() != 0;
        this.entityId = source.readString();
        this.entityName = source.readString();
        this.moduleName = source.readString();
        this.imType = source.readLong();
        // UIMessage's own class loader is passed so the nested Parcelable class can be resolved
        // when reading.
        this.replyMsg = source.readParcelable(UIMessage.class.getClassLoader());
        this.refMsg = source.readParcelable(UIMessage.class.getClassLoader());
        this.extra = source.readString();
    }

    public static final Creator<MsgObject> CREATOR = new Creator<MsgObject>() {
        @Override
        public MsgObject createFromParcel(Parcel source) {
            return new MsgObject(source);
        }

        @Override
        public MsgObject[] newArray(int size) {
            return new MsgObject[size];
        }
    };
}
