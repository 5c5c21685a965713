/*
 * Shows the user's saved ("collected") chat messages as a paged RecyclerView list and lets the
 * user open, delete, forward or jump back to the chat of each one. requestData asks XmppClient for
 * one page at a time and decodes each entry's body into a MessageContent with NativeClient.
 * Entries of a supported type are appended to collectMessages, the same list CollectAdapter
 * displays, and the adapter picks a row layout per content class. A non-empty targetId argument
 * makes item taps open a forward-confirm dialog; without it, taps open a detail screen straight
 * away. The "open chat" button builds a Conversation and passes it through clickMessageItem,
 * listViewClickMethod and initClickConversation.
 */
package weaver.fw.com.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.AppClose;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.exception.ServerMessageException;
import com.zalmevel.platform.fragment.BaseFragment;
import com.zalmevel.platform.sqlite.MessageDatabaseManager;
import com.zalmevel.platform.sqlite.SQLTransaction;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.FuncUtil;
import com.zalmevel.platform.util.GlideUtil;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.widget.RoundImageView;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.activity.CollectTextDetailActivity;
import com.talrilia.imkit.activity.CollectVoiceDetailActivity;
import com.talrilia.imkit.activity.EmojiImageShowActivity;
import com.talrilia.imkit.activity.FileDownLoadActivity;
import com.talrilia.imkit.activity.MessageSearchActivity;
import com.talrilia.imkit.activity.PicturePagerActivity;
import com.talrilia.imkit.activity.UniteMessageConversationActivity;
import com.talrilia.imkit.activity.VideoPlayerActivity;
import com.talrilia.imkit.activity.WeaverLocationActivity;
import com.talrilia.imkit.model.UIConversation;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.utils.RongDateUtils;
import com.talrilia.imkit.widget.AlertDialog;
import com.talrilia.imkit.widget.CollectMutilDialog;
import com.talrilia.imkit.widget.RaduisImageView;
import com.talrilia.imkit.widget.RaduisTextView;
import com.talrilia.imkit.widget.adapter.ConversationListAdapter;
import com.talrilia.message.CustomShareMessage;
import com.talrilia.message.FileMessage;
import com.talrilia.message.GifEmojiMessage;
import com.talrilia.message.ImageMessage;
import com.talrilia.message.LocationMessage;
import com.talrilia.message.NewRichContentMessage;
import com.talrilia.message.NoticeMessage;
import com.talrilia.message.ShareUserInfoCardMsg;
import com.talrilia.message.TextMessage;
import com.talrilia.message.UniteMessage;
import com.talrilia.message.VoiceMessage;

import io.rong.imlib.NativeClient;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.CollectMessageBean;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import weaver.fw.com.ConversationActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.request.CommonRequest;
import weaver.fw.com.request.CommonRequestCallback;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.PictureUrlUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Page state is kept in pageNumber and searchPageNumber, and hasMore drives load-more. The integer
 * item-type constants near the end of the class tie CollectAdapter's view types to the switch in
 * showDialogView.
 */
public class MessageCollectFragment extends BaseFragment {

    /**
     * Sent to the server as the collect filter in searchCollectMessage. It also picks the label in
     * the empty-state text, where it is compared against object names such as "RC:ImgMsg".
     */
    private String collect_type;
    private String con_title;
    /**
     * Only read when the forward dialog is built. Values "1" and "2" show the encryption icon
     * there, and any other value, including null, hides it.
     */
    private String encrptyType;
    /**
     * Target of the chat this screen was opened from. When it is non-empty, item taps forward the
     * message to this target instead of opening it. Jumping to a chat also finishes the open
     * ConversationActivity and this fragment's activity.
     */
    private String targetId;
    private RecyclerView listview;

    private CollectAdapter adapter;
    /**
     * Used both as the page size sent to the server and as the hasMore threshold. A page that
     * returns fewer than 20 entries marks the end of the list.
     */
    private int pageSize = 20;
    /**
     * One-based page index for the normal, non-search listing. It is advanced after each
     * successful page, so the next load-more asks for the following page.
     */
    private int pageNumber = 1;
    /**
     * Handed to CollectAdapter as its data list, so adding to or removing from it changes the rows
     * directly. The change shows once notifyDataSetChanged runs. Long-press delete and item clicks
     * index into this same list.
     */
    private List<MultiItemEntity> collectMessages = new ArrayList<>();
    private List<MultiItemEntity> cacheCollectMessages = new ArrayList<>();
    private List<MultiItemEntity> searchCollectMessages = new ArrayList<>();


