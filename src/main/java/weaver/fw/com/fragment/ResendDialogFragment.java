/*
 * Shows a confirmation dialog before a message, or a batch of messages, is sent again to one or
 * more chosen conversations. Callers configure it through chained setters, which must run before
 * the view is built because initView reads selectedCons and the message settings immediately. The
 * header shows the first selected conversation's avatar or initials and its title, with a total
 * when several are selected. The body shows a text preview of what will be sent. Pressing send
 * hands the optional leave-message text to OnStartResendListener and closes the dialog, while
 * cancel and the back key only close it.
 */
package weaver.fw.com.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.UIConversation;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.imkit.widget.RoundText;
import com.talrilia.imkit.widget.provider.IContainerItemProvider;
import com.talrilia.imkit.widget.provider.TextInputProvider;
import com.talrilia.message.FileMessage;
import com.talrilia.message.TextMessage;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.List;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 重新发送消息
 */

public class ResendDialogFragment extends BaseDialogFragment implements DialogInterface.OnKeyListener {

    private RoundText roundText;
    private AsyncImageView asyncImageView;
    private ImageView group_encrpty_icon;
    private TextView tev_conversation_msg;
    private TextView tev_msg_content;
    private TextView tev_cancel, tev_send;
    private MessageContent messageContent;
    private UIConversation firstCon;
    /**
     * Must hold at least one conversation before initView runs. The first entry drives the header,
     * and the list size drives the title.
     */
    private List<UIConversation> selectedCons;
    /**
     * showContentTip prefixes a file message's content in the preview. A size above 1 switches the
     * preview to the sys_tip_count format with that count.
     */
    private String showContentTip;
    private int size;
    /**
     * Only compared with "1" and "2" when building a unite_type 2 preview.
     */
    private String setEncrptyType;
    /**
     * When unite is true, unite_type selects the preview: 1 counts the checked messages and 2
     * describes chat history. Any other value leaves the preview empty.
     */
    private boolean unite;
    private int unite_type;


    public ResendDialogFragment setSelectedCons(List<UIConversation> selectedCons) {
        this.selectedCons = selectedCons;
        return this;
    }

    public ResendDialogFragment setEncrptyType(String setEncrptyType) {
        this.setEncrptyType = setEncrptyType;
        return this;
    }

    public ResendDialogFragment setResendType(boolean unite) {
        this.unite = unite;
        return this;
    }

    public ResendDialogFragment setResendUnitType(int unite_type) {
        this.unite_type = unite_type;
        return this;
    }

    public ResendDialogFragment setResendMsg(MessageContent messageContent) {
        this.messageContent = messageContent;
        return this;
    }

    public ResendDialogFragment setShowContentTip(String showContentTip, int size) {
        this.showContentTip = showContentTip;
        this.size = size;
        return this;
    }

    /**
     * Sets the fragment's own cancelable flag. The back key is handled separately in onKey.
     */
    public ResendDialogFragment setResendCancelable(boolean isCancel) {
        this.setCancelable(isCancel);
        return this;
    }

    private OnStartResendListener onStartResendListener;

    /**
     * Without a listener, the send button hides the keyboard but neither notifies anyone nor
     * closes the dialog.
     */
    public ResendDialogFragment setOnStartResendListener(OnStartResendListener onStartResendListener) {
        this.onStartResendListener = onStartResendListener;
        return this;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.resend_msg_dialog;
    }

