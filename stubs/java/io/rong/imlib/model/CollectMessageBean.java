// Stand-in for the IM client library's CollectMessageBean (io.rong.imlib.model): one collected (favourite) message
// of the list of collected messages: the message, who sent it where and when, where it was collected and when,
// and the row type it is shown with.
package io.rong.imlib.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class CollectMessageBean implements MultiItemEntity {
    private MessageContent message;
    private String targetId;
    private String fromUserId;
    private String sendTime;
    private String collectSource;
    private String collectTime;
    private String receiverids;
    private String secretGroupType;
    private int itemType;

    public MessageContent getMessage() { return message; }
    public void setMessage(MessageContent message) { this.message = message; }
    public String getTargetId() { return targetId; }
    public void setTargetId(String targetId) { this.targetId = targetId; }
    public String getFromUserId() { return fromUserId; }
    public void setFromUserId(String fromUserId) { this.fromUserId = fromUserId; }
    public String getSendTime() { return sendTime; }
    public void setSendTime(String sendTime) { this.sendTime = sendTime; }
    public String getCollectSource() { return collectSource; }
    public void setCollectSource(String collectSource) { this.collectSource = collectSource; }
    public String getCollectTime() { return collectTime; }
    public void setCollectTime(String collectTime) { this.collectTime = collectTime; }
    public String getReceiverids() { return receiverids; }
    public void setReceiverids(String receiverids) { this.receiverids = receiverids; }
    public String getSecretGroupType() { return secretGroupType; }
    public void setSecretGroupType(String secretGroupType) { this.secretGroupType = secretGroupType; }

    @Override
    public int getItemType() { return itemType; }

    public void setItemType(int itemType) { this.itemType = itemType; }
}
