/*
 * Acts as the app's single entry point to the instant-messaging stack. The static init methods run
 * only in the main process: they register message content types, message item renderers and two
 * conversation renderers with RongContext and RongIMClient. connect then saves the token, installs
 * the receive and connection listeners and returns the shared instance. Many instance methods
 * forward to RongIMClient.getInstance() and, when the client reports success, post an event on
 * RongContext's event bus so screens can refresh. Outgoing messages go through filterSendMessage,
 * which fills in the extra JSON, consults the send listener and may run a task hook, and their
 * outcome goes through filterSentMessage. A second group of methods fetches a signalling token
 * over HTTP, creates and logs in the Agora RTM client and builds the RTC engine, keeping both in
 * static fields that init and these methods must fill before the rest is used.
 */
package com.talrilia.imkit;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalmevel.platform.AppClose;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.sqlite.MessageDatabaseManager;
import com.zalmevel.platform.sqlite.RongIM_DBHelper;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;
import com.zalmevel.platform.xmpp.XmppConnection;
import com.zalmevel.platform.xmpp.iq.SetEncrptyGroupIQ;
import com.talrilia.common.RLog;
import com.talrilia.common.SystemUtils;
import com.talrilia.eventbus.EventBus;
import com.talrilia.imageloader.core.ImageLoader;
import com.talrilia.imageloader.core.assist.FailReason;
import com.talrilia.imageloader.core.listener.ImageLoadingListener;
import com.talrilia.imageloader.core.listener.ImageLoadingProgressListener;
import com.talrilia.imkit.activity.MiConversationListActivity;
import com.talrilia.imkit.model.ConversationKey;
import com.talrilia.imkit.model.ConversationTypeFilter;
import com.talrilia.imkit.model.Event;
import com.talrilia.imkit.model.UIConversation;
import com.talrilia.imkit.notification.MessageCounter;
import com.talrilia.imkit.notification.MessageNotificationManager;
import com.talrilia.imkit.userInfoCache.RongUserCacheListener;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.widget.CustomShareMsgProvider;
import com.talrilia.imkit.widget.MessageItemLongClickActionManager;
import com.talrilia.imkit.widget.provider.BiDaNotificationMsgItemProvider;
import com.talrilia.imkit.widget.provider.CommonNotifyMsgItemProvider;
import com.talrilia.imkit.widget.provider.CustomShareNotifyMessageItemProvider;
import com.talrilia.imkit.widget.provider.DiscussionNotificationMessageItemProvider;
import com.talrilia.imkit.widget.provider.ESearchMessageItemProvider;
import com.talrilia.imkit.widget.provider.ExtendInputProvider;
import com.talrilia.imkit.widget.provider.ExtensionMessageProvider;
import com.talrilia.imkit.widget.provider.FileMessageItemProvider;
import com.talrilia.imkit.widget.provider.GifEmojiMessageItemProvider;
import com.talrilia.imkit.widget.provider.HistoryDividerMessageProvider;
import com.talrilia.imkit.widget.provider.IContainerItemProvider;
import com.talrilia.imkit.widget.provider.ImageMessageItemProvider;
import com.talrilia.imkit.widget.provider.InfoNotificationMsgItemProvider;
import com.talrilia.imkit.widget.provider.InputProvider;
import com.talrilia.imkit.widget.provider.LinkMessageItemProvider;
import com.talrilia.imkit.widget.provider.LocationMessageItemProvider;
import com.talrilia.imkit.widget.provider.MarkdownMsgItemProvider;
import com.talrilia.imkit.widget.provider.NewRichContentMessageProvider;
import com.talrilia.imkit.widget.provider.NoticeMessageItemProvider;
import com.talrilia.imkit.widget.provider.ShakeMessageItemProvider;
import com.talrilia.imkit.widget.provider.ShareUserInfoCardMsgProvider;
import com.talrilia.imkit.widget.provider.SystemMessageItemProvider;
import com.talrilia.imkit.widget.provider.TextMessageItemProvider;
import com.talrilia.imkit.widget.provider.UniteMessageItemProvider;
import com.talrilia.imkit.widget.provider.UnknownMessageItemProvider;
import com.talrilia.imkit.widget.provider.VoIpMessageItemProvider;
import com.talrilia.imkit.widget.provider.VoiceMessageItemProvider;
import com.talrilia.imkit.widget.provider.VoteInfomationMsgProvider;
import com.talrilia.imkit.widget.provider.VoteMessageProvider;
import com.talrilia.message.CustomShareMessage;
import com.talrilia.message.FileMessage;
import com.talrilia.message.ImageMessage;
import com.talrilia.message.InformationNotificationMessage;
import com.talrilia.message.LocationMessage;
import com.talrilia.message.TextMessage;
import com.talrilia.message.VoiceMessage;
import com.talrilia.push.RongPushClient;
import com.talrilia.voice.MeetingHelper;
import com.talrilia.voice.VoiceUtils;

import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.RtcEngineConfig;
import io.agora.rtm.ErrorInfo;
import io.agora.rtm.RemoteInvitation;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmCallManager;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;
import io.agora.rtm.RtmMediaOperationProgress;
import io.agora.rtm.RtmMessage;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.Node;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import weaver.fw.com.ConversationActivity;
import weaver.fw.com.MainActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.task.TaskInfoManager;
import weaver.fw.com.util.DraftType;
import weaver.fw.com.util.LanguageUtil;

/**
 * Static members hold process-wide state filled by init; instance members are reached through
 * getInstance(), which returns the single object created in init(Context), so before init there is
 * no instance to call them on.
 */
public class RongIM {
    private static final String TAG = RongIM.class.getSimpleName();

    /**
     * Application context saved by init(Context) in the main process; saveToken, getToken, the RTM
     * message broadcast and the counted-message step of defaulteSetMessageExtra read it, so they
     * fail with a NullPointerException if used before init.
     */
    private static Context mContext;
    /**
     * Process name recorded by init(Context) only after it has confirmed the name equals the
     * package name; while it is still null, the subprocess guards in the register and setter
     * methods skip their comparison and rely on the RongContext check.
     */
    private static String mCurrentProcessName;

    /**
     * Flag kept per RongIM object and changed only through setisOuting; nothing else in this class
     * reads it.
     */
    private boolean isOuting;


    public void setisOuting(boolean isout) {
        isOuting = isout;
    }

    public boolean isOuting() {
        return isOuting;
    }