    @Override
    protected void initView(View view) {
        roundText = (RoundText) view.findViewById(R.id.head_text_left);
        asyncImageView = (AsyncImageView) view.findViewById(R.id.rc_left);
        group_encrpty_icon = (ImageView) view.findViewById(R.id.group_encrpty_icon);
        tev_conversation_msg = (TextView) view.findViewById(R.id.tev_conversation_msg);
        tev_msg_content = (TextView) view.findViewById(R.id.tev_msg_content);
        tev_cancel = (TextView) view.findViewById(R.id.tev_cancel);
        tev_cancel.setText(LanguageUtil.getText(mActivity, "cancle"));
        tev_send = (TextView) view.findViewById(R.id.tev_send);
        tev_send.setText(LanguageUtil.getText(mActivity, "send"));
        final EditText edit_leave_msg = (EditText) view.findViewById(R.id.edit_leave_msg);
        edit_leave_msg.setHint(LanguageUtil.getText(mActivity, "leave_msg"));

        // Throws if selectedCons is null or empty, and nothing here catches it.
        firstCon = selectedCons.get(0);
        TextView tev_resend_notify = (TextView) view.findViewById(R.id.tev_resend_notify);
        tev_resend_notify.setText(LanguageUtil.getText(mActivity, "send_to"));
        // Header errors are printed and leave the header partly filled, but the message preview
        // below still runs.
        try {
            showHeadLine(firstCon);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showMsgContent();
        tev_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        tev_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideSoftInput(view);
                if (onStartResendListener != null) {
                    onStartResendListener.resend(edit_leave_msg.getText().toString());
                    dismiss();
                }
            }
        });
        // Attached only when a dialog exists, so the back key reaches onKey.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setOnKeyListener(this);
        }

    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Back dismisses the dialog and reports the event as handled. Any other key returns false
        // so default handling continues.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                dismiss();
                return true;
        }
        return false;
    }

    private void showHeadLine(UIConversation uiConversation) throws Exception {
        // Hidden first so that only encrypted discussions end up showing it.
        this.group_encrpty_icon.setVisibility(View.GONE);
        if (uiConversation.getConversationType() == Conversation.ConversationType.DISCUSSION) {
            // Encryption types "1" and "2" show the encryption icon. The avatar falls back to the
            // default discussion portrait when there is no icon URL.
            if ("1".equals(uiConversation.getEncrptyType()) || "2".equals(uiConversation.getEncrptyType())) {
                this.group_encrpty_icon.setVisibility(View.VISIBLE);
            } else {
                this.group_encrpty_icon.setVisibility(View.GONE);
            }
            asyncImageView.setVisibility(View.VISIBLE);
            if (uiConversation.getIconUrl() != null) {
                asyncImageView.setAvatar(uiConversation.getIconUrl().toString(), R.drawable.rc_default_discussion_portrait);
            } else {
                asyncImageView.setAvatar(null, R.drawable.rc_default_discussion_portrait);

            }
            roundText.setVisibility(View.GONE);

        } else {

            // For other conversation types, the target user's cached UserInfo decides between a
            // portrait image and a coloured initials badge. With no target id or no cached user,
            // both views keep their previous visibility.
            if (StringUtil.isNotEmpty(uiConversation.getConversationTargetId())) {
                UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(uiConversation.getConversationTargetId());
                if (userInfo != null) {
                    Uri avatarUrl = userInfo.getPortraitUri();
                    if (avatarUrl != null) {
                        roundText.setVisibility(View.GONE);
                        asyncImageView.setVisibility(View.GONE);
                        String showName = userInfo.getName();
                        //判断取到是不是头像地址,默认用户显示色与名称显示
                        if (!StringUtil.isNotEmpty(avatarUrl.toString()) || "default_show_name".equals(avatarUrl.toString()) ||
                                avatarUrl.toString().endsWith("media_id=")) {
                            roundText.setVisibility(View.VISIBLE);
                            asyncImageView.setVisibility(View.GONE);
                            roundText.setBackgroundColor(userInfo.default_show_color);
                            if (StringUtil.isNotEmpty(userInfo.default_show_name)) {
                                roundText.setText(userInfo.default_show_name);
                            } else {
                                // Without a default_show_name, the badge shows the last two
                                // characters of the name: "Zhang Wei" (9 chars) gives substring(7,
                                // 9) = "ei". Names of two characters or fewer are shown whole.
                                if (StringUtil.isNotEmpty(showName) && showName.length() > 2) {
                                    String firstTwo = showName.substring(showName.length() - 2, showName.length());
                                    roundText.setText(firstTwo);
                                } else {
                                    roundText.setText(showName);
                                }
                            }
                        } else {
                            roundText.setVisibility(View.GONE);
                            asyncImageView.setVisibility(View.VISIBLE);
                            asyncImageView.setAvatar(userInfo.getPortraitUri().toString(), 0);
                        }
                    } else {
                        // A user with no portrait URI at all gets the same badge logic as an
                        // unusable one.
                        roundText.setVisibility(View.VISIBLE);
                        asyncImageView.setVisibility(View.GONE);
                        String showName = userInfo.getName();
                        roundText.setBackgroundColor(userInfo.default_show_color);
                        if (StringUtil.isNotEmpty(userInfo.default_show_name)) {
                            roundText.setText(userInfo.default_show_name);
                        } else {
                            if (StringUtil.isNotEmpty(showName) && showName.length() > 2) {
                                String firstTwo = showName.substring(showName.length() - 2, showName.length());
                                roundText.setText(firstTwo);
                            } else {
                                roundText.setText(showName);
                            }
                        }
                    }
                }
            }
        }
        // With several targets, the localized template's %1$s and %2$s are replaced by hand: first
        // title "Team" and 3 conversations fill the slots with "Team" and "3". A single target
        // shows only its title.
        if (selectedCons.size() > 1) {
            String conTitle = LanguageUtil.getText(mActivity, "resend_total_conversation");
            conTitle = conTitle.replace("%1$s", firstCon.getUIConversationTitle()).replace("%2$s", selectedCons.size() + "");
            tev_conversation_msg.setText(conTitle);
        } else {
            tev_conversation_msg.setText(firstCon.getUIConversationTitle());
        }

    }

    private void showMsgContent() {
        // Any error inside is printed and leaves tev_msg_content unset.
        try {
            StringBuffer stringBuffer = new StringBuffer();
            if(unite){
                if (unite_type == 1) {
                    // Counts the messages currently checked in RongContext, not the entries of
                    // selectedCons.
                    List checkedList = RongContext.getInstance().getCheckedMessages();
                    stringBuffer.append("[" + LanguageUtil.getText(mActivity, "send_by_send") + "]");
                    stringBuffer.append(LanguageUtil.getText(mActivity, "total") +
                            checkedList.size() + LanguageUtil.getText(mActivity, "rc_notification_msg"));
                }else if (unite_type == 2) {
                    stringBuffer.append("[" + LanguageUtil.getText(mActivity, "unite_send") + "]");
                    TextInputProvider mInputProvider = (TextInputProvider) RongContext.getInstance().getPrimaryInputProvider();
                    // Without an input provider only the label is shown. Otherwise, private
                    // conversations and encryption types "1" or "2" get the conversation title in
                    // chat_history_private, and everything else gets the generic chat_records
                    // text.
                    if (mInputProvider != null) {
                        Conversation currentConversation = mInputProvider.getCurrentConversation();
                        if (currentConversation.getConversationType() == Conversation.ConversationType.PRIVATE
                                || "1".equals(setEncrptyType) || "2".equals(setEncrptyType)) {
                            stringBuffer.append(String.format(LanguageUtil.getText(mActivity, "chat_history_private"), currentConversation.getConversationTitle()));
                        } else {
                            stringBuffer.append(LanguageUtil.getText(mActivity, "chat_records"));
                        }
                    } 

                }
            }else {
                // Non-unite previews use the first source that applies: text content, then the
                // s_summary_title extra, then the tip plus file content, then the message
                // template's summary.
                if (messageContent instanceof TextMessage) {
                    TextMessage textMessage = (TextMessage) messageContent;
                    stringBuffer.append(textMessage.getContent());
                } else if (!StringUtil.isEmpty(MessageUtils.getExtraDataByKey(messageContent, "s_summary_title"))) {
                    stringBuffer.append(MessageUtils.getExtraDataByKey(messageContent, "s_summary_title"));
                } else if (StringUtil.isNotEmpty(showContentTip)) {
                    try {
                        if (size > 1) {
                            // The FileMessage cast throws for other message types. Because it
                            // fails before anything is appended, the catch falls back to the
                            // template summary alone, without the tip or count.
                            stringBuffer.append(String.format(getString(R.string.sys_tip_count), showContentTip + ((FileMessage) messageContent).getContent(), size + ""));
                        } else {
                            stringBuffer.append(showContentTip + ((FileMessage) messageContent).getContent());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        stringBuffer.append(RongContext.getInstance().getMessageTemplate(messageContent.getClass()).getContentSummary(messageContent));
                    }
                } else {
                    IContainerItemProvider.MessageProvider _provider = RongContext.getInstance().getMessageTemplate(messageContent.getClass());
                    if (size > 1) {
                        // For example, a size of 4 fills sys_tip_count with the template summary
                        // and "4".
                        stringBuffer.append(String.format(getString(R.string.sys_tip_count), _provider.getContentSummary(messageContent), size + ""));
                    } else {
                        stringBuffer.append(_provider.getContentSummary(messageContent));
                    }
                }
            }

            tev_msg_content.setText(stringBuffer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Implemented by the caller to perform the resend. leave_msg is the text typed into the dialog
     * and may be empty.
     */
    public interface OnStartResendListener {
        void resend(String leave_msg);

    }
}
