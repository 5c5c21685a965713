/*
 * Wraps an SDK Message as one row of the message list. obtain stores the message, takes the
 * sender's UserInfo from its content, and copies the text of a TextMessage or NoticeMessage into a
 * SpannableStringBuilder for display. For an ESearchMessage it also parses the content's extra as
 * JSON into the search-answer fields. Although the class extends Message, its message accessors
 * and writeToParcel all go to the wrapped message, so this class never touches the Message fields
 * the row itself inherits. Row-only state (checked, progress, the check box and the parsed fields)
 * lives on the UIMessage alone.
 */
package com.talrilia.imkit.model;

import android.text.SpannableStringBuilder;
import android.widget.CheckBox;

import org.json.JSONObject;

import com.talrilia.message.ESearchMessage;
import com.talrilia.message.NoticeMessage;
import com.talrilia.message.TextMessage;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/**
 * A message as a row of the message list: the message itself, whether the row is checked, its
 * upload or download progress, its text as shown, and for an answer of the search service the
 * fields of that answer (read from the content's extra).
 */
public class UIMessage extends Message {
    /**
     * The wrapped message. Every delegating method dereferences it, so it must be non-null from
     * obtain onward, and setMessage swaps the message that all delegates read and write.
     */
    private Message message;
    private boolean checked;
    private int progress;
    private UserInfo userInfo;
    /**
     * Filled by obtain only for text and notice messages with non-null text. For any other content
     * it stays null until setTextMessageContent.
     */
    private SpannableStringBuilder textMessageContent;
    private boolean encrptyType;
    /** The row's check box while the row is bound. */
    public CheckBox checkBoxView;

    /**
     * Only obtain fills these fields, from an ESearchMessage's extra. Apart from automaticImage
     * they have no setters, so they keep the values parsed at creation.
     */
    private int e_search_answer_amount;
    private String icon_color;
    private String icon_url;
    private String answer_url;
    private String reqType;
    private String automaticImage;
    private boolean evaluated;
    private boolean isHistoryMessage;
    private String question;
    private String alert_title;