    /**
     * Reads the fragment arguments, sets up the RecyclerView and its adapter, and registers the
     * listeners. Data is not loaded here; the first request starts in onActivityCreated.
     * getArguments() is dereferenced directly, so the fragment must be created with a Bundle or it
     * throws here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.message_collect_fragment, null);
        Bundle arguments = getArguments();
        collect_type = arguments.getString("Collect_Type");
        targetId = arguments.getString("targetId");

        con_title = arguments.getString("con_title");
        // Defaults to null. A non-empty value switches requestData into search mode, with its own
        // page counter.
        searchKey = arguments.getString("search_key", null);
        //加密聊天类型
        encrptyType = arguments.getString("encrptyType", null);
        listview = (RecyclerView) view.findViewById(R.id.listview);
        listview.setHasFixedSize(true);
        ll_loading = view.findViewById(R.id.ll_loading);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        listview.setLayoutManager(manager);
        // The adapter wraps collectMessages itself rather than a copy. That is why requestData can
        // append to the list and then only call notifyDataSetChanged.
        adapter = new CollectAdapter(collectMessages);
        listview.setAdapter(adapter);
        // Must come after the adapter is created, because every listener is registered on it. The
        // load-more listener also needs listview to be set.
        initListener();
        return view;
    }

    /**
     * Returns true for eleven content classes, the same set that CollectAdapter's getItemType maps
     * to a row type. requestData drops anything else, and a null content fails every instanceof
     * check and returns false. For an ImageMessage, it also has the side effect of filling a
     * missing remote URI.
     */
    private boolean isCollectSupportType(MessageContent messageContent) {
        if (messageContent instanceof TextMessage ||
                messageContent instanceof ImageMessage ||
                messageContent instanceof VoiceMessage ||
                messageContent instanceof LocationMessage ||
                messageContent instanceof ShareUserInfoCardMsg ||
                messageContent instanceof FileMessage ||
                messageContent instanceof CustomShareMessage ||
                messageContent instanceof GifEmojiMessage ||
                messageContent instanceof UniteMessage ||
                messageContent instanceof NoticeMessage ||
                messageContent instanceof NewRichContentMessage) {

            // An image without a remote URI gets one parsed from the "imgUrl" field of its extra
            // JSON. Later code builds the media URL from getRemoteUri().getPath(), which for a
            // plain id string gives back that id.
            if (messageContent instanceof ImageMessage) {
                ImageMessage imageMessage = (ImageMessage) messageContent;
                try {
                    if (imageMessage.getRemoteUri() == null) {
                        String extra = imageMessage.getExtra();
                        JSONObject jsonObject = new JSONObject(extra);
                        Uri urI = Uri.parse(MessageUtils.getDataFromJson(jsonObject, "imgUrl"));
                        imageMessage.setRemoteUri(urI);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 点击会话列表条目入口
     *
     * @param conversation 条目对应会话信息类
     */
    private void clickMessageItem(final ConversationListAdapter adapter, final View view, final Conversation conversation) {
        // The server permission check runs only for PRIVATE conversations that are not the file
        // assistant, and only when config exists with msgSerachPermissControl on. Every other
        // conversation goes straight to listViewClickMethod. The check runs in an EMobileTask with
        // a "please wait" message, and the result or exception comes back through the two
        // callbacks.
        if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE &&
                !conversation.getTargetId().startsWith(MessageSearchActivity.FILE_ASSIST_ID) &&
                WeaverApplication.config != null &&
                WeaverApplication.config.msgSerachPermissControl) {
            EMobileTask.doAsync(getActivity(), null,
                    getString(R.string.being_processed_please_wait), new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            // Asks the base-user API for the user id taken from the conversation
                            // target. The id is extracted by MessageUtils.getUseridFormTarget.
                            String baseUrl = RongContext.getInstance().getCurrentServiceUrl() + "/api/baseuser/get?id=" + MessageUtils.getUseridFormTarget(conversation.getTargetId());
                            JSONObject jsonObject = OkHttpHelper.getInstance(getActivity()).getAndGetJson(baseUrl);
                            String code = ActivityUtil.getDataFromJson(jsonObject, "errcode");
                            // Any errcode other than "0" becomes a ServerMessageException whose
                            // text is errmsg, a colon, then the code. The exception callback shows
                            // it through ExceptionWorkAndToast.
                            if (!"0".equals(code)) {
                                String errmsg = ActivityUtil.getDataFromJson(jsonObject, "errmsg");
                                String errcode = errmsg + ":" + code;
                                throw new ServerMessageException(errcode);
                            }
                            JSONArray userlist = ActivityUtil.getArrDataFromJson(jsonObject, "userlist");
                            // One entry that passes ActivityUtil.canSendMsg is enough to allow the
                            // chat. An empty userlist falls through to false, and the user sees
                            // the single_chat_limit toast.
                            for (int i = 0; i < userlist.length(); i++) {
                                JSONObject json = userlist.getJSONObject(i);
                                boolean canSendMsg = ActivityUtil.canSendMsg(json);
                                if (canSendMsg) {
                                    return true;
                                }
                            }
                            return false;
                        }
                    }, new Callback<Boolean>() {
                        @Override
                        public void onCallback(Boolean result) {
                            if (result) {
                                //校验通过
                                listViewClickMethod(adapter, view, conversation);
                            } else {
                                ActivityUtil.DisplayToast(getActivity(), LanguageUtil.getText(getActivity(), "single_chat_limit"));
                            }
                        }
                    }, new Callback<Exception>() {
                        @Override
                        public void onCallback(Exception result) {
                            ExceptionWorkAndToast.ExceptionToast(getActivity(), result);
                        }
                    }, false, true);
        } else {
            listViewClickMethod(adapter, view, conversation);
        }
    }

    /**
     * Turns on search mode in RongContext with the message's sent time before the conversation
     * opens. It then looks the conversation up in the conversation-list adapter. If the
     * conversation is there, it opens through that adapter's own click handling. If not, it is
     * started by initClickConversation.
     */
    private void listViewClickMethod(ConversationListAdapter adapter, final View view, final Conversation conversation) {
        RongContext.getInstance().setClickMessageSenttimeforSearchMode(conversation.getSentTime());
        RongContext.getInstance().setSearchMode(true);
        int position = adapter.findPosition(conversation.getConversationType(), conversation.getTargetId());
        // Only set when this screen was opened from inside a chat. In that case the first
        // ConversationActivity found in AppClose's list is finished before the new conversation
        // opens; the loop stops after one match.
        if (!TextUtils.isEmpty(targetId)) {
            //关闭当前聊天页面
            List<Activity> activitys = AppClose.getInstance().getActivitys();
            for (Activity mainActivitye : activitys) {
                if (mainActivitye instanceof ConversationActivity) {
                    mainActivitye.finish();
                    break;
                }
            }
        }
        // findPosition returns a negative value when the conversation is not in the list, so any
        // index from zero up means an existing row.
        if (position > -1) {
            //列表中存在
            UIConversation uiConversation = adapter.getItem(position);
            // The main activity is passed as the context, not this fragment's activity. That
            // activity is finished right afterwards when targetId is set.
            adapter.onConversationClick(AppClose.getInstance().getMainActivity(), view, uiConversation, false);
            if (!TextUtils.isEmpty(targetId)) {
                //关闭自身页面
                getActivity().finish();
            }
        } else {
            //列表中不存在,进行状态查询
            if ((conversation.getConversationType() == Conversation.ConversationType.PRIVATE) && !conversation.getTargetId().startsWith("private_")) {
                try {
                    List<String> ids = new ArrayList<>();
                    ids.add(conversation.getTargetId());
                    //添加在线状态是否打开
                    if (Constants.online_state) {
                        MessageUtils.getUserOnlineStatus(ids);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                // Errors from starting the conversation are only logged. The user gets no toast on
                // this path.
                initClickConversation(conversation, conversation.getTargetId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the conversation start in an EMobileTask with a loading message, and both callbacks are
     * empty. For a DISCUSSION, getDiscussionIfNotExist is called first to make sure the discussion
     * record exists locally. The targetId parameter shadows the field, so the finish check at the
     * end tests the conversation's target, not the fragment argument.
     */
    private void initClickConversation(final Conversation conversation, final String targetId) {
        EMobileTask.doAsync(getActivity(),
                null,
                LanguageUtil.getText(getActivity(), "load_ing"),
                new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        if (conversation.getConversationType() == Conversation.ConversationType.DISCUSSION) {
                            MessageDatabaseManager.getInstance().getDiscussionIfNotExist(targetId);
                        }
                        RongIM.getInstance().startConversation(getActivity(), conversation.getConversationType(), targetId, conversation.getConversationTitle());
                        if (!TextUtils.isEmpty(targetId)) {
                            getActivity().finish();
                        }
                        return null;
                    }
                },
                new Callback<Boolean>() {
                    @Override
                    public void onCallback(Boolean result) {

                    }
                },
                new Callback<Exception>() {
                    @Override
                    public void onCallback(Exception result) {

                    }
                }, false, true);

    }


    /**
     * 初始化长按弹框事件
     */
    private void initListener() {
        // Long press asks for confirmation, then sends a one-element list to
        // XmppClient.deleteCollectMessage while a loading dialog is shown. The position is used
        // directly as an index into collectMessages. That works because the adapter wraps that
        // list and this class adds no header.
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                final MultiItemEntity multiItemEntity = collectMessages.get(position);
                AlertDialog dialog = new AlertDialog(getActivity()).builder();
                dialog.setTitle(LanguageUtil.getText(getActivity(), "is_delete"));
                dialog.setCancelable(true);
                dialog.setNegativeButton(LanguageUtil.getText(getActivity(), "rc_dialog_cancel"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                dialog.setPositiveButton(LanguageUtil.getText(getActivity(), "delete"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<MessageContent> list = new ArrayList<MessageContent>();
                        MessageContent messageContent = ((CollectMessageBean) multiItemEntity).getMessage();
                        list.add(messageContent);
                        final Dialog dialog = ActivityUtil.createLoadingDialog(getActivity(), LanguageUtil.getText(getActivity(), "please_waiting"), true);
                        dialog.show();
                        try {
                            XmppClient.getInstance().deleteCollectMessage(list, new OnMessageSendStatueCallBack() {
                                @Override
                                public void onScuccess(String s, Object data) {
                                    dialog.dismiss();
                                    // Removes by object, not by index. The entity captured at
                                    // long-press time is removed even if the list changed while
                                    // the delete request was in flight.
                                    collectMessages.remove(multiItemEntity);
                                    adapter.notifyDataSetChanged();
                                    ActivityUtil.DisplayToast(getActivity(), LanguageUtil.getText(getActivity(), "doc_delete_success"));

                                }

                                @Override
                                public void onFailed(String s, Object data) {
                                    dialog.dismiss();
                                    ActivityUtil.DisplayToast(getActivity(), LanguageUtil.getText(getActivity(), "delete_failed"));
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            dialog.dismiss();
                        }
                    }
                });
                dialog.show();
                return true;
            }
        });

        // The "open chat" button, registered in convert through addOnClickListener, builds a
        // Conversation from the saved message's ids. A target made only of digits is a user id and
        // is turned into a private-chat id. Other ids are used as they are, and the conversation
        // type comes from MessageUtils.getConversationTypeById.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.tv_inchat) {
                    CollectMessageBean messageBean = (CollectMessageBean) adapter.getItem(position);
                    String targetId = messageBean.getTargetId();
                    String targetName = "";
                    if (NumberUtils.isNumber(targetId)) {
                        //纯数字为人员id,拼接成单聊会话id
                        if (MessageUtils.isCurrentUser(targetId) && !MessageUtils.isCurrentUser(messageBean.getFromUserId())) {
                            targetId = messageBean.getFromUserId();
                        }
                        targetId = (targetId + "|" + RongContext.getInstance().sharedPreferences.getString("ryudid", ""));
                        UserInfo discussionByCache = RongUserInfoManager.getInstance().getUserInfoByCache(targetId);
                        if (null != discussionByCache) {
                            targetName = discussionByCache.getName();
                        }
                    }

                    // The create_chat permission is checked only after the id has been resolved.
                    // Without it, a toast is shown and nothing opens.
                    if (!Constants.create_chat) {
                        Toast.makeText(getActivity(), LanguageUtil.getText(getActivity(), "no_chat_perssion"), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    ConversationListAdapter conversationListAdapter = RongContext.getInstance().getConversationListAdapter();
                    // With no conversation-list adapter registered in RongContext, the tap does
                    // nothing.
                    if (conversationListAdapter != null) {
                        Conversation conversation = Conversation.obtain(MessageUtils.getConversationTypeById(targetId), targetId, targetName);
                        String secretType = messageBean.getSecretGroupType();

                        if (conversation.getConversationType() == Conversation.ConversationType.DISCUSSION) {
                            // Secret type defaults to "0" when empty. A secret ("1") discussion
                            // gets a secret-group target only when receiverids holds a single id,
                            // meaning it has no comma.
                            conversation.setEncrptyType(!StringUtil.isEmpty(secretType) ? secretType : "0");
                            if ("1".equals(secretType) && !TextUtils.isEmpty(messageBean.getReceiverids()) && !messageBean.getReceiverids().contains(",")) {
                                conversation.setSecretGroupTargetId(MessageUtils.getSecretIdByReciverId(messageBean.getReceiverids()));
                            }
                        } else {
                            conversation.setEncrptyType(!StringUtil.isEmpty(secretType) ? secretType : "0");
                            // A secret private chat is addressed as "private_" plus the id. The
                            // conversation type was already fixed as PRIVATE by
                            // Conversation.obtain, so it stays PRIVATE.
                            if ("1".equals(secretType)) {
                                conversation.setTargetId("private_" + targetId);
                            }
                        }
                        // An unparsable or missing send time becomes 0 because of
                        // NumberUtils.toLong's default.
                        conversation.setSentTime(NumberUtils.toLong(messageBean.getSendTime(), 0));
                        clickMessageItem(conversationListAdapter, view, conversation);
                    }
                }
            }
        });
        // With targetId set, a tap opens a CollectMutilDialog that previews the message and offers
        // to send it to that chat. Without it, a tap opens the message's detail screen directly.
        // The item type is the value CollectAdapter's type delegate stored on the bean when the
        // row was bound.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                final CollectMessageBean multiItemEntity = (CollectMessageBean) adapter.getItem(position);
                int itemType = multiItemEntity.getItemType();

                if (StringUtil.isNotEmpty(targetId)) {
                    CollectMutilDialog dialog = new CollectMutilDialog(getActivity()).builder();
                    dialog.setCancelable(true);
                    if ("1".equals(encrptyType) || "2".equals(encrptyType)) {
                        dialog.setEncrptyIconShow(View.VISIBLE);
                    } else {
                        dialog.setEncrptyIconShow(View.GONE);
                    }
                    dialog.setContentClickEnable();
                    showDialogView(itemType, multiItemEntity, dialog);

                    dialog.setChatTitle(con_title);
                    dialog.setDialogIcon(targetId);
                    dialog.setGroupTypeIcon(targetId);
                    dialog.setPositiveButton(LanguageUtil.getText(getActivity(), "rc_input_send"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //这里是在转发消息
                            final Conversation.ConversationType conversationType = targetId.contains("|") ? Conversation.ConversationType.PRIVATE : Conversation.ConversationType.DISCUSSION;
                            final MessageContent finalMessage = multiItemEntity.getMessage();
                            // Images cannot be forwarded when chat photos are disabled in
                            // RongContext, and the user gets a toast instead.
                            if (finalMessage instanceof ImageMessage && !RongContext.getInstance().isChatPhoto()) {
                                ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(WeaverApplication.application,
                                        "no_image_pression"));
                            } else {
                                // Image, file and voice content first goes through
                                // CommonRequest.shareRequestWithThread. The message is sent only
                                // after that request succeeds, and the content sent is the bean's
                                // original finalMessage.
                                if ((finalMessage instanceof ImageMessage) || (finalMessage instanceof FileMessage)
                                        || (finalMessage instanceof VoiceMessage)) {
                                    UIConversation entity = UIConversation.obtain(Conversation.obtain(conversationType, targetId, null), false);
                                    CommonRequest.shareRequestWithThread(getActivity(), entity, finalMessage, targetId, new CommonRequestCallback<MessageContent, String>() {
                                        @Override
                                        public void onSuccess(MessageContent msgContent) {
                                            RongIM.getInstance().sendMessage(conversationType, targetId, finalMessage, null, null, new RongIMClient.SendMessageCallback() {
                                                @Override
                                                public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                                                    ActivityUtil.DisplayToast(getActivity(), LanguageUtil.getText(getActivity(), "Send_failed"));
                                                }

                                                @Override
                                                public void onSuccess(Integer messageId) {
                                                    ActivityUtil.DisplayToast(getActivity(), LanguageUtil.getText(getActivity(), "send_success"));

                                                }
                                            });
                                        }

                                        @Override
                                        public void onFail(String errorCode) {
                                            ActivityUtil.DisplayToast(getActivity(), LanguageUtil.getText(getActivity(), "Send_failed"));
                                        }
                                    });
                                } else {
                                    MessageContent messageContent = finalMessage;
                                    // A notice is forwarded as a plain TextMessage with the same
                                    // text. Every other type is sent as it is.
                                    if (finalMessage instanceof NoticeMessage) {
                                        String content = ((NoticeMessage) finalMessage).getContent();
                                        messageContent = new TextMessage(content);
                                    }
                                    RongIM.getInstance().sendMessage(conversationType, targetId, messageContent, null, null, new RongIMClient.SendMessageCallback() {
                                        @Override
                                        public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                                            ActivityUtil.DisplayToast(getActivity(), LanguageUtil.getText(getActivity(), "Send_failed"));
                                        }

                                        @Override
                                        public void onSuccess(Integer messageId) {
                                            ActivityUtil.DisplayToast(getActivity(), LanguageUtil.getText(getActivity(), "send_success"));

                                        }
                                    });
                                }
                            }
                        }
                    });
                    dialog.setNegativeButton(LanguageUtil.getText(getActivity(), "rc_dialog_cancel"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    dialog.show();

                } else {
                    showDialogView(itemType, multiItemEntity, null);
                }
            }
        });
        // Items slide in from the bottom as they are first shown.
        adapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);//开启加载动画
        // Called when the list nears its end. After a short last page, hasMore is false and the
        // footer is switched to "no more"; otherwise the next page is fetched.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (!hasMore) {
                    adapter.loadMoreEnd();
                } else {
                    requestData();
                }
            }
        }, listview);
    }

    /**
     * Has two modes, chosen by whether dialog is null. With a dialog, it fills the dialog preview
     * and defers the open action to the dialog's content click. With null, it runs the open action
     * at once. The whole switch is wrapped in one try, so a failed cast or parse only logs and
     * opens nothing.
     */
    private void showDialogView(int itemType, final CollectMessageBean multiItemEntity, final CollectMutilDialog dialog) {
        MessageContent messageContent = multiItemEntity.getMessage();
        try {
            switch (itemType) {
                case FILE:
                    final FileMessage fileMessage = (FileMessage) messageContent;
                    final String content1 = fileMessage.getContent();
                    if (dialog != null) {
                        dialog.setTxtShow("[" + LanguageUtil.getText(getActivity(), "file") + "]" + content1);
                        dialog.setListener(new CollectMutilDialog.setContentClickListener() {
                            @Override
                            public void click() {
                                try {
                                    String fileExtension = ActivityUtil.getFileExtension(content1);

                                    if (!RongContext.getInstance().isChatFileReceive()) {//禁止下载预览文档
                                        ActivityUtil.DisplayShortToast(getActivity(), LanguageUtil.getText(getActivity(), "forbid_download_document"));
                                    } else if (RongContext.getInstance().isCanFilePre(fileExtension) && RongContext.getInstance().isForbid_download_preview() || !RongContext.getInstance().getChatFileReceiveLimitType(fileExtension)) {//接收该格式文件但不允许预览
                                        ActivityUtil.DisplayShortToast(getActivity(), LanguageUtil.getText(getActivity(), "forbid_download_document"));
                                    } else {//正常预览
                                        // Wraps the file in a PRIVATE Message addressed to the
                                        // bean's target. That is how setMessageItemOnClick gets a
                                        // target id for the download URL.
                                        setMessageItemOnClick(fileMessage.getExtra(), fileExtension, fileMessage.getContent(), fileMessage.getFilepath(), UIMessage.obtain(Message.obtain(multiItemEntity.getTargetId(), Conversation.ConversationType.PRIVATE, fileMessage)));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        try {
                            String fileExtension = ActivityUtil.getFileExtension(content1);
                            if (!RongContext.getInstance().isChatFileReceive()) {//禁止下载预览文档
                                ActivityUtil.DisplayShortToast(getActivity(), LanguageUtil.getText(getActivity(), "forbid_download_document"));
                            } else if (RongContext.getInstance().isCanFilePre(fileExtension) && RongContext.getInstance().isForbid_download_preview() || !RongContext.getInstance().getChatFileReceiveLimitType(fileExtension)) {//接收该格式文件但不允许预览
                                ActivityUtil.DisplayShortToast(getActivity(), LanguageUtil.getText(getActivity(), "forbid_download_document"));
                            } else {//正常预览
                                setMessageItemOnClick(fileMessage.getExtra(), fileExtension, fileMessage.getContent(), fileMessage.getFilepath(), UIMessage.obtain(Message.obtain(multiItemEntity.getTargetId(), Conversation.ConversationType.PRIVATE, fileMessage)));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case LOCATION:
                    final LocationMessage locationMessage = (LocationMessage) messageContent;
                    String poi = locationMessage.getPoi();
                    if (dialog != null) {
                        dialog.setTxtShow(LanguageUtil.getText(getActivity(), "rc_message_content_location") + ":" + poi);
                        dialog.setListener(new CollectMutilDialog.setContentClickListener() {
                            @Override
                            public void click() {
                                Intent intent = new Intent(getActivity(), WeaverLocationActivity.class);
                                intent.putExtra("location_module", true);
                                intent.putExtra("mlat", locationMessage.getLat());
                                intent.putExtra("mlng", locationMessage.getLng());
                                intent.putExtra("poi", locationMessage.getPoi());
                                startActivity(intent);
                            }
                        });
                    } else {
                        Intent intent = new Intent(getActivity(), WeaverLocationActivity.class);
                        intent.putExtra("location_module", true);
                        intent.putExtra("mlat", locationMessage.getLat());
                        intent.putExtra("mlng", locationMessage.getLng());
                        intent.putExtra("poi", locationMessage.getPoi());
                        startActivity(intent);
                    }
                    break;
                case VOICE:
                    final VoiceMessage voiceMessage = (VoiceMessage) messageContent;
                    if (dialog != null) {
                        // The duration is shown with a trailing double quote, for example 12
                        // becomes 12".
                        dialog.setTxtShow(LanguageUtil.getText(getActivity(), "rc_message_content_voice") + "：" + voiceMessage.getDuration() + "\"");
                        dialog.setListener(new CollectMutilDialog.setContentClickListener() {
                            @Override
                            public void click() {
                                Intent intent = new Intent(getActivity(), CollectVoiceDetailActivity.class);
                                intent.putExtra("voice", voiceMessage);
                                // A missing or unparsable collect time becomes 0, which Date turns
                                // into the epoch. The dialog path formats it with
                                // getCollectDataTime, while the direct path below uses
                                // getConversationFormatDate.
                                long collectTime = NumberUtils.toLong(multiItemEntity.getCollectTime());
                                Date date = new Date(collectTime);
                                String formatDate = RongDateUtils.getCollectDataTime(date);
                                intent.putExtra("show_source", multiItemEntity.getCollectSource() + " " + formatDate);
                                startActivity(intent);
                            }
                        });
                    } else {
                        Intent intent = new Intent(getActivity(), CollectVoiceDetailActivity.class);
                        intent.putExtra("voice", voiceMessage);
                        long collectTime = NumberUtils.toLong(multiItemEntity.getCollectTime());
                        Date date = new Date(collectTime);
                        String formatDate = RongDateUtils.getConversationFormatDate(date);
                        intent.putExtra("show_source", multiItemEntity.getCollectSource() + " " + formatDate);
                        startActivity(intent);
                    }
                    break;
                case TEXT:
                    final String txt = ((TextMessage) messageContent).getContent();
                    if (dialog != null) {
                        dialog.setTxtShow(txt);
                        dialog.setListener(new CollectMutilDialog.setContentClickListener() {
                            @Override
                            public void click() {
                                Intent intent = new Intent(getActivity(), CollectTextDetailActivity.class);
                                intent.putExtra("content", txt);
                                long collectTime = NumberUtils.toLong(multiItemEntity.getCollectTime());
                                Date date = new Date(collectTime);
                                String formatDate = RongDateUtils.getCollectDataTime(date);
                                intent.putExtra("show_source", multiItemEntity.getCollectSource() + " " + formatDate);
                                startActivity(intent);
                            }
                        });

                    } else {
                        Intent intent = new Intent(getActivity(), CollectTextDetailActivity.class);
                        intent.putExtra("content", txt);
                        long collectTime = NumberUtils.toLong(multiItemEntity.getCollectTime());
                        Date date = new Date(collectTime);
                        String formatDate = RongDateUtils.getCollectDataTime(date);
                        intent.putExtra("show_source", multiItemEntity.getCollectSource() + " " + formatDate);
                        startActivity(intent);
                    }
                    break;
                case IMAGE:
                    final ImageMessage imageMessage = (ImageMessage) messageContent;
                    Uri remoteUri = imageMessage.getRemoteUri();
                    String url = null;
                    // Both branches build the same media URL shape: service URL +
                    // "/api/media/get?media_id=" + id. Example: a remote path of "abc" gives
                    // ".../api/media/get?media_id=abc". If parsing the extra fails, url stays null
                    // and the dialog gets a null image URL.
                    if (remoteUri != null) {
                        url = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + remoteUri.getPath();
                    } else {
                        try {
                            String extra = imageMessage.getExtra();
                            JSONObject jsonObject = new JSONObject(extra);
                            String dataFromJson = MessageUtils.getDataFromJson(jsonObject, "imgUrl");
                            url = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + dataFromJson;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (dialog != null) {
                        final String finalUrl = url;
                        dialog.setImageShowCorner(finalUrl);
                        dialog.setListener(new CollectMutilDialog.setContentClickListener() {
                            @Override
                            public void click() {
                                Intent intent = new Intent(getActivity(), PicturePagerActivity.class);
                                // The target id gets a "_" suffix, the same as the image branch of
                                // setMessageItemOnClick.
                                intent.putExtra("message", Message.obtain(multiItemEntity.getTargetId() + "_", Conversation.ConversationType.PRIVATE, imageMessage));
                                startActivity(intent);
                            }
                        });
                    } else {
                        Intent intent = new Intent(getActivity(), PicturePagerActivity.class);
                        intent.putExtra("message", Message.obtain(multiItemEntity.getTargetId() + "_", Conversation.ConversationType.PRIVATE, imageMessage));
                        startActivity(intent);
                    }

                    break;
                case GIF_MESSAGE:
                    final GifEmojiMessage gifmessage = (GifEmojiMessage) messageContent;
                    String content = gifmessage.getContent();
                    // Relative GIF paths are joined to the server address with no separator added,
                    // the same as in showGifView.
                    if (!content.startsWith("http")) {
                        content = WeaverApplication.application.getServerAddressNoEmp() + content;
                    }
                    if (dialog != null) {
                        dialog.setGifShow(content);
                        dialog.setListener(new CollectMutilDialog.setContentClickListener() {
                            @Override
                            public void click() {
                                Intent intent = new Intent(getActivity(), EmojiImageShowActivity.class);
                                intent.putExtra("message", gifmessage);
                                startActivity(intent);
                            }
                        });
                    } else {
                        Intent intent = new Intent(getActivity(), EmojiImageShowActivity.class);
                        intent.putExtra("message", gifmessage);
                        startActivity(intent);
                    }
                    break;

                case SHARE:
                    final CustomShareMessage shareMessage = (CustomShareMessage) messageContent;
                    String sharetype = null;
                    String sharetypename = null;
                    JSONObject shareJson = null;
                    try {

                        String extra = shareMessage.getExtra();
                        shareJson = new JSONObject(extra);
                        sharetype = ActivityUtil.getDataFromJson(shareJson, "sharetype");
                        sharetypename = ActivityUtil.getDataFromJson(shareJson, "sharetypename");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A name supplied by the server wins; otherwise a label is chosen from
                    // sharetype. Unknown types get the generic "doc_share_text" label. If the
                    // extra could not be parsed, sharetype is null when this mapping runs.
                    if (StringUtil.isEmpty(sharetypename)) {
                        if (sharetype.equals("doc")) {
                            sharetypename = (LanguageUtil.getText(getActivity(), "document"));
                        } else if (sharetype.equals("workflow")) {
                            sharetypename = (LanguageUtil.getText(getActivity(), "flow"));
                        } else if (sharetype.equals("task")) {
                            sharetypename = (LanguageUtil.getText(getActivity(), "msg_task"));
                        } else if (sharetype.equals("pdoc") || sharetype.equals("folder")) {
                            if (sharetype.equals("pdoc")) {
                                sharetypename = (LanguageUtil.getText(getActivity(), "cloud_file"));
                            } else {
                                sharetypename = (LanguageUtil.getText(getActivity(), "cloud_floder"));

                            }
                        } else if (sharetype.equals("crm")) {
                            sharetypename = (LanguageUtil.getText(getActivity(), "customer_card"));
                        } else if (sharetype.equals("workplan")) {
                            sharetypename = (LanguageUtil.getText(getActivity(), "schedule"));
                        } else if (sharetype.equals("meeting")) {
                            sharetypename = (LanguageUtil.getText(getActivity(), "meeting"));
                        } else {
                            sharetypename = (LanguageUtil.getText(getActivity(), "doc_share_text"));
                        }
                    }
                    if (dialog != null) {
                        dialog.setTxtShow("[" + sharetypename + "]" + shareMessage.getContent());
                        dialog.setListener(new CollectMutilDialog.setContentClickListener() {
                            @Override
                            public void click() {
                                try {
                                    String extra = shareMessage.getExtra();
                                    JSONObject jsonObject = new JSONObject(extra);
                                    String fong = shareMessage.getContent();
                                    String fromUserId = multiItemEntity.getFromUserId();
                                    String currentTargetId = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");
                                    // The share is "myShare" when the stored current_msg_userId
                                    // begins with the sender id plus "|", and "shareMy" otherwise.
                                    // The "|" stops prefix matches, so sender "12" does not match
                                    // "123|x".
                                    String shareFlag = (currentTargetId.startsWith(fromUserId + "|")) ? "myShare" : "shareMy";
                                    FuncUtil.opemH5Msg(fong, getActivity(), RongContext.getInstance().getCurrentServiceUrl(), jsonObject, shareFlag, multiItemEntity.getTargetId(), fromUserId, "");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        try {
                            String fong = shareMessage.getContent();
                            String fromUserId = multiItemEntity.getFromUserId();
                            String currentTargetId = RongContext.getInstance().sharedPreferences.getString("current_msg_userId", "");
                            String shareFlag = (currentTargetId.startsWith(fromUserId + "|")) ? "myShare" : "shareMy";
                            // Unlike the dialog branch, which parses the extra again at click
                            // time, this path reuses shareJson from above. shareJson is null if
                            // that parse failed.
                            FuncUtil.opemH5Msg(fong, getActivity(), RongContext.getInstance().getCurrentServiceUrl(), shareJson, shareFlag, multiItemEntity.getTargetId(), fromUserId, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case UNITE_MESSAGE:
                    try {
                        final UniteMessage uniteMessage = (UniteMessage) messageContent;
                        String uniteMsgId = null;
                        if (dialog != null) {
                            dialog.setTxtShow("[" + LanguageUtil.getText(getActivity(), "chat_record") + "]:" + uniteMessage.getContent());
                            dialog.setListener(new CollectMutilDialog.setContentClickListener() {
                                @Override
                                public void click() {
                                    String uniteMsgId = null;
                                    try {
                                        String extra = uniteMessage.getExtra();
                                        JSONObject jsonObject = new JSONObject(extra);
                                        uniteMsgId = MessageUtils.getDataFromJson(jsonObject, "uniteMsgId");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
                                            .appendPath("uniteconversation")
                                            .appendQueryParameter("title", uniteMessage.getContent())
                                            .appendQueryParameter("uniteMsgId", uniteMsgId)
                                            .build();
                                    Intent intent = new Intent(getActivity(), UniteMessageConversationActivity.class);
                                    intent.setData(uri);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            try {
                                String extra = uniteMessage.getExtra();
                                JSONObject jsonObject = new JSONObject(extra);
                                uniteMsgId = MessageUtils.getDataFromJson(jsonObject, "uniteMsgId");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Uri uri = Uri.parse("rong://" + getActivity().getApplicationInfo().packageName).buildUpon()
                                    .appendPath("uniteconversation")
                                    .appendQueryParameter("title", uniteMessage.getContent())
                                    .appendQueryParameter("uniteMsgId", uniteMsgId)
                                    .build();
                            Intent intent = new Intent(getActivity(), UniteMessageConversationActivity.class);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case USER_CARD:
                    try {
                        final ShareUserInfoCardMsg userInfoCardMsg = (ShareUserInfoCardMsg) messageContent;
                        String cardContent = userInfoCardMsg.getContent();
                        String extra = userInfoCardMsg.getExtra();
                        JSONObject jsonObject = new JSONObject(extra);
                        // If the extra does not parse, the case fails before anything happens, so
                        // neither the preview text nor the card opens.
                        final String id = ActivityUtil.getDataFromJson(jsonObject, "hrmCardid");
                        if (dialog != null) {
                            dialog.setTxtShow("[" + LanguageUtil.getText(getActivity(), "user_info_card") + "]:" + cardContent);
                            dialog.setListener(new CollectMutilDialog.setContentClickListener() {
                                @Override
                                public void click() {
                                    MessageUtils.openAppPersonCard(getActivity(), id);
                                }
                            });
                        } else {
                            MessageUtils.openAppPersonCard(getActivity(), id);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case NOTICE_MESSAGE:
                    final NoticeMessage noticeMessage = (NoticeMessage) messageContent;
                    if (dialog != null) {
                        dialog.setTxtShow("[" + LanguageUtil.getText(getActivity(), "notice") + "]:" + noticeMessage.getContent());
                        dialog.setListener(new CollectMutilDialog.setContentClickListener() {
                            @Override
                            public void click() {
                                Intent intent = new Intent(getActivity(), CollectTextDetailActivity.class);
                                intent.putExtra("content", noticeMessage.getContent());
                                long collectTime = NumberUtils.toLong(multiItemEntity.getCollectTime());
                                Date date = new Date(collectTime);
                                String formatDate = RongDateUtils.getCollectDataTime(date);
                                intent.putExtra("show_source", multiItemEntity.getCollectSource() + " " + formatDate);
                                startActivity(intent);
                            }
                        });
                    } else {
                        Intent intent = new Intent(getActivity(), CollectTextDetailActivity.class);
                        intent.putExtra("content", noticeMessage.getContent());
                        long collectTime = NumberUtils.toLong(multiItemEntity.getCollectTime());
                        Date date = new Date(collectTime);
                        String formatDate = RongDateUtils.getCollectDataTime(date);
                        intent.putExtra("show_source", multiItemEntity.getCollectSource() + " " + formatDate);
                        startActivity(intent);
                    }
                    break;
                case BROWER_LINK_MESSAGE:
                    final NewRichContentMessage richMesage = (NewRichContentMessage) messageContent;
                    String richContent = richMesage.getContent();
                    if (StringUtil.isNotEmpty(richContent) && richContent.contains("http")) {
                        richContent = richContent.substring(0, richContent.indexOf("http"));
                    }

                    if (dialog != null) {
                        //先处理内容展示
                        dialog.setTxtShow(richContent);
                        dialog.setListener(new CollectMutilDialog.setContentClickListener() {
                            @Override
                            public void click() {
                                try {
                                    JSONObject jsonObject = new JSONObject(richMesage.getExtra());
                                    String url = ActivityUtil.getDataFromJson(jsonObject, "url");
                                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                    intent.putExtra("url", url);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(richMesage.getExtra());
                            String linkUrl = ActivityUtil.getDataFromJson(jsonObject, "url");
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("url", linkUrl);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a downloaded chat file by its extension: PDF, video and image types get special
     * handling, and anything else goes to FileDownLoadActivity. The "fileid" and "msg_id" values
     * come from the extra JSON and stay null if it cannot be parsed. The download URL is built by
     * ActivityUtil from the file id and the message target.
     */
    private void setMessageItemOnClick(String extra, String type, String fileName, String filepath, UIMessage uiMessage) {
        String id = null;
        String msgId = null;
        try {
            JSONObject jsonObject = new JSONObject(extra);
            id = ActivityUtil.getDataFromJson(jsonObject, "fileid");
            msgId = ActivityUtil.getDataFromJson(jsonObject, "msg_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String url = ActivityUtil.initDownloadFileUrl(id, uiMessage.getTargetId());

        Intent intent = new Intent(getActivity(), FileDownLoadActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (WeaverApplication.config != null && WeaverApplication.config.openMessageOfficeFileByWPSPro) {
            intent.putExtra("openMessageOfficeFileByWPSPro", true);
        }
        // The file name is URL-encoded before it is passed on, while the PDF branch also passes
        // the raw name as pdfname.
        intent.putExtra("filename", URLEncoder.encode(fileName));
        intent.putExtra("url", url);
        intent.putExtra("fileid", id);
        // Only the PDF check is case-sensitive. "PDF" skips this branch and reaches the last else,
        // which starts the same intent but without the pdfname and isOnlyReadMode extras.
        if (type.equals("pdf")) {
            intent.putExtra("pdfname", fileName);
            intent.putExtra("isOnlyReadMode", false);
            startActivity(intent);
        } else if (type.equalsIgnoreCase("mp4") ||
                type.equalsIgnoreCase("avi") ||
                type.equalsIgnoreCase("3gp")) {
            Intent intents = new Intent(getActivity(), VideoPlayerActivity.class);
            intents.putExtra("url", url);
            intents.putExtra("videoType", type);
            intents.putExtra("msg_id", msgId);
            intents.putExtra("video_name", fileName);
            if (StringUtil.isNotEmpty(filepath)) {
                intents.putExtra("video_path", filepath);
            }
            startActivity(intents);
        } else if (type.equalsIgnoreCase("jpg") ||
                type.equalsIgnoreCase("png") ||
                type.equalsIgnoreCase("gif") ||
                type.equalsIgnoreCase("jpeg")) {
            // Images are shown by putting the download URL in as the local URI of a new
            // ImageMessage. The pager then loads it like a local picture, with the same "_" target
            // suffix as elsewhere.
            ImageMessage imageMessage = new ImageMessage();
            imageMessage.setLocalUri(Uri.parse(url));
            Message message = new Message();
            message.setContent(imageMessage);
            message.setConversationType(uiMessage.getConversationType());
            message.setSentTime(uiMessage.getSentTime());
            message.setTargetId(uiMessage.getTargetId() + "_");
            Intent intent1 = new Intent(getActivity(), PicturePagerActivity.class);
            intent1.putExtra("message", message);
            startActivity(intent1);
        } else {
            startActivity(intent);
        }
    }


    /**
     * The first page is requested here, after the view has been created, so ll_loading and the
     * adapter already exist.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestData();
    }

    /**
     * Starts true so the first load-more is allowed. After each page it is reset from that page's
     * size.
     */
    private boolean hasMore = true;
    /**
     * The full-screen loader, shown only while nothing has been loaded yet.
     */
    private View ll_loading;
    /**
     * Taken from the "search_key" argument. When it is non-empty, requests pass it to the server
     * and page with searchPageNumber instead of pageNumber.
     */
    private String searchKey = null;
    private int searchPageNumber = 1;

    /**
     * Fetches one page through an RxJava Observable subscribed on the io scheduler and observed on
     * the main thread. The source emits no items: it appends beans inside the XmppClient callback
     * and then calls onCompleted or onError. The Observer refreshes the adapter and the load-more
     * footer.
     */
    private void requestData() {
        // The loader shows only when both counters are still 1, meaning no page has yet arrived in
        // either mode. Later pages rely on the adapter's load-more footer.
        if (pageNumber == 1 && searchPageNumber == 1) {
            ll_loading.setVisibility(View.VISIBLE);
        } else {
            ll_loading.setVisibility(View.GONE);
        }
        rx.Observable.create(new rx.Observable.OnSubscribe<JSONObject>() {
            @Override
            public void call(final Subscriber<? super JSONObject> subscriber) {
                int page = pageNumber;
                if (StringUtil.isNotEmpty(searchKey)) {
                    page = searchPageNumber;
                }
                // The three trailing zeros are passed as they stand. Only type, key, size and page
                // vary between calls.
                XmppClient.getInstance().searchCollectMessage(collect_type, searchKey, pageSize, page, 0, 0, 0, new OnMessageSendStatueCallBack() {
                    @Override
                    public void onScuccess(String s, Object data) {
                        JSONObject result = (JSONObject) data;
                        JSONArray msgList = MessageUtils.getArrDataFromJson(result, "msgList");
                        // Example with pageSize 20: a full page of 20 keeps hasMore true, while a
                        // page of 7 or an empty page sets it false. The next load-more then ends
                        // the list.
                        hasMore = msgList.length() >= pageSize;
                        if (StringUtil.isNotEmpty(searchKey)) {
                            // The counter moves on before the items are parsed, so a page whose
                            // entries all fail to parse still counts as fetched.
                            searchPageNumber++;
                        } else {
                            pageNumber++;
                        }
                        for (int i = 0; i < msgList.length(); i++) {
                            try {
                                JSONObject childObject = msgList.getJSONObject(i);
                                CollectMessageBean bean = new CollectMessageBean();
                                String collectSource = MessageUtils.getDataFromJson(childObject, "collectSource");
                                bean.setCollectSource(collectSource);
                                String collectTime = MessageUtils.getDataFromJson(childObject, "collectTime");
                                bean.setCollectTime(collectTime);
                                JSONObject msgInfo = MessageUtils.getJSONFromJson(childObject, "msgInfo");
                                // opBody holds the message body as a JSON string. It is parsed
                                // below, and its objectName tells the native renderer which
                                // content class to build.
                                String msgBody = MessageUtils.getDataFromJson(msgInfo, "opBody");
                                String targetId = MessageUtils.getDataFromJson(msgInfo, "targetId");
                                String fromUserId = MessageUtils.getDataFromJson(msgInfo, "fromUserId");
                                String sendTime = MessageUtils.getDataFromJson(msgInfo, "sendTime");
                                String secretType = MessageUtils.getDataFromJson(msgInfo, "secretGroupType");
                                bean.setSecretGroupType(secretType);
                                bean.setTargetId(targetId);
                                bean.setFromUserId(fromUserId);
                                bean.setSendTime(sendTime);

                                JSONObject collectBody = new JSONObject(msgBody);
                                String msgid = MessageUtils.getDataFromJson(collectBody, "msgid");
                                String objectName = MessageUtils.getDataFromJson(collectBody, "objectName");
                                String receiverids = "";
                                // Receiver ids are read only for secret messages ("1"). They come
                                // from the body's "extra" field, which is itself a JSON string.
                                // The open-chat handler uses them to address a secret group.
                                if ("1".equals(secretType)) {
                                    String extras = MessageUtils.getDataFromJson(collectBody, "extra");
                                    receiverids = MessageUtils.getDataFromJson(new JSONObject(extras), "receiverids");
                                    bean.setReceiverids(receiverids);
                                }
                                Message message = new Message();
                                NativeClient nativeClient = NativeClient.getNativeInstance();
                                // The full body is rendered into a fresh Message. Unsupported or
                                // unrenderable content is filtered out by isCollectSupportType on
                                // the next line.
                                MessageContent messageContent = nativeClient.renderMessageContent(objectName, collectBody.toString().getBytes(), message);
                                if (isCollectSupportType(messageContent)) {
                                    bean.setMessage(messageContent);
                                    if (StringUtil.isNotEmpty(searchKey)) {
                                        searchCollectMessages.add(bean);
                                    } else {
                                        collectMessages.add(bean);
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // In search mode, beans are collected in searchCollectMessages and reach
                        // the adapter's list only through this addAll. An empty page adds nothing.
                        // The buffer is emptied after each page, so a page is added only once.
                        if (StringUtil.isNotEmpty(searchKey) && msgList.length() > 0) {
                            collectMessages.addAll(searchCollectMessages);
                            searchCollectMessages.clear();
                        }
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onFailed(String s, Object data) {
                        // Any server failure becomes one generic exception. onError below then
                        // shows the empty-result view and marks the load-more as failed.
                        subscriber.onError(new Exception("请求失败"));
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.Observer<JSONObject>() {
            @Override
            public void onCompleted() {
                // The result can arrive after the screen has closed. In that case no views are
                // touched.
                if (ActivityUtil.isActivityDestory(getActivity())) {
                    return;
                }
                if (ll_loading.getVisibility() == View.VISIBLE) {
                    ll_loading.setVisibility(View.GONE);
                }
                // The empty view is rebuilt after every page. It only shows when collectMessages
                // is empty, and its text names the collected type chosen from collect_type.
                View emptyView = View.inflate(getActivity(), R.layout.collect_empty_result, null);
                TextView emptyTip = (TextView) emptyView.findViewById(R.id.tv_empty_tip);
                TextView emptyTip2 = (TextView) emptyView.findViewById(R.id.tv_empty_tip2);
                emptyTip2.setText(LanguageUtil.getText(getActivity(), "collect_empty_tip2"));
                String emptyConetn = LanguageUtil.getText(getActivity(), "collect_empty_tip");
                String text = "";
                if ("RC:ImgMsg".equals(collect_type)) {
                    text = LanguageUtil.getText(getActivity(), "rc_message_content_image");
                } else if ("FW:attachmentMsg".equals(collect_type)) {
                    text = "[" + LanguageUtil.getText(getActivity(), "file_tip") + "]";
                } else if ("FW:CustomShareMsg".equals(collect_type)) {
                    text = "[" + LanguageUtil.getText(getActivity(), "collect_link") + "]";
                } else if ("RC:VcMsg".equals(collect_type)) {
                    text = LanguageUtil.getText(getActivity(), "rc_message_content_voice");
                } else if ("RC:LBSMsg".equals(collect_type)) {
                    text = LanguageUtil.getText(getActivity(), "rc_message_content_location");
                } else if ("FW:UniteMsg".equals(collect_type)) {
                    text = "[" + LanguageUtil.getText(getActivity(), "chat_record") + "]";
                } else if ("RC:PublicNoticeMsg".equals(collect_type)) {
                    text = "[" + LanguageUtil.getText(getActivity(), "notice") + "]";
                }
                // The type label is put into the localized template with String.format. When no
                // label matched, "的" and "For" are then stripped from the result, so the sentence
                // still reads without a type word.
                emptyConetn = String.format(emptyConetn, text);
                if (StringUtil.isEmpty(text)) {
                    //对于没有类型的字符串进行校验
                    emptyConetn = emptyConetn.replace("的", "").replace("For", "");
                }
                emptyTip.setText(emptyConetn);
                adapter.setEmptyView(emptyView);
                adapter.notifyDataSetChanged();
                // Resets the footer so the next scroll to the end can fire onLoadMoreRequested
                // again.
                adapter.loadMoreComplete();
            }

            @Override
            public void onError(Throwable e) {
                if (ll_loading.getVisibility() == View.VISIBLE) {
                    ll_loading.setVisibility(View.GONE);
                }
                adapter.setEmptyView(R.layout.empty_result);
                // loadMoreFail puts the footer into its failed state instead of "end", so more
                // pages can still be requested.
                adapter.loadMoreFail();
            }

            @Override
            public void onNext(JSONObject jsonObject) {

            }
        });
    }

    /**
     * A multi-type BaseQuickAdapter over the fragment's collectMessages. The type delegate picks a
     * row type from the message content class, and convert fills the views shared by all rows
     * before the per-type fields.
     */
    private class CollectAdapter extends BaseQuickAdapter<MultiItemEntity, BaseViewHolder> {

        public CollectAdapter(List<MultiItemEntity> data) {
            super(data);
            setMultiTypeDelegate(new MultiTypeDelegate<MultiItemEntity>() {
                @Override
                protected int getItemType(MultiItemEntity entity) {
                    // Besides returning the type, the delegate stores it on the bean. onItemClick
                    // reads it back from there. Content of any other class falls back to IMAGE,
                    // although requestData never adds such beans.
                    CollectMessageBean collectMessageBean = (CollectMessageBean) entity;
                    MessageContent message = collectMessageBean.getMessage();
                    if (message instanceof TextMessage) {
                        collectMessageBean.setItemType(TEXT);
                        return TEXT;
                    } else if (message instanceof ImageMessage) {
                        collectMessageBean.setItemType(IMAGE);
                        return IMAGE;
                    } else if (message instanceof LocationMessage) {
                        collectMessageBean.setItemType(LOCATION);
                        return LOCATION;
                    } else if (message instanceof VoiceMessage) {
                        collectMessageBean.setItemType(VOICE);
                        return VOICE;
                    } else if (message instanceof FileMessage) {
                        collectMessageBean.setItemType(FILE);
                        return FILE;
                    } else if (message instanceof CustomShareMessage) {
                        collectMessageBean.setItemType(SHARE);
                        return SHARE;
                    } else if (message instanceof ShareUserInfoCardMsg) {
                        collectMessageBean.setItemType(USER_CARD);
                        return USER_CARD;
                    } else if (message instanceof GifEmojiMessage) {
                        collectMessageBean.setItemType(GIF_MESSAGE);
                        return GIF_MESSAGE;
                    } else if (message instanceof UniteMessage) {
                        collectMessageBean.setItemType(UNITE_MESSAGE);
                        return UNITE_MESSAGE;
                    } else if (message instanceof NoticeMessage) {
                        collectMessageBean.setItemType(NOTICE_MESSAGE);
                        return NOTICE_MESSAGE;
                    } else if (message instanceof NewRichContentMessage) {
                        collectMessageBean.setItemType(BROWER_LINK_MESSAGE);
                        return BROWER_LINK_MESSAGE;
                    }
                    return IMAGE;
                }
            });
            // Each type constant is linked to its own row layout. The view ids used in convert
            // must exist in the layout for that type.
            getMultiTypeDelegate().
                    registerItemType(TEXT, R.layout.txt_collect_item).
                    registerItemType(IMAGE, R.layout.image_collect_item).
                    registerItemType(LOCATION, R.layout.location_collect_item).
                    registerItemType(VOICE, R.layout.voice_collect_item).
                    registerItemType(FILE, R.layout.file_collect_item).
                    registerItemType(SHARE, R.layout.share_collect_item).
                    registerItemType(USER_CARD, R.layout.user_card_collect_item).
                    registerItemType(GIF_MESSAGE, R.layout.gif_collect_item).
                    registerItemType(UNITE_MESSAGE, R.layout.unite_collect_item).
                    registerItemType(NOTICE_MESSAGE, R.layout.notice_collect_item).
                    registerItemType(BROWER_LINK_MESSAGE, R.layout.brower_link_collect_item);
        }

        /**
         * Sets the fields every row shares: source, formatted collect time, and the "open chat"
         * button. Registering the button here is what routes its taps to onItemChildClick. The
         * type-specific part follows, all inside one try, so a bad message only leaves its row
         * partly filled.
         */
        @Override
        protected void convert(BaseViewHolder helper, MultiItemEntity item) {
            CollectMessageBean data = (CollectMessageBean) item;
            int itemViewType = helper.getItemViewType();
            try {
                helper.setText(R.id.tv_come, data.getCollectSource());
                long collectTime = NumberUtils.toLong(data.getCollectTime());
                Date date = new Date(collectTime);
                String formatDate = RongDateUtils.getCollectDataTime(date);
                helper.setText(R.id.tv_time, formatDate);
                helper.addOnClickListener(R.id.tv_inchat);
                helper.setText(R.id.tv_inchat, LanguageUtil.getText(getActivity(), "open_chat"));
                JSONArray arrayList = null;
                switch (itemViewType) {
                    case TEXT:
                        TextMessage textMessage = (TextMessage) data.getMessage();
                        String textContent = textMessage.getContent();
                        helper.setText(R.id.item_tv, textContent);
                        break;
                    case IMAGE:
                        ImageMessage imageMessage = (ImageMessage) data.getMessage();
                        Uri remoteUri = imageMessage.getRemoteUri();
                        String url = null;
                        if (remoteUri != null) {
                            // The media URL is built the same way as in showDialogView. It comes
                            // from the remote URI path, or from the extra's "imgUrl" when no
                            // remote URI is set.
                            url = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + remoteUri.getPath();
                        } else {
                            try {
                                String extra = imageMessage.getExtra();
                                JSONObject jsonObject = new JSONObject(extra);
                                String dataFromJson = MessageUtils.getDataFromJson(jsonObject, "imgUrl");
                                url = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + dataFromJson;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        ImageView imageView = helper.getView(R.id.item_tv);
                        RequestOptions options = new RequestOptions()
                                .placeholder(R.drawable.broken_image)
                                .error(R.drawable.broken_image)
                                .transforms(new CenterCrop(),
                                        new RoundedCorners(10));
                        Glide.with(getActivity())
                                .load(url)
                                .apply(options)
                                .into(imageView);

                        break;
                    case LOCATION:
                        LocationMessage locationMessage = (LocationMessage) data.getMessage();
                        String poi = locationMessage.getPoi();
                        Uri imgUri = locationMessage.getImgUri();
                        helper.setText(R.id.item_poi, poi);
                        break;
                    case VOICE:
                        VoiceMessage voiceMessage = (VoiceMessage) data.getMessage();
                        RelativeLayout rl_voice_bg = helper.getView(R.id.rl_voice_bg);
                        LinearLayout ll_voice = helper.getView(R.id.ll_voice);
                        int duration = voiceMessage.getDuration();
                        // The bubble width in dp grows with the duration. Example: 10 seconds
                        // gives 60 dp, which is 180 px at density 3. A zero duration still leaves
                        // a 50 dp bubble.
                        int totalWidth = duration + 50;
                        Resources resources = ll_voice.getResources();
                        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                        float density = displayMetrics.density;//屏幕像素密度：
                        int realWidth = (int) (totalWidth * density);
                        rl_voice_bg.getLayoutParams().width = realWidth;
                        helper.setText(R.id.item_tip, duration + "\"");
                        break;
                    case FILE:
                        FileMessage fileMessage = (FileMessage) data.getMessage();
                        String content1 = fileMessage.getContent();
                        String fileSizeStr = null;
                        try {
                            String extra = fileMessage.getExtra();
                            JSONObject jsonObject = new JSONObject(extra);
                            fileSizeStr = ActivityUtil.getDataFromJson(jsonObject, "fileSize");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String fileExtension = ActivityUtil.getFileExtension(content1);
                        RaduisImageView iv_icon = helper.getView(R.id.iv_icon);
                        iv_icon.setImageResource(ActivityUtil.getResoureID(fileExtension));
                        // A missing or non-numeric fileSize becomes 0 before formatting.
                        String fromatSize = MessageUtils.formetFileSize(NumberUtils.toLong(fileSizeStr));
                        helper.setText(R.id.tv_size, fromatSize);
                        helper.setText(R.id.item_tv, content1);
                        break;
                    case SHARE:
                        CustomShareMessage shareMessage = (CustomShareMessage) data.getMessage();
                        String sharetype = null;
                        String sharetypename = null;
                        String sharetypeicon = null;
                        try {
                            String extra = shareMessage.getExtra();
                            JSONObject jsonObject = new JSONObject(extra);
                            sharetype = ActivityUtil.getDataFromJson(jsonObject, "sharetype");
                            sharetypename = ActivityUtil.getDataFromJson(jsonObject, "sharetypename");
                            sharetypeicon = ActivityUtil.getDataFromJson(jsonObject, "sharetypeicon");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A type name from the server means a custom type, so its icon is loaded
                        // from sharetypeicon. Otherwise the name comes from the same sharetype
                        // mapping as in showDialogView, and setTopTypeBg picks a built-in icon and
                        // tints the row background.
                        if (StringUtil.isNotEmpty(sharetypename)) {
                            ImageView img_show = helper.getView(R.id.img_show);
                            setTopNewTypeBg(img_show, sharetypeicon);
                        } else {
                            if (sharetype.equals("doc")) {
                                sharetypename = (LanguageUtil.getText(getActivity(), "document"));
                            } else if (sharetype.equals("workflow")) {
                                sharetypename = (LanguageUtil.getText(getActivity(), "flow"));
                            } else if (sharetype.equals("task")) {
                                sharetypename = (LanguageUtil.getText(getActivity(), "msg_task"));
                            } else if (sharetype.equals("pdoc") || sharetype.equals("folder")) {
                                if (sharetype.equals("pdoc")) {
                                    sharetypename = (LanguageUtil.getText(getActivity(), "cloud_file"));
                                } else {
                                    sharetypename = (LanguageUtil.getText(getActivity(), "cloud_floder"));

                                }
                            } else if (sharetype.equals("crm")) {
                                sharetypename = (LanguageUtil.getText(getActivity(), "customer_card"));
                            } else if (sharetype.equals("workplan")) {
                                sharetypename = (LanguageUtil.getText(getActivity(), "schedule"));
                            } else if (sharetype.equals("meeting")) {
                                sharetypename = (LanguageUtil.getText(getActivity(), "meeting"));
                            } else {
                                sharetypename = (LanguageUtil.getText(getActivity(), "doc_share_text"));
                            }
                            RelativeLayout rl_root = helper.getView(R.id.rl_root);
                            ImageView img_show = helper.getView(R.id.img_show);
                            setTopTypeBg(rl_root, img_show, sharetype);
                        }
                        String title = shareMessage.getContent();
                        TextView tv_show_tip = helper.getView(R.id.tv_show_tip);
                        tv_show_tip.setText("[" + sharetypename + "]" + title);
                        break;
                    case USER_CARD:
                        ShareUserInfoCardMsg shareUserInfoCardMsg = (ShareUserInfoCardMsg) data.getMessage();
                        String content = shareUserInfoCardMsg.getContent();
                        String hrmCardid = null;
                        try {
                            String extra = shareUserInfoCardMsg.getExtra();
                            JSONObject jsonObject = new JSONObject(extra);
                            hrmCardid = ActivityUtil.getDataFromJson(jsonObject, "hrmCardid");
                            helper.setText(R.id.item_tv, "[" + LanguageUtil.getText(getActivity(), "user_info_card") + "]:" + content);

                            // The avatar is looked up in the local user table first. In that
                            // branch, BaseViewHolder.setGone(id, true) shows a view and false
                            // hides it, so exactly one of iv_icon and round_text stays visible.
                            // The break ends the switch once the local row is used.
                            Map<String, String> stringStringMap = SQLTransaction.getInstance().queryUserInfoByID(hrmCardid);
                            if (null != stringStringMap) {
                                String user = stringStringMap.get("user_avatar");
                                JSONObject jsonObject1 = new JSONObject(user);
                                // user_avatar is stored as a JSON string. An empty media_id means
                                // the user has no uploaded picture, so show_name is drawn on a
                                // round_text badge with show_color as its background.
                                String media_id = ActivityUtil.getDataFromJson(jsonObject1, "media_id");
                                if (StringUtil.isNotEmpty(media_id)) {
                                    //有头像
                                    helper.setGone(R.id.round_text, false);
                                    helper.setGone(R.id.iv_icon, true);

                                    String avatar = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + media_id;
                                    ImageView avatarView = helper.getView(R.id.iv_icon);
                                    RequestOptions avatarOptions = new RequestOptions();
                                    RoundedCorners roundedCorners = new RoundedCorners(18);
                                    avatarOptions.transforms(roundedCorners);
                                    avatarOptions.placeholder(R.drawable.rc_default_portrait);
                                    Glide.with(getActivity())
                                            .load(avatar)
                                            .apply(avatarOptions)
                                            .into(avatarView);
                                } else {
                                    helper.setGone(R.id.round_text, true);
                                    helper.setGone(R.id.iv_icon, false);

                                    RaduisTextView round_text = helper.getView(R.id.round_text);
                                    String show_color = ActivityUtil.getDataFromJson(jsonObject1, "show_color");
                                    String show_name = ActivityUtil.getDataFromJson(jsonObject1, "show_name");
                                    round_text.setText(show_name);
                                    round_text.setBackgroungColor(show_color);

                                }
                                break;
                            } else {
                                // Without a local row, the user is looked up in
                                // RongUserInfoManager under the private-chat id: hrmCardid, then
                                // "|", then the stored ryudid.
                                String spUserID = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
                                String userId = hrmCardid + "|" + spUserID;

                                UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(userId);
                                if (userInfo != null) {
                                    Uri portraitUri = userInfo.getPortraitUri();
                                    if (portraitUri != null) {
                                        //有头像
                                        helper.setGone(R.id.round_text, true);
                                        helper.setGone(R.id.iv_icon, false);
                                        String imageUri = portraitUri.toString();
                                        // round_text is shown first and swapped for the picture
                                        // only when the URI string is non-empty. Otherwise the
                                        // initials fallback is used.
                                        if (StringUtil.isNotEmpty(imageUri)) {

                                            RoundImageView portraitView = helper.getView(R.id.iv_icon);
                                            RequestOptions portraitOptions = new RequestOptions();
                                            portraitOptions.placeholder(R.drawable.rc_default_portrait);
                                            Glide.with(getActivity())
                                                    .load(portraitUri)
                                                    .apply(portraitOptions)
                                                    .into(portraitView);
                                            helper.setGone(R.id.round_text, false);
                                            helper.setGone(R.id.iv_icon, true);
                                        } else {
                                            helper.setGone(R.id.round_text, true);
                                            helper.setGone(R.id.iv_icon, false);
                                            String fullName = content;
                                            // The fallback badge keeps the last two characters of
                                            // the card name. For example, "abcde" shows "de", and
                                            // a name of two characters or fewer is shown whole.
                                            if (fullName.length() > 2) {
                                                int begin = fullName.length() - 2;
                                                fullName = fullName.substring(begin, fullName.length());
                                            }
                                            helper.setText(R.id.round_text, fullName);
                                        }
                                    } else {
                                        helper.setGone(R.id.round_text, true);
                                        helper.setGone(R.id.iv_icon, false);
                                        String fullName = content;
                                        if (fullName.length() > 2) {
                                            int begin = fullName.length() - 2;
                                            fullName = fullName.substring(begin, fullName.length());
                                        }
                                        helper.setText(R.id.round_text, fullName);
                                    }
                                } else {
                                    String fullName = content;
                                    if (fullName.length() > 2) {

                                        int begin = fullName.length() - 2;
                                        fullName = fullName.substring(begin, fullName.length());
                                    }
                                    helper.setText(R.id.round_text, fullName);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case GIF_MESSAGE:
                        GifEmojiMessage gifEmojiMessage = (GifEmojiMessage) data.getMessage();
                        ImageView imageView1 = helper.getView(R.id.item_tv);
                        showGifView(gifEmojiMessage, imageView1);
                        break;
                    case UNITE_MESSAGE:
                        final UniteMessage uniteMessage = (UniteMessage) data.getMessage();
                        try {
                            String extra = uniteMessage.getExtra();
                            try {
                                JSONObject jsonObject = new JSONObject(extra);
                                String summary = MessageUtils.getDataFromJson(jsonObject, "summary");
                                arrayList = new JSONArray(summary);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The first summary entry's "item" is shown as a preview line. If the
                            // summary is missing or not a JSON array, arrayList is null. The same
                            // happens if the array is empty: this line throws, and the outer catch
                            // leaves both texts unset.
                            String item1 = MessageUtils.getDataFromJson(arrayList.getJSONObject(0), "item");
                            helper.setText(R.id.tv_unite_item, item1);
                            helper.setText(R.id.item_tv, "[" + LanguageUtil.getText(getActivity(), "chat_record") + "]:" + uniteMessage.getContent());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case NOTICE_MESSAGE:
                        NoticeMessage noticeMessage = (NoticeMessage) data.getMessage();
                        helper.setText(R.id.item_tv, "[" + LanguageUtil.getText(getActivity(), "notice") + "]:" + noticeMessage.getContent());
                        break;

                    case BROWER_LINK_MESSAGE:
                        NewRichContentMessage richContentMessage = (NewRichContentMessage) data.getMessage();
                        String content2 = richContentMessage.getContent();
                        if (StringUtil.isNotEmpty(content2) && content2.contains("http")) {
                            content2 = content2.substring(0, content2.indexOf("http"));
                        }

                        String imageUrl = null;
                        String image = null;
                        try {
                            String extra = richContentMessage.getExtra();
                            JSONObject jsonObject = new JSONObject(extra);
                            imageUrl = ActivityUtil.getDataFromJson(jsonObject, "imageurl");
                            image = ActivityUtil.getDataFromJson(jsonObject, "image");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ImageView img_show = helper.getView(R.id.img_show);
                        TextView tipView = helper.getView(R.id.tv_show_tip);
                        // Exactly one image source must be present to use it: a URL loads through
                        // GlideUtil, and a Base64 string is decoded to a bitmap. Having both, or
                        // neither, shows the default icon.
                        if (StringUtil.isEmpty(image) && StringUtil.isNotEmpty(imageUrl)) {
                            GlideUtil.getInstance().load(getActivity(), img_show, imageUrl, R.drawable.rich_default_icon);
                        } else if (StringUtil.isNotEmpty(image) && StringUtil.isEmpty(imageUrl)) {
                            byte[] bitmapArray = Base64.decode(image, Base64.DEFAULT);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                                    bitmapArray.length);
                            img_show.setImageBitmap(bitmap);
                        } else {
                            img_show.setImageResource(R.drawable.rich_default_icon);
                        }
                        tipView.setText(content2);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Loads a GIF emoji into the row's ImageView with Glide. A content value that does not start
     * with "http" is treated as a server path and prefixed with the server address.
     */
    private void showGifView(GifEmojiMessage message, final ImageView imageView) {
        String gifUrl = message.getContent();
        if (!gifUrl.startsWith("http")) {
            gifUrl = WeaverApplication.application.getServerAddressNoEmp() + gifUrl;
        }
        Glide.with(getActivity()).load(gifUrl).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                imageView.setImageResource(R.drawable.broken_gif);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        }).into(imageView);
    }

    /**
     * These are view types as well as switch labels. As private final ints set to constants, they
     * are compile-time constants, which showDialogView's and convert's switch statements need.
     * Each value must stay unique.
     */
    private final int IMAGE = 0;
    private final int TEXT = 1;
    private final int LOCATION = 2;
    private final int VOICE = 3;
    private final int FILE = 4;
    private final int SHARE = 5;
    private final int USER_CARD = 6;
    private final int GIF_MESSAGE = 7;
    private final int UNITE_MESSAGE = 8;
    private final int NOTICE_MESSAGE = 9;
    private final int BROWER_LINK_MESSAGE = 10;

    /**
     * Shows the icon for a share type named by the server. An empty path uses the default workflow
     * icon. A path that PictureUrlUtil cannot turn into a URL hides the icon.
     */
    private void setTopNewTypeBg(final ImageView iv_icon, String icon_path) {
        if (StringUtil.isEmpty(icon_path)) {
            iv_icon.setVisibility(View.VISIBLE);
            iv_icon.setImageResource(R.drawable.wf_share);
        } else {
            String showPicIcon = PictureUrlUtil.initShowIconUrl(icon_path, WeaverApplication.application.getServerAddress());
            if (!TextUtils.isEmpty(showPicIcon)) {
                iv_icon.setVisibility(View.VISIBLE);
                GlideUtil.getInstance().load(getActivity(), iv_icon, showPicIcon, R.drawable.wf_share);

            } else {
                iv_icon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Picks a built-in icon and a background color for the known share types, with a generic icon
     * and color for anything else. The row's root background must be a GradientDrawable for the
     * cast to work; otherwise it throws, and convert's catch ends that row's binding.
     */
    private void setTopTypeBg(RelativeLayout rl_root, ImageView iv_icon, String sharetype) {
        String color = "";
        int resoures = 0;
        if ("doc".equals(sharetype)) {
            resoures = R.drawable.doc_share;
            color = "#F14A2D";
        } else if ("workflow".equals(sharetype)) {
            resoures = R.drawable.wf_share;
            color = "#007ADE";

        } else if ("task".equals(sharetype)) {
            resoures = R.drawable.task_share;
            color = "#007ADE";
        } else if ("pdoc".equals(sharetype) || "folder".equals(sharetype)) {
            resoures = R.drawable.cloud_file;
            color = "#ff3696F4";
        } else if ("crm".equals(sharetype)) {
            resoures = R.drawable.crm_share;
            color = "#96358A";
        } else if ("workplan".equals(sharetype)) {
            resoures = R.drawable.workplan;
            color = "#6D3CF7";
        } else if ("meeting".equals(sharetype)) {
            resoures = R.drawable.meeting;
            color = "#F14A2D";
        } else if ("voting".equals(sharetype)) {
            resoures = R.drawable.vote_share;
            color = "#007ADE";
        } else {
            resoures = R.drawable.doc_share;
            color = "#ff3696F4";
        }
        iv_icon.setVisibility(View.VISIBLE);
        iv_icon.setImageResource(resoures);
        GradientDrawable drawable = (GradientDrawable) rl_root.getBackground();
        // Color.parseColor accepts both the six- and eight-digit hex forms used above.
        drawable.setColor(Color.parseColor(color));
    }


}