    /**
     * Stores the connection token in its own preferences file, rc_token, under token_value; commit
     * writes synchronously, so getToken sees the value as soon as connect has called this.
     * resetChatIdAndPwd writes an empty string here.
     */
    private static void saveToken(String string) {
        SharedPreferences sharedPreferences;
        SharedPreferences.Editor editor;

        sharedPreferences = mContext.getSharedPreferences("rc_token", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.putString("token_value", string);
        editor.commit();
    }

    /**
     * Returns the token last passed to connect, or an empty string when none was saved or after
     * resetChatIdAndPwd.
     */
    public static String getToken() {
        SharedPreferences sharedPreferences;
        sharedPreferences = mContext.getSharedPreferences("rc_token", Context.MODE_PRIVATE);
        return sharedPreferences.getString("token_value", "");
    }


    /**
     * Saves the message udid and the current chat user id in RongContext's preferences as ryudid
     * and current_msg_userId; when RongContext has not been initialised the call does nothing and
     * the values are not kept anywhere.
     */
    private static void saveUdidAndUserId(String message_udid, String current_chat_userid) {
        if (RongContext.getInstance() != null) {
            SharedPreferences sp = RongContext.getInstance().sharedPreferences;
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("ryudid", message_udid);
            edit.putString("current_msg_userId", current_chat_userid);
            edit.commit();
        }
    }

    /**
     * Blanks the token and both saved ids by writing empty strings rather than removing the keys,
     * so later reads return an empty string in both cases.
     */
    public static void resetChatIdAndPwd() {
        saveToken("");
        saveUdidAndUserId("", "");
    }

    /**
     * 初始化，只在应用主进程中生效.
     *
     * @param context 应用程序上下文.
     */
    public static void init(Context context) {
        // SystemUtils reports the name of the process running this call; a secondary process whose
        // name adds a suffix to the package name fails the equality test, so init returns before
        // any static state is set and getInstance() stays null there.
        String mCurProcessName = SystemUtils.getCurProcessName(context);

        if (!context.getPackageName().equals(mCurProcessName)) {
            RLog.w(TAG, "Init. Current process : " + mCurProcessName);
            // 当前进程不是 App 主进程.直接返回.
            return;
        }
        RLog.i(TAG, "init : " + mCurProcessName);
        // The process name and context are stored before any registration because
        // registerMessageType and registerMessageTemplate compare mCurrentProcessName with
        // mContext's package name; set together here, the two values match and the guards let the
        // calls through.
        mCurrentProcessName = mCurProcessName;
        mContext = context;
        // The singleton is created here and nowhere else in this class, so getInstance() returns
        // null until init(Context) has got this far.
        sRongIM = new RongIM();
        // RongContext must exist before getAppKey below and before the registrations, whose guards
        // return early when RongContext.getInstance() is null.
        RongContext.init(context);
        MessageItemLongClickActionManager.getInstance().init();

        // A key saved earlier by init(Context, String) wins; only when RongContext holds no key is
        // the manifest meta-data entry RONG_CLOUD_APP_KEY read.
        String appKey = RongContext.getInstance().getAppKey();

        if (TextUtils.isEmpty(appKey)) {
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (ai != null) {
                    // The meta-data value is read as a string; a key declared with a non-string
                    // value yields null here and ends in the exception below.
                    Object value = ai.metaData.getString("RONG_CLOUD_APP_KEY");
                    appKey = (String) value;
                }

                // An absent or empty key throws IllegalArgumentException, which the
                // NameNotFoundException handler does not catch, so it propagates out of init.
                if (TextUtils.isEmpty(appKey)) {
                    throw new IllegalArgumentException("can't find RONG_CLOUD_APP_KEY in AndroidManifest.xml.");
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // A package the PackageManager cannot find is turned into
                // ExceptionInInitializerError, so init stops instead of continuing without a key.
                throw new ExceptionInInitializerError("can't find packageName!");
            }
        }

        // The client and the user-info manager are initialised with the same key before any
        // message type is registered with the client.
        RongIMClient.init(context, appKey);
        RongUserInfoManager.init(appKey, new RongUserCacheListener());
        // The kit's message types, so that stored and arriving messages decode to their content.
        for (Class<? extends MessageContent> type : java.util.Arrays.<Class<? extends MessageContent>>asList(
                com.talrilia.message.TextMessage.class, com.talrilia.message.ImageMessage.class, com.talrilia.message.VoiceMessage.class,
                com.talrilia.message.LocationMessage.class, com.talrilia.message.FileMessage.class,
                com.talrilia.message.DiscussionNotificationMessage.class, com.talrilia.message.InformationNotificationMessage.class,
                com.talrilia.message.CommonNotifyMsg.class, com.talrilia.message.ConversationOperationMessage.class,
                com.talrilia.message.ClearUnReadCountMessage.class, com.talrilia.message.RefreshGroupIconMessage.class,
                com.talrilia.message.ClientActionMessage.class, com.talrilia.message.TransportMsg.class, com.talrilia.message.ShakeMessage.class,
                com.talrilia.message.NoticeMessage.class, com.talrilia.message.LinkMessage.class, com.talrilia.message.CustomShareMessage.class,
                com.talrilia.message.CustomShareNotifyMessage.class, com.talrilia.message.ShareUserInfoCardMsg.class,
                com.talrilia.message.ExtensionMessage.class, com.talrilia.message.VoteMessage.class,
                com.talrilia.message.VoteInfomationNotifyMessage.class, com.talrilia.message.NewRichContentMessage.class,
                com.talrilia.message.VoIpMessage.class, com.talrilia.message.UniteMessage.class, com.talrilia.message.GifEmojiMessage.class,
                com.talrilia.message.ESearchMessage.class, com.talrilia.message.MarkdownMessage.class,
                com.talrilia.message.HistoryDividerMessage.class, com.talrilia.message.BiDaNotificationMessage.class,
                com.talrilia.message.OfflineMessage.class)) {
            // registerMessageType catches and prints failures, so one class that fails to register
            // does not stop the loop from registering the rest.
            registerMessageType(type);
        }

        // Each provider goes through the guarded registerMessageTemplate, which hands it to
        // RongContext; VoiceMessageItemProvider is the one that takes the context in its
        // constructor.
        registerMessageTemplate(new TextMessageItemProvider());
        registerMessageTemplate(new ImageMessageItemProvider());
        registerMessageTemplate(new LocationMessageItemProvider());
        registerMessageTemplate(new VoiceMessageItemProvider(context));
        registerMessageTemplate(new DiscussionNotificationMessageItemProvider());

        registerMessageTemplate(new InfoNotificationMsgItemProvider());
        registerMessageTemplate(new LinkMessageItemProvider());
        registerMessageTemplate(new UnknownMessageItemProvider());
        registerMessageTemplate(new ShakeMessageItemProvider());
        registerMessageTemplate(new FileMessageItemProvider());
        registerMessageTemplate(new NoticeMessageItemProvider());
        registerMessageTemplate(new CustomShareMsgProvider());
        registerMessageTemplate(new ShareUserInfoCardMsgProvider());
        registerMessageTemplate(new ExtensionMessageProvider());
        registerMessageTemplate(new VoteMessageProvider());
        registerMessageTemplate(new NewRichContentMessageProvider());
        registerMessageTemplate(new VoteInfomationMsgProvider());
        registerMessageTemplate(new SystemMessageItemProvider());//系统信息
        registerMessageTemplate(new VoIpMessageItemProvider());//语音通话
        registerMessageTemplate(new CommonNotifyMsgItemProvider());//通知消息
        registerMessageTemplate(new UniteMessageItemProvider());//合并消息体
        registerMessageTemplate(new GifEmojiMessageItemProvider());
        registerMessageTemplate(new ESearchMessageItemProvider());
        registerMessageTemplate(new MarkdownMsgItemProvider());
        registerMessageTemplate(new CustomShareNotifyMessageItemProvider());//自定义文件分享/通知预览消息
        registerMessageTemplate(new HistoryDividerMessageProvider());//往昔消息
        registerMessageTemplate(new BiDaNotificationMsgItemProvider());
        // Only private and discussion conversation renderers are registered at start-up; another
        // conversation type has to be added through registerConversationTemplate.
        RongContext.getInstance().registerConversationTemplate(new com.talrilia.imkit.widget.provider.PrivateConversationProvider());
        RongContext.getInstance().registerConversationTemplate(new com.talrilia.imkit.widget.provider.DiscussionConversationProvider());

    }

    /**
     * 初始化。
     *
     * @param context 应用程序上下文。
     * @param appKey  appKey
     */
    public static void init(Context context, String appKey) {

        // Same main-process test as init(Context); in a secondary process the key is not saved
        // either.
        String mCurProcessName = SystemUtils.getCurProcessName(context);

        if (!context.getPackageName().equals(mCurProcessName)) {
            RLog.w(TAG, "Init with appKey. Current process : " + mCurProcessName);
            // 当前进程不是 App 主进程.直接返回.
            return;
        }
        RLog.i(TAG, "init with appKey : " + mCurProcessName);
        // RongContext is created and the key saved before delegating, so init(Context) finds a
        // non-empty key and skips the manifest lookup; init(Context) then calls RongContext.init
        // again with the same context.
        RongContext.init(context);
        RongContext.getInstance().saveAppKey(appKey);


        init(context);
    }

    /**
     * Builds the RTM client before the RTC engine; both read the SWappId preference that
     * getSwToken stores, so without a prior token fetch setupAgoraEngine does nothing while
     * setAutioInstance falls back to its default app id string.
     */
    public static void initAudioVideo(Context context) {
        setupAgoraEngine();
        setupAudio(context);
    }

    private static void setupVideo(Context context) {
    }

    /**
     * The returned engine is discarded here; it is kept in the static mRtcEngine and read back
     * through getmRtcEngine.
     */
    private static void setupAudio(Context context) {
        setAutioInstance();
    }


    /**
     * Returns the engine stored by setAutioInstance, or null before one has been created.
     */
    public RtcEngine getmRtcEngine() {
        return mRtcEngine;
    }

    private static RtcEngine mRtcEngine;

    /**
     * Creates the signalling client from the SWappId preference; when that preference is empty
     * nothing happens and rtmClient keeps whatever it held before. Any exception, including a
     * failing createInstance, is rethrown as RuntimeException; getSwToken's delayed task catches
     * it, other callers see it.
     */
    public static void setupAgoraEngine() {
        try {
            String appId = RongContext.getInstance().sharedPreferences.getString("SWappId", "");
            if (!"".equals(appId)) {
                rtmClient = RtmClient.createInstance(RongContext.getInstance(), appId, new RtmClientListener() {
                    @Override
                    public void onConnectionStateChanged(int state, int reason) {
                        Log.e("sw", "onConnectionStateChanged" + state);
                        // Each reported state is written to SWRtmLoginStatus with a synchronous
                        // commit, which is what getRtmLoginStatus later reads; logoutRtmClient
                        // resets it to 1.
                        RongContext.getInstance().sharedPreferences.edit().putInt("SWRtmLoginStatus", state).commit();
                    }

                    @Override
                    public void onMessageReceived(RtmMessage rtmMessage, String account) {
                        String messageText = rtmMessage.getText();
                        Log.e("sw", "onMessageReceived收到点对点消息：" + messageText);
                        // replace removes every occurrence of "_pc", so an account "u7_pc" is
                        // broadcast as "u7"; the same stripped id is handed to MeetingHelper.
                        if (account.contains("_pc")) {
                            account = account.replace("_pc", "");
                        }
                        // The broadcast kind defaults to "inviteCancel"; a text containing
                        // "Meeting" anywhere first notifies MeetingHelper and switches it to
                        // "changeMeeting". For example "joinMeeting" gives changeMeeting and
                        // "hello" gives inviteCancel; the raw text travels in the msg extra either
                        // way.
                        String message = "inviteCancel";
                        if (messageText.contains("Meeting")) {
                            MeetingHelper.changeMeetingBefore(account);
                            message = "changeMeeting";
                        }
                        // Sent as a system broadcast that Android delivers only to receivers
                        // holding the package's .permission.broadcast permission; it uses
                        // mContext, so init must have run in this process.
                        Intent intent = new Intent("Receive_signling_callback_Tag");
                        intent.putExtra("account", account);
                        intent.putExtra("message", message);
                        intent.putExtra("msg", messageText);
                        mContext.sendBroadcast(intent, mContext.getPackageName() + ".permission.broadcast");
                    }

                    @Override
                    public void onImageMessageReceivedFromPeer(RtmImageMessage rtmImageMessage, String s) {

                    }


                    @Override
                    public void onFileMessageReceivedFromPeer(RtmFileMessage rtmFileMessage, String s) {

                    }

                    @Override
                    public void onMediaUploadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {

                    }

                    @Override
                    public void onMediaDownloadingProgress(RtmMediaOperationProgress rtmMediaOperationProgress, long l) {

                    }

                    @Override
                    public void onTokenExpired() {
                        // Expiry triggers a fresh fetch with no base URL and isRenewToken set, so
                        // getSwToken uses the current service URL and, three seconds after the
                        // fetch, renews the token on the existing client instead of logging in
                        // again.
                        Log.e("sw", "onTokenExpired token失效，刷新token");
                        RongIM.getSwToken(null, true, null);
                    }

                    @Override
                    public void onPeersOnlineStatusChanged(Map<String, Integer> map) {

                    }
                });
                Log.e("sw", "sw信令初始化成功");
            }
        } catch (Exception e) {
            Log.e("sw", "信令初始化异常" + Log.getStackTraceString(e));
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    /**
     * Static, so every RongIM reference shares one signalling client; setupAgoraEngine replaces it
     * when a non-empty app id is stored.
     */
    private static RtmClient rtmClient;

    /**
     * Same field as getRtmClient; null until setupAgoraEngine has run with a stored app id.
     */
    public RtmClient getmAgoraAPI() {
        return rtmClient;
    }

    /**
     * Dereferences the client directly, so it requires a prior successful setupAgoraEngine.
     */
    public RtmCallManager getRtmCallManager() {
        return rtmClient.getRtmCallManager();
    }

    /**
     * On a successful logout the client is released and the stored app id, login status and login
     * flag are reset; SWRtmLoginStatus goes back to 1, the same default getRtmLoginStatus uses. A
     * failed logout leaves all of them unchanged. With SWappId cleared, a later setupAgoraEngine
     * does nothing until getSwToken stores a new app id.
     */
    public void logoutRtmClient() {
        getmAgoraAPI().logout(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                getmAgoraAPI().release();
                RongContext.getInstance().sharedPreferences.edit().putString("SWappId", "").commit();
                RongContext.getInstance().sharedPreferences.edit().putInt("SWRtmLoginStatus", 1).commit();
                RongContext.getInstance().sharedPreferences.edit().putBoolean("SWRtmLogin", false).commit();
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {

            }
        });

    }

    /**
     * Holds at most one invitation for all RongIM references; setRemoteInvitation overwrites the
     * previous one.
     */
    private static RemoteInvitation remoteInvitation;

    public void setRemoteInvitation(RemoteInvitation invitation) {
        remoteInvitation = invitation;
    }

    public RemoteInvitation getRemoteInvitation() {
        return remoteInvitation;
    }

    /**
     * Reads the last state saved by onConnectionStateChanged; 1 is returned while nothing has been
     * saved.
     */
    public int getRtmLoginStatus() {
        int rtmLoginStatus = RongContext.getInstance().sharedPreferences.getInt("SWRtmLoginStatus", 1);
        return rtmLoginStatus;
    }

    public RtmClient getRtmClient() {
        return rtmClient;
    }

    /**
     * Builds the RTC engine from SWappId, sets client role 1, enables audio and video and, when
     * external storage is mounted, sends the engine log to a timestamped file. Returns the engine,
     * or null if creation or setup throws; mRtcEngine is replaced only once create has succeeded.
     */
    public static RtcEngine setAutioInstance() {
        // Unlike setupAgoraEngine, a missing preference falls back to a fixed non-empty string, so
        // the empty check below skips creation only when an empty id was stored explicitly, as
        // logoutRtmClient does.
        String appId = RongContext.getInstance().sharedPreferences.getString("SWappId", "YOUR_AGORA_APP_ID");
        try {
            if (!"".equals(appId)) {
                try {
                    RtcEngineConfig config = new RtcEngineConfig();
                    config.mContext = RongContext.getInstance();
                    config.mAppId = appId;
                    // The handler only logs or defers to the base class; it keeps no state.
                    config.mEventHandler = new IRtcEngineEventHandler() {

                        @Override
                        public void onUserJoined(int i, int i1) {
                            super.onUserJoined(i, i1);
                            Log.e("sw", "onUserJoined:" + "111");
                        }

                        @Override
                        public void onUserOffline(int uid, int reason) {
                            Log.e("sw", "onUserJoined:" + "111");
                        }

                        @Override
                        public void onUserMuteAudio(int i, boolean b) {

                            Log.e("sw", "onUserJoined:" + "111");
                        }

                        @Override
                        public void onUserMuteVideo(int i, boolean b) {
                            super.onUserMuteVideo(i, b);
                        }
                    };
                    mRtcEngine = RtcEngine.create(config);

                    mRtcEngine.setClientRole(1);
                    mRtcEngine.enableAudio();
                    mRtcEngine.enableVideo();

                    String sdcardPath = "";
                    // Log files go to a fixed folder under the external storage root, created on
                    // demand below.
                    sdcardPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "weaverlogcat7/videoLog" + File.separator;
                    // The timestamp pattern down to seconds gives each engine creation its own
                    // file name, built as videoLog, the formatted time and .log.
                    DateFormat dft = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

                    long curTime = System.currentTimeMillis();
                    String time = dft.format(new Date());
                    // The folder is created and the log file set only while external storage is
                    // mounted; otherwise the engine keeps its default logging.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File file = new File(sdcardPath);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        String logName = "videoLog" + time + ".log";

                        // agora 日志等级
                        mRtcEngine.setLogFilter(15);
                        mRtcEngine.setLogFile(sdcardPath + logName);
                    }
                    Log.e("sw", "sw视频初始化成功");
                    return mRtcEngine;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("sw", "sw视频初始化失败");
                    // Failures inside creation are printed and reported as null; the outer catch
                    // only sees failures before this block, such as reading the preference.
                    return null;
                }
            }
        } catch (Exception e) {
            Log.e("sw", "sw音频初始化异常" + Log.getStackTraceString(e));
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches the signalling app id and token in the background, then on the main thread waits
     * three seconds and either renews the token on the current client or rebuilds the client and
     * logs in. The activity is handed to VoiceUtils.onSinlingCallback after a successful login. A
     * failed login other than already-logged-in calls this method again, so repeated failures keep
     * retrying with a fetch and a three-second pause each time while video is enabled and the user
     * has not logged out.
     */
    public static void getSwToken(String url, boolean isRenewToken, Activity activity) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {
                JSONObject data = null;

                // Base URL choice: a non-empty url argument is used as given, e.g. B gives
                // B/api/video/getrtmtoken; otherwise RongContext's current service URL is used,
                // and if that is empty the url argument is concatenated anyway.
                String finalUrl1 = url;
                if (StringUtil.isNotEmpty(finalUrl1)) {
                    finalUrl1 += "/api/video/getrtmtoken";
                } else {
                    finalUrl1 = RongContext.getInstance().getCurrentServiceUrl() + "/api/video/getrtmtoken";
                    if (RongContext.getInstance().getCurrentServiceUrl() == null || "".equals(RongContext.getInstance().getCurrentServiceUrl())) {
                        finalUrl1 = url + "/api/video/getrtmtoken";
                    }
                }

                try {
                    // Network or parse failures are printed and leave data null; the lookups below
                    // then run on null.
                    data = OkHttpHelper.getInstance(RongContext.getInstance()).getAndGetJsonWithSingleHttpClient(finalUrl1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String appIdString = ActivityUtil.getDataFromJson(data, "appid");

                Log.e("agora", "appId:" + appIdString);
                String token = ActivityUtil.getDataFromJson(data, "rtm_token");

                // Only non-empty values overwrite the stored app id and token, so a failed fetch
                // leaves the previous pair in place.
                if (StringUtil.isNotEmpty(appIdString))
                    RongContext.getInstance().sharedPreferences.edit().putString("SWappId", appIdString).commit();

                if (StringUtil.isNotEmpty(token))
                    RongContext.getInstance().sharedPreferences.edit().putString("signaling_token", token).commit();

                // The returned token is not what the next step uses: the delayed task reads
                // signaling_token back from preferences, so after a failed fetch it proceeds with
                // whatever token was stored before.
                return token;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                    // onPostExecute runs on the main thread, so this Handler binds to the main
                    // looper; the 3000 ms delay applies to both the renew and the login path.
                    Handler handler = new Handler();  //Handle对象
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {


                                // Renewal needs an existing client; without one the
                                // NullPointerException is caught and printed by the surrounding
                                // try.
                                if (isRenewToken) {
                                    getInstance().getmAgoraAPI().renewToken(RongContext.getInstance().sharedPreferences.getString("signaling_token", ""), new ResultCallback<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            Log.e("sw", "sw信令token刷新成功");
                                        }

                                        @Override
                                        public void onFailure(ErrorInfo errorInfo) {
                                            Log.e("sw", "sw信令token刷新失败");
                                        }
                                    });
                                } else {

                                    // The client is rebuilt first so it uses any app id stored by
                                    // this fetch; the login then uses the stored token and
                                    // VoiceUtils' user id.
                                    setupAgoraEngine();
                                    getInstance().getmAgoraAPI().login(RongContext.getInstance().sharedPreferences.getString("signaling_token", ""), VoiceUtils.getMyUserId(), new ResultCallback<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            Log.e("sw", "sw信令登录成功");
                                            // SWRtmLogin is set before
                                            // VoiceUtils.onSinlingCallback runs with the activity
                                            // given to getSwToken.
                                            RongContext.getInstance().sharedPreferences.edit().putBoolean("SWRtmLogin", true).commit();
                                            VoiceUtils.onSinlingCallback(activity);
                                        }

                                        @Override
                                        public void onFailure(ErrorInfo errorInfo) {
                                            try {
                                                // Failure handling applies only when the app
                                                // configuration enables video and the isLogOut
                                                // preference is false; otherwise the failure is
                                                // dropped without retry.
                                                if (WeaverApplication.application.configInfo.enable_video) {
                                                    boolean isLogOut = WeaverApplication.mPref.getBoolean("isLogOut", false);
                                                    if (!isLogOut) {
                                                        Log.e("sw", "sw信令登录失败：" + errorInfo.getErrorDescription() + errorInfo.getErrorCode());
                                                        // An error described as LOGIN_ERR_ALREADY_LOGGED_IN,
                                                        // or carrying code 8, is treated as logged in; any
                                                        // other error restarts the whole fetch-and-login
                                                        // cycle.
                                                        if (("LOGIN_ERR_ALREADY_LOGGED_IN").equals(errorInfo.getErrorDescription()) || 8 == errorInfo.getErrorCode()) {
                                                            RongContext.getInstance().sharedPreferences.edit().putBoolean("SWRtmLogin", true).commit();
                                                        } else {
                                                            RongIM.getSwToken(null, false, activity);
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 3000);   //延迟3秒
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        task.execute();
    }

    /**
     * Logs into signalling with the stored token when a client already exists, and otherwise falls
     * back to getSwToken, which fetches a token and builds the client. Nothing happens when
     * VoiceUtils has no user id. Unlike getSwToken's login, success here stops the voice notice
     * and does not set SWRtmLogin.
     */
    public static void loginSWSigning(Activity context) {

        if (StringUtil.isNotEmpty(VoiceUtils.getMyUserId())) {
            Log.e("sw", "信令未登录，开始登录");
            // getInstance() is null before init and the client is null before setupAgoraEngine;
            // either case goes to the token fetch in the else branch.
            if (getInstance() != null && getInstance().getmAgoraAPI() != null) {
                String token = RongContext.getInstance().sharedPreferences.getString("signaling_token", "");
                try {
                    getInstance().getmAgoraAPI().login(token, VoiceUtils.getMyUserId(), new ResultCallback<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.e("sw", "sw信令登录成功");
                            VoiceUtils.stopNotice();
                            VoiceUtils.onSinlingCallback(context);
                        }

                        @Override
                        public void onFailure(ErrorInfo errorInfo) {
                            Log.e("sw", "sw信令登录失败：" + errorInfo.getErrorDescription() + "___" + "errorcode:" + errorInfo.getErrorCode());
                            // Already-logged-in errors are ignored; any other failure refetches
                            // the token and retries through getSwToken, whose own failure handler
                            // is where the video and logout conditions are checked.
                            if (("LOGIN_ERR_ALREADY_LOGGED_IN").equals(errorInfo.getErrorDescription()) || 8 == errorInfo.getErrorCode()) {

                            } else {
                                RongIM.getSwToken(null, false, context);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                getSwToken(null, false, context);
            }
        }
    }

    /**
     * 注册消息类型。
     *
     * @param messageType 注册的消息类型
     */
    public static void registerMessageType(Class<? extends MessageContent> messageType) {

        // When a process name has been recorded and differs from the package name the call is
        // refused; with no name recorded the check is skipped and the RongContext test below
        // decides.
        if (mCurrentProcessName != null && !mCurrentProcessName.equals(mContext.getPackageName())) {
            RLog.e(TAG, "RONG_SDK Rong SDK should not be initialized at subprocess");
            return;
        }

        if (RongContext.getInstance() == null) {
            RLog.e(TAG, "registerMessageType RongCloud SDK not init");
            return;
        }
        try {
            // Registration errors are printed and swallowed, so init continues with the next type.
            RongIMClient.registerMessageType(messageType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the message in-process through LocalBroadcastManager under action mi_liao_message with
     * the extra miliao_message; receivers added by registerMiMessageListener get it, and nothing
     * leaves the app process.
     */
    public void sendMiMessageBroadcast(Context context, Message message) {

        Intent intent = new Intent("mi_liao_message");
        intent.putExtra("miliao_message", message);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.sendBroadcast(intent);

    }

    /**
     * LocalBroadcastManager holds the receiver until unregisterMiMessageListener is called with
     * the same object.
     */
    public void registerMiMessageListener(Context context, BroadcastReceiver mBroadcastReceiver) {
        IntentFilter intentFilter = new IntentFilter("mi_liao_message");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * A null receiver is ignored and any exception during unregistering is printed rather than
     * thrown.
     */
    public void unregisterMiMessageListener(Context context, BroadcastReceiver mBroadcastReceiver) {
        try {
            if (mBroadcastReceiver != null) {
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                localBroadcastManager.unregisterReceiver(mBroadcastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same guards as registerMessageType; a refused call only logs, so a renderer registered too
     * early is silently missing.
     */
    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider messageProvider) {
        if (mCurrentProcessName != null && !mCurrentProcessName.equals(mContext.getPackageName())) {
            RLog.e(TAG, "RONG_SDK Rong SDK should not be initialized at subprocess");
            return;
        }

        if (RongContext.getInstance() == null) {
            RLog.e(TAG, "registerMessageTemplate RongCloud SDK not init");
            return;
        }

        RongContext.getInstance().registerMessageTemplate(messageProvider);
    }

    /**
     * 设置当前用户信息。
     *
     * @param user 当前用户信息。
     */
    public void setCurrentUserInfo(UserInfo user) {
        // Before init this only logs and returns; afterwards the stored user is what
        // setMessageAttachedUserInfo attaches to outgoing content before it falls back to the user
        // cache.
        if (RongContext.getInstance() == null) {
            RLog.e(TAG, "registerMessageTemplate RongCloud SDK not init");
            return;
        }

        RongContext.getInstance().setCurrentUserInfo(user);
    }


    /**
     * 断开连接。
     */
    public void disconnectionXmpp() {
        // Teardown order: failed local messages, caches and RongContext preferences first, then
        // push unregistration and the XMPP connection, then the message database, a pause and
        // finally the IM client logout. Several steps sit in their own try so one failure does not
        // stop the rest.
        try {
            MessageDatabaseManager.getInstance().clearAllFailedMessages();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The authorisation cache is cleared outside any try, so an exception here ends the
        // teardown early.
        WeaverApplication.application.AUTH_USER_CACHE.clear();

        if (RongContext.getInstance() != null) {
            RongContext.getInstance().clearTimerData();

            // This flag is raised for the code that rebuilds the at-message cache; the caches
            // below are cleared only when they exist.
            RongContext.getInstance().shouldUpDataAtMessageCache = true;

            if (RongContext.getInstance().getConversationListAdapter() != null)
                RongContext.getInstance().getConversationListAdapter().clear();

            if (RongContext.getInstance().conversationCacheData != null)
                RongContext.getInstance().conversationCacheData.clear();

            if (RongContext.getInstance().CacheMessageId != null)
                RongContext.getInstance().CacheMessageId.clear();

            try {
                RongContext.getInstance().withdrawCache.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }


            // clear() empties the whole RongContext preference store, including the signalling
            // keys SWappId, signaling_token, SWRtmLogin and SWRtmLoginStatus and the ryudid and
            // current_msg_userId values written by saveUdidAndUserId.
            RongContext.getInstance().sharedPreferences.edit().clear().commit();

            try {
                // The extended input provider is removed for both private and discussion
                // conversations; a failure here is printed and the teardown continues.
                RongContext.getInstance().removeInputExtentionProvider(Conversation.ConversationType.PRIVATE, ExtendInputProvider.class);
                RongContext.getInstance().removeInputExtentionProvider(Conversation.ConversationType.DISCUSSION, ExtendInputProvider.class);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        MessageUtils.clearUserInfoData();
        Constants.redPacketToken = null;
        Constants.enableRedPacket = null;

        // destroy xmpp
        try {
            // Push unregistration is fire-and-forget: both callbacks are empty and the connection
            // is closed right after, without waiting for the answer.
            XmppClient.getInstance().unRegisterPush(new OnMessageSendStatueCallBack() {
                @Override
                public void onScuccess(String messageId, Object data) {

                }

                @Override
                public void onFailed(String messageId, Object data) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            XmppConnection.closeConnection();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The message database is reset after the XMPP connection has been closed.
        RongIM_DBHelper.resetMessageDB();

        try {
            // Blocks the calling thread for 1500 ms before the client logout.
            Thread.sleep(1500);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Logout goes through the instance method so the message counter cache is cleared as
            // well.
            if (getInstance() != null)
                getInstance().logout();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens MiConversationListActivity with the server and the unread count text passed as the
     * extras server and unreadCount.
     */
    public void startMiConversationListActivity(Activity activity, String server, String s) {
        Intent intent = new Intent(activity, MiConversationListActivity.class);
        intent.putExtra("server", server);
        intent.putExtra("unreadCount", s);
        activity.startActivity(intent);
    }

    /**
     * 连接融云服务器，需在 {@link #init} 后调用。
     *
     * @param token    从服务端获取的用户身份令牌（Token）。
     * @param callback 连接回调。
     * @return RongIM  客户端核心类的实例。
     */

    public static RongIM connect(String token, final RongIMClient.ConnectCallback callback) {

        // A recorded non-main process name makes connect return null instead of the instance; a
        // missing RongContext throws ExceptionInInitializerError.
        if (mCurrentProcessName != null && !mCurrentProcessName.equals(mContext.getPackageName())) {
            RLog.e(TAG, "RONG_SDK Rong SDK should not be initialized at subprocess");
            LogUtils.showErrorLog("Uri123", "RONG_SDK Rong SDK should not be initialized at subprocess");
            return null;
        }


        if (RongContext.getInstance() == null) {
            LogUtils.showErrorLog("Uri123", "RongCloud SDK not init");
            throw new ExceptionInInitializerError("RongCloud SDK not init");
        }

        // The token is persisted and the listeners installed before connecting, so messages and
        // status changes that arrive during the connection attempt already go through initData's
        // listeners.
        saveToken(token);
        initData();

        // The result is delivered asynchronously. Only onError posts an event, a ConnectEvent with
        // false; success and an incorrect token are reported to the caller's callback alone.
        RongIMClient.connect(token, new RongIMClient.ConnectCallback() {

            @Override
            public void onSuccess(String userId) {
                if (callback != null) {
                    callback.onSuccess(userId);
                    LogUtils.showErrorLog("Uri123", "RongIMClient.connect callback.onSuccess");
                }

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

                if (callback != null) {
                    callback.onError(errorCode);
                }

                RongContext.getInstance().getEventBus().post(
                        Event.ConnectEvent.obtain(false));
            }

            @Override
            public void onTokenIncorrect() {

                if (callback != null) {
                    callback.onTokenIncorrect();
                }
            }
        });

        // Returns the object created by init(Context) right away; the connection outcome arrives
        // later through the callback.
        return sRongIM;
    }


    private static void initData() {
        // The receive listener calls the app listener first and feeds its answer into the
        // notification decision below.
        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                boolean hasReceive = false;

                if (sMessageListener != null) {
                    hasReceive = sMessageListener.onReceived(message, left);
                }

                MessageContent content = message.getContent();
                // Content classes without a MessageTag annotation yield null and fall through to
                // return false, with no notification.
                MessageTag msgTag = content.getClass().getAnnotation(MessageTag.class);

                // 只处理需要存储或计数的消息
                if (null != msgTag && (msgTag.flag() == MessageTag.ISCOUNTED || msgTag.flag() == MessageTag.ISPERSISTED)) {
                    // 已被监听器处理或是自己发的消息，不再通知
                    boolean shouldNotify;

                    // The flag is compared with ==, so only a tag equal to ISCOUNTED or
                    // ISPERSISTED reaches this branch. The value handed back to the client is true
                    // when the app listener handled the message or the current user sent it, and
                    // false after MessageNotificationManager has been asked to notify.
                    if (hasReceive || message.getSenderUserId().equals(RongIM.getInstance().getCurrentUserId())) {
                        shouldNotify = true;
                    } else {
                        MessageNotificationManager.getInstance().notifyIfNeed(RongContext.getInstance(), message, left);
                        shouldNotify = false;
                    }
                    return shouldNotify;
                }
                // Other message kinds return false without any notification.
                return false;
            }
        });

        // Installs the forwarding listener below; a later call to setConnectionStatusListener
        // replaces it on the client, after which status changes stop reaching the event bus until
        // connect runs again.
        RongIMClient.setConnectionStatusListener(mConnectionStatusListener);
    }

    /**
     * App-level receive listener, consulted first for each message the client delivers; a true
     * result marks the message as handled for the notification step.
     */
    static RongIMClient.OnReceiveMessageListener sMessageListener;

    // 连接状态发生变化的监听。
    static RongIMClient.ConnectionStatusListener sConnectionStatusListener;
    // RongIM 实例。
    private static RongIM sRongIM;
    /**
     * Forwards each non-null status to the app listener first and then posts it on RongContext's
     * event bus; a null status is dropped.
     */
    private static RongIMClient.ConnectionStatusListener mConnectionStatusListener = new RongIMClient.ConnectionStatusListener() {

        @Override
        public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {

            if (connectionStatus == null) {
                return;
            }

            RLog.d(TAG, "ConnectionStatusListener onChanged : " + connectionStatus.toString());
            if (sConnectionStatusListener != null) {
                sConnectionStatusListener.onChanged(connectionStatus);
            }
            RongContext.getInstance().getEventBus().post(connectionStatus);

        }
    };

    /**
     * 设置消息接收监听器，监听当前用户所接收到的消息。
     *
     * @param listener 接收消息监听器。
     */
    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RLog.i(TAG, "RongIM setOnReceiveMessageListener");
        // Only stored; initData's listener reads this field on each message, so a change applies
        // to the next message without reconnecting.
        sMessageListener = listener;
    }

    /**
     * 设置连接状态变化的监听器。
     *
     * @param listener 连接状态变化的监听器。
     */
    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        // Sets the listener directly on the client, replacing initData's forwarding listener until
        // the next connect, and also stores it so that forwarder calls it once reinstalled.
        RongIMClient.setConnectionStatusListener(listener);
        sConnectionStatusListener = listener;
    }

    /**
     * 断开与融云服务器的连接。
     *
     * @param isReceivePush 是否接收 Push。
     */
    @Deprecated
    public void disconnect(boolean isReceivePush) {
        // Passes the push flag through; none of the local caches are touched.
        RongIMClient.getInstance().disconnect(isReceivePush);
    }

    /**
     * 登出
     */
    public void logout() {
        // Clears the unread counter cache after the client logout when both RongContext and its
        // counter logic exist.
        RongIMClient.getInstance().logout();
        if (RongContext.getInstance() != null && RongContext.getInstance().getMessageCounterLogic() != null) {
            RongContext.getInstance().getMessageCounterLogic().clearCache();
        }
    }

    /**
     * 设置位置信息提供者。
     *
     * @param provider 位置信息提供者
     */
    public static void setLocationProvider(LocationProvider provider) {
        // Silently ignored before init.
        if (RongContext.getInstance() != null)
            RongContext.getInstance().setLocationProvider(provider);
    }


    /**
     * 断开与融云服务器的连接。
     */
    public void disconnect() {
        RongIMClient.getInstance().disconnect();
    }

    /**
     * 获取 RongIM 单例。
     *
     * @return RongIM 客户端核心类的实例。
     */
    public static RongIM getInstance() {
        // Null in secondary processes and before init(Context).
        return sRongIM;
    }

    public void setMessageConfig(String message_udid, String current_chat_userid) {

        // The ids are saved before the database is opened for current_chat_userid; database errors
        // are swallowed, so the ids stay saved even when table creation fails.
        saveUdidAndUserId(message_udid, current_chat_userid);
        initMessageDataBase(current_chat_userid);

    }

    private void initMessageDataBase(String userId) {
        String serverAddressNoEmp = null;
        try {
            serverAddressNoEmp = WeaverApplication.application.getServerAddressNoEmp();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The server address is reduced through ActivityUtil.getEnglishOrNomberForString and
            // stripped of "https" before "http"; the order matters, e.g. a reduced "httpsabc"
            // becomes "abc", whereas stripping "http" first would leave "sabc". An empty address
            // becomes null.
            serverAddressNoEmp = StringUtil.isNotEmpty(serverAddressNoEmp) ? ActivityUtil.getEnglishOrNomberForString(serverAddressNoEmp).replace("https", "").replace("http", "") : null;
            // The user database is opened with both the user id and the reduced address before any
            // table is created.
            RongUserInfoManager.connectDB(RongContext.getInstance(), userId, serverAddressNoEmp);
            // Tables are created in a fixed order, message id, conversation, group and message
            // first, so the optional index below is built after the message table exists.
            RongIM_DBHelper.getRongIM_DBHelper().createRCT_MESSAGE_ID();
            RongIM_DBHelper.getRongIM_DBHelper().createRCT_CONVERSATION();
            RongIM_DBHelper.getRongIM_DBHelper().createRCT_GROUP();
            RongIM_DBHelper.getRongIM_DBHelper().createRCT_MESSAGE();

            // The extra message-table index is built only when Build.BRAND starts with one
            // particular brand string, in either capitalisation of its first letter.
            String phoneName = Build.BRAND;
            if (StringUtil.isNotEmpty(phoneName) && (phoneName.startsWith("Nokia") || phoneName.startsWith("nokia")))
                RongIM_DBHelper.getRongIM_DBHelper().createMessageTableIndex();

            RongIM_DBHelper.getRongIM_DBHelper().createRCT_MEMBER();
            RongIM_DBHelper.getRongIM_DBHelper().createRCT_SESSION();
            RongIM_DBHelper.getRongIM_DBHelper().createRCT_USER();
            RongIM_DBHelper.getRongIM_DBHelper().createRCT_SYNC();


            // Only when createRCT_VERSION returns true is a version row written.
            boolean isCreated = RongIM_DBHelper.getRongIM_DBHelper().createRCT_VERSION();


            if (isCreated) {

                SQLiteDatabase sqLiteDatabase = RongIM_DBHelper.getRongIM_DBHelper().getSQLDatabase();
                // The insert runs inside a transaction marked successful before endTransaction, so
                // endTransaction commits it.
                sqLiteDatabase.beginTransaction();
                // create_time is stored in milliseconds: strftime('%s','now') gives whole seconds,
                // which are cast to an integer and multiplied by 1000, e.g. 12 s gives 12000.
                sqLiteDatabase.execSQL("INSERT INTO RCT_VERSION(database_version,sdk_version,create_time) VALUES ('" + "1.2000" + "','2000',cast(strftime('%s','now') as INTEGER)*1000)");
                sqLiteDatabase.setTransactionSuccessful();
                sqLiteDatabase.endTransaction();

            }
        } catch (Exception e) {
            // Any failure here is printed and swallowed; setMessageConfig returns normally either
            // way.
            e.printStackTrace();
        }
    }


    /**
     * 展现聚合后的会话列表。
     *
     * @param context 应用上下文。
     */
    @Deprecated
    public void startConversationList(Context context) {
        // A null context throws IllegalArgumentException and a missing RongContext
        // ExceptionInInitializerError before anything is launched.
        if (context == null) {

            throw new IllegalArgumentException();
        }

        if (RongContext.getInstance() == null) {
            throw new ExceptionInInitializerError("RongCloud SDK not init");
        }

        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon().appendPath("conversationlist").build();

        Intent intent = new Intent();
        intent.setData(uri);
        intent.setClass(context, MainActivity.class);
        context.startActivity(intent);
    }

    /**
     * 展示聚合后的会话列表。
     *
     * @param context           应用上下文。
     * @param supportedTypesMap 自定义会话列表相应的会话类型支持状态。
     */
    public void startConversationList(Context context, Map<String, Boolean> supportedTypesMap) {
        if (context == null) {

            throw new IllegalArgumentException();
        }

        if (RongContext.getInstance() == null) {
            throw new ExceptionInInitializerError("RongCloud SDK not init");
        }

        Uri.Builder builder = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon().appendPath("conversationlist");

        if (supportedTypesMap != null && supportedTypesMap.size() > 0) {
            Iterator<String> itor = supportedTypesMap.keySet().iterator();

            while (itor.hasNext()) {
                String key = itor.next();
                boolean value = supportedTypesMap.get(key);
                builder.appendQueryParameter(key, value ? "true" : "false");
            }
        }

        Intent intent = new Intent();
        intent.setData(builder.build());
        intent.setClass(context, MainActivity.class);
        context.startActivity(intent);
    }

    /**
     * 展示会话列表。
     *
     * @param context          应用上下文。
     * @param conversationType 会话的类型。
     */
    public void startSubConversationList(Context context, Conversation.ConversationType conversationType) {
        if (context == null) {
            throw new IllegalArgumentException();
        }

        if (RongContext.getInstance() == null) {
            throw new ExceptionInInitializerError("RongCloud SDK not init");
        }

        String path = "rong://" + context.getApplicationInfo().packageName;
        // The conversation type's name goes in as the type query parameter.
        Uri uri = Uri.parse(path).buildUpon().appendPath("subconversationlist").appendQueryParameter("type", conversationType.getName()).build();
        // Unlike the other launchers this is an implicit VIEW intent with no class, so it depends
        // on an activity whose intent filter matches the rong URI; Android throws
        // ActivityNotFoundException when none does.
        context.startActivity(new Intent("android.intent.action.VIEW", uri));
    }

    /**
     * 设置会话界面操作的监听器。
     *
     * @param conversationBehaviorListener 会话界面操作的监听器。
     */
    public static void setConversationBehaviorListener(ConversationBehaviorListener conversationBehaviorListener) {

        // Refused in a recorded non-main process and quietly skipped before init; otherwise the
        // listener is stored in RongContext.
        if (mCurrentProcessName != null && !mCurrentProcessName.equals(mContext.getPackageName())) {
            RLog.e(TAG, "RONG_SDK Rong SDK should not be initialized at subprocess");
            return;
        }

        if (RongContext.getInstance() == null) {
            RLog.e(TAG, "RongIM RongCloud hasn't been init!!!!");
            return;
        }

        RongContext.getInstance().setConversationBehaviorListener(conversationBehaviorListener);
    }

    /**
     * 设置会话列表界面操作的监听器。
     *
     * @param conversationListBehaviorListener 会话列表界面操作的监听器。
     */
    public static void setConversationListBehaviorListener(ConversationListBehaviorListener conversationListBehaviorListener) {

        if (mCurrentProcessName != null && !mCurrentProcessName.equals(mContext.getPackageName())) {
            RLog.e(TAG, "RONG_SDK Rong SDK should not be initialized at subprocess");
            return;
        }

        // There is no RongContext null check here, so init must have run before this setter is
        // called.
        RongContext.getInstance().setConversationListBehaviorListener(conversationListBehaviorListener);
    }


    /**
     * Stored in RongContext by setConversationBehaviorListener.
     */
    public interface ConversationBehaviorListener {
        /**
         * 当点击用户头像后执行。
         *
         * @param context          上下文。
         * @param conversationType 会话类型。
         * @param user             被点击的用户的信息。
         * @return 如果用户自己处理了点击后的逻辑，则返回 true，否则返回 false。
         */
        public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user);

        /**
         * 当长按用户头像后执行。
         *
         * @param context          上下文。
         * @param conversationType 会话类型。
         * @param user             被点击的用户的信息。
         * @return 如果用户自己处理了长按后的逻辑，则返回 true，否则返回 false。
         */
        public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user);


        /**
         * 当长按消息时执行。
         *
         * @param context 上下文。
         * @param view    触发点击的 View。
         * @param message 被点击的消息的实体信息。
         * @return 如果用户自己处理了长按后的逻辑，则返回 true，否则返回 false。
         */
        public boolean onMessageLongClick(Context context, View view, Message message);

        /**
         * 当点击链接消息时执行。
         *
         * @param link    被点击的链接。
         * @param context 上下文。
         * @return 如果用户自己处理了点击后的逻辑，则返回 true，否则返回 false。
         */
        public boolean onMessageLinkClick(Context context, String link);

        /**
         * 当点击消息时执行。
         *
         * @param context 上下文。
         * @param view    触发点击的 View。
         * @param message 被点击的消息的实体信息。
         * @return 如果用户自己处理了点击后的逻辑，则返回 true，否则返回 false。
         */

        public boolean onMessageClick(Context context, View view, Message message);
    }

    /**
     * 会话列表界面操作的监听器。
     */
    public interface ConversationListBehaviorListener {

        /**
         * 会话列表界面长按操作的监听器。
         *
         * @param context 上下文。
         * @param view    触发点击的 View。
         * @param uiConversation 长按的会话条目。
         * @return 如果用户自己处理了长按后的逻辑，则返回 true，否则返回 false。
         */
        public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation);

        /**
         * 会话列表界面点击操作的监听器。
         *
         * @param context        上下文。
         * @param view           触发点击的 View。
         * @param uiConversation 会话条目。
         * @return 如果用户自己处理了点击后的逻辑，则返回 true，否则返回 false。
         */
        public boolean onConversationClick(Context context, View view, UIConversation uiConversation);

        /**
         * 当点击会话头像后执行。
         *
         * @param context          上下文。
         * @param conversationType 会话类型。
         * @param targetId         被点击的用户的 Id。
         * @return 如果用户自己处理了点击后的逻辑，则返回 true，否则返回 false。
         */
        public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId);

        /**
         * 当长按会话头像后执行。
         *
         * @param context          上下文。
         * @param conversationType 会话类型。
         * @param targetId         被点击的用户的 Id。
         * @return 如果用户自己处理了长按头像后的逻辑，则返回 true，否则返回 false。
         */
        public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId);
    }

    /**
     * 启动单聊会话界面。
     *
     * @param context  应用上下文。
     * @param targetId 对方用户 ID。
     * @param title    对方用户 Title。
     */
    public void startPrivateChat(Context context, String targetId, String title) {

        // A null context or empty target id throws before anything else; later failures, including
        // the activity launch, are printed and swallowed.
        if (context == null || TextUtils.isEmpty(targetId)) {
            throw new IllegalArgumentException();
        }

        try {

            // Without RongContext the user sees a short toast and no screen opens.
            if (RongContext.getInstance() == null) {
                Toast.makeText(context, "消息未启用", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // Ids starting with s_ or a_ skip both the trimming and the online-status lookup.
                if (!targetId.startsWith("s_") && !targetId.startsWith("a_")) {

                    try {

                        // targetId 含有多个“|”时去掉最后一段
                        if (targetId.split("\\|").length > 2) {
                            // More than one "|" gives three or more parts, and only the segment
                            // after the last "|" is dropped, e.g. "u1|srv|x" becomes "u1|srv"
                            // while "u1|srv" is kept.
                            targetId = targetId.substring(0, targetId.lastIndexOf("|"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    List<String> userIds = new ArrayList<>();
                    userIds.add(targetId);
                    // The online-status request is sent only when Constants.online_state is on,
                    // and it uses the trimmed id.
                    if (Constants.online_state)
                        MessageUtils.getUserOnlineStatus(userIds);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon().appendPath("conversation")
                    .appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                    .appendQueryParameter("targetId", targetId)
                    //用户昵称或群名称
                    .appendQueryParameter("title", title).build();

            Intent intent = new Intent();
            intent.setData(uri);
            intent.setClass(context, ConversationActivity.class);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 启动会话界面。
     *
     * @param context          应用上下文。
     * @param conversationType 会话类型。
     * @param targetId         对方用户 ID 或群组 ID。
     * @param title            对方用户 Title 或群组名称。
     */
    public void startConversation(Context context, Conversation.ConversationType conversationType, String targetId, String title) {
        if (context == null || TextUtils.isEmpty(targetId) || conversationType == null) {
            throw new IllegalArgumentException();
        }

        // The authority here is the application's processName rather than its packageName; for the
        // default process the two are the same string.
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().processName).buildUpon().appendPath("conversation").appendPath(conversationType.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();

        Intent intent = new Intent();
        intent.setData(uri);
        intent.setClass(context, ConversationActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context such as an
        // application or service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 启动加密会话界面。
     *
     * @param context          应用上下文。
     * @param conversationType 会话类型。
     * @param targetId         对方用户 ID 或群组 ID。
     * @param title            对方用户 Title 或群组名称。
     * @param realTargetId     真实目标 ID。
     */
    public void startEncrptyConversation(Context context, Conversation.ConversationType conversationType, String targetId, String title, String realTargetId) {
        if (context == null || TextUtils.isEmpty(targetId) || conversationType == null) {
            throw new IllegalArgumentException();
        }

        // Same URI as startConversation plus encrpty_realTarget_Id carrying the real target id.
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().processName).buildUpon().appendPath("conversation").appendPath(conversationType.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).appendQueryParameter("encrpty_realTarget_Id", realTargetId).build();

        Intent intent = new Intent();
        intent.setData(uri);
        intent.setClass(context, ConversationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 展现群组中 "@" 消息列表界面。
     *
     * @param context 应用上下文。
     * @param targetId 是群聚 ID。
     * @param title 标题。
     * @param isAtStyle 是否是 "@" 消息列表样式。
     * @param unReadMessageCount 未读的 @ 消息数。
     */
    public void startConversationForAt(Context context, String targetId, String title,boolean isAtStyle,int unReadMessageCount) {
        if (context == null || TextUtils.isEmpty(targetId)) {
            throw new IllegalArgumentException();
        }

        // The conversation type is fixed to discussion; isAtStyle becomes "true" or "false" and
        // the unread count its decimal text, e.g. 3 gives unreadCount=3.
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().processName).buildUpon().appendPath("conversation").appendPath(Conversation.ConversationType.DISCUSSION.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId)
                //用户昵称或群名称
                .appendQueryParameter("title", title)
                .appendQueryParameter("isAtStyle", String.valueOf(isAtStyle))
                .appendQueryParameter("unreadCount",unReadMessageCount +"")
                .build();

        Intent intent = new Intent();
        intent.setData(uri);
        intent.setClass(context, ConversationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }
    /**
     * 创建讨论组，启动讨论组会话界面。
     *
     * @param context      应用上下文。
     * @param targetUserIds 目标用户ID集合。
     * @param title         讨论组标题。
     */
    public void createDiscussionChat(final Context context, List<String> targetUserIds, String title) {
        // Rejects a null context and a null or empty member list up front.
        if (context == null || targetUserIds == null || targetUserIds.size() == 0) {
            throw new IllegalArgumentException();
        }

        // The discussion is created with a null second argument; on success the new id opens the
        // conversation, and on failure the error is only logged, so the caller gets no signal.
        RongIMClient.getInstance().createDiscussion(title, null, targetUserIds, new RongIMClient.CreateDiscussionCallback() {
            @Override
            public void onSuccess(String discussionId) {
                // Members are joined with a comma and the delimiter parameter names that comma,
                // e.g. [a, b] gives targetIds=a,b with delimiter=,; the id returned on creation
                // becomes targetId.
                Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon().appendPath("conversation").appendPath(Conversation.ConversationType.DISCUSSION.getName().toLowerCase())
                        .appendQueryParameter("targetIds", TextUtils.join(",", targetUserIds))
                        .appendQueryParameter("delimiter", ",")
                        .appendQueryParameter("targetId", discussionId)
                        .appendQueryParameter("title", title).build();

                Intent intent = new Intent();
                intent.setData(uri);
                intent.setClass(context, ConversationActivity.class);
                context.startActivity(intent);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                RLog.d(TAG, "createDiscussionChat createDiscussion not success." + errorCode);
            }
        });
    }

    /**
     * 创建讨论组,启动讨论组会话界面。
     *
     * @param context    应用上下文。
     * @param userIdList 目标用户ID集合。
     * @param title      讨论组标题。
     * @param paramString 群组id
     * @param callback   创建讨论组的回调。
     */
    public void createDiscussionChat(final Context context, List<String> userIdList, String title, String paramString, final RongIMClient.CreateDiscussionCallback callback) {
        if (context == null || userIdList == null || userIdList.size() == 0) {
            throw new IllegalArgumentException();
        }
        // paramString, the group id, is passed as the second argument of createDiscussion; the
        // caller's callback runs after the screen has been started.
        RongIMClient.getInstance().createDiscussion(title, paramString, userIdList, new RongIMClient.CreateDiscussionCallback() {
            @Override
            public void onSuccess(String discussionId) {
                Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon().appendPath("conversation").appendPath(Conversation.ConversationType.DISCUSSION.getName().toLowerCase())
                        .appendQueryParameter("targetIds", TextUtils.join(",", userIdList))
                        .appendQueryParameter("delimiter", ",")
                        .appendQueryParameter("targetId", discussionId)
                        .appendQueryParameter("title", title).build();

                Intent intent = new Intent();
                intent.setData(uri);
                intent.setClass(context, ConversationActivity.class);
                context.startActivity(intent);

                if (callback != null) {
                    callback.onSuccess(discussionId);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                RLog.d(TAG, "createDiscussionChat createDiscussion not success." + errorCode);
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        });
    }


    /**
     * 创建讨论组
     *
     * @param context        应用上下文。
     * @param userIdList     目标用户ID集合。
     * @param groupId        群组ID
     * @param groupTitle     讨论组标题。
     * @param veSessionKey   对称秘钥
     * @param encryptionIv   对称秘钥偏移量
     * @param encryptionHash 对称秘钥摘要信息
     * @param type           群组类型
     * @param callback
     */
    public void createDiscussionChat(final Context context, List<String> userIdList, String groupId, String groupTitle, String veSessionKey, String encryptionIv, String encryptionHash, SetEncrptyGroupIQ.GroupEncrptyType type,
                                     final RongIMClient.CreateDiscussionCallback callback) {
        if (context == null || userIdList == null || userIdList.size() == 0) {
            throw new IllegalArgumentException();
        }

        // Arguments reach the client in the order group id, title, session key, members, IV, hash
        // and encryption type; the screen is started before the callback is told.
        RongIMClient.getInstance().createDiscussion(groupId, groupTitle, veSessionKey, userIdList, encryptionIv, encryptionHash, type, new RongIMClient.CreateDiscussionCallback() {
            @Override
            public void onSuccess(String discussionId) {
                Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                        .appendPath("conversation")
                        .appendPath(Conversation.ConversationType.DISCUSSION.getName().toLowerCase())
                        .appendQueryParameter("targetIds", TextUtils.join(",", userIdList))
                        .appendQueryParameter("delimiter", ",")
                        .appendQueryParameter("targetId", discussionId)
                        .appendQueryParameter("title", groupTitle).build();

                Intent intent = new Intent();
                intent.setData(uri);
                intent.setClass(context, ConversationActivity.class);
                context.startActivity(intent);

                if (callback != null) {
                    callback.onSuccess(discussionId);
                }


            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                RLog.d(TAG, "createDiscussionChat createDiscussion not success." + errorCode);
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        });
    }


    /**
     * 创建讨论组
     *
     * @param openChat       创建完群后是否直接跳到群界面
     * @param context        应用上下文。
     * @param userIdList     目标用户ID集合。
     * @param groupId        群组ID
     * @param groupTitle     讨论组标题。
     * @param veSessionKey   对称秘钥
     * @param encryptionIv   对称秘钥偏移量
     * @param encryptionHash 对称秘钥摘要信息
     * @param type           群组类型
     * @param callback
     */
    public void createDiscussionChat(final boolean openChat, final Context context, List<String> userIdList, String groupId, String groupTitle, String veSessionKey, String encryptionIv, String encryptionHash, SetEncrptyGroupIQ.GroupEncrptyType type,
                                     final RongIMClient.CreateDiscussionCallback callback) {
        if (context == null || userIdList == null || userIdList.size() == 0) {
            throw new IllegalArgumentException();
        }
        // openChat only decides whether the screen opens; the callback hears of success or failure
        // either way.
        RongIMClient.getInstance().createDiscussion(groupId, groupTitle, veSessionKey, userIdList, encryptionIv, encryptionHash, type, new RongIMClient.CreateDiscussionCallback() {
            @Override
            public void onSuccess(String discussionId) {

                if (openChat) {
                    Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon().appendPath("conversation").appendPath(Conversation.ConversationType.DISCUSSION.getName().toLowerCase())
                            .appendQueryParameter("targetIds", TextUtils.join(",", userIdList))
                            .appendQueryParameter("delimiter", ",")
                            .appendQueryParameter("targetId", discussionId)
                            .appendQueryParameter("title", groupTitle).build();

                    Intent intent = new Intent();
                    intent.setData(uri);
                    intent.setClass(context, ConversationActivity.class);
                    context.startActivity(intent);

                }
                if (callback != null) {
                    callback.onSuccess(discussionId);
                }


            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                RLog.d(TAG, "createDiscussionChat createDiscussion not success." + errorCode);
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        });
    }


    /**
     * 启动讨论组会话界面。
     *
     * @param context    应用上下文。
     * @param discussionId 讨论组 ID。
     * @param title        讨论组标题。
     */
    public void startDiscussionChat(Context context, String discussionId, String title) {
        if (context == null || TextUtils.isEmpty(discussionId)) {
            throw new IllegalArgumentException();
        }
        // No FLAG_ACTIVITY_NEW_TASK is set here, so the context has to be one that can start an
        // activity on its own, such as an Activity.
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon().appendPath("conversation").appendPath(Conversation.ConversationType.DISCUSSION.getName().toLowerCase())
                .appendQueryParameter("targetId", discussionId)
                .appendQueryParameter("title", title).build();

        Intent intent = new Intent();
        intent.setData(uri);
        intent.setClass(context, ConversationActivity.class);
        context.startActivity(intent);
    }

    /**
     * @param context
     * @param discussionId
     * @param title
     * @param realTargetId 加密群组真实群聚ID
     */
    public void startEncrptyDiscussionChat(Context context, String discussionId, String title, String realTargetId) {
        if (context == null || TextUtils.isEmpty(discussionId)) {

            throw new IllegalArgumentException();
        }
        // Adds encrpty_realTarget_Id so the conversation screen gets the real target id alongside
        // the discussion id.
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon().appendPath("conversation").appendPath(Conversation.ConversationType.DISCUSSION.getName().toLowerCase())
                .appendQueryParameter("targetId", discussionId)
                .appendQueryParameter("title", title)
                .appendQueryParameter("encrpty_realTarget_Id", realTargetId).build();

        Intent intent = new Intent();
        intent.setData(uri);
        intent.setClass(context, ConversationActivity.class);
        context.startActivity(intent);
    }

    /**
     * 设置用户信息的提供者。
     *
     * @param userInfoProvider 用户信息的提供者。
     * @param isCacheUserInfo  是否缓存用户信息。
     */
    public static void setUserInfoProvider(UserInfoProvider userInfoProvider, boolean isCacheUserInfo) {

        // Unlike most setters here, a missing RongContext throws ExceptionInInitializerError
        // instead of only logging.
        if (mCurrentProcessName != null && !mCurrentProcessName.equals(mContext.getPackageName())) {
            RLog.e(TAG, "RONG_SDK Rong SDK should not be initialized at subprocess");
            return;
        }

        if (RongContext.getInstance() == null) {
            throw new ExceptionInInitializerError("RongCloud SDK not init");
        }
        RongContext.getInstance().setGetUserInfoProvider(userInfoProvider, isCacheUserInfo);
    }

    /**
     * 更新讨论组信息的缓存。
     *
     * @param discussion 讨论组信息。
     */
    public void refreshDiscussionCache(Discussion discussion) {
        // A null discussion is ignored; otherwise it is handed to the user-info manager's
        // discussion cache.
        if (discussion != null) {
            RongUserInfoManager.getInstance().setDiscussionInfo(discussion);
        }
    }

    /**
     * 更新用户信息和用户 Id 的缓存。
     *
     * @param user   用户信息。
     * @param userId 用户 Id。
     */
    public void refreshUserInfoCache(UserInfo user, String userId) {
        // A null user is ignored; the id is passed separately from the UserInfo object.
        if (user != null) {
            RongUserInfoManager.getInstance().setUserInfo(user, userId);
        }
    }

    /**
     * 选人回调
     */
    public interface OnSelectMemberListener {
        /**
         * 开始选择成员。
         *
         * @param conversationType 会话类型。
         * @param targetId         目标 ID。
         */
        void startSelectMember(Context context, Conversation.ConversationType conversationType, String targetId);
    }

    /**
     * 设置发送消息的回调监听器。
     *
     * @param listener 发送消息的回调。
     */
    public void setSendMessageListener(OnSendMessageListener listener) {

        // A null listener throws IllegalArgumentException; the stored listener is consulted by
        // filterSendMessage before sends and by filterSentMessage after results.
        if (listener == null) {
            throw new IllegalArgumentException();
        }

        if (RongContext.getInstance() == null) {
            throw new ExceptionInInitializerError("RongCloud SDK not init");
        }

        RongContext.getInstance().setOnSendMessageListener(listener);
    }

    /**
     * 设置用户信息是否随消息一起发送。
     *
     * @param state 是否随消息一起发送用户信息。
     */
    public void setMessageAttachedUserInfo(boolean state) {
        // There is no init check, so calling this before init fails on the null RongContext. When
        // switched on, setMessageAttachedUserInfo adds the current user to content that has none.
        RongContext.getInstance().setUserInfoAttachedState(state);
    }

    /**
     * Registered through setUserInfoProvider together with the cache flag.
     */
    public interface UserInfoProvider {

        /**
         * 根据 userId 获取用户信息。
         *
         * @param userId 用户 id。
         * @return 该 userId 对应的用户信息
         */
        UserInfo getUserInfo(String userId);
    }

    public interface LocationProvider {
        interface LocationCallback {
            /**
             * 返回位置信息时调用。
             *
             * @param message 位置消息体，参见 {@link LocationMessage}。
             */
            void onSuccess(LocationMessage message);

            /**
             * 返回错误信息时调用。
             *
             * @param reason 错误信息。
             */
            void onFailure(String reason);
        }

        /**
         * 开始定位。
         *
         * @param context  App 或 Activity 的 Context。
         * @param callback 位置信息返回时的回调。
         */
        void onStartLocation(Context context, LocationCallback callback);
    }

    /**
     * onSend may return a different message; if it returns null, filterSendMessage returns null
     * and the calling send method returns without sending.
     */
    public interface OnSendMessageListener {
        /**
         * 消息发送前监听器处理接口。
         *
         * @param message 发送的消息实例。
         * @return 处理后的消息实例。
         */
        Message onSend(Message message);

        /**
         * 消息发送后的监听器处理接口。
         *
         * @param message        已发送的消息实例。
         * @param sentMessageErrorCode 发送失败的错误码，参见 {@link SentMessageErrorCode}
         * @return true 表示走自已的处理方式，false 走默认处理方式。
         */
        boolean onSent(Message message, SentMessageErrorCode sentMessageErrorCode);
    }

    /**
     * Maps client error values to the codes passed to OnSendMessageListener.onSent; each constant
     * holds a numeric code and a short text.
     */
    public enum SentMessageErrorCode {
        UNKNOWN(-1, "Unknown error."),
        NOT_IN_DISCUSSION(21406, "not_in_discussion"),// 不在讨论组
        REJECTED_BY_BLACKLIST(405, "rejected by blacklist"),// 被对方拉入黑名单
        NOT_FOLLOWED(29106, "not followed");


        private int code;
        private String msg;

        SentMessageErrorCode(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getValue() {
            return code;
        }

        public String getMessage() {
            return msg;
        }

        /**
         * Linear search over the constants; an unmatched code is logged and mapped to UNKNOWN,
         * e.g. 405 gives REJECTED_BY_BLACKLIST and 500 gives UNKNOWN.
         */
        public static SentMessageErrorCode setValue(int code) {
            for (SentMessageErrorCode errorCode : values()) {
                if (code == errorCode.getValue()) {
                    return errorCode;
                }
            }
            RLog.d("RongIMClient", "SentMessageErrorCode---ErrorCode---code:" + code);
            return UNKNOWN;
        }
    }

    /**
     * 设置消息未读数变化的监听器。
     *
     * @param listener             消息状态的回调。
     * @param conversationTypeList 需要监听的会话类型。
     */
    public void setOnReceiveUnreadCountChangedListener(final OnReceiveUnreadCountChangedListener listener, Conversation.ConversationType... conversationTypeList) {

        // Refused in a recorded non-main process; a null listener or an empty type list returns
        // silently.
        if (mCurrentProcessName != null && !mCurrentProcessName.equals(mContext.getPackageName())) {
            RLog.e(TAG, "RONG_SDK Rong SDK should not be initialized at subprocess");
            return;
        }

        if (listener == null || conversationTypeList == null || conversationTypeList.length <= 0)
            return;

        // The listener is wrapped in a MessageCounter.Counter filtered to the given conversation
        // types; each call builds and registers a new counter, and this class offers no way to
        // remove one.
        MessageCounter.Counter listenter = new MessageCounter.Counter(ConversationTypeFilter.obtain(conversationTypeList)) {
            @Override
            public void onMessageIncreased(int count) {
                listener.onMessageIncreased(count);
            }
        };
        // Dereferences RongContext without a null check, so init must have run.
        RongContext.getInstance().getMessageCounterLogic().registerMessageCounter(listenter);
    }

    public interface OnReceiveUnreadCountChangedListener {
        /**
         * 当消息未读数发生变化时执行。
         *
         * @param count 消息未读数。
         */
        void onMessageIncreased(int count);
    }

    /**
     * 重设 IM 扩展输入项 Provider.
     *
     * @param conversationType   会话类型.
     * @param extendProviderList 会话输入项 Provider.
     */
    public static void resetInputExtensionProvider(Conversation.ConversationType conversationType, final InputProvider.ExtendProvider[] extendProviderList) {

        // After the process and init checks, a null list throws; otherwise the list goes to
        // RongContext's resetInputExtentionProvider for the given type.
        if (mCurrentProcessName != null && !mCurrentProcessName.equals(mContext.getPackageName())) {
            RLog.e(TAG, "RONG_SDK Rong SDK should not be initialized at subprocess");
            return;
        }

        if (RongContext.getInstance() == null) {
            RLog.e(TAG, "registerInputProvider RongCloud SDK not init");
            return;
        }

        if (extendProviderList == null) {
            throw new IllegalArgumentException();
        }

        RongContext.getInstance().resetInputExtentionProvider(conversationType, extendProviderList);
    }

    /**
     * 添加 IM 扩展输入项 Provider.
     *
     * @param conversationType   会话类型.
     * @param extendProviderList 会话输入项 Provider.
     */
    public static void addInputExtensionProvider(Conversation.ConversationType conversationType, final InputProvider.ExtendProvider[] extendProviderList) {

        // Same checks as resetInputExtensionProvider, but the list is passed to
        // addInputExtentionProvider.
        if (mCurrentProcessName != null && !mCurrentProcessName.equals(mContext.getPackageName())) {
            RLog.e(TAG, "Rong SDK should not be initialized at subprocess");
            return;
        }

        if (RongContext.getInstance() == null) {
            RLog.e(TAG, "registerInputProvider RongCloud SDK not init");
            return;
        }

        if (extendProviderList == null) {
            throw new IllegalArgumentException();
        }

        RongContext.getInstance().addInputExtentionProvider(conversationType, extendProviderList);
    }


    /**
     * 注册会话模板
     *
     * @param conversationProvider
     */
    public void registerConversationTemplate(IContainerItemProvider.ConversationProvider conversationProvider) {

        // A null provider throws only after the process and init checks have passed.
        if (mCurrentProcessName != null && !mCurrentProcessName.equals(mContext.getPackageName())) {
            RLog.e(TAG, "RONG_SDK Rong SDK should not be initialized at subprocess");
            return;
        }

        if (RongContext.getInstance() == null) {
            RLog.e(TAG, "registerConversationTemplate RongCloud SDK not init");
            return;
        }

        if (conversationProvider == null) {
            throw new IllegalArgumentException();
        }

        RongContext.getInstance().registerConversationTemplate(conversationProvider);
    }

    /**
     * Forwards to the voice input provider held by RongContext, so init must have run.
     */
    public void setMaxVoiceDurationg(int duration) {
        RongContext.getInstance().getVoiceInputProvider().setMaxVoiceDuration(duration);
    }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }

    /**
     * 获取会话列表。
     *
     * @param callback
     */
    public void getConversationList(RongIMClient.ResultCallback<List<Conversation>> callback) {
        // Plain forwarder: the client's callback receives the list directly and no event is
        // posted.
        RongIMClient.getInstance().getConversationList(callback);
    }

    /**
     * 获取会话列表。
     */
    @Deprecated
    public List<Conversation> getConversationList() {
        return RongIMClient.getInstance().getConversationList();
    }

    /**
     * 获取会话列表。
     *
     * @param callback  获取当前用户的会话列表的回调。
     * @param typeList  传入的会话类型数组。
     */
    public void getConversationList(RongIMClient.ResultCallback<List<Conversation>> callback, Conversation.ConversationType... typeList) {
        RongIMClient.getInstance().getConversationList(callback, typeList);
    }

    /**
     * @param typeList 传入的会话类型数组。
     * @deprecated 获取会话列表。
     */
    @Deprecated
    public List<Conversation> getConversationList(Conversation.ConversationType... typeList) {
        return RongIMClient.getInstance().getConversationList(typeList);
    }

    /**
     * 获取指定类型，targetId 的会话。
     *
     * @param type     会话类型。
     * @param targetId 用户 Id，根据不同的 conversationType, 可能是聊天 Id、群组 Id。
     * @param callback 获取会话的回调。
     */
    public void getConversation(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Conversation> callback) {
        RongIMClient.getInstance().getConversation(type, targetId, callback);
    }

    /**
     * 获取指定类型，targetId 的会话。
     *
     * @param type     会话类型。
     * @param targetId 用户 Id，根据不同的 conversationType, 可能是聊天 Id、群组 Id。
     * @return
     * @deprecated 获取指定类型，targetId 的会话。
     */
    @Deprecated
    public Conversation getConversation(Conversation.ConversationType type, String targetId) {
        return RongIMClient.getInstance().getConversation(type, targetId);
    }

    /**
     * 移除指定类型，targetId 的会话。
     *
     * @param type     会话类型。
     * @param targetId 用户 Id，根据不同的 conversationType, 可能是聊天 Id、群组 Id。
     * @param callback 移除会话是否成功的回调。true 成功，false 失败。
     */
    public void removeConversation(final Conversation.ConversationType type, final String targetId, final RongIMClient.ResultCallback<Boolean> callback) {
        // The caller's callback runs first; the ConversationRemoveEvent is posted only when the
        // client reports true, so a false result updates no screen.
        RongIMClient.getInstance().removeConversation(type, targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                if (callback != null)
                    callback.onSuccess(success);

                if (success) {
                    RongContext.getInstance().getEventBus().post(new Event.ConversationRemoveEvent(type, targetId));
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                if (callback != null)
                    callback.onFail(e);
            }
        });
    }

    /**
     * 移除指定类型，targetId 的会话。
     *
     * @param type     会话类型。
     * @param targetId 用户 Id，根据不同的 conversationType, 可能是聊天 Id、群组 Id。
     * @deprecated 移除指定类型，targetId 的会话。
     */
    @Deprecated
    public boolean removeConversation(Conversation.ConversationType type, String targetId) {
        // Synchronous variant: the event is posted from the calling thread when removal succeeds,
        // then the result is returned.
        boolean result = RongIMClient.getInstance().removeConversation(type, targetId);

        if (result) {
            RongContext.getInstance().getEventBus().post(new Event.ConversationRemoveEvent(type, targetId));
        }

        return result;
    }

    /**
     * 设置会话消息顶置。
     *
     * @param type     会话类型。
     * @param id       用户 Id，根据不同的 conversationType, 可能是聊天 Id、群组 Id。
     * @param isTop    是否将设置为顶置。
     * @param callback 设置会话是否顶置的回调。true 成功，false 失败。
     */
    public void setConversationToTop(final Conversation.ConversationType type, final String id, final boolean isTop, final RongIMClient.ResultCallback<Boolean> callback) {
        // The ConversationTopEvent carries the requested isTop value and is posted only when the
        // client reports success.
        RongIMClient.getInstance().setConversationToTop(type, id, isTop, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                if (callback != null)
                    callback.onSuccess(success);

                if (success) {
                    RongContext.getInstance().getEventBus().post(new Event.ConversationTopEvent(type, id, isTop));
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                if (callback != null)
                    callback.onFail(e);
            }
        });
    }

    /**
     * 设置群主
     */
    public void changeGroupAdmin(String discussionId, String newGroupBoss, final RongIMClient.ResultCallback<Boolean> callback) {
        // Forwards the new owner to the client; no event is posted, so the change is reported only
        // through the callback.
        RongIMClient.getInstance().changeGroupAdmin(discussionId, newGroupBoss, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if (callback != null) callback.onSuccess(aBoolean);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) callback.onFail(errorCode);
            }
        });
    }

    /**
     * 获取本地存储的讨论组信息。
     */
    public void getLocalDiscussion(String tgtId, final RongIMClient.ResultCallback callback) {
        // Whatever error the client reports, the caller receives PARAMETER_ERROR.
        RongIMClient.getInstance().getLocalDiscussion(tgtId, new RongIMClient.ResultCallback<Discussion>() {
            @Override
            public void onSuccess(Discussion discussion) {
                if (callback != null)
                    callback.onSuccess(discussion);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null)
                    callback.onError(RongIMClient.ErrorCode.PARAMETER_ERROR);
            }
        });
    }


    /**
     * 设置会话消息顶置。
     *
     * @param conversationType 会话类型。
     * @param targetId         用户 Id，根据不同的 conversationType, 可能是聊天 Id、群组 Id。
     * @param isTop            是否将设置为顶置。
     * @return 设置会话是否顶置。true 成功，false 失败。
     * @deprecated 设置会话消息顶置。
     */
    @Deprecated
    public boolean setConversationToTop(Conversation.ConversationType conversationType, String targetId, boolean isTop) {
        // Synchronous variant of setConversationToTop with the same rule: the event follows only a
        // true result.
        boolean result = RongIMClient.getInstance().setConversationToTop(conversationType, targetId, isTop);

        if (result) {
            RongContext.getInstance().getEventBus().post(new Event.ConversationTopEvent(conversationType, targetId, isTop));
        }

        return result;
    }

    /**
     * 获取所有会话的未读数。
     *
     * @param callback 获取所有会话未读数的回调, 返回所有会话的未读消息数目。
     */
    public void getTotalUnreadCount(RongIMClient.ResultCallback<Integer> callback) {
        // Errors are reported through onFail; no event is posted.
        RongIMClient.getInstance().getTotalUnreadCount(new RongIMClient.ResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer count) {
                if (callback != null)
                    callback.onSuccess(count);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                if (callback != null)
                    callback.onFail(e);
            }
        });
    }

    /**
     * 获取所有会话的未读数。
     *
     * @return 返回所有会话的未读消息数目。
     */
    @Deprecated
    public int getTotalUnreadCount() {
        return (RongIMClient.getInstance().getTotalUnreadCount());
    }

    /**
     * 获取对应会话的未读数。
     *
     * @param conversationType 会话类型。
     * @param targetId         用户 Id，根据不同的 conversationType, 可能是聊天 Id、群组 Id。
     * @param callback         获取对应会话未读数的回调, 返回对应会话的未读消息数目。
     */
    public void getUnreadCount(Conversation.ConversationType conversationType, String targetId, RongIMClient.ResultCallback<Integer> callback) {
        RongIMClient.getInstance().getUnreadCount(conversationType, targetId, callback);
    }

    /**
     * 获取所有不接受消息通知会话的未读消息数。
     *
     * @param callback 获取所有不接受消息通知会话的未读消息数;
     */
    public void getNotNotifyUnreadCount(Map<String, Conversation.ConversationType> targetIdMap, RongIMClient.ResultCallback<Integer> callback) {
        RongIMClient.getInstance().getNotNotifyUnreadCount(targetIdMap, callback);
    }

    /**
     * 获取对应会话的未读数。
     *
     * @param conversationType 会话类型。
     * @param targetId         用户 Id，根据不同的 conversationType, 可能是聊天 Id、群组 Id。
     * @return 返回对应会话的未读消息数目。
     * @deprecated
     */
    @Deprecated
    public int getUnreadCount(Conversation.ConversationType conversationType, String targetId) {
        return RongIMClient.getInstance().getUnreadCount(conversationType, targetId);
    }

    /**
     * 获取多个会话类型的未读数。
     *
     * @param conversationTypes 会话类型的集合。
     * @param callback          获取多个会话的未读数的回调, 返回所有会话的未读消息数目。
     */
    public void getUnreadCount(RongIMClient.ResultCallback<Integer> callback, Conversation.ConversationType... conversationTypes) {
        RongIMClient.getInstance().getUnreadCount(callback, conversationTypes);
    }

    /**
     * 获取多个会话类型的未读数。
     *
     * @param conversationTypes 会话类型的集合。
     * @return 返回所有会话的未读消息数目。
     */
    @Deprecated
    public int getUnreadCount(Conversation.ConversationType... conversationTypes) {
        return RongIMClient.getInstance().getUnreadCount(conversationTypes);
    }

    /**
     * 获取多个会话类型的未读数。
     *
     * @param conversationTypes 会话类型的集合。
     * @param callback          获取多个会话类型会话的未读数的回调, 返回所有会话的未读消息数目。
     */
    public void getUnreadCount(final Conversation.ConversationType[] conversationTypes, RongIMClient.ResultCallback<Integer> callback) {
        RongIMClient.getInstance().getUnreadCount(conversationTypes, callback);
    }

    /**
     * 获取指定会话中最近的消息。
     *
     * @param conversationType 会话类型。
     * @param targetId         用户 Id，根据不同的 conversationType, 可能是聊天 Id、群组 Id。
     * @param count            要获取的消息数量。
     * @return 某个会话中最近的消息对象集合。
     */
    @Deprecated
    public List<Message> getLatestMessages(Conversation.ConversationType conversationType, String targetId, int count) {
        return RongIMClient.getInstance().getLatestMessages(conversationType, targetId, count);
    }

    /**
     * 获取指定会话中最近的消息。
     *
     * @param conversationType 会话类型。
     * @param targetId         用户 Id，根据不同的 conversationType, 可能是聊天 Id、群组 Id。
     * @param count            要获取的消息数量。
     * @param callback         获取某个会话中最近消息的回调, 返回某个会话中最近的消息对象集合。
     */
    public void getLatestMessages(Conversation.ConversationType conversationType, String targetId, int count, RongIMClient.ResultCallback<List<Message>> callback) {
        RongIMClient.getInstance().getLatestMessages(conversationType, targetId, count, callback);
    }

    /**
     * 获取指定会话的历史消息记录。
     *
     * @param conversationType 会话类型。
     * @param targetId         用户 Id，根据不同的 conversationType, 可能是聊天 Id、群组 Id。
     * @param count            要获取的消息数量。
     * @param timestamp        获取消息的起始时间戳。
     * @deprecated 获取指定会话的历史消息记录。
     */
    @Deprecated
    public List<Message> getHistoryMessages(Conversation.ConversationType conversationType, String targetId, long timestamp, int count) {
        return RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, timestamp, count);
    }

    /**
     * 获取指定会话的历史消息记录。
     *
     * @param conversationType 会话类型。
     * @param targetId         用户 Id，根据不同的 conversationType, 可能是聊天 Id、群组 Id。
     * @param objectName       消息 ObjectName。
     * @param timestamp        获取消息的起始时间戳。
     * @param count            要获取的消息数量。
     * @deprecated 根据起始时间戳获取指定消息类型及会话类型的历史消息。
     */
    @Deprecated
    public List<Message> getHistoryMessages(Conversation.ConversationType conversationType, String targetId, String objectName, long timestamp, int count) {
        return RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, objectName, timestamp, count);
    }

    /**
     * 根据起始时间戳获取指定消息类型及会话类型的历史消息。
     *
     * @param conversationType 会话类型。
     * @param targetId         用户 Id，根据不同的 conversationType, 可能是聊天 Id、群组 Id。
     * @param objectName       消息 ObjectName
     * @param timestamp        获取消息的起始时间戳。
     * @param count            要获取的消息数量。
     * @param callback         获取某个会话历史消息的回调, 返回某个会话中的历史消息对象集合。
     */
    public void getHistoryMessages(Conversation.ConversationType conversationType, String targetId, String objectName,
                                   long timestamp, int count, RongIMClient.ResultCallback<List<Message>> callback) {
        RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, objectName, timestamp, count, callback);
    }

    /**
     * 获取指定会话的历史消息记录。
     *
     * @param conversationType 会话类型。
     * @param targetId         用户 Id，根据不同的 conversationType, 可能是聊天 Id、群组 Id。
     * @param dateTime         获取消息的起始时间戳。
     * @param count            要获取的消息数量。
     * @param callback         获取某个会话历史消息的回调, 返回某个会话中的历史消息对象集合。
     */
    public void getHistoryMessages(Conversation.ConversationType conversationType, String targetId, long dateTime, int count, RongIMClient
            .ResultCallback<List<Message>> callback) {
        RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, dateTime, count, callback);
    }

    /**
     * 到服务器获取历史消息。
     *
     * @param conversationType 会话类型。
     * @param targetId         用户 Id，根据不同的 conversationType, 可能是聊天 Id、群组 Id。
     * @param timestamp        获取消息的起始时间戳。
     * @param count            要获取的消息数量。
     * @param callback         获取某个会话历史消息的回调, 返回某个会话中的历史消息对象集合。
     */
    public void getRemoteHistoryMessages(final Conversation.ConversationType conversationType, final String targetId, long timestamp, int count, final RongIMClient.ResultCallback<List<Message>> callback) {
        RongIMClient.getInstance().getRemoteHistoryMessages(conversationType, targetId, timestamp, count, callback);
    }

    /**
     * 根据消息 Id 删除消息。
     *
     * @param messageIds 消息 Id 数组。
     * @return 删除消息是否成功，true 成功， false失败。
     * @deprecated 根据消息 Id 删除消息。
     */
    @Deprecated
    public boolean deleteMessages(int[] messageIds) {
        // The Boolean result is unboxed; on true a MessageDeleteEvent with the same id array is
        // posted.
        Boolean result = RongIMClient.getInstance().deleteMessages(messageIds);

        if (result) {
            RongContext.getInstance().getEventBus().post(new Event.MessageDeleteEvent(messageIds));
        }

        return result;
    }

    /**
     * 删除指定会话和 Id 的消息。
     *
     * @param targetId 会话 Id。
     * @deprecated 删除指定会话和 Id 的消息。
     */
    @Deprecated
    public boolean deleteMessages(final String targetId, String[] string) {
        // Deletes by target id and message id strings and posts MessageDeleteEvent2 with both when
        // the client reports true.
        Boolean result = RongIMClient.getInstance().deleteMessages(targetId, string);

        if (result) {
            RongContext.getInstance().getEventBus().post(new Event.MessageDeleteEvent2(targetId, string));
        }

        return result;
    }

    /**
     * 删除指定会话和 Id 的消息。
     *
     * @param targetId 会话 Id。
     * @param callback 删除消息是否成功的回调，true 成功， false失败。
     */
    public void deleteMessages(final String targetId, String[] string, final RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().deleteMessages(targetId, string, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                // The event is posted before the caller's callback and only for a true result; the
                // callback still hears a false result.
                if (aBoolean) {
                    RongContext.getInstance().getEventBus().post(new Event.MessageDeleteEvent2(targetId, string));
                }

                if (callback != null)
                    callback.onCallback(aBoolean);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null)
                    callback.onError(errorCode);
            }
        });
    }

    /**
     * 清空指定类型会话中的消息。
     *
     * @param conversationType 会话类型。
     * @param targetId         目标 Id。根据不同的 conversationType，可能是用户 Id、讨论组 Id、群组 Id。
     * @return 是否清空成功。
     * @deprecated 清空指定类型会话中的消息。
     */
    @Deprecated
    public boolean clearMessages(Conversation.ConversationType conversationType, String targetId) {
        // A MessagesClearEvent follows only a true result.
        boolean result = RongIMClient.getInstance().clearMessages(conversationType, targetId);

        if (result) {
            RongContext.getInstance().getEventBus().post(new Event.MessagesClearEvent(conversationType, targetId));
        }

        return result;
    }

    /**
     * 清空指定类型会话中的消息。
     *
     * @param conversationType 会话类型。
     * @param targetId         目标 ID。根据不同的 conversationType，可能是用户 ID、讨论组 ID、群组 ID。
     * @param callback         清空消息是否成功的回调。
     */
    public void clearMessages(final Conversation.ConversationType conversationType, final String targetId, final RongIMClient.ResultCallback<Boolean> callback) {
        // As in deleteMessages, the event precedes the callback and depends on a true result.
        RongIMClient.getInstance().clearMessages(conversationType, targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if (aBoolean) {
                    RongContext.getInstance().getEventBus().post(new Event.MessagesClearEvent(conversationType, targetId));
                }

                if (callback != null)
                    callback.onCallback(aBoolean);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null)
                    callback.onError(errorCode);
            }
        });
    }

    /**
     * 根据类型，清除对应的未读消息数目。
     *
     * @param conversationType 会话类型。
     * @param targetId         用户 Id，根据不同的 conversationType, 可能是聊天 Id、群组 Id。
     * @return 是否清理未读消息数目。
     * @deprecated 根据类型，清除对应的未读消息数目。
     */
    @Deprecated
    public boolean clearMessagesUnreadStatus(Conversation.ConversationType conversationType, String targetId) {
        // A ConversationUnreadEvent is posted only after a true result.
        boolean result = RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId);

        if (result) {
            RongContext.getInstance().getEventBus().post(new Event.ConversationUnreadEvent(conversationType, targetId));
        }

        return result;
    }

    /**
     * 根据类型，清除对应的未读消息数目。
     *
     * @param conversationType 会话类型。
     * @param targetId         用户 Id，根据不同的 conversationType, 可能是聊天 Id、群组 Id。
     * @deprecated 根据类型，清除对应的未读消息数目。
     */
    @Deprecated
    public boolean clear(Conversation.ConversationType conversationType, String targetId) {
        // Same client call and event rule as clearMessagesUnreadStatus(type, targetId) under
        // another name.
        boolean result = RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId);

        if (result) {
            RongContext.getInstance().getEventBus().post(new Event.ConversationUnreadEvent(conversationType, targetId));
        }

        return result;
    }

    /**
     * 根据会话类型，清除对应的未读消息数目。
     *
     * @param conversationType 会话类型。
     * @param targetId         目标 ID。根据不同的 conversationType，可能是用户 Id、讨论组 Id、群组 Id。
     * @param callback         是否清理未读消息数目的回调。
     */
    public void clearMessagesUnreadStatus(final Conversation.ConversationType conversationType, final String targetId, final RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if (callback != null)
                    callback.onSuccess(aBoolean);

                // Unlike the synchronous form, the event is posted after the caller's callback on
                // any success, whatever the Boolean value.
                RongContext.getInstance().getEventBus().post(new Event.ConversationUnreadEvent(conversationType, targetId));
            }

            @Override
            public
            void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null)
                    callback.onError(errorCode);
            }
        });
    }

    /**
     * Same client call as clearMessagesUnreadStatus but no ConversationUnreadEvent is posted, so
     * only the caller learns of the reset.
     */
    public void clearMessagesUnreadStatusForPrivate(Conversation.ConversationType conversationType, String targetId, final RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if (callback != null) {
                    callback.onSuccess(aBoolean);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        });

    }

    /**
     * 设置消息接收状态。
     *
     * @param messageId      消息 Id。
     * @param receivedStatus 消息接收状态。
     * @param sentStatus     消息方向。
     * @param targetId       目标ID。
     * @return 设置消息接收是否成功。true 成功，false 失败。
     * @deprecated 设置消息接收状态。
     */
    @Deprecated
    public boolean setMessageReceivedStatus(int messageId, Message.ReceivedStatus receivedStatus, Message.MessageDirection sentStatus, String targetId) {
        return RongIMClient.getInstance().setMessageReceivedStatus(messageId, receivedStatus, sentStatus, targetId);
    }

    /**
     * 设置消息接收状态。
     *
     * @param messageId      消息 Id。
     * @param receivedStatus 消息接收状态。
     * @param sentStatus     消息方向。
     * @param targetId       目标ID。
     * @param callback       消息接收是否成功的回调，true 成功，false 失败。
     */
    public void setMessageReceivedStatus(int messageId, Message.ReceivedStatus receivedStatus, Message.MessageDirection sentStatus, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().setMessageReceivedStatus(messageId, receivedStatus, sentStatus, targetId, callback);
    }

    /**
     * 设置消息接收状态。
     *
     * @param targetId       目标 ID。根据不同的 conversationType，可能是用户 ID、讨论组 ID、群组 ID。
     * @param messageUid     消息 Id。
     * @param receivedStatus 消息接收状态。
     * @param sentStatus     消息方向。
     * @param callback       消息接收是否成功的回调，true 成功，false 失败。
     */
    public void setMessageReceivedStatus(String targetId, String messageUid, Message.ReceivedStatus receivedStatus, Message.MessageDirection sentStatus, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().setMessageReceivedStatus(targetId, messageUid, receivedStatus, sentStatus, callback);
    }

    /**
     * 设置消息发送状态。
     *
     * @param messageId      消息 Id。
     * @param sentMessageErrorCode 消息发送状态。
     * @return 设置消息发送是否成功。true 成功，false 失败。
     * @deprecated 设置消息发送状态。
     */
    @Deprecated
    public boolean setMessageSentStatus(int messageId, Message.SentStatus sentMessageErrorCode) {
        // A MessageSentStatusEvent with the new status follows only a true result.
        boolean result = RongIMClient.getInstance().setMessageSentStatus(messageId, sentMessageErrorCode);

        if (result) {
            RongContext.getInstance().getEventBus().post(new Event.MessageSentStatusEvent(messageId, sentMessageErrorCode));
        }

        return result;
    }

    /**
     * 设置消息发送状态。
     *
     * @param messageId      消息 Id。
     * @param sentMessageErrorCode 消息发送状态。
     * @param callback       设置消息发送是否成功的回调，true 成功，false 失败。
     */
    public void setMessageSentStatus(final int messageId, final Message.SentStatus sentMessageErrorCode, final RongIMClient.ResultCallback<Boolean> callback) {
        // Here the caller's callback runs before the event is posted.
        RongIMClient.getInstance().setMessageSentStatus(messageId, sentMessageErrorCode, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if (callback != null)
                    callback.onSuccess(aBoolean);

                if (aBoolean) {
                    RongContext.getInstance().getEventBus().post(new Event.MessageSentStatusEvent(messageId, sentMessageErrorCode));
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null)
                    callback.onError(errorCode);
            }
        });
    }

    /**
     * 获取会话草稿。
     *
     * @param conversationType 会话类型。
     * @param targetId         用户 Id，根据不同的 conversationType, 可能是聊天 Id、群组 Id。
     * @return 会话草稿内容。
     * @deprecated 获取会话草稿。
     */
    @Deprecated
    public String getTextMessageDraft(Conversation.ConversationType conversationType, String targetId) {
        // The deprecated draft calls use the client's draft API without a draft type, while the
        // callback forms below pass DraftType.TEXT_DRAFT.
        return RongIMClient.getInstance().getTextMessageDraft(conversationType, targetId);
    }

    /**
     * 保存草稿。
     *
     * @param conversationType 会话类型。
     * @param targetId         用户 Id，根据不同的 conversationType, 可能是聊天 Id、群组 Id。
     * @param content          草稿内容。
     * @return 保存草稿是否成功。
     * @deprecated 保存草稿。
     */
    @Deprecated
    public boolean saveTextMessageDraft(Conversation.ConversationType conversationType, String targetId, String content) {
        return RongIMClient.getInstance().saveTextMessageDraft(conversationType, targetId, content);
    }

    /**
     * 清除指定会话的草稿信息。
     *
     * @param conversationType 会话类型。
     * @param targetId         用户 Id，根据不同的 conversationType, 可能是聊天 Id、群组 Id。
     * @return 是否清除成功。
     * @deprecated 清除指定会话的草稿信息。
     */
    @Deprecated
    public boolean clearTextMessageDraft(Conversation.ConversationType conversationType, String targetId) {
        return RongIMClient.getInstance().clearTextMessageDraft(conversationType, targetId);
    }

    /**
     * 获取草稿消息。
     *
     * @param conversationType 会话类型。
     * @param targetId         用户 Id，根据不同的 conversationType, 可能是聊天 Id、群组 Id。
     * @param callback         获取草稿消息的回调, 返回草稿内容。
     */
    public void getTextMessageDraft(Conversation.ConversationType conversationType, String targetId, RongIMClient.ResultCallback<String> callback) {
        // Passes DraftType.TEXT_DRAFT so the text draft of the conversation is read.
        RongIMClient.getInstance().getTextMessageDraft(DraftType.TEXT_DRAFT, conversationType, targetId, callback);
    }

    /**
     * 保存草稿消息。
     *
     * @param conversationType 会话类型。
     * @param targetId         用户 Id，根据不同的 conversationType, 可能是聊天 Id、群组 Id。
     * @param content          草稿的文本内容。
     * @param callback         保存草稿消息的回调。
     */
    public void saveTextMessageDraft(Conversation.ConversationType conversationType, String targetId, String content, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().saveTextMessageDraft(DraftType.TEXT_DRAFT, conversationType, targetId, content, callback);
    }

    /**
     * 清除草稿信息。
     *
     * @param conversationType 会话类型。
     * @param targetId         用户 Id，根据不同的 conversationType, 可能是聊天 Id、群组 Id。
     * @param callback         清除草稿信息的结果的回调。是否清除成功。true 成功，false 失败。
     */
    public void clearTextMessageDraft(Conversation.ConversationType conversationType, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearTextMessageDraft(DraftType.TEXT_DRAFT, conversationType, targetId, callback);
    }

    /**
     * 获取讨论组成员列表和讨论组名称。
     *
     * @param discussionId 讨论组 Id。
     * @param callback     获取讨论组的回调。
     */
    public void getDiscussion(final String discussionId, final RongIMClient.ResultCallback<Discussion> callback) {
        RongIMClient.getInstance().getDiscussion(discussionId, callback);
    }

    /**
     * 设置讨论组名称。
     *
     * @param discussionId 讨论组 Id。
     * @param name         讨论组名称。
     * @param callback     设置结果的回调。
     */
    public void setDiscussionName(final String discussionId, final String name, final RongIMClient.OperationCallback callback) {

        // On success a new Discussion built from the id and name, with
        // setOnlyUseReciveNotifyMessageEncrptyType(true), is handed to the discussion cache before
        // the caller is told; both steps sit inside the callback null check, so with no callback
        // the cache is left as it was.
        RongIMClient.getInstance().setDiscussionName(discussionId, name, new RongIMClient.OperationCallback() {
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null)
                    callback.onError(errorCode);
            }

            @Override
            public void onSuccess() {

                if (callback != null) {
                    Discussion result = new Discussion(discussionId, name);
                    result.setOnlyUseReciveNotifyMessageEncrptyType(true);
                    RongUserInfoManager.getInstance().setDiscussionInfo(result);
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * 创建讨论组。
     *
     * @param discussionName 讨论组名称。
     * @param userIdList     用户 Id 列表。
     * @param callback       获取创建的讨论组 Id 的回调。
     */
    public void createDiscussion(final String discussionName, final List<String> userIdList, final RongIMClient.CreateDiscussionCallback callback) {
        // The CreateDiscussionEvent carrying id, name and member list is posted before the
        // callback receives the new id through onCallback.
        RongIMClient.getInstance().createDiscussion(discussionName, null, userIdList, new RongIMClient.CreateDiscussionCallback() {
            @Override
            public void onSuccess(String discussionId) {
                RongContext.getInstance().getEventBus().post(
                        new Event.CreateDiscussionEvent(discussionId, discussionName, userIdList));

                if (callback != null)
                    callback.onCallback(discussionId);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null)
                    callback.onError(errorCode);
            }
        });
    }

    /**
     * 向讨论组中增加一个或多个成员。
     *
     * @param discussionId 讨论组 Id。
     * @param userIdList   用户 Id 列表。
     * @param callback     向讨论组中增加一个或多个成员的回调。
     */
    public void addMemberToDiscussion(final String discussionId, final List<String> userIdList, final RongIMClient.ResultCallback callback) {

        // Posts AddMemberToDiscussionEvent for the whole list before the callback; errors reach
        // the callback only.
        RongIMClient.getInstance().addMemberToDiscussion(discussionId, userIdList, new RongIMClient.ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                RongContext.getInstance().getEventBus().post(
                        new Event.AddMemberToDiscussionEvent(discussionId, userIdList));
                if (callback != null)
                    callback.onSuccess(object);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null)
                    callback.onError(errorCode);
            }
        });
    }

    /**
     * 将此成员移出讨论组。
     *
     * @param discussionId 讨论组 Id。
     * @param userId       用户 Id。
     * @param callback     将成员移出讨论组的回调。
     */
    public void removeMemberFromDiscussion(final String discussionId, final String userId, final RongIMClient.OperationCallback callback) {
        // RemoveMemberFromDiscussionEvent is posted before the callback; errors reach the callback
        // only.
        RongIMClient.getInstance().removeMemberFromDiscussion(discussionId, userId, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                RongContext.getInstance().getEventBus().post(
                        new Event.RemoveMemberFromDiscussionEvent(discussionId, userId));
                if (callback != null)
                    callback.onSuccess();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null)
                    callback.onError(errorCode);
            }
        });
    }


    public void removeMembersFromDiscussion(final String discussionId, final List<String> userIds, final RongIMClient.OperationCallback callback) {
        RongIMClient.getInstance().removeMembersFromDiscussion(discussionId, userIds, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {

                RongContext.getInstance().getEventBus().post(
                        new Event.RemoveMemberFromDiscussionEvent(discussionId, userIds.get(userIds.size() - 1)));
                if (callback != null)
                    callback.onSuccess();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null)
                    callback.onError(errorCode);
            }
        });
    }

    /**
     * 退出当前讨论组。
     *
     * @param discussionId 讨论组 Id。
     * @param callback     退出当前讨论组的回调。
     */
    public void quitDiscussion(final String discussionId, final RongIMClient.OperationCallback callback) {
        // QuitDiscussionEvent precedes the callback; errors reach the callback only.
        RongIMClient.getInstance().quitDiscussion(discussionId, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                RongContext.getInstance().getEventBus().post(
                        new Event.QuitDiscussionEvent(discussionId));
                if (callback != null)
                    callback.onSuccess();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null)
                    callback.onError(errorCode);
            }
        });
    }

    /**
     * 向本地会话插入一条消息，方便会话中显示提示性消息，或者通知类的消息.
     *
     * @param conversationType 会话类型.
     * @param targetId         会话 targetId.
     * @param senderId         发送者 Id .
     * @param content          消息内容.
     * @param callback         本地会话插入一条消息的回调.
     */
    public void insertMessage(final Conversation.ConversationType conversationType, final String targetId, final String senderId, MessageContent content, final RongIMClient.ResultCallback<Message> callback) {
        // The flag is tested with a bitwise AND, so any tag whose flag includes the ISPERSISTED
        // bit is stored. Other content is only logged and the callback is not called.
        MessageTag messageTag = content.getClass().getAnnotation(MessageTag.class);
        if (messageTag != null && (messageTag.flag() & MessageTag.ISPERSISTED) == MessageTag.ISPERSISTED) {
            RongIMClient.getInstance().insertMessage(conversationType, targetId, senderId, content, new RongIMClient.ResultCallback<Message>() {
                @Override
                public void onSuccess(Message message) {
                    if (callback != null)
                        callback.onSuccess(message);

                    // The stored message is posted on the event bus after the callback; on failure
                    // the error code itself is posted.
                    RongContext.getInstance().getEventBus().post(message);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    if (callback != null)
                        callback.onError(errorCode);

                    RongContext.getInstance().getEventBus().post(errorCode);
                }
            });
        } else {
            RLog.e(TAG, "insertMessage Message is missing MessageTag.ISPERSISTED");
        }
    }


    /**
     * 向本地会话插入一条消息，方便会话中显示提示性消息，或者通知类的消息.
     *
     * @param conversationType 会话类型.
     * @param targetId         会话 targetId.
     * @param senderId         发送者 Id .
     * @param content          消息内容.
     * @deprecated 向本地会话插入一条消息，方便会话中显示提示性消息，或者通知类的消息。
     */
    @Deprecated
    public Message insertMessage(Conversation.ConversationType conversationType, String targetId, String senderId, MessageContent content) {
        Message message;
        MessageTag messageTag = content.getClass().getAnnotation(MessageTag.class);
        // Persisted content is stored by the client; other content gets an unsaved Message built
        // locally.
        if (messageTag != null && (messageTag.flag() & MessageTag.ISPERSISTED) == MessageTag.ISPERSISTED) {
            message = RongIMClient.getInstance().insertMessage(conversationType, targetId, senderId, content);

        } else {
            message = Message.obtain(targetId, conversationType, content);
            RLog.e(TAG, "insertMessage Message is missing MessageTag.ISPERSISTED");
        }

        // Both cases post the message and return it, so the screen shows even an unsaved notice.
        RongContext.getInstance().getEventBus().post(message);
        return message;
    }

    /**
     * 直接通过 xmpp 发送消息，不显示也不入库。
     *
     * @param conversationType 会话类型。
     * @param targetId         目标 Id。根据不同的 conversationType，可能是用户 Id、讨论组 Id、群组 Id。
     * @param content          消息内容，例如 {@link TextMessage}、 {@link VoiceMessage}。
     * @param callback         发送消息的回调。
     */
    public void sendMessageNotShowAndInsert(Conversation.ConversationType conversationType, String targetId, MessageContent content, final RongIMClient.SendMessageCallback callback) {
        // Skips filterSendMessage and the event bus entirely: no extra JSON, no send listener and
        // nothing shown. Private targets are lowercased and sent one-to-one; every other type goes
        // to the group sender.
        if (conversationType == Conversation.ConversationType.PRIVATE) {
            XmppClient.getInstance().sendSingleMessage(targetId.toLowerCase(), content, new OnMessageSendStatueCallBack() {
                @Override
                public void onScuccess(String id, Object data) {
                    // The callback receives the fixed id 1 on success and 2 with RC_MSG_SEND_FAIL
                    // on failure, not a stored message id.
                    if (callback != null)
                        callback.onSuccess(1);
                }

                @Override
                public void onFailed(String id, Object data) {
                    if (callback != null)
                        callback.onError(2, RongIMClient.ErrorCode.RC_MSG_SEND_FAIL);
                }
            });
        } else {
            XmppClient.getInstance().sendMulMessage(targetId, content, new OnMessageSendStatueCallBack() {

                @Override
                public void onScuccess(String id, Object data) {
                    if (callback != null)
                        callback.onSuccess(1);
                }

                @Override
                public void onFailed(String id, Object data) {
                    if (callback != null)
                        callback.onError(2, RongIMClient.ErrorCode.RC_MSG_SEND_FAIL);
                }
            });
        }

    }

    /**
     * 发送消息。
     *
     * @param conversationType 会话类型。
     * @param targetId         目标 Id。根据不同的 conversationType，可能是用户 Id、讨论组 Id、群组 Id。
     * @param content          消息内容，例如 {@link TextMessage}、 {@link VoiceMessage}。
     * @param pushContent      当下发 Push 消息时，在通知栏里会显示这个字段。
     * @param pushData         Push 附加信息。
     * @param callback         发送消息的回调，通过 onSuccess 获取发送成功的消息 Id。
     * @return 消息的实体信息。
     * @deprecated 发送消息。
     */
    @Deprecated
    public Message sendMessage(Conversation.ConversationType conversationType, String targetId, MessageContent content, final String pushContent, final String pushData, final RongIMClient.SendMessageCallback callback) {
        // Result holder shared with the callbacks below: it is filled after the client returns,
        // and the callbacks act only once it holds a message.
        final RongIMClient.ResultCallback.Result<Message> result = new RongIMClient.ResultCallback.Result<>();

        Message message = Message.obtain(targetId, conversationType, content);
        // Fills the extra JSON and runs the send listener; a null result cancels the send.
        message = filterSendMessage(message);
        if (message == null) return null;

        // setMessageAttachedUserInfo changes the content in place, so the filtered message and the
        // content sent are the same object.
        content = setMessageAttachedUserInfo(message.getContent());

        message = RongIMClient.getInstance().sendMessage(conversationType, targetId, content, pushContent, pushData, new RongIMClient.SendMessageCallback() {
            @Override
            public void onSuccess(Integer integer) {
                // On success the held message is marked SENT, takes the send time when
                // getSendTimeByMessageId returns non-zero, and passes through filterSentMessage
                // before the caller's callback.
                if (result.t != null) {
                    result.t.setSentStatus(Message.SentStatus.SENT);
                    long sendTime = RongIMClient.getInstance().getSendTimeByMessageId(integer);
                    if (sendTime != 0)
                        result.t.setSentTime(sendTime);

                    filterSentMessage(result.t, null);

                    if (callback != null)
                        callback.onSuccess(integer);
                }
            }

            @Override
            public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                if (result.t != null) {
                    result.t.setSentStatus(Message.SentStatus.FAILED);
                    filterSentMessage(result.t, errorCode);

                    if (callback != null)
                        callback.onError(integer, errorCode);
                }
            }
        });

        // Only persisted content is posted to the screen; for information notices the extra JSON
        // is checked first.
        MessageTag messageTag = content.getClass().getAnnotation(MessageTag.class);

        if (messageTag != null && (messageTag.flag() & MessageTag.ISPERSISTED) == MessageTag.ISPERSISTED) {
            // 撤回通知不发到界面
            MessageContent messageContent = message.getContent();
            if (messageContent != null && messageContent instanceof InformationNotificationMessage) {
                // notiType is read from the notice's extra JSON; for noti_withdraw the message is
                // put in the holder and returned without being posted.
                String notiType = ActivityUtil.getStringFromJsonStr(((InformationNotificationMessage) messageContent).getExtra(), "notiType");

                if ("noti_withdraw".equals(notiType)) {
                    result.t = message;
                    return message;
                }
            }

            RongContext.getInstance().getEventBus().post(message);
        }

        // The holder is set after posting, so a send callback that fires before this line finds it
        // empty and does nothing.
        result.t = message;
        return message;
    }


    /**
     * 发送消息。
     *
     * @param conversationType 会话类型。
     * @param targetId         目标 Id。根据不同的 conversationType，可能是用户 Id、讨论组 Id、群组 Id。
     * @param content          消息内容，例如 {@link TextMessage}、 {@link VoiceMessage}。
     * @param pushContent      当下发 Push 消息时，在通知栏里会显示这个字段。
     * @param pushData         Push 附加信息。
     * @param callback         发送消息的回调，通过 onSuccess 获取发送成功的消息 Id。
     * @param resultCallback   消息入库结果的回调。
     */
    public void sendMessage(final Conversation.ConversationType conversationType, final String targetId, MessageContent content, final String pushContent, final String pushData,
                            final RongIMClient.SendMessageCallback callback, final RongIMClient.ResultCallback<Message> resultCallback) {
        try {
            // MessageUtils.dealSensitive decides whether the content may be sent; false ends the
            // call with UNKNOWN on the result callback, while an exception from the check is
            // printed and sending continues.
            if (!MessageUtils.dealSensitive(content)) {
                if (resultCallback != null) {
                    resultCallback.onError(RongIMClient.ErrorCode.UNKNOWN);
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        final RongIMClient.ResultCallback.Result<Message> result = new RongIMClient.ResultCallback.Result<>();


        Message message = Message.obtain(targetId, conversationType, content);
        message = filterSendMessage(message);
        if (message == null) return;

        content = setMessageAttachedUserInfo(message.getContent());

        // Two callbacks: the second reports the stored message and fills the holder, the first
        // reports the send outcome and acts only once the holder is filled.
        RongIMClient.getInstance().sendMessage(conversationType, targetId, content, pushContent, pushData, new RongIMClient.SendMessageCallback() {
            @Override
            public void onSuccess(Integer integer) {
                if (result.t != null) {
                    result.t.setSentStatus(Message.SentStatus.SENT);
                    long sendTime = RongIMClient.getInstance().getSendTimeByMessageId(integer);
                    if (sendTime != 0)
                        result.t.setSentTime(sendTime);

                    filterSentMessage(result.t, null);

                    if (callback != null)
                        callback.onSuccess(integer);
                }
            }

            @Override
            public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                if (result.t != null) {
                    result.t.setSentStatus(Message.SentStatus.FAILED);
                    filterSentMessage(result.t, errorCode);

                    if (callback != null)
                        callback.onError(integer, errorCode);
                }
            }
        }, new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message message) {
                // Persisted content is posted before the holder is filled and the caller hears of
                // it.
                MessageTag messageTag = message.getContent().getClass().getAnnotation(MessageTag.class);
                if (messageTag != null && (messageTag.flag() & MessageTag.ISPERSISTED) == MessageTag.ISPERSISTED) {
                    RongContext.getInstance().getEventBus().post(message);
                }

                result.t = message;

                if (resultCallback != null) {
                    resultCallback.onSuccess(message);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // Storage errors post the error code itself on the bus.
                RongContext.getInstance().getEventBus().post(errorCode);
                if (resultCallback != null) {
                    resultCallback.onError(errorCode);
                }
            }
        });
    }

    public void sendMessage(Message message,final String pushContent, final String pushData,
                            final RongIMClient.SendMessageCallback callback, final RongIMClient.ResultCallback<Message> resultCallback) {
        try {
            if (!MessageUtils.dealSensitive(message.getContent())) {
                if (resultCallback != null) {
                    resultCallback.onError(RongIMClient.ErrorCode.UNKNOWN);
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        final RongIMClient.ResultCallback.Result<Message> result = new RongIMClient.ResultCallback.Result<>();


        // The caller's Message is filtered directly, so its content gains the extra JSON in place.
        message = filterSendMessage(message);
        if (message == null) return;

        MessageContent content = setMessageAttachedUserInfo(message.getContent());
        // The content is set back so the message and the content sent agree.
        message.setContent(content);

        RongIMClient.getInstance().sendMessage(message, pushContent, pushData, new RongIMClient.SendMessageCallback() {
            @Override
            public void onSuccess(Integer integer) {
                if (result.t != null) {
                    result.t.setSentStatus(Message.SentStatus.SENT);
                    long sendTime = RongIMClient.getInstance().getSendTimeByMessageId(integer);
                    if (sendTime != 0)
                        result.t.setSentTime(sendTime);

                    filterSentMessage(result.t, null);

                    if (callback != null)
                        callback.onSuccess(integer);
                }
            }

            @Override
            public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                if (result.t != null) {
                    result.t.setSentStatus(Message.SentStatus.FAILED);
                    filterSentMessage(result.t, errorCode);

                    if (callback != null)
                        callback.onError(integer, errorCode);
                }
            }
        }, new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message message) {
                // Here the holder is filled first, then the event posted, then the caller told.
                result.t = message;
                MessageTag messageTag = message.getContent().getClass().getAnnotation(MessageTag.class);
                if (messageTag != null && (messageTag.flag() & MessageTag.ISPERSISTED) == MessageTag.ISPERSISTED) {
                    RongContext.getInstance().getEventBus().post(message);
                }

                if (resultCallback != null) {
                    resultCallback.onSuccess(message);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                RongContext.getInstance().getEventBus().post(errorCode);
                if (resultCallback != null) {
                    resultCallback.onError(errorCode);
                }
            }
        });
    }


    /**
     * 发送消息。
     *
     * @param message     消息实体。
     * @param pushContent 当下发 Push 消息时，在通知栏里会显示这个字段。
     * @param pushData    Push 附加信息。
     * @param callback    发送消息的回调，通过 onSuccess 获取发送成功的消息 Id。
     * @return 消息的实体信息。
     */
    @Deprecated
    public Message sendMessage(Message message, String pushContent, String pushData, final RongIMClient.SendMessageCallback callback) {

        final RongIMClient.ResultCallback.Result<Message> result = new RongIMClient.ResultCallback.Result<>();

        // Deprecated synchronous variant that returns the message produced by the client.
        message = filterSendMessage(message);
        if (message == null) return null;

        MessageContent content = setMessageAttachedUserInfo(message.getContent());
        message.setContent(content);

        Message sentMessage = RongIMClient.getInstance().sendMessage(message, pushContent, pushData, new RongIMClient.SendMessageCallback() {
            @Override
            public void onSuccess(Integer integer) {
                if (result.t != null) {
                    result.t.setSentStatus(Message.SentStatus.SENT);
                    long sendTime = RongIMClient.getInstance().getSendTimeByMessageId(integer);
                    if (sendTime != 0)
                        result.t.setSentTime(sendTime);

                    filterSentMessage(result.t, null);

                    if (callback != null)
                        callback.onSuccess(integer);
                }
            }

            @Override
            public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                if (result.t != null) {
                    result.t.setSentStatus(Message.SentStatus.FAILED);
                    filterSentMessage(result.t, errorCode);

                    if (callback != null)
                        callback.onError(integer, errorCode);
                }
            }
        });

        MessageTag messageTag = message.getContent().getClass().getAnnotation(MessageTag.class);

        if (messageTag != null && (messageTag.flag() & MessageTag.ISPERSISTED) == MessageTag.ISPERSISTED) {
            // Posted on EventBus.getDefault() rather than on RongContext's bus used elsewhere in
            // this class.
            EventBus.getDefault().post(sentMessage);
        }


        result.t = sentMessage;
        return sentMessage;
    }


    /**
     * 发送消息。
     *
     * @param message     消息实体。
     * @param pushContent 当下发 Push 消息时，在通知栏里会显示这个字段。
     * @param pushData    Push 附加信息。
     * @param callback    应用层实现发送消息状态的回调，参数为 Message 类型。
     */
    public void sendMessage(Message message, String pushContent, String pushData, final IRongCallback.ISendMessageCallback callback) {

        // Sensitive-content check as in the other sendMessage forms, reporting UNKNOWN through
        // onError with the message.
        try {
            if (!MessageUtils.dealSensitive(message.getContent())) {
                if (callback != null) {
                    callback.onError(message, RongIMClient.ErrorCode.UNKNOWN);
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        message = filterSendMessage(message);
        if (message == null) return;
        // The direction is forced to SEND before the client sees the message.
        message.setMessageDirection(Message.MessageDirection.SEND);

        MessageContent content = setMessageAttachedUserInfo(message.getContent());
        message.setContent(content);

        RongIMClient.getInstance().sendMessage(message, pushContent, pushData, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
                // onAttached runs filterSentMessage with no error, which posts persisted messages
                // on the bus, so the message appears once stored.
                filterSentMessage(message, null);

                if (callback != null)
                    callback.onAttached(message);
            }

            @Override
            public void onSuccess(Message message) {
                filterSentMessage(message, null);

                if (callback != null)
                    callback.onSuccess(message);
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                filterSentMessage(message, errorCode);

                if (callback != null)
                    callback.onError(message, errorCode);
            }
        });
    }

    /**
     * 加密群组发送文件
     *
     * @param pushContent
     * @param conversationType
     * @param targetId
     * @param content
     * @param callback
     */
    public void sendEncrptyFileMessage(String pushContent, Conversation.ConversationType conversationType, String targetId, MessageContent content, final RongIMClient.SendImageMessageCallback callback) {
        // Sends a file into an encrypted conversation through the client's encrypted file sender,
        // with the same filtering, user info and progress handling as sendFileMessage.
        Message message = Message.obtain(targetId, conversationType, content);
        message = filterSendMessage(message);

        if (message == null) return;

        content = setMessageAttachedUserInfo(message.getContent());
        // One progress event object is created per send and changed on each onProgress, so a
        // subscriber that keeps it sees later values.
        final RongIMClient.ResultCallback.Result<Event.OnReceiveMessageProgressEvent> result = new RongIMClient.ResultCallback.Result<>();
        result.t = new Event.OnReceiveMessageProgressEvent();

        RongIMClient.getInstance().sendEncrptyFileMessage(pushContent, conversationType, targetId, content, new RongIMClient.SendImageMessageCallback() {
            @Override
            public void onAttached(Message message) {
                // The attached message is posted directly rather than through filterSentMessage.
                RongContext.getInstance().getEventBus().post(message);

                if (callback != null)
                    callback.onAttached(message);
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                filterSentMessage(message, errorCode);

                if (callback != null)
                    callback.onError(message, errorCode);
            }

            @Override
            public void onProgress(Message message, int progress) {
                if (result.t != null) {
                    result.t.setMessage(message);
                    result.t.setProgress(progress);
                    RongContext.getInstance().getEventBus().post(result.t);

                    if (callback != null)
                        callback.onProgress(message, progress);
                }
            }

            @Override
            public void onSuccess(Message message) {
                filterSentMessage(message, null);

                if (callback != null)
                    callback.onSuccess(message);
            }
        });
    }


    public void sendFileMessage(String pushContent, Conversation.ConversationType conversationType, String targetId, MessageContent content, final RongIMClient.SendImageMessageCallback callback) {
        Message message = Message.obtain(targetId, conversationType, content);
        message = filterSendMessage(message);

        if (message == null) return;

        content = setMessageAttachedUserInfo(message.getContent());
        final RongIMClient.ResultCallback.Result<Event.OnReceiveMessageProgressEvent> result = new RongIMClient.ResultCallback.Result<>();
        result.t = new Event.OnReceiveMessageProgressEvent();

        // Same flow as sendEncrptyFileMessage but through the plain file sender.
        RongIMClient.getInstance().sendFileMessage(pushContent, conversationType, targetId, content, new RongIMClient.SendImageMessageCallback() {
            @Override
            public void onAttached(Message message) {
                RongContext.getInstance().getEventBus().post(message);

                if (callback != null)
                    callback.onAttached(message);
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                filterSentMessage(message, errorCode);

                if (callback != null)
                    callback.onError(message, errorCode);
            }

            @Override
            public void onProgress(Message message, int progress) {
                if (result.t != null) {
                    result.t.setMessage(message);
                    result.t.setProgress(progress);
                    RongContext.getInstance().getEventBus().post(result.t);

                    if (callback != null)
                        callback.onProgress(message, progress);
                }
            }

            @Override
            public void onSuccess(Message message) {
                filterSentMessage(message, null);

                if (callback != null)
                    callback.onSuccess(message);
            }
        });
    }


    /**
     * 发送语音消息。
     *
     * @param conversationType 会话类型
     * @param targetId         目标 Id。根据不同的 conversationType，可能是用户 Id、讨论组 Id、群组 Id。
     * @param content          消息内容，例如 {@link VoiceMessage}。
     * @param callback         实现应用层发送消息状态的回调，参数为 Message 类型。
     */
    public void sendVoiceMessage(Conversation.ConversationType conversationType, final String targetId, MessageContent content, final RongIMClient.SendImageMessageCallback callback) {
        Message message = Message.obtain(targetId, conversationType, content);
        message = filterSendMessage(message);

        if (message == null) return;

        content = setMessageAttachedUserInfo(message.getContent());
        final RongIMClient.ResultCallback.Result<Event.OnReceiveMessageProgressEvent> result = new RongIMClient.ResultCallback.Result<>();
        result.t = new Event.OnReceiveMessageProgressEvent();

        // Attach and progress are not reported: onAttached is empty and progress is only logged,
        // so no progress event reaches the bus and the callback hears only success or error.
        RongIMClient.getInstance().sendVoiceMessage(conversationType, targetId, content, new RongIMClient.SendImageMessageCallback() {
            @Override
            public void onAttached(Message message) {
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                filterSentMessage(message, errorCode);

                if (callback != null)
                    callback.onError(message, errorCode);
            }

            @Override
            public void onProgress(Message message, int progress) {
                LogUtils.showErrorLog("sendVoiceMessage", "progress = " + progress);
            }

            @Override
            public void onSuccess(Message message) {
                filterSentMessage(message, null);

                if (callback != null)
                    callback.onSuccess(message);
            }
        });
    }

    /**
     * 发送图片消息，并实现进度监听器。
     *
     * @param conversationType 会话类型。
     * @param targetId         目标 Id。根据不同的 conversationType，可能是用户 Id、讨论组 Id、群组 Id。
     * @param content          消息内容。
     * @param pushContent      当下发 Push 消息时，在通知栏里会显示这个字段。
     * @param pushData         Push 附加信息。
     * @param callback         发送消息的回调，包括发送成功和发送失败。
     */
    public void sendImageMessage(Conversation.ConversationType conversationType, String targetId, MessageContent content, String pushContent, String pushData, final RongIMClient.SendImageMessageCallback callback) {
        Message message = Message.obtain(targetId, conversationType, content);
        message = filterSendMessage(message);

        if (message == null) return;

        content = setMessageAttachedUserInfo(message.getContent());
        final RongIMClient.ResultCallback.Result<Event.OnReceiveMessageProgressEvent> result = new RongIMClient.ResultCallback.Result<>();
        result.t = new Event.OnReceiveMessageProgressEvent();

        // Image sending follows the file pattern: attach posts the message, progress events reuse
        // one object, and the result goes through filterSentMessage.
        RongIMClient.getInstance().sendImageMessage(conversationType, targetId, content, pushContent, pushData, new RongIMClient.SendImageMessageCallback() {
            @Override
            public void onAttached(Message message) {
                RongContext.getInstance().getEventBus().post(message);

                if (callback != null)
                    callback.onAttached(message);
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                filterSentMessage(message, errorCode);

                if (callback != null)
                    callback.onError(message, errorCode);
            }

            @Override
            public void onProgress(Message message, int progress) {
                if (result.t != null) {
                    result.t.setMessage(message);
                    result.t.setProgress(progress);
                    RongContext.getInstance().getEventBus().post(result.t);

                    if (callback != null)
                        callback.onProgress(message, progress);
                }
            }

            @Override
            public void onSuccess(Message message) {
                filterSentMessage(message, null);

                if (callback != null)
                    callback.onSuccess(message);
            }
        });
    }

    public void sendImageMessage(Message message, String pushContent, String pushData, final RongIMClient.SendImageMessageCallback callback) {
        message = filterSendMessage(message);

        if (message == null) return;

        // The return value can be ignored because setMessageAttachedUserInfo sets the user on the
        // same content object it receives.
        setMessageAttachedUserInfo(message.getContent());
        final RongIMClient.ResultCallback.Result<Event.OnReceiveMessageProgressEvent> result = new RongIMClient.ResultCallback.Result<>();
        result.t = new Event.OnReceiveMessageProgressEvent();

        RongIMClient.getInstance().sendImageMessage(message, pushContent, pushData, new RongIMClient.SendImageMessageCallback() {
            @Override
            public void onAttached(Message message) {
                RongContext.getInstance().getEventBus().post(message);

                if (callback != null)
                    callback.onAttached(message);
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                filterSentMessage(message, errorCode);

                if (callback != null)
                    callback.onError(message, errorCode);
            }

            @Override
            public void onProgress(Message message, int progress) {
                if (result.t != null) {
                    result.t.setMessage(message);
                    result.t.setProgress(progress);
                    RongContext.getInstance().getEventBus().post(result.t);

                    if (callback != null)
                        callback.onProgress(message, progress);
                }
            }

            @Override
            public void onSuccess(Message message) {
                filterSentMessage(message, null);

                if (callback != null)
                    callback.onSuccess(message);
            }
        });
    }

    /**
     * 发送图片消息，并实现进度监听器，上传监听器。
     *
     * @param message     消息实例。
     * @param pushContent 当下发 Push 消息时，在通知栏里会显示这个字段。
     * @param pushData    Push 附加信息。
     * @param callback    包括发送消息和上传图像的回调。
     */
    public void sendImageMessage(Message message, String pushContent, String pushData, final RongIMClient.SendImageMessageWithUploadListenerCallback callback) {
        // This variant attaches no user info; the upload listener from the client is passed
        // through to the caller's onAttached.
        message = filterSendMessage(message);

        if (message == null) return;

        final RongIMClient.ResultCallback.Result<Event.OnReceiveMessageProgressEvent> result = new RongIMClient.ResultCallback.Result<>();
        result.t = new Event.OnReceiveMessageProgressEvent();

        RongIMClient.getInstance().sendImageMessage(message, pushContent, pushData, new RongIMClient.SendImageMessageWithUploadListenerCallback() {
            @Override
            public void onAttached(Message message, RongIMClient.UploadImageStatusListener uploadImageStatusListener) {
                RongContext.getInstance().getEventBus().post(message);

                if (callback != null)
                    callback.onAttached(message, uploadImageStatusListener);
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                filterSentMessage(message, errorCode);

                if (callback != null)
                    callback.onError(message, errorCode);
            }

            @Override
            public void onProgress(Message message, int progress) {
                if (result.t != null) {
                    result.t.setMessage(message);
                    result.t.setProgress(progress);
                    RongContext.getInstance().getEventBus().post(result.t);

                    if (callback != null)
                        callback.onProgress(message, progress);
                }
            }

            @Override
            public void onSuccess(Message message) {
                filterSentMessage(message, null);

                if (callback != null)
                    callback.onSuccess(message);
            }
        });
    }


    /**
     * 下载媒体文件。
     *
     * @param conversationType 会话类型。
     * @param targetId         目标Id。
     * @param mediaType        媒体文件类型。
     * @param filePath         文件地址。
     * @param callback         下载结果的回调。
     */
    public void downloadMedia(Conversation.ConversationType conversationType, String targetId, RongIMClient.MediaType mediaType, String filePath, RongIMClient.DownloadMediaCallback callback) {
        RongIMClient.getInstance().downloadMedia(conversationType, targetId, mediaType, filePath, callback);
    }

    /**
     * 通过图片加载器下载文件。
     *
     * @param path             文件地址。
     * @param callback         下载结果的回调。
     */
    public void downloadMedia(String path, RongIMClient.DownloadMediaCallback callback) {
        // Loads through ImageLoader instead of the IM client; success reports the image URI back
        // rather than a local file path, and any failure is reported as RC_NET_UNAVAILABLE. A
        // cancelled load produces no callback.
        ImageLoader.getInstance().loadImage(path, null, null, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (callback != null) {
                    callback.onFail(RongIMClient.ErrorCode.RC_NET_UNAVAILABLE);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (callback != null) {
                    callback.onCallback(imageUri);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                if (callback != null) {
                    // Progress is a whole percentage from the loaded and total sizes, e.g. 512 of
                    // 2048 gives 25.
                    callback.onProgress(current * 100 / total);
                }
            }
        });
    }

    /**
     * 获取会话的消息提醒状态。
     *
     * @param conversationType 会话类型。
     * @param targetId         目标 Id。根据不同的 conversationType，可能是用户 Id、讨论组 Id、群组 Id。
     * @param callback         获取会话通知状态的回调。
     */
    public void getConversationNotificationStatus(final Conversation.ConversationType conversationType, final String targetId, final RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {

        // The RongContext cache is tried first; a hit answers synchronously and calls the callback
        // without a null check, so a callback is required.
        Conversation.ConversationNotificationStatus notifyStatus = RongContext.getInstance().getConversationNotifyStatusFromCache(ConversationKey.obtain(targetId, conversationType));

        if (notifyStatus != null) {
            callback.onSuccess(notifyStatus);
        } else {
            // A cache miss asks the client and caches the answer before the caller sees it; errors
            // are not cached.
            RongIMClient.getInstance().getConversationNotificationStatus(conversationType, targetId, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
                @Override
                public void onSuccess(Conversation.ConversationNotificationStatus status) {
                    RongContext.getInstance().setConversationNotifyStatusToCache(ConversationKey.obtain(targetId, conversationType), status);
                    if (callback != null)
                        callback.onSuccess(status);
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {

                    if (callback != null)
                        callback.onError(e);
                }
            });
        }
    }

    /**
     * 设置会话的消息提醒状态。
     *
     * @param conversationType    会话类型。
     * @param targetId            目标 Id。根据不同的 conversationType，可能是用户 Id、讨论组 Id、群组 Id。
     * @param notificationStatus  消息提醒状态。
     * @param callback            设置会话通知状态的回调。
     */
    public void setConversationNotificationStatus(final Conversation.ConversationType conversationType, final String targetId, final Conversation.ConversationNotificationStatus notificationStatus, final RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        RongIMClient.getInstance().setConversationNotificationStatus(conversationType, targetId, notificationStatus, new RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus>() {
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null)
                    callback.onError(errorCode);
            }

            @Override
            public void onSuccess(Conversation.ConversationNotificationStatus conversationNotificationStatus) {
                // The cache stores the status the client returned, while the posted event carries
                // the status that was requested.
                RongContext.getInstance().setConversationNotifyStatusToCache(ConversationKey.obtain(targetId, conversationType), conversationNotificationStatus);

                RongContext.getInstance().getEventBus().post(new Event.ConversationNotificationEvent(targetId, conversationType, notificationStatus));
                if (callback != null)
                    callback.onSuccess(conversationNotificationStatus);
            }
        });
    }

    /**
     * 获取当前连接的用户 Id。
     *
     * @return 当前连接的用户 Id。
     */
    public String getCurrentUserId() {
        return RongIMClient.getInstance().getCurrentUserId();
    }

    /**
     * 根据会话类型集合，清除会话列表的信息。
     *
     * @param callback          清空会话是否成功的回调。
     * @param conversationTypes 会话类型的集合。
     */
    public void clearConversations(RongIMClient.ResultCallback callback, Conversation.ConversationType... conversationTypes) {
        RongIMClient.getInstance().clearConversations(callback, conversationTypes);
    }

    /**
     * 根据会话类型集合，清除会话列表的信息。
     *
     * @param conversationTypes 会话类型的集合。
     * @return 清空会话是否成功。
     * @deprecated 根据会话类型集合，清除会话列表的信息。
     */
    @Deprecated
    public boolean clearConversations(Conversation.ConversationType... conversationTypes) {
        return RongIMClient.getInstance().clearConversations(conversationTypes);
    }

    public void putCacheId2Memory(CopyOnWriteArrayList<String> CacheMessageId, String originalId, String compressId, String address) {
        RongIMClient.getInstance().putCacheId2Memory(CacheMessageId, originalId, compressId, address);
    }

    /**
     * callBack is called without a null check in both branches, so it must be supplied.
     */
    public void getMyConversationsForAddress(int offset, int count, final OnMessageSendStatueCallBack callBack) {
        RongIMClient.getInstance().getMyConversationsForAddress(offset, count, new OnMessageSendStatueCallBack() {
            @Override
            public void onScuccess(String messageId, Object data) {
                callBack.onScuccess(messageId, data);
            }

            @Override
            public void onFailed(String messageId, Object data) {
                callBack.onFailed(messageId, data);
            }
        });
    }

    public void setRequestPermissionListener(RequestPermissionsListener requestPermissionsListener) {
        RongContext.getInstance().setRequestPermissionListener(requestPermissionsListener);
    }

    public interface RequestPermissionsListener {
        void onPermissionRequest(String[] permissionNeeded, int requestCode);
    }

    public interface CreateGroupSettingListener {

        boolean onCreateGroupAddMemberClick(Context context, LinkedHashMap<String, Node> groupNodes);

        boolean onCreateGroupRemoveMemberClick(Context context, LinkedHashMap<String, Node> groupNodes);


    }

    public void recordNotificationEvent(String url) {
        RongPushClient.recordNotificationEvent(url);
    }

    /**
     * 需要时在消息体内附加当前用户信息
     *
     * @param messageContent
     * @return
     */
    private MessageContent setMessageAttachedUserInfo(MessageContent messageContent) {
        // Acts only when attaching is switched on and the content has no user yet. The current
        // user comes from RongContext, then from the user cache by current id; if both are null
        // the content is left as it was.
        if (RongContext.getInstance().getUserInfoAttachedState() && messageContent.getUserInfo() == null) {
            String currentId = RongIM.getInstance().getCurrentUserId();
            UserInfo userInfo = RongContext.getInstance().getCurrentUserInfo();
            if (userInfo == null) {
                userInfo = RongUserInfoManager.getInstance().getUserInfo(currentId);
            }
            if (userInfo != null) {
                messageContent.setUserInfo(userInfo);
            }
        }

        return messageContent;
    }

    /**
     * 发送预警消息，媒体消息先上传文件
     */
    public void sendWarningMessage(final Context context, final Message message, final RongIMClient.ResultCallback<Message> callback) {

        // A null message or content returns without calling the callback.
        if (message == null || message.getContent() == null) {
            return;
        }

        // The message is marked SENDING and posted before any upload so the screen shows it
        // straight away.
        message.setSentStatus(Message.SentStatus.SENDING);
        RongContext.getInstance().getEventBus().post(message);

        MessageContent messageContent = message.getContent();

        String extra = null;
        try {
            // The extra is read reflectively; a content class without getExtra prints the
            // exception and is treated as having no extra.
            extra = (String) messageContent.getClass().getMethod("getExtra").invoke(messageContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject data = null;
        boolean isCustomShareMessage = false;
        if (StringUtil.isNotEmpty(extra)) {
            try {
                data = new JSONObject(extra);
                String msg_to = ActivityUtil.getDataFromJson(data, "receiverids");
                // An existing extra supplies the uuid from msg_id when the content has none, flags
                // encrypted custom-share messages by the presence of isEncrpty, and records the
                // receivers through MessageUtils.setSaveData.
                if (StringUtil.isEmpty(message.getContent().getUuid())) {
                    String messageId = ActivityUtil.getDataFromJson(data, "msg_id");
                    message.getContent().setUuid(messageId);
                }
                isCustomShareMessage = messageContent instanceof CustomShareMessage && data.has("isEncrpty");
                MessageUtils.setSaveData(context, message.getContent().getUuid(), message.getTargetId(), msg_to);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without an extra one is generated; data stays null, so the JSON lookups further down
            // run on null.
            defaulteSetMessageExtra(message);
        }

        boolean isVoice = (messageContent instanceof VoiceMessage);
        // && binds tighter than ||, so voice content is a candidate only when
        // Constants.msgVoiceFileMode is on, while images, files and encrypted custom shares are
        // candidates regardless. A voice message with the mode off goes straight to the success
        // callback.
        if (isVoice && Constants.msgVoiceFileMode || messageContent instanceof ImageMessage || messageContent instanceof FileMessage || (isCustomShareMessage && messageContent instanceof CustomShareMessage)) {
            Uri uri = null;
            boolean media = false;
            if (isVoice) {
                VoiceMessage voiceMessage = ((VoiceMessage) messageContent);
                // Only a file: URI counts as local; a voice URI with any other scheme, or none,
                // leaves media false and reports success without an upload.
                uri = (voiceMessage).getUri();
                // 只上传本地语音文件
                if (uri == null || !uri.toString().startsWith("file:")) {
                    uri = null;
                } else {
                    media = true;
                }

            } else if (messageContent instanceof ImageMessage) {
                ImageMessage imageMessage = (ImageMessage) messageContent;

                // An image uploads only when its remote URI is absent, empty or itself a file:
                // URI; the local URI is then the one checked.
                Uri remoteUri = imageMessage.getRemoteUri();
                if (remoteUri == null || StringUtil.isEmpty(remoteUri.toString()) || remoteUri.toString().startsWith("file:")) {
                    uri = imageMessage.getLocalUri();
                    media = true;
                }
            } else if (messageContent instanceof FileMessage) {
                FileMessage fileMessage = (FileMessage) messageContent;
                String fileId = null;
                try {
                    // A fileid already present in the extra marks the file as uploaded, so no
                    // upload happens and success is reported.
                    fileId = ActivityUtil.getDataFromJson(data, "fileid");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (StringUtil.isEmpty(fileId)) {
                    String urlPath = fileMessage.getFilepath();

                    // Uri.encode escapes everything but letters, digits and a few marks, including
                    // "/", "#" and "?", so the whole path parses as one piece and getPath later
                    // decodes it; e.g. /sdcard/a#1.txt survives instead of being cut at "#".
                    String filepath = Uri.encode(urlPath);
                    if (StringUtil.isNotEmpty(filepath)) {
                        uri = Uri.parse(filepath);
                        media = true;
                    }
                }
            } else if (isCustomShareMessage && messageContent instanceof CustomShareMessage) {
                String shareId = null;
                try {
                    // A shareid marks an encrypted share as already uploaded; otherwise its file
                    // path is parsed as it is, without encoding.
                    shareId = ActivityUtil.getDataFromJson(data, "shareid");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (StringUtil.isEmpty(shareId)) {
                    String filepath = ((CustomShareMessage) messageContent).getFilePath();

                    if (StringUtil.isNotEmpty(filepath)) {
                        uri = Uri.parse(filepath);
                        media = true;
                    }
                }
            }

            // When media is set but no URI was found, as with an image lacking a local URI,
            // nothing is uploaded and the callback is not called.
            if (media) {
                if (uri != null) {
                    final RongIMClient.ResultCallback.Result<Event.OnReceiveMessageProgressEvent> result = new RongIMClient.ResultCallback.Result<>();
                    result.t = new Event.OnReceiveMessageProgressEvent();

                    // Upload progress reuses one event object; success hands the uploaded message
                    // to the callback, and an error marks the message FAILED and reports
                    // RC_HTTP_SEND_FAIL whatever the upload's own code was.
                    RongIMClient.UploadMediaCallback uploadMediaCallback = new RongIMClient.UploadMediaCallback() {
                        @Override
                        public void onProgress(Message message, int progress) {
                            if (result.t != null) {
                                result.t.setMessage(message);
                                result.t.setProgress(progress);
                                RongContext.getInstance().getEventBus().post(result.t);
                            }
                        }

                        @Override
                        public void onSuccess(Message message) {
                            if (callback != null) {
                                callback.onSuccess(message);
                            }
                        }

                        @Override
                        public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                            message.setSentStatus(Message.SentStatus.FAILED);
                            if (callback != null) {
                                callback.onError(RongIMClient.ErrorCode.RC_HTTP_SEND_FAIL);
                            }
                        }
                    };
                    message.setSentStatus(Message.SentStatus.SENDING);
                    // Media type by content: files use FILE, encrypted shares the encrypted
                    // uploader with FILE, voice AUDIO, and images IMAGE with a null path so the
                    // image is taken from the message itself.
                    if (messageContent instanceof FileMessage) {
                        RongIMClient.getInstance().uploadMedia(uri.getPath(), message, RongIMClient.MediaType.FILE, uploadMediaCallback);
                    } else if (isCustomShareMessage && messageContent instanceof CustomShareMessage) {
                        RongIMClient.getInstance().uploadEncrptyMedia(uri.getPath(), message, RongIMClient.MediaType.FILE, uploadMediaCallback);
                    } else if (isVoice) {
                        RongIMClient.getInstance().uploadMedia(uri.getPath(), message, RongIMClient.MediaType.AUDIO, uploadMediaCallback);
                    } else {
                        RongIMClient.getInstance().uploadMedia(null, message, RongIMClient.MediaType.IMAGE, uploadMediaCallback);

                    }
                }
            } else {
                if (callback != null)
                    callback.onSuccess(message);
            }
        } else {
            if (callback != null)
                callback.onSuccess(message);
        }
    }

    /**
     * Builds the extra JSON that outgoing messages carry, holding a fresh message id as msg_id and
     * the receiver ids as receiverids, and sets the same id as the content uuid. Content tagged
     * NONE is left untouched.
     */
    private void defaulteSetMessageExtra(Message message) {
        MessageContent content = message.getContent();
        Conversation.ConversationType conversationType = message.getConversationType();
        String targetId = message.getTargetId();
        String extra;
        Class<? extends MessageContent> aClass = content.getClass();
        MessageTag messageTag = aClass.getAnnotation(MessageTag.class);

        if (messageTag != null && messageTag.flag() == MessageTag.NONE) {
            return;
        }
        String topId = "";
        // Receiver id (topId): a private chat uses the part of the target id before its first "|",
        // an encrypted discussion its real target id, and any other conversation the member list
        // stored for the discussion.
        if ((conversationType == Conversation.ConversationType.PRIVATE) || (conversationType == Conversation.ConversationType.DISCUSSION && StringUtil.isNotEmpty(message.getEncrpty_targetId()))) {

            if (conversationType == Conversation.ConversationType.DISCUSSION && StringUtil.isNotEmpty(message.getEncrpty_targetId())) {
                topId = message.getEncrpty_targetId();
            } else {
                // indexOf finds the first "|", e.g. "u42|srv" gives "u42"; a private id with no
                // "|" returns before any uuid or extra is set.
                int lastIndex = targetId.indexOf("|");
                if (lastIndex < 0) {
                    return;
                }
                topId = targetId.substring(0, lastIndex);
            }


        } else {
            String receiverid = null;
            try {
                receiverid = MessageDatabaseManager.getInstance().getDiscussionMember(targetId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A failed or empty member lookup leaves topId as an empty string rather than null.
            topId = StringUtil.isNotEmpty(receiverid) ? receiverid : "";

        }

        // One fresh UUID per message; it becomes both the content uuid and msg_id in the extra.
        String msgUUId = StringUtil.getUUID();

        content.setUuid(msgUUId);
        if ((content instanceof TextMessage)) {
            TextMessage textMessage = (TextMessage) content;
            String textExtra;

            // Mentions are collected only for discussion text containing "@"; RongMentionManager
            // supplies the pending mention info.
            if (textMessage.getContent().contains("@") && conversationType == Conversation.ConversationType.DISCUSSION) {
                MentionedInfo mentionedInfo = RongMentionManager.getInstance().onSendButtonClick();
                if (mentionedInfo != null) {
                    StringBuffer sb = new StringBuffer();
                    List<String> mentionedUserIdList = mentionedInfo.getMentionedUserIdList();
                    if (mentionedUserIdList.isEmpty()) {
                        textExtra = MessageUtils.setJsonStr(targetId, msgUUId, null, topId, true, null);

                    } else {
                        // Ids are joined with commas and no trailing separator, e.g. [a, b, c]
                        // gives "a,b,c"; an empty list or no mention info stores no mentions.
                        for (int i = 0; i < mentionedUserIdList.size(); i++) {
                            if (i == mentionedUserIdList.size() - 1) {
                                sb.append(mentionedUserIdList.get(i));
                            } else {
                                sb.append(mentionedUserIdList.get(i) + ",");
                            }

                        }
                        textExtra = MessageUtils.setJsonStr(targetId, msgUUId, sb.toString(), topId, true, null);
                    }
                } else {
                    textExtra = MessageUtils.setJsonStr(targetId, msgUUId, null, topId, true, null);
                }
            } else {
                textExtra = MessageUtils.setJsonStr(targetId, msgUUId, null, topId, true, null);
            }

            // A reply keeps its quoted message id by adding reply_msg_id to the generated JSON; a
            // parse failure keeps the extra without it.
            if (StringUtil.isNotEmpty(textMessage.getReply_message_id())) {
                try {
                    JSONObject jsonObject = new JSONObject(textExtra);
                    jsonObject.put("reply_msg_id", ((TextMessage) content).getReply_message_id());
                    textExtra = jsonObject.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            textMessage.setExtra(textExtra);
        } else if (content instanceof ImageMessage) {


            ImageMessage imageMessage = (ImageMessage) content;
            extra = imageMessage.getExtra();
            // An existing image extra keeps its fields and gets msg_id and receiverids
            // overwritten; a parse failure leaves the old extra on the message.
            if (StringUtil.isNotEmpty(extra)) {

                try {
                    JSONObject jsonObject = new JSONObject(extra);
                    jsonObject.put("msg_id", msgUUId);
                    jsonObject.put("receiverids", topId);
                    extra = jsonObject.toString();
                    ((ImageMessage) content).setExtra(extra);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                // A newly generated image extra also records imgUrl when the remote URI is known.
                extra = MessageUtils.setJsonStr(targetId, msgUUId, null, topId, false, null);
                if (imageMessage.getRemoteUri() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(extra);

                        jsonObject.put("imgUrl", imageMessage.getRemoteUri().toString());

                        extra = jsonObject.toString();

                        ((ImageMessage) content).setExtra(extra);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    imageMessage.setExtra(extra);
                }
            }

        } else if (content instanceof FileMessage) {
            FileMessage fileMessage = (FileMessage) content;
            extra = fileMessage.getExtra();
            if (StringUtil.isNotEmpty(extra)) {
                try {
                    JSONObject jsonObject = new JSONObject(extra);
                    jsonObject.put("msg_id", msgUUId);
                    jsonObject.put("receiverids", topId);
                    // File extras also get file_type from ActivityUtil.getFileExtension applied to
                    // the file message's content; a parse failure leaves the original text, which
                    // is then set back unchanged.
                    jsonObject.put("file_type", ActivityUtil.getFileExtension(fileMessage.getContent()));
                    extra = jsonObject.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                // Without an existing extra a generated one is used and no file_type is added.
                extra = MessageUtils.setJsonStr(targetId, msgUUId, null, topId, false, null);
            }

            fileMessage.setExtra(extra);
        } else {

            try {
                // Other content types are handled reflectively through getExtra and setExtra.
                extra = (String) aClass.getMethod("getExtra").invoke(content);
            } catch (Exception e) {
                e.printStackTrace();
                extra = null;
            }


            if (extra != null && StringUtil.isNotEmpty(extra)) {
                try {
                    JSONObject jsonObject = new JSONObject(extra);
                    jsonObject.put("msg_id", msgUUId);
                    jsonObject.put("receiverids", topId);
                    // Existing extras also get the cached bubble colour; a parse failure resets
                    // extra to null so the fallback below regenerates it.
                    String bubblecolor = ActivityUtil.getPickColorFromCache();
                    jsonObject.put("bubblecolor", bubblecolor);
                    extra = jsonObject.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    extra = null;
                }

            } else {
                extra = MessageUtils.setJsonStr(targetId, msgUUId, null, topId, true, null);
            }
            if (StringUtil.isEmpty(extra)) {
                extra = MessageUtils.setJsonStr(targetId, msgUUId, null, topId, true, null);
            }
            try {
                // Content without setExtra prints the exception and keeps no new extra, though its
                // uuid has already been set.
                aClass.getMethod("setExtra", String.class).invoke(content, extra);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        // Counted content records the new id, target and receivers through
        // MessageUtils.setSaveData; the flag must equal ISCOUNTED exactly.
        if (messageTag.flag() == MessageTag.ISCOUNTED) {

            MessageUtils.setSaveData(mContext, msgUUId, targetId, topId);
        }

    }


    /**
     * 补全消息 extra，交给发送监听器处理，计数类消息触发任务处理
     */

    private Message filterSendMessage(Message message) {

        // The extra is filled before the listener runs, so onSend sees the finished extra and may
        // change it.
        defaulteSetMessageExtra(message);

        if (RongContext.getInstance().getOnSendMessageListener() != null) {
            message = RongContext.getInstance().getOnSendMessageListener().onSend(message);
        }

        try {

            // If onSend returned null, reading its content throws; the exception is printed and
            // null returned, which callers treat as a cancelled send.
            MessageTag msgTag = message.getContent().getClass().getAnnotation(MessageTag.class);
            if (msgTag.flag() == MessageTag.ISCOUNTED) {

                // Counted messages also call TaskInfoManager.deal with the current activity and
                // the value 4; with no current activity the call is skipped.
                Activity activity = AppClose.getInstance().getCurrActivity();
                if (activity != null) {
                    TaskInfoManager.getInstance().deal(activity, 4);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return message;
    }

    public void filterSentMessage(Message message, RongIMClient.ErrorCode errorCode) {
        boolean apiInvoke = false;
        // The listener sees the error mapped through SentMessageErrorCode.setValue, or null on
        // success; returning true skips the default error handling.
        if (RongContext.getInstance().getOnSendMessageListener() != null) {
            SentMessageErrorCode sentMessageErrorCode = null;
            if (errorCode != null) {
                sentMessageErrorCode = SentMessageErrorCode.setValue(errorCode.getValue());
            }
            apiInvoke = RongContext.getInstance().getOnSendMessageListener().onSent(message, sentMessageErrorCode);
        }

        if (errorCode != null && !apiInvoke) {
            // Default handling for these two errors inserts a local information notice from sender
            // "rong" into the same conversation, with text looked up by LanguageUtil under
            // rc_info_not_in_discussion or rc_rejected_by_blacklist_prompt.
            if (errorCode.equals(RongIMClient.ErrorCode.NOT_IN_DISCUSSION) || errorCode.equals(RongIMClient.ErrorCode.REJECTED_BY_BLACKLIST)) {
                InformationNotificationMessage informationNotificationMessage = null;
                if (errorCode.equals(RongIMClient.ErrorCode.NOT_IN_DISCUSSION)) {
                    informationNotificationMessage = InformationNotificationMessage.obtain(LanguageUtil.getText(mContext, "rc_info_not_in_discussion"));
                } else if (errorCode.equals(RongIMClient.ErrorCode.REJECTED_BY_BLACKLIST)) {
                    informationNotificationMessage = InformationNotificationMessage.obtain(LanguageUtil.getText(mContext, "rc_rejected_by_blacklist_prompt"));
                }
                insertMessage(message.getConversationType(), message.getTargetId(), "rong", informationNotificationMessage, new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                    }
                });
            }
            // Persisted content then gets an OnMessageSendErrorEvent carrying the original error
            // code.
            MessageTag messageTag = message.getContent().getClass().getAnnotation(MessageTag.class);
            if (messageTag != null && (messageTag.flag() & MessageTag.ISPERSISTED) == MessageTag.ISPERSISTED) {
                RongContext.getInstance().getEventBus().post(new Event.OnMessageSendErrorEvent(message, errorCode));
            }
        } else {
            // Success, or an error the listener handled, posts the message itself for persisted
            // content so the screen shows its final state.
            if (message != null) {
                MessageTag messageTag = message.getContent().getClass().getAnnotation(MessageTag.class);
                if (messageTag != null && (messageTag.flag() & MessageTag.ISPERSISTED) == MessageTag.ISPERSISTED) {
                    RongContext.getInstance().getEventBus().post(message);
                }
            }

        }
    }

    public static void getAudioVideoInsatnce() {
    }

    /**
     * Package-private contract for text input: delete and edit events report the conversation,
     * position and text, and onSendButtonClick returns a MentionedInfo.
     */
    interface ITextInputListener {
        void onDeleteClick(Conversation.ConversationType conversationType, String targetId, EditText editText, int result);
        void onTextEdit(Conversation.ConversationType conversationType, String targetId, int index, int result, String text);

        MentionedInfo onSendButtonClick();
    }
}