    /**
     * message must not be null, since its content is read at once. A null content is allowed and
     * leaves userInfo, the text and the search fields unset.
     */
    public static UIMessage obtain(Message message) {
        UIMessage uiMessage = new UIMessage();
        uiMessage.message = message;
        MessageContent content = message.getContent();
        if (content != null) {
            uiMessage.userInfo = content.getUserInfo();
        }
        // For text and notice messages the text is copied into a new SpannableStringBuilder, so
        // spans added for display go on the copy and leave the content's string untouched.
        if (content instanceof TextMessage && ((TextMessage) content).getContent() != null) {
            uiMessage.textMessageContent = new SpannableStringBuilder(((TextMessage) content).getContent());
        }
        if (content instanceof NoticeMessage && ((NoticeMessage) content).getContent() != null) {
            uiMessage.textMessageContent = new SpannableStringBuilder(((NoticeMessage) content).getContent());
        }
        // Only an ESearchMessage with a non-null extra is parsed; otherwise the search fields keep
        // their defaults of 0, null and false.
        if (content instanceof ESearchMessage && ((ESearchMessage) content).getExtra() != null) {
            try {
                JSONObject extra = new JSONObject(((ESearchMessage) content).getExtra());
                // The extra is the search service's answer (ESearchResult.ESearchData as JSON).
                uiMessage.e_search_answer_amount = extra.optInt("total");
                // Field names differ from the JSON keys: total feeds the answer amount,
                // automaticContentColor the icon colour and view the answer address. The org.json
                // opt methods do not throw on a missing key; they give 0, an empty string or
                // false, so a partial answer still fills every field.
                uiMessage.icon_color = extra.optString("automaticContentColor");
                uiMessage.icon_url = extra.optString("icon_url");
                uiMessage.answer_url = extra.optString("view");
                uiMessage.reqType = extra.optString("reqType");
                uiMessage.automaticImage = extra.optString("automaticImage");
                uiMessage.evaluated = extra.optBoolean("evaluated");
                uiMessage.isHistoryMessage = extra.optBoolean("isHistoryMessage");
                uiMessage.question = extra.optString("question");
                uiMessage.alert_title = extra.optString("alert_title");
            } catch (Exception e) {
                // Of the calls in the try block, only the JSONObject constructor can throw, on an
                // extra that is not a JSON object. After that failure none of the search fields
                // are set, and the row is still returned.
                e.printStackTrace();
            }
        }
        return uiMessage;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    /**
     * These accessors read the wrapped message, not the fields this object inherits. A change made
     * through the row or through the original message is therefore seen by both.
     */
    public String getTargetId() {
        return message.getTargetId();
    }

    public MessageContent getContent() {
        return message.getContent();
    }

    public void setContent(MessageContent content) {
        message.setContent(content);
    }

    public Message.MessageDirection getMessageDirection() {
        return message.getMessageDirection();
    }

    public String getSenderUserId() {
        return message.getSenderUserId();
    }

    public void setSenderUserId(String senderUserId) {
        message.setSenderUserId(senderUserId);
    }

    public void setMessageDirection(Message.MessageDirection direction) {
        message.setMessageDirection(direction);
    }

    public Conversation.ConversationType getConversationType() {
        return message.getConversationType();
    }

    public Message.SentStatus getSentStatus() {
        return message.getSentStatus();
    }

    public void setSentStatus(Message.SentStatus sentStatus) {
        message.setSentStatus(sentStatus);
    }

    public Message.ReceivedStatus getReceivedStatus() {
        return message.getReceivedStatus();
    }

    public void setReceivedStatus(Message.ReceivedStatus receivedStatus) {
        message.setReceivedStatus(receivedStatus);
    }

    public int getMessageId() {
        return message.getMessageId();
    }

    public long getSentTime() {
        return message.getSentTime();
    }

    public long getReceivedTime() {
        return message.getReceivedTime();
    }

    public String getObjectName() {
        return message.getObjectName();
    }

    public String getExtra() {
        return message.getExtra();
    }

    public String getUId() {
        return message.getUId();
    }

    public boolean isUniteStyle() {
        return message.isUniteStyle();
    }

    /**
     * checked and progress are row state only: they are not stored in the wrapped message and
     * writeToParcel does not write them.
     */
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public SpannableStringBuilder getTextMessageContent() {
        return textMessageContent;
    }

    public void setTextMessageContent(SpannableStringBuilder textMessageContent) {
        this.textMessageContent = textMessageContent;
    }

    public boolean isEncrptyType() {
        return encrptyType;
    }

    public void setEncrptyType(boolean encrptyType) {
        this.encrptyType = encrptyType;
    }

    public int getE_search_answer_amount() {
        return e_search_answer_amount;
    }

    public String getIcon_color() {
        return icon_color;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getAnswer_url() {
        return answer_url;
    }

    public String getReqType() {
        return reqType;
    }

    public String getAutomaticImage() {
        return automaticImage;
    }

    public boolean getEvaluated() {
        return evaluated;
    }

    public boolean getIsHistoryMessage() {
        return isHistoryMessage;
    }

    public String getQuestion() {
        return question;
    }

    public String getAlert_title() {
        return alert_title;
    }

    /**
     * automaticImage is the only search field a caller can change after obtain.
     */
    public void setAutomaticImage(String automaticImage) {
        this.automaticImage = automaticImage;
    }

    // The row stands for its message: the other fields of Message are read and written there too.

    @Override
    public void setConversationType(Conversation.ConversationType conversationType) {
        message.setConversationType(conversationType);
    }

    @Override
    public void setTargetId(String targetId) {
        message.setTargetId(targetId);
    }

    @Override
    public void setMessageId(int messageId) {
        message.setMessageId(messageId);
    }

    @Override
    public void setReceivedTime(long receivedTime) {
        message.setReceivedTime(receivedTime);
    }

    @Override
    public void setSentTime(long sentTime) {
        message.setSentTime(sentTime);
    }

    @Override
    public void setObjectName(String objectName) {
        message.setObjectName(objectName);
    }

    @Override
    public void setExtra(String extra) {
        message.setExtra(extra);
    }

    @Override
    public void setUId(String uId) {
        message.setUId(uId);
    }

    @Override
    public String getReadOrUnreadStatus() {
        return message.getReadOrUnreadStatus();
    }

    @Override
    public void setReadOrUnreadStatus(String readOrUnreadStatus) {
        message.setReadOrUnreadStatus(readOrUnreadStatus);
    }

    @Override
    public String getEncrpty_targetId() {
        return message.getEncrpty_targetId();
    }

    @Override
    public void setEncrpty_targetId(String id) {
        message.setEncrpty_targetId(id);
    }

    @Override
    public String getExtra3() {
        return message.getExtra3();
    }

    @Override
    public void setExtra3(String extra3) {
        message.setExtra3(extra3);
    }

    @Override
    public String getPushLink() {
        return message.getPushLink();
    }

    @Override
    public void setPushLink(String pushLink) {
        message.setPushLink(pushLink);
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // Parcels only the wrapped message, so the row's checked state, progress, text, user info
        // and search fields are not written.
        message.writeToParcel(dest, flags);
    }
}
