/*
 * Lets the user pick one or more conversations and forward content to them: a single message
 * passed in, a batch of checked messages (one by one or merged into one), a local file path, or
 * text, links and files shared in from other apps through SEND, SEND_MULTIPLE or VIEW intents.
 * onCreate reads the intent, pulls file URIs out with getUri, stops on URIs containing "..",
 * builds the list from the shared conversation-list adapter, and sends users who are not logged in
 * to the login or welcome screen with the share extras relayed. The current selection lives in
 * RongContext's resend selection list; updateBoottomView copies it into selectedCons, and every
 * picker screen writes into it. The confirm button opens ResendDialogFragment, whose callback runs
 * startResendMessage, which fans out through resendMessage, realAction and operateMessage2Send or
 * through the unite paths. Each send callback bumps countCon and calls finishActivity, which
 * closes the screen once enough sends have finished.
 */
package com.talrilia.imkit.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ecology.view.task.EMobileTask;
import com.luck.picture.lib.permissions.RxPermissions;
import com.zalmevel.platform.AppClose;
import com.zalmevel.platform.BaseActivity;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.WebViewActivity;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.exception.ServerMessageException;
import com.zalmevel.platform.fragment.ActivityResultInfo;
import com.zalmevel.platform.fragment.AvoidOnResult;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.FuncUtil;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.widget.SystemShareDialog;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;
import com.talrilia.common.FileUtils;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.model.UIConversation;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.utils.HrmManager;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.imkit.widget.ExitTypeDialog;
import com.talrilia.imkit.widget.RoundText;
import com.talrilia.imkit.widget.adapter.ConversationListAdapter;
import com.talrilia.message.CustomShareMessage;
import com.talrilia.message.FileMessage;
import com.talrilia.message.ImageMessage;
import com.talrilia.message.LocationMessage;
import com.talrilia.message.NewRichContentMessage;
import com.talrilia.message.NoticeMessage;
import com.talrilia.message.ShareUserInfoCardMsg;
import com.talrilia.message.TextMessage;
import com.talrilia.message.UniteMessage;
import com.talrilia.message.VoiceMessage;

import cwj.androidfilemanage.utils.FileUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.ReplaySubject;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.Node;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import weaver.fw.com.LoginActivity;
import weaver.fw.com.MyConversationListActivity;
import weaver.fw.com.Rx2Utils.RxBindingUtils;
import weaver.fw.com.SelectHrmActivity;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.WelcomeActivity;
import weaver.fw.com.bean.AppShareInfo;
import weaver.fw.com.bean.PersonNode;
import weaver.fw.com.fragment.ResendDialogFragment;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.request.CommonMessageRequest;
import weaver.fw.com.request.CommonRequest;
import weaver.fw.com.request.CommonRequestCallback;
import weaver.fw.com.request.base.BaseObserver;
import weaver.fw.com.util.DealFilePath;
import weaver.fw.com.util.ESearchUtil;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.PictureUrlUtil;
import weaver.fw.com.util.RealPathFromUriUtils;
import weaver.fw.com.util.SsoLoginUtil;
import weaver.fw.com.util.UpLoadFileUtils;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 转发/分享时选择会话的界面
 */
public class ResendListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * String form of the selection cap, passed to SelectHrmActivity as "totalNum"; onCreate
     * overwrites it together with maxSelect when the config gives a positive resend_max_count, so
     * the two always carry the same number.
     */
    public String TOTAL_NUM = "10";
    /**
     * Intent key for a plain local path. When present, getUri parses the path into vcarduri and
     * sets isResendFile; the confirm button then describes the file as a FileMessage, realAction
     * opens it as new File(path), and initStatusAndRichMsg skips the external share dialog.
     */
    public static final String RESEND_FILE_PATH = "resend_file_path";//重发文件的路径
    private Context context;
    private Intent intent;
    /**
     * Loading text handed to every BaseObserver used while sending; filled from the language table
     * in onCreate.
     */
    private String dialogText = "";

    /**
     * Comes from the "content_msg" extra, or is replaced later by setDataToRichMsg or
     * setDatatoTextMsg when text or a link was shared in. It stays null for file shares, and
     * resendMessage treats a null value as "send the file URIs".
     */
    private MessageContent messageContent;// 转发的单条消息
    private Uri vcarduri;//单个文件的Uri
    /**
     * Suffix read from RongContext preferences (empty by default) and appended after "|" to bare
     * user ids to form conversation target ids; for example a picked node with id "42" becomes the
     * target "42|" followed by this value.
     */
    private String ryudid;
    private String action;//打开此页面的动作
    /**
     * True when the intent carries the "share_form_brower" bundle relayed through login or
     * welcome; realAction then falls back to the path saved by advanceCopyFile if the relayed URI
     * yields no file or an empty one.
     */
    private boolean is_share_form_brower;
    /**
     * Filled for SEND_MULTIPLE intents, or from the "filearray" entry of a relayed bundle; each
     * entry is uploaded separately by realAction.
     */
    ArrayList<Uri> vcarduriList;// 多个文件
    private TextView tv_new_private_conversation;
    /**
     * Default cap on selected conversations, checked against the size of RongContext's selection
     * list on item taps and on confirm.
     */
    private int maxSelect = 10;
    private ListView listview;
    private TextView left_text, right_text;
    /**
     * Rows copied from RongContext's conversation-list adapter in initData; these are the objects
     * that adapter returns, so onDestroy resets their select flags before leaving.
     */
    private List<UIConversation> allDatas = new ArrayList<UIConversation>();
    /**
     * Reassigned from RongContext.getInstance().getResendSelectCons() each time updateBoottomView
     * runs; the send loops iterate it, and realAction and finishActivity compare a conversation
     * against its last element by identity.
     */
    private List<UIConversation> selectedCons = new ArrayList<UIConversation>();

    /**
     * Created in initData only when RongContext has a conversation-list adapter; updateAdapterData
     * checks it for null before use.
     */
    private ResendListAdapter adapter;

    private Map<String, Node> clickNodes = new ConcurrentHashMap<String, Node>();

    /**
     * Read from the "disscussTargetid" extra and passed as the last argument of
     * CommonRequest.shareRequest for voice, image and file content.
     */
    private String disscussTargetid;

    /**
     * Set by getUri when any decoded URI contains ".."; onCreate then shows a blocking warning and
     * returns before any view or data is set up.
     */
    private boolean isHasDirtyStream = false; //是否是脏文件

    /**
     * When true, vcarduri holds a raw filesystem path rather than a content URI, so
     * vcarduri.toString() is used directly as the file path.
     */
    private boolean isResendFile = false;//判定转发的地址是否是已存在的地址
    /**
     * True when the "unite" extra asks to forward RongContext's checked messages instead of a
     * single message; unite_type then chooses the per-message or merged path.
     */
    private boolean unite;
    private int unite_type; // 1 逐条转发 2 合并转发
    /**
     * Read only when unite_type is 2; when non-empty, message2UniteMessage titles the merged
     * message with this user's name instead of the first message's target.
     */
    private String encrpty_targetId;
    private String encrpty_type;
    /**
     * Recorded in initStatusAndRichMsg; onDestroy clears RongContext's saved resend path only when
     * this is true, so a path saved before a login redirect survives that redirect.
     */
    private boolean isAppRunning = false;
    private boolean noClearResendPath;//为true时不清除需要转发的文件路径

    /**
     * Makes the "send_success" toast appear once per round although every conversation's success
     * callback reaches the same code; startResendMessage resets it at the start of each round.
     */
    private boolean isToastSuccess = false;

    /**
     * Note typed into ResendDialogFragment. When non-empty it is sent as an extra TextMessage
     * after each forward, or, for per-message forwarding, appended once to the checked message
     * list.
     */
    private String leaveMsg = "";

    /**
     * Static handoff for a discussion created through
     * MessageUtils.createDiscussionOrPluginActivity: onClick clears it before creation, onResume
     * reads "targetId", "conversation_title" and "encrpty_true", adds that discussion as selected
     * and clears it again; onDestroy sets it to null, and onClick recreates it when it is null.
     */
    public static Map<String, String> createDiscussionMap = new HashMap<String, String>();

    /**
     * Entry point for forwarding one message; the content travels as the "content_msg" parcelable
     * extra, which onCreate reads back into messageContent.
     */
    public static void startActivity(Context context, MessageContent content, String title) {
        Intent intent = new Intent();
        intent.setClass(context, ResendListActivity.class);
        intent.putExtra("content_msg", content);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * Entry point for forwarding a local file by path; the path travels under RESEND_FILE_PATH and
     * the title becomes the screen header.
     */
    public static void startActivity(Context context, String currenttitle, String resendFilePath) {
        Intent intent = new Intent();
        intent.setClass(context, ResendListActivity.class);
        intent.putExtra("title", currenttitle);
        intent.putExtra(RESEND_FILE_PATH, resendFilePath);
        context.startActivity(intent);
    }

    /**
     * Fills vcarduri or vcarduriList in this order: the current action's extras, then the relayed
     * "share_form_brower" bundle (stream, then "action_view_uri", then "filearray"), then
     * RESEND_FILE_PATH, which overrides any earlier value. Last it flags URIs containing "..".
     * Every step swallows its own exceptions, so a malformed or incomplete intent leaves the
     * fields null instead of crashing.
     */
    private void getUri() {
        try {
            if (Intent.ACTION_SEND.equals(action)) {
                if (intent.getExtras() != null) {
                    // A text-only SEND has no EXTRA_STREAM, so vcarduri stays null and the text is
                    // handled later by setAllRichMsgData.
                    vcarduri = (Uri) intent.getExtras().get(Intent.EXTRA_STREAM);
                }
                if (vcarduri != null) {
                    LogUtils.showErrorLog("Uri123", "ResendListActivity vcarduri = " + vcarduri.toString());
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                vcarduriList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (vcarduriList != null) {
                    LogUtils.showErrorLog("Uri123", "ResendListActivity vcarduriList = " + vcarduriList.toString());
                }
            } else if (Intent.ACTION_VIEW.equals(action)) {
                // Uri.parse throws on a null data string; the inner catch leaves vcarduri unset in
                // that case.
                String type = intent.getDataString();
                try {
                    vcarduri = Uri.parse(type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reads the bundle relayed by initStatusAndRichMsg. When the intent has no such bundle,
        // each lookup on the null bundle throws and is caught, so the values found above stay.
        // When the bundle exists, its stream entry replaces vcarduri, even with null.
        if (vcarduri == null || vcarduriList == null) {
            try {
                Bundle bundle = intent.getBundleExtra("share_form_brower");
                try {
                    vcarduri = bundle.get(Intent.EXTRA_STREAM) != null ? (Uri) bundle
                            .get(Intent.EXTRA_STREAM) : null;
                    if (vcarduri != null) {
                        LogUtils.showErrorLog("Uri123", "vcarduri2 = " + vcarduri.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (vcarduri == null) {
                    try {
                        vcarduri = Uri.parse(bundle.getString("action_view_uri"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (vcarduri == null) {
                    vcarduriList = bundle.getParcelableArrayList("filearray");
                    if (vcarduriList != null) {
                        LogUtils.showErrorLog("Uri123", "vcarduriList2 = " + vcarduriList.toString());
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        // Uri.parse keeps the raw string, so vcarduri.toString() later gives back the same path
        // that realAction and the confirm button pass to new File.
        if (intent.hasExtra(RESEND_FILE_PATH)) {
            try {
                isResendFile = true;
                vcarduri = Uri.parse(intent.getStringExtra(RESEND_FILE_PATH));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            if (vcarduri != null) {
                String uriPathReplace = Uri.decode(vcarduri.toString());
                if (uriPathReplace != null && uriPathReplace.contains("..")) {
                    isHasDirtyStream = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // One flagged entry is enough to reject the whole share, so the loop stops at the first
        // match.
        try {
            if (vcarduriList != null) {
                for (Uri uri : vcarduriList) {
                    String uriPathReplace = Uri.decode(uri.toString());
                    if (uriPathReplace != null && uriPathReplace.contains("..")) {
                        isHasDirtyStream = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false and shows the "no_file_pression" toast when either the chat-file or the
     * chat-photo permission is off and the content is a file: any URI from the intent, or no
     * message but a saved resend path. A message passed in as content_msg always passes; every
     * picker entry and item tap calls this first.
     */
    private boolean isAcceptSendFile() {

        if (!RongContext.getInstance().isChatFile() || !RongContext.getInstance().isChatPhoto()) {
            if (vcarduri != null || vcarduriList != null) {
                ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(WeaverApplication.application, "no_file_pression"));
                return false;
            } else if (messageContent == null && !TextUtils.isEmpty(RongContext.getInstance().getResend_file_path())) {
                ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(WeaverApplication.application, "no_file_pression"));
                return false;
            }
        }
        return true;
    }

    /**
     * Runs only before the login redirect: resolves vcarduri, or the first entry of vcarduriList,
     * to a real path and saves it as RongContext's resend file path. realAction reads that path
     * back for relayed shares whose URI no longer gives a usable file. Later list entries are not
     * saved, and failures are swallowed.
     */
    private void advanceCopyFile() {
        try {

            if (vcarduri != null) {
                String filePathFromURI = RealPathFromUriUtils.getFilePathFromURI(this, vcarduri);
                if (!TextUtils.isEmpty(filePathFromURI)) {
                    File file = new File(filePathFromURI);
                    // 保存转发的文件路径
                    RongContext.getInstance().setResend_file_path(filePathFromURI);
                    LogUtils.showErrorLog("Uri123", "ResendListActivity file size = " + file.length());
                }

            } else if (vcarduriList != null) {
                String filePathFromURI = RealPathFromUriUtils.getFilePathFromURI(this, vcarduriList.get(0));
                if (!TextUtils.isEmpty(filePathFromURI)) {
                    File file = new File(filePathFromURI);
                    // 保存转发的文件路径
                    RongContext.getInstance().setResend_file_path(filePathFromURI);
                    LogUtils.showErrorLog("Uri123", "ResendListActivity file size = " + file.length());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Treats the user as logged in only when the app is running and the "isLogOut" preference is
     * false. Otherwise it saves the file path, clears notifications, relays the share extras to
     * login or welcome, and finishes this screen. When logged in it turns shared text into
     * messageContent, then offers the external share dialog unless a local path is being
     * forwarded.
     */
    private void initStatusAndRichMsg() {
        boolean haslogined = !WeaverApplication.mPref.getBoolean("isLogOut", false);
        // 判断应用是否在运行
        isAppRunning = ActivityUtil.isAppRunning();

        LogUtils.showErrorLog("Uri123", "isappruning =" + isAppRunning + " haslogined =" + haslogined);

        // For example, app running but "isLogOut" true gives false, so the share is relayed to
        // LoginActivity with CLEAR_TOP; app not running goes to WelcomeActivity whatever the
        // preference says.
        boolean isLogined = isAppRunning && haslogined;
        if (!isLogined) {
            // 应用未运行或者没登录，跳转登录界面登录

            advanceCopyFile();
            // NotificationManager.cancelAll removes every notification this app has shown before
            // the redirect.
            NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mgr.cancelAll();

            // 应用在运行跳转登录界面，否则跳转欢迎界面
            Intent ding_intent = null;
            if (isAppRunning) {
                ding_intent = new Intent(this, LoginActivity.class);
                ding_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                ding_intent = new Intent(this, WelcomeActivity.class);
            }

            // 把Intent中的分享参数继续传递

            if (Intent.ACTION_SEND.equals(action)) {// 视图分享
                // The whole original extras bundle is relayed under "share_form_brower"; getUri
                // and setAllRichMsgData read it on the next launch.
                ding_intent.putExtra("share_form_brower", intent.getExtras());
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                // Only the URI list is relayed, under the "filearray" key that getUri reads back.
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("filearray", vcarduriList);
                ding_intent.putExtra("share_form_brower", bundle);
            } else if (Intent.ACTION_VIEW.equals(action)) {
                // The view URI is relayed as the string "action_view_uri"; setFlags replaces the
                // flag set above, so this intent carries only FLAG_ACTIVITY_NEW_TASK.
                Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
                extras.putString("action_view_uri", vcarduri.toString());
                ding_intent.putExtra("share_form_brower", extras);
                ding_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            // With a custom login page configured, SsoLoginUtil takes over and the prepared intent
            // with its relayed extras is not started.
            if (isAppRunning && SsoLoginUtil.isHasCustomLoginPage()) {
                SsoLoginUtil.goToSsoLogin(this);
            } else
                startActivity(ding_intent);
            finish();
            return;
        } else {
            // Only SEND intents or relayed bundles can carry text or links to turn into a message.
            if (Intent.ACTION_SEND.equals(intent.getAction()) || intent.hasExtra("share_form_brower")) {
                setAllRichMsgData(intent, haslogined, isAppRunning);
            }
        }

        // A RESEND_FILE_PATH launch skips the external options dialog; the file goes straight to
        // conversation picking.
        if (!isResendFile) {
            showCustomSystemShareDialog();
        }
    }

    /**
     * 来源：chrome，图片，文件，视频等
     */
    private void showCustomSystemShareDialog() {

        // Shows SystemShareDialog for content shared in from outside: resolved files, or a title
        // plus link from a SEND. It offers bill checking, cloud upload, configured external
        // handlers, or plain forwarding, which only dismisses the dialog. Returns early when bill
        // checking is off and the config disables cloud upload.
        if (RongContext.getInstance() != null && !RongContext.getInstance().isOpenCheckBill() && WeaverApplication.config != null && !WeaverApplication.config.enable_upload_cloud) {
            return;
        }
        // Also returns when neither RongContext nor the config is available.
        if (RongContext.getInstance() == null && WeaverApplication.config == null) {
            return;
        }
        List<File> fileForContent = new ArrayList<>();
        CharSequence uriText = null;
        Uri uri = null;

        if (vcarduri != null) {
            // Path resolution tries FileUtil.getRealPathFromURI first, then RealPathFromUriUtils;
            // a URI neither can resolve is left out of the list without notice.
            String imagePath = FileUtil.getRealPathFromURI(mContext, vcarduri);
            if (StringUtil.isEmpty(imagePath)) {
                imagePath = RealPathFromUriUtils.getFilePathFromURI(this, vcarduri);
            }
            if (!TextUtils.isEmpty(imagePath)) {
                File file = new File(imagePath);
                fileForContent.add(file);
            }
        } else if (vcarduriList != null) {
            for (Uri uri1 : vcarduriList) {
                String imagePath = FileUtil.getRealPathFromURI(mContext, uri1);
                if (StringUtil.isEmpty(imagePath)) {
                    imagePath = RealPathFromUriUtils.getFilePathFromURI(this, uri1);
                }
                if (!TextUtils.isEmpty(imagePath)) {
                    File file = new File(imagePath);
                    fileForContent.add(file);
                }
            }
        }
        if (vcarduri == null && vcarduriList == null) {
            Bundle bundle = intent.getExtras();
            try {
                if (Intent.ACTION_SEND.equals(action)) {
                    String text = (String) bundle.getCharSequence(Intent.EXTRA_TEXT);
                    if (text != null) {
                        uriText = bundle.getCharSequence(Intent.EXTRA_SUBJECT);
                        if (uriText == null) {
                            uriText = text.substring(0, text.indexOf("http"));
                        }
                    }
                    uri = (Uri) bundle.getParcelable(Intent.EXTRA_STREAM);
                    if (uri == null) {
                        ClipData.Item item = intent.getClipData().getItemAt(0);
                        if (item != null) {
                            String itemTxt = item.getText().toString();
                            uriText = itemTxt.substring(0, itemTxt.indexOf("http"));
                            uri = Uri.parse(itemTxt.replace(uriText, ""));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The dialog appears only for at least one resolved file, or for a link that also has
        // title text.
        if (!fileForContent.isEmpty() || (uri != null && uriText != null)) {
            SystemShareDialog systemShare = new SystemShareDialog(this).builder();
            systemShare.setCancelable(true);
            systemShare.setCanceledOnTouchOutside(true);
            if (!fileForContent.isEmpty()) {

                // The first file's path is saved and marked to survive onDestroy, which otherwise
                // clears the saved path when the app is running.
                noClearResendPath = true;
                RongContext.getInstance().setResend_file_path(fileForContent.get(0).getPath());

                systemShare.setFileContentView(fileForContent);
                // When an external share list is configured and enabled, the cloud upload option
                // is left at the dialog's default.
                if (!(WeaverApplication.config != null && WeaverApplication.config.app_share_list != null && WeaverApplication.config != null && WeaverApplication.config.enable_external_share_list)) {
                    systemShare.setUploadCludEnable(WeaverApplication.config != null && WeaverApplication.config.enable_upload_cloud);
                }
            } else {
                if (!TextUtils.isEmpty(uriText)) {
                    systemShare.setUrlContentView(String.valueOf(uriText));
                }

                if (!(WeaverApplication.config != null && WeaverApplication.config.app_share_list != null && WeaverApplication.config != null && WeaverApplication.config.enable_external_share_list)) {
                    systemShare.setUploadCludEnable(false);
                }
            }
            if (!(WeaverApplication.config != null && WeaverApplication.config.app_share_list != null && WeaverApplication.config != null && WeaverApplication.config.enable_external_share_list)) {
                // The bill option follows RongContext's check-bill switch, again only when no
                // external share list is active.
                systemShare.setFileBillEnable(RongContext.getInstance() != null && RongContext.getInstance().isOpenCheckBill() ? true : false);
            }


            // Copy of uri that the anonymous listener classes below can capture.
            Uri finalUri = uri;
            systemShare.setItemOperationClickListener(new SystemShareDialog.onOperationItemClickListener() {
                // Runs on the io scheduler: uploads each file to /api/media/upload and keeps every
                // non-empty "media_id" (failed uploads are skipped), joins them as "m1,m2", and
                // calls checkbill with them; a link share sends the encoded link instead. On the
                // main thread, errcode "0" opens WebViewActivity with "tourl" and any "toheaders";
                // another code shows "errmsg" or the "check_bill_fail" text.
                @Override
                public void startBill() {
                    /**
                     * 文件分享先上传获取媒体id再请求，url分享直接传递url
                     * */
                    Dialog dialog1 = ActivityUtil.createLoadingDialog(context, "处理中...");
                    dialog1.show();
                    Single.create(new SingleOnSubscribe<JSONObject>() {
                        @Override
                        public void subscribe(SingleEmitter<JSONObject> emitter) throws Exception {
                            if (!fileForContent.isEmpty()) {
                                List<String> mediaIdList = new ArrayList<>();
                                for (int i = 0; i < fileForContent.size(); i++) {
                                    //上传文件接口
                                    File file = fileForContent.get(i);//文件
                                    try {
                                        String url = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/upload?type=file&from=file";
                                        JSONObject jsonObject = OkHttpHelper.getInstance(mContext).uploadFile(url, file, null, null, null);
                                        //上传成功 获取到mediaId
                                        String mediaId = jsonObject.optString("media_id", "");
                                        if (StringUtil.isNotEmpty(mediaId)) {
                                            mediaIdList.add(mediaId);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // When no upload returned a media id, the Single fails and the
                                // error consumer only closes the dialog and the screen.
                                if (!mediaIdList.isEmpty()) {
                                    String medialIds = StringUtils.join(mediaIdList, ",");
                                    String file_url = WeaverApplication.application.getServerAddressNoEmp() + "/emp/api/media/checkbill" + "?" + "em_client_type=3" + "&media_ids=" + medialIds;
                                    try {
                                        JSONObject jsonObject = OkHttpHelper.getInstance(ActivityUtils.getTopActivity()).getAndGetJson(file_url);
                                        emitter.onSuccess(jsonObject);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        emitter.onError(e);
                                    }
                                } else {
                                    emitter.onError(new Exception());
                                }
                            } else {
                                // Uri.encode turns the whole link into one query value, so its own
                                // "?" and "&" do not split the checkbill query.
                                String file_url = WeaverApplication.application.getServerAddressNoEmp() + "/emp/api/media/checkbill" + "?" + "em_client_type=3" + "&url=" + Uri.encode(finalUri.toString());
                                try {
                                    JSONObject jsonObject = OkHttpHelper.getInstance(ActivityUtils.getTopActivity()).getAndGetJson(file_url);
                                    emitter.onSuccess(jsonObject);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    emitter.onError(e);
                                }
                            }
                        }
                    }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JSONObject>() {
                        @Override
                        public void accept(JSONObject jsonObject) throws Exception {
                            // A null response skips navigation but still falls through to closing
                            // the dialog and this screen.
                            if (jsonObject != null) {
                                String errcode = ActivityUtil.getDataFromJson(jsonObject, "errcode");
                                if ("0".equals(errcode)) {
                                    // 启动EmobileWebview
                                    Intent intent_temp = new Intent(ResendListActivity.this, WebViewActivity.class);
                                    String intentUrl = ActivityUtil.getDataFromJson(jsonObject, "tourl");
                                    intent_temp.putExtra("url", intentUrl);
                                    JSONArray intentHeaders = ActivityUtil.getArrDataFromJson(jsonObject, "toheaders");
                                    if (intentHeaders != null && intentHeaders.length() > 0) {
                                        intent_temp.putExtra("toheaders", intentHeaders.toString());
                                    }
                                    ResendListActivity.this.startActivity(intent_temp);
                                } else {
                                    //错误消息
                                    String errMsg = ActivityUtil.getDataFromJson(jsonObject, "errmsg");
                                    ActivityUtil.DisplayShortToast(ActivityUtils.getTopActivity(), TextUtils.isEmpty(errMsg) ? LanguageUtil.getText(ActivityUtils.getTopActivity(), "check_bill_fail") : errMsg);
                                }
                            }

                            // This screen closes after either result, so the user lands in the web
                            // view or back where the share started.
                            dialog1.dismiss();
                            finish();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            dialog1.dismiss();
                            finish();
                        }
                    });
                }

                // Plain forwarding only dismisses the dialog and leaves the conversation list on
                // screen.
                @Override
                public void startResend() {
                    systemShare.dismiss();
                }

                // Cloud upload is handed to FuncUtil.openH54Cloud together with the dialog.
                @Override
                public void startUploadCloud() {
                    FuncUtil.openH54Cloud(ResendListActivity.this, systemShare);
                }

                // Sends the shared content to a configured external handler on the io scheduler:
                // file paths joined with commas, such as "/a.pdf,/b.jpg", or the link string, go
                // to FuncUtil.openH5ByServer with the handler's share_url. A missing share_url
                // fails at once; the response is handled as in startBill.
                @Override
                public void openServerOperation(AppShareInfo info) {
                    Dialog dialog1 = ActivityUtil.createLoadingDialog(context, "处理中...");
                    dialog1.show();
                    Single.create(new SingleOnSubscribe<JSONObject>() {
                        @Override
                        public void subscribe(SingleEmitter<JSONObject> emitter) throws Exception {
                            if (info != null && !TextUtils.isEmpty(info.share_url)) {
                                String pathJson = "";
                                if (!fileForContent.isEmpty()) {
                                    StringBuilder filePath = new StringBuilder();
                                    for (int i = 0; i < fileForContent.size(); i++) {
                                        // Commas go only between entries: two files give
                                        // "/a.pdf,/b.jpg" with no trailing comma.
                                        if (i < fileForContent.size() - 1) {
                                            filePath.append(fileForContent.get(i).getPath() + ",");
                                        } else {
                                            filePath.append(fileForContent.get(i).getPath());
                                        }
                                    }
                                    pathJson = filePath.toString();
                                } else {
                                    pathJson = finalUri.toString();
                                }
                                JSONObject jsonObject = FuncUtil.openH5ByServer(pathJson, info.share_url);
                                if (jsonObject != null) {
                                    emitter.onSuccess(jsonObject);
                                } else {
                                    emitter.onError(new Exception());
                                }
                            } else {
                                emitter.onError(new Exception("接口没有返回share_url"));
                            }
                        }
                    }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JSONObject>() {
                        @Override
                        public void accept(JSONObject jsonObject) throws Exception {
                            if (jsonObject != null) {
                                String errcode = ActivityUtil.getDataFromJson(jsonObject, "errcode");
                                if ("0".equals(errcode)) {
                                    // 启动EmobileWebview
                                    Intent intent_temp = new Intent(ResendListActivity.this, WebViewActivity.class);
                                    String intentUrl = ActivityUtil.getDataFromJson(jsonObject, "tourl");
                                    intent_temp.putExtra("url", intentUrl);
                                    JSONArray intentHeaders = ActivityUtil.getArrDataFromJson(jsonObject, "toheaders");
                                    if (intentHeaders != null && intentHeaders.length() > 0) {
                                        intent_temp.putExtra("toheaders", intentHeaders.toString());
                                    }
                                    ResendListActivity.this.startActivity(intent_temp);
                                } else {
                                    //错误消息
                                    String errMsg = ActivityUtil.getDataFromJson(jsonObject, "errmsg");
                                    ActivityUtil.DisplayShortToast(ActivityUtils.getTopActivity(), TextUtils.isEmpty(errMsg) ? LanguageUtil.getText(ActivityUtils.getTopActivity(), "check_bill_fail") : errMsg);
                                }
                            }

                            dialog1.dismiss();
                            finish();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            dialog1.dismiss();
                            finish();
                        }
                    });
                }
            });
            systemShare.show();
        }
    }

    private void setAllRichMsgData(Intent intent, boolean haslogged, boolean isAppRunning) {
        if (intent.hasExtra("share_form_brower") && haslogged) {
            if (vcarduri == null && vcarduriList == null) {
                Bundle bundle = null;
                try {
                    bundle = intent.getBundleExtra("share_form_brower");
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                String title = bundle.getString(Intent.EXTRA_SUBJECT);
                String url = "";
                if (StringUtil.isEmpty(title)) {
                    // Bundle.getString returns null when the subject was stored as another
                    // CharSequence type, so the subject is read again as a CharSequence.
                    CharSequence text = bundle.getCharSequence(Intent.EXTRA_SUBJECT);
                    if (text != null) {
                        title = text.toString();
                    }
                }

                String params = bundle.getString(Intent.EXTRA_TEXT);

                // The relayed branch always builds a rich message, even when no link is found in
                // the text.
                url = WeaverUtil.getUrlfromString(params);
                if (StringUtil.isNotEmpty(url) && url.equals(params)) {
                    if (StringUtil.isEmpty(title)) {
                        setDataToRichMsg(params, params);
                    } else {
                        setDataToRichMsg(params, title);
                    }
                } else if (StringUtil.isNotEmpty(url) && !url.equals(params)) {
                    if (StringUtil.isEmpty(title)) {
                        title = params.replace(url, "");
                        setDataToRichMsg(url, title);
                    } else {
                        setDataToRichMsg(url, title);
                    }
                } else {
                    setDataToRichMsg(params, title);
                }
            }

        } else {

            Bundle bundle = intent.getExtras();

            // Direct shares are handled only when the app is running and the user is logged in.
            if (haslogged && isAppRunning) {
                if (vcarduri == null && vcarduriList == null) {

                    String title = bundle.getString(Intent.EXTRA_SUBJECT);
                    String url = "";
                    if (StringUtil.isEmpty(title)) {
                        CharSequence text = bundle.getCharSequence(Intent.EXTRA_SUBJECT);
                        if (text != null) {
                            title = text.toString();
                        }
                    }

                    String params = bundle.getString(Intent.EXTRA_TEXT);
                    //判断url和params是否相等（url肯定是params的一部分）
                    url = WeaverUtil.getUrlfromString(params);
                    if (StringUtil.isNotEmpty(url) && !params.equals(url)) {
                        //去掉url后剩余的文字作为标题
                        String temAllText = params.replace(url, "");
                        if (StringUtil.isNotEmpty(temAllText)) {
                            title = temAllText;
                        }
                    }
                    if (StringUtil.isNotEmpty(url) && url.equals(params)) {
                        if (StringUtil.isEmpty(title)) {

                            setDataToRichMsg(params, params);
                        } else {

                            setDataToRichMsg(params, title);
                        }
                    } else if (StringUtil.isNotEmpty(url) && !url.equals(params)) {
                        if (StringUtil.isEmpty(title)) {
                            title = params.replace(url, "");
                            setDataToRichMsg(url, title);
                        } else {
                            setDataToRichMsg(url, title);
                        }
                    } else {
                        //不含url时按文本消息发送
                        if (StringUtil.isEmpty(url) && StringUtil.isNotEmpty(params)) {
                            // When both link and text are empty, the else branch below still
                            // builds a rich message from the subject.
                            setDatatoTextMsg(params);
                        } else {
                            setDataToRichMsg(params, title);
                        }
                    }

                }
            }

        }
    }


    /**
     * 抓取网页中的第一张图片，生成富文本链接消息
     *
     * @param text_url
     * @param title
     */
    private void setDataToRichMsg(final String text_url, final String title) {
        // Runs on EMobileTask in the background behind the "load_ing" text: fetches the page HTML,
        // takes the first image source found, and stores a NewRichContentMessage in
        // messageContent. Both callbacks are empty, so setting that field is the only effect; if
        // any step throws, messageContent keeps its earlier value.
        EMobileTask.doAsync(this, null, LanguageUtil.getText(this, "load_ing"),
                new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {

                        NewRichContentMessage newRichContentMessage;
                        try {
                            //从当前分享的网页中获取html 然后从html中获取img标签，最终提取出图片路径
                            String imageurl = null;
                            // WeaverUtil.getImageUrl collects image tags from the HTML and
                            // getImageSrc turns them into sources; only the first source is used.
                            String html = WeaverUtil.getHTML(text_url);
                            List<String> urlList = WeaverUtil.getImageUrl(html);
                            List<String> resultList = WeaverUtil.getImageSrc(urlList);
                            if (resultList != null && resultList.size() > 0) {
                                imageurl = resultList.get(0);
                            }

                            //扩展对象
                            String extra = "{\"url\":" + JSONObject.quote(String.valueOf(text_url)) + "," +
                                    "\"image\":" + "\"" + null + "\"" + "," + "\"imageurl\":"
                                    + JSONObject.quote(String.valueOf(imageurl)) + "}";//图片地址
                            newRichContentMessage = new NewRichContentMessage();
                            newRichContentMessage.setContent(title);//文本title
                            newRichContentMessage.setExtra(extra);//富文本形式
                            //链接、图片和标题都为空时，按分享内容的mime类型设置摘要标题
                            if (StringUtil.isEmpty(text_url) && StringUtil.isEmpty(imageurl) && StringUtil.isEmpty(title)) {
                                // With link, image and title all empty, the first ClipData MIME
                                // type sets "s_summary_title" to a bracketed file or image label;
                                // other types, or a missing ClipData, leave the extra unchanged.
                                try {
                                    ClipData clipData = intent.getClipData();
                                    String mimeType = clipData.getDescription().getMimeType(0);
                                    if (StringUtil.isNotEmpty(mimeType) && (mimeType.startsWith("image/") || isFileTypeByMimeType(mimeType))) {
                                        JSONObject jsonObject = new JSONObject(newRichContentMessage.getExtra());
                                        boolean isFile = isFileTypeByMimeType(mimeType);
                                        if (isFile) {
                                            jsonObject.put("s_summary_title", "[" + getString(R.string.file_tip) + "]");
                                        } else {
                                            jsonObject.put("s_summary_title", "[" + getString(R.string.image_type) + "]");
                                        }
                                        newRichContentMessage.setExtra(jsonObject.toString());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // This field is what startResendMessage later forwards, so a shared
                            // link becomes a single rich message sent to every selected
                            // conversation.
                            messageContent = newRichContentMessage;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return null;
                    }
                }, new com.ecology.view.task.Callback<Boolean>() {
                    @Override
                    public void onCallback(Boolean aBoolean) {

                    }
                }, new com.ecology.view.task.Callback<Exception>() {
                    @Override
                    public void onCallback(Exception e) {
                    }
                }, false, true);
    }

    /**
     * Used when the shared text has no link: it is sent as plain text.
     */
    private void setDatatoTextMsg(String params) {
        messageContent = new TextMessage(params);
    }

    /**
     * Counts as a file: the listed office, PDF, plain-text, zip, APK and generic binary types,
     * plus any video/ or audio/ type. Image types are not in the list, so setDataToRichMsg labels
     * them as images instead.
     */
    private boolean isFileTypeByMimeType(String mimeType) {
        return (mimeType.equals("application/msword") || mimeType.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document") || mimeType.equals("application/octet-stream")
                || mimeType.equals("application/pdf") || mimeType.equals("application/vnd.ms-excel") || mimeType.equals("application/vnd.ms-powerpoint") || mimeType.equals("text/plain")
                || mimeType.equals("application/zip") || mimeType.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet") || mimeType.startsWith("video/") || mimeType.startsWith("audio/")
                || mimeType.equals("application/vnd.android.package-archive") || mimeType.equals("application/vnd.ms-works"));
    }

    /**
     * The steps run in a fixed order: intent fields and getUri come before the ".." check,
     * initView must find the list view before initData fills it, and initStatusAndRichMsg runs
     * last because it may redirect and finish the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resend_list_layout);
        setWaterView(false);

        isHasDirtyStream = false;
        intent = getIntent();
        action = intent.getAction();
        context = this;
        dialogText = LanguageUtil.getText(this, "being_processed_please_wait");

        // Remembered so realAction knows to fall back to the path saved before the login redirect.
        is_share_form_brower = intent.hasExtra("share_form_brower");

        try {
            messageContent = intent.getParcelableExtra("content_msg");
            disscussTargetid = intent.getStringExtra("disscussTargetid");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The unite settings are read only when the "unite" extra exists; the encryption extras
        // only for merged forwarding (unite_type 2).
        if (intent.hasExtra("unite")) {
            unite = intent.getBooleanExtra("unite", false);
            unite_type = intent.getIntExtra("unite_type", 0);
            if (unite_type == 2) {
                encrpty_targetId = intent.getStringExtra("encrpty_targetId");
                encrpty_type = intent.getStringExtra("encrpty_type");
            }
        }
        ryudid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
        getUri();

        //判定是否是脏文件
        if (isHasDirtyStream) {
            //提示警告、返回
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(LanguageUtil.getText(this, "warm_tips"));
            // Not cancelable, so the only way out is the button, which finishes the screen without
            // touching the shared content.
            builder.setCancelable(false);
            builder.setMessage(LanguageUtil.getText(this, "out_share_dirty_stream_tips"));
            builder.setPositiveButton(LanguageUtil.getText(this, "sure"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.show();
            return;
        }

        // A positive resend_max_count from the config replaces the default cap of 10 for both
        // maxSelect and TOTAL_NUM.
        if (WeaverApplication.config != null && WeaverApplication.config.resend_max_count > 0) {
            maxSelect = WeaverApplication.config.resend_max_count;// 最多转发人数
            TOTAL_NUM = maxSelect + "";
        }

        initView();
        initData();
        initStatusAndRichMsg();
    }

    /**
     * Sets the labels, wires the search box and the group-chat buttons to onClick, and installs
     * the row-tap, new-private-chat and confirm handlers. A row tap passes several gates in turn
     * (chat permission, file permission, selection cap, optional server check for private chats)
     * before listViewClickMethod may toggle the row.
     */
    private void initView() {
        TextView tv_selectChat = (TextView) findViewById(R.id.tv_selectChat);
        tv_selectChat.setText(LanguageUtil.getText(this, "select_groups"));// 选择群组
        tv_selectChat.setOnClickListener(this);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        String title = null;
        try {
            title = getIntent().getStringExtra("title");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(title))
            tv_title.setText(title);
        else
            tv_title.setText(LanguageUtil.getText(this, "forwarding"));// 转发

        listview = (ListView) findViewById(R.id.listview);

        TextView tv_new_member = (TextView) findViewById(R.id.tv_new_member);
        tv_new_member.setText(LanguageUtil.getText(this, "create_new_group_chat"));// 创建新的群聊天
        tv_new_member.setOnClickListener(this);

        EditText editText = (EditText) findViewById(R.id.condition_text);
        editText.setHint(LanguageUtil.getText(this, "input_key_word1"));// 搜索聊天内容
        editText.setOnClickListener(this);

        TextView tv_recent = (TextView) findViewById(R.id.tv_recent);
        tv_recent.setText(LanguageUtil.getText(this, "recent_chat_text"));

        left_text = (TextView) findViewById(R.id.left_text);
        right_text = (TextView) findViewById(R.id.right_text);
        right_text.setText(LanguageUtil.getText(this, "sure"));// 确定
        updateBoottomView();

        // Each gate that fails returns after its own toast, so a tap toggles nothing unless every
        // check passes.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                                    long id) {
                if (!Constants.create_chat) {
                    ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(ResendListActivity.this, "no_chat_perssion"));
                    return;
                }

                if (!isAcceptSendFile()) return;

                // The cap counts RongContext's whole selection, which picker screens may also have
                // filled. With maxSelect 10 and 10 selected, tapping an unselected row shows the
                // limit toast, while tapping a selected row passes on so it can be unselected.
                final UIConversation uiConversation = (UIConversation) listview.getAdapter().getItem(position);

                // 判断消息能否发送
                if (!uiConversation.isSelect()
                        && RongContext.getInstance().getResendSelectCons().size() >= maxSelect) {
                    ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(context,
                            "out_of_send_conversation") + " " + maxSelect + "！");
                    return;
                }

                // 单人聊天判断能否发送 ,后台开启权限控制，不能单人聊天
                if (uiConversation.getConversationType() == Conversation.ConversationType.PRIVATE
                        && !uiConversation
                        .getConversationTargetId()
                        .startsWith(MessageSearchActivity.FILE_ASSIST_ID)
                        && WeaverApplication.config != null && WeaverApplication.config.msgSerachPermissControl) {

                    // Runs only for private chats that are not the file assistant, when
                    // config.msgSerachPermissControl is on. It fetches the user behind the target
                    // id; a non-"0" errcode throws a ServerMessageException with the text
                    // "errmsg:errcode", which callback3 shows as a toast.
                    Callable<Boolean> callable1 = new Callable<Boolean>() {

                        @Override
                        public Boolean call() throws Exception {
                            String url = RongContext.getInstance().getCurrentServiceUrl()
                                    + "/api/baseuser/get?id="
                                    + MessageUtils.getUseridFormTarget(uiConversation.getConversationTargetId());

                            JSONObject jsonObject = OkHttpHelper.getInstance(ResendListActivity.this).getAndGetJson(url);

                            String errcode = ActivityUtil.getDataFromJson(jsonObject, "errcode");
                            if (!"0".equals(errcode)) {
                                String errMsg = ActivityUtil.getDataFromJson(jsonObject, "errmsg");
                                errMsg = errMsg + ":" + errcode;
                                Exception exception = new ServerMessageException(errMsg);
                                throw exception;
                            } else {
                                JSONArray jsonArray = ActivityUtil.getArrDataFromJson(jsonObject, "userlist");
                                boolean isShow = false;
                                // The row may be selected if any returned user passes
                                // ActivityUtil.canSendMsg; an empty user list gives false and the
                                // "single_chat_limit" toast.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    if (ActivityUtil.canSendMsg(jsonArray.getJSONObject(i))) {
                                        isShow = true;
                                        break;
                                    }
                                }
                                return isShow;
                            }

                        }
                    };

                    com.ecology.view.task.Callback<Boolean> callback = new com.ecology.view.task.Callback<Boolean>() {

                        @Override
                        public void onCallback(Boolean aBoolean) {
                            if (aBoolean.booleanValue()) {
                                listViewClickMethod(position, uiConversation);
                            } else {
                                ActivityUtil.DisplayToast(ResendListActivity.this, LanguageUtil
                                        .getText(ResendListActivity.this, "single_chat_limit"));
                            }
                        }
                    };

                    com.ecology.view.task.Callback<Exception> callback3 = new com.ecology.view.task.Callback<Exception>() {

                        @Override
                        public void onCallback(Exception e) {

                            ExceptionWorkAndToast.ExceptionToast(ResendListActivity.this, e);
                        }
                    };

                    EMobileTask.doAsync(ResendListActivity.this, null, getString(R.string.being_processed_please_wait), callable1, callback, callback3, false, true);

                } else {
                    listViewClickMethod(position, uiConversation);
                }

            }
        });

        tv_new_private_conversation = (TextView) findViewById(R.id.tv_new_private_conversation);
        tv_new_private_conversation.setText(LanguageUtil.getText(this, "create_new_private_chat"));// 创建新的单聊

        // Opens the person picker for private chats, registered through RxBindingUtils with a
        // one-second window; the picker's previous state is cleared first.
        RxBindingUtils.setViewClicks(tv_new_private_conversation, 1L, TimeUnit.SECONDS, new Consumer<Object>() {
            @Override
            public void accept(Object object) throws Exception {

                if (!Constants.create_chat) {
                    ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(ResendListActivity.this, "no_chat_perssion"));
                    return;
                }

                HrmManager.getManager().clear();

                newPrivateConClick();
            }
        });

        // Confirm: with 1 to maxSelect conversations selected, it describes the content for
        // ResendDialogFragment and waits for that dialog's resend callback. Nothing happens with
        // no selection, and above the cap it only toasts. The description prefers the
        // RESEND_FILE_PATH file, then messageContent, then a FileMessage built from the shared
        // URIs.
        RxBindingUtils.setViewClicks(right_text, 1L, TimeUnit.SECONDS, new Consumer<Object>() {
            @Override
            public void accept(Object object) throws Exception {

                LogUtils.showErrorLog("ResendListActivity", "click");

                // Taps that arrive after the activity is finishing or destroyed are ignored.
                if (ActivityUtil.isActivityDestory(ResendListActivity.this)) {
                    return;
                }

                int maxNum = maxSelect;// 最多转发人数

                if (RongContext.getInstance().getResendSelectCons().size() > maxNum) {
                    ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(context,
                            "out_of_send_conversation") + " " + maxNum + "！");
                    return;
                } else if (RongContext.getInstance().getResendSelectCons().size() > 0) {
                    MessageContent resendmsg = null;
                    File file = null;
                    FileMessage fileMessage = null;
                    // For RESEND_FILE_PATH the path is described as a FileMessage with its name
                    // and a "fileSize" extra holding the byte length as text, e.g. "2048".
                    if (isResendFile) {
                        file = new File(vcarduri.toString());
                        resendmsg = new FileMessage();
                        ((FileMessage) resendmsg).setContent(FileUtils.getFileName(file
                                .getAbsolutePath()));
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("fileSize", file.length() + "");
                        ((FileMessage) resendmsg).setExtra(jsonObject.toString());
                    }

                    List<File> images = new ArrayList<File>();// 文件

                    // Shared files are resolved only when there is no message. The FileMessage
                    // built here feeds the dialog's preview alone: the actual send later goes
                    // through resendMessage with messageContent, and realAction uploads from the
                    // URIs.
                    if (resendmsg == null && messageContent == null) {
                        try {
                            if (vcarduri != null) {
                                String imagePath = FileUtil.getRealPathFromURI(mContext, vcarduri);
                                if (StringUtil.isEmpty(imagePath)) {
                                    imagePath = RealPathFromUriUtils.getFilePathFromURI(ResendListActivity.this, vcarduri);
                                }
                                if (!TextUtils.isEmpty(imagePath)) {
                                    File file1 = new File(imagePath);
                                    images.add(file1);
                                }
                            } else if (vcarduriList != null) {
                                for (Uri uri1 : vcarduriList) {
                                    String imagePath = FileUtil.getRealPathFromURI(mContext, uri1);
                                    if (StringUtil.isEmpty(imagePath)) {
                                        imagePath = RealPathFromUriUtils.getFilePathFromURI(ResendListActivity.this, uri1);
                                    }
                                    if (!TextUtils.isEmpty(imagePath)) {
                                        File file1 = new File(imagePath);
                                        images.add(file1);
                                    }
                                }
                            }
                            //转发文件消息
                            File file2 = images.get(images.size() - 1);
                            // The preview describes the last resolved file; the images count goes
                            // to the dialog tip.
                            fileMessage = new FileMessage();
                            fileMessage.setContent(FileUtils.getFileName(file2.getAbsolutePath()));
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("fileSize", file2.length() + "");
                            fileMessage.setExtra(jsonObject.toString());
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            // Reached, among other cases, when no path resolved: indexing -1 in
                            // the empty list throws, and the preview then has no file message.
                            fileMessage = null;
                        }
                    }

                    // The dialog receives the forward mode, the content to preview, the file count
                    // and the selected list; its resend callback stores the note and starts
                    // sending.
                    new ResendDialogFragment().setResendType(unite)
                            .setResendUnitType(unite_type)
                            .setResendMsg(!isResendFile ? (messageContent != null ? messageContent : fileMessage) : resendmsg)
                            .setShowContentTip(null, images.size())
                            .setSelectedCons(selectedCons)
                            .setEncrptyType(encrpty_type)
                            .setResendCancelable(true)
                            .setOnStartResendListener(new ResendDialogFragment.OnStartResendListener() {

                                @Override
                                public void resend(String msg) {
                                    leaveMsg = msg;
                                    startResendMessage();
                                }
                            })
                            .show(getFragmentManager(), "leave_msg");
                }
            }


        });

    }

    /**
     * Decides, possibly after a network call, whether a tapped row may be toggled.
     * Already-selected rows always pass, so unselecting never waits. Discussions are checked for a
     * word ban when isNeedGetDiscuss says so, and other rows are checked against the blacklist. A
     * value emitted into the subject means toggle, completion without a value means leave as is.
     */
    private void listViewClickMethod(int position, final UIConversation uiConversation
    ) {
        // A ReplaySubject keeps a value emitted synchronously below, before the subscription at
        // the end of this method exists, and replays it to that subscriber.
        ReplaySubject<UIConversation> replaySubject = ReplaySubject.create();
        if (uiConversation.isSelect()) {
            replaySubject.onNext(uiConversation);
            replaySubject.onComplete();
        } else if (uiConversation.getConversationType() == Conversation.ConversationType.DISCUSSION) {
            try {
                if (isNeedGetDiscuss()) {
                    String uiConTargetId = uiConversation.getConversationTargetId();

                    // A cached Discussion is checked at once; otherwise
                    // CommonMessageRequest.getDiscussRequest fetches it.
                    Discussion discussion = RongContext.getInstance().getCacheDiscussInfo().get(uiConTargetId);
                    if (discussion != null) {
                        if (canResend2DisWords(discussion)) {
                            replaySubject.onNext(uiConversation);
                            replaySubject.onComplete();
                        } else {
                            // Completing without a value means rejection: the row stays as it is,
                            // and canResend2DisWords has already shown its toast.
                            replaySubject.onComplete();
                        }
                        LogUtils.showErrorLog("getDiscussRequest", " discussion != null");
                    } else {
                        LogUtils.showErrorLog("getDiscussRequest", " targetId = " + uiConTargetId);
                        CommonMessageRequest.getDiscussRequest(uiConTargetId, false, new CommonRequestCallback<Discussion, Integer>() {
                            @Override
                            public void onSuccess(Discussion discussion) {
                                LogUtils.showErrorLog("getDiscussRequest", "result onSuccess");
                                if (discussion != null) {
                                    if (canResend2DisWords(discussion)) {
                                        replaySubject.onNext(uiConversation);
                                        replaySubject.onComplete();
                                    } else {
                                        replaySubject.onComplete();
                                    }
                                } else {
                                    // A missing discussion or a failed request lets the row be
                                    // toggled.
                                    replaySubject.onNext(uiConversation);
                                    replaySubject.onComplete();
                                }
                            }

                            @Override
                            public void onFail(Integer result) {
                                replaySubject.onNext(uiConversation);
                                replaySubject.onComplete();
                                LogUtils.showErrorLog("getDiscussRequest", "result onFail");
                            }
                        });
                    }
                } else {
                    replaySubject.onNext(uiConversation);
                    replaySubject.onComplete();
                    LogUtils.showErrorLog("getDiscussRequest", " private conver");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // 判断对方是否在黑名单中
            CommonRequest.getUserIsInBlackList(context, uiConversation.getConversationTargetId(), new CommonRequestCallback<Boolean, Throwable>() {
                @Override
                public void onSuccess(Boolean isBlack) {
                    // A blacklisted contact is looked up again with
                    // CommonRequest.getUserDatafromServer; true, or a failed lookup, lets the row
                    // be toggled, false keeps it as is.
                    if (isBlack) {
                        CommonRequest.getUserDatafromServer(context, uiConversation.getConversationTargetId(), new CommonRequestCallback<Boolean, Throwable>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                if (aBoolean) {
                                    replaySubject.onNext(uiConversation);
                                    replaySubject.onComplete();
                                } else {
                                    replaySubject.onComplete();
                                }
                            }

                            @Override
                            public void onFail(Throwable throwable) {
                                replaySubject.onNext(uiConversation);
                                replaySubject.onComplete();
                            }
                        });
                    } else {
                        replaySubject.onNext(uiConversation);
                        replaySubject.onComplete();
                    }
                }

                @Override
                public void onFail(Throwable throwable) {
                    // When the blacklist check itself fails, its message is shown and the row is
                    // not toggled.
                    ToastUtils.showShort(throwable.getMessage());
                    replaySubject.onComplete();
                }
            });
        }

        // If no value or completion arrives within 1500 ms, the error consumer runs; it toggles
        // the row anyway unless config.phone_black_list is set, in which case the row stays as it
        // is.
        replaySubject.timeout(1500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UIConversation>() {
                    @Override
                    public void accept(UIConversation conversation) throws Exception {
                        LogUtils.showErrorLog("getDiscussRequest", "Consumer onNext");
                        listViewClick(conversation, position);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (WeaverApplication.config != null && WeaverApplication.config.phone_black_list) {
                            return;
                        }
                        LogUtils.showErrorLog("getDiscussRequest", "Consumer onError");
                        listViewClick(uiConversation, position);
                    }
                });
    }

    /**
     * True when group chat is disabled, when the single message is a CustomShareMessage, or when
     * per-message forwarding includes one among RongContext's checked messages; only then are
     * discussions checked for a word ban. Any exception yields false.
     */
    private boolean isNeedGetDiscuss() {
        try {
            if (Constants.group_chat_disabled) return true;

            if (messageContent instanceof CustomShareMessage) return true;

            List<Message> checkedMessages = RongContext.getInstance().getCheckedMessages();
            if (unite_type == 1) {
                for (Message message : checkedMessages) {
                    if (message.getContent() instanceof CustomShareMessage) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Toggles a row: a match by target id in selectedCons removes it from RongContext's selection,
     * otherwise it is added, and the footer is refreshed. Only the tapped row is rebound, by
     * calling adapter.getView on its existing child view instead of notifyDataSetChanged; position
     * -1 skips that step.
     */
    private void listViewClick(UIConversation uiConversation, int position) {
        try {
            LogUtils.showErrorLog("getDiscussRequest", "listViewClick");

            // 判断当前的UIConversation是否已经选中，选中则移除，否则添加
            boolean contains = false;
            for (UIConversation temp : selectedCons) {// 列表添加或者移除item
                if (uiConversation.getConversationTargetId().equals(
                        temp.getConversationTargetId())) {
                    contains = true;
                    break;
                }
            }
            if (contains) {
                uiConversation.setSelect(false);
                RongContext.getInstance().removeUICon(uiConversation);
            } else {
                uiConversation.setSelect(true);
                RongContext.getInstance().addUICon(uiConversation);// 添加已选择的列表
            }

            updateBoottomView();
            LogUtils.showErrorLog("getDiscussRequest", "updateBoottomView()");
            if (position != -1) {
                if (position >= listview.getFirstVisiblePosition() && position <= listview.getLastVisiblePosition()) {
                    LogUtils.showErrorLog("getDiscussRequest", "adapter.getView");
                    // The child index is the position minus the first visible position plus the
                    // header count: first visible 5, position 7 and no headers rebind child 2.
                    adapter.getView(position, listview.getChildAt(position - listview.getFirstVisiblePosition() + listview.getHeaderViewsCount()), listview);
                }// 局部刷新
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens SelectHrmActivity in multi-select mode capped at TOTAL_NUM. On return with request
     * code 1000, whatever the result code, each picked node becomes a selected PRIVATE
     * conversation added to RongContext, and the rows and footer are re-synced.
     */
    private void newPrivateConClick() {

        if (!isAcceptSendFile()) return;

        Intent intent = new Intent(context, SelectHrmActivity.class);
        intent.putExtra("selectedType", "3");
        intent.putExtra("isSingleMode", false);
        intent.putExtra("totalNum",
                TOTAL_NUM);// 总共选择的人数
        intent.putExtra("server", RongContext.getInstance().getCurrentServiceUrl());

        new AvoidOnResult((Activity) context).startForResult(intent, 1000, new AvoidOnResult.Callback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == 1000) {
                    Map<String, Node> nodes = HrmManager.getManager().getData();
                    if (nodes != null && nodes.size() > 0) {
                        List<String> targetIds = new ArrayList<String>();
                        List<String> targetTitles = new ArrayList<String>();
                        for (Node node : nodes.values()) {
                            //保存之前将targetid转成融云的形式
                            targetIds.add(node.id + "|" + ryudid);
                            String targetTitle = "";
                            // The target id is the node id plus "|" and ryudid; the title is the
                            // node name, or the PersonNode's baseUserName when the name is empty.
                            String targetId = node.id + "|" + ryudid;
                            if (!TextUtils.isEmpty(node.name)) {
                                targetTitle = node.name;
                            } else {
                                targetTitle = ((PersonNode) node).baseUserName;
                            }
                            Conversation conversation = new Conversation();
                            conversation.setConversationType(Conversation.ConversationType.PRIVATE);
                            conversation.setTargetId(targetId);
                            conversation.setConversationTitle(targetTitle);
                            UIConversation uiConversation = UIConversation.obtain(conversation,
                                    false);
                            uiConversation.setSelect(true);// 设置为选中状态
                            RongContext.getInstance().addUICon(uiConversation);
                        }
                    }
                    // New targets that are not in the list yet are inserted at its top by
                    // updateAdapterData.
                    updateAdapterData();
                    updateBoottomView();
                }
            }
        });
    }

    /**
     * 更新Adapter的数据
     */
    private void updateAdapterData() {
        // Re-syncs check marks with RongContext's selection: clears every row, then marks the row
        // whose MessageUtils.getUseridFormTarget result matches each selected conversation, or
        // inserts that conversation at the top when no row matches. Inserted rows stay in the
        // adapter's list until the screen closes.
        try {
            if (adapter != null && adapter.conversationList != null) {
                for (UIConversation cons : adapter.conversationList) {
                    cons.setSelect(false);// 默认改为未选中
                }

                List<UIConversation> selectedcons = RongContext.getInstance()
                        .getResendSelectCons();
                for (UIConversation conversation : selectedcons) {// 选中的cons
                    UIConversation resultUit = null;
                    boolean contain = false;
                    String targetId1 = conversation.getConversationTargetId();
                    for (UIConversation cons : adapter.conversationList) {
                        String targetId2 = cons.getConversationTargetId();
                        if (MessageUtils.getUseridFormTarget(targetId1).equals(MessageUtils.getUseridFormTarget(targetId2))) {
                            contain = true;
                            resultUit = cons;
                            break;
                        }
                    }
                    if (contain && resultUit != null) {
                        resultUit.setSelect(true);
                    } else {
                        adapter.conversationList.add(0, conversation);
                    }
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a new Message holding the note on every call, without a target; callers also use a
     * non-null result as the test that a note exists.
     */
    private Message getLeaveMsg() {
        if (!TextUtils.isEmpty(leaveMsg)) {
            TextMessage contentMsg = TextMessage.obtain(leaveMsg);// 消息内容
            Message leaveMsg = new Message();
            leaveMsg.setContent(contentMsg);
            return leaveMsg;
        }
        return null;
    }

    /**
     * Same note, already addressed, for UpLoadFileUtils.upFileAndSendMessage to send after an
     * uploaded file.
     */
    private Message getLeaveMsg(UIConversation uiConversation) {
        if (!TextUtils.isEmpty(leaveMsg)) {
            TextMessage contentMsg = TextMessage.obtain(leaveMsg);// 消息内容
            Message leaveMsg = new Message();
            leaveMsg.setContent(contentMsg);
            leaveMsg.setConversationType(uiConversation.getConversationType());
            leaveMsg.setTargetId(uiConversation.getConversationTargetId());
            return leaveMsg;
        }
        return null;
    }

    /**
     * Sends the note after a forward; only its success calls finishActivity. A send error only
     * logs, so that conversation then never closes the screen from here.
     */
    private void sendleaveMsg(final UIConversation uiConversation) {
        Message leaveMsg = getLeaveMsg();
        if (leaveMsg == null) return;
        leaveMsg.setConversationType(uiConversation.getConversationType());
        leaveMsg.setTargetId(uiConversation.getConversationTargetId());
        RongIM.getInstance().sendMessage(leaveMsg, "", null, new RongIMClient.SendMessageCallback() {

            @Override
            public void onSuccess(Integer arg0) {
                finishActivity(uiConversation);
                LogUtils.showErrorLog("leavemsg", "SendMessageCallback onSuccess");
            }

            @Override
            public void onError(Integer arg0, RongIMClient.ErrorCode arg1) {
                LogUtils.showErrorLog("leavemsg", "SendMessageCallback onError");
            }

        }, new RongIMClient.ResultCallback<Message>() {

            @Override
            public void onSuccess(Message message) {
                LogUtils.showErrorLog("leavemsg", "ResultCallback onSuccess");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                LogUtils.showErrorLog("leavemsg", "ResultCallback onError");
            }
        });
    }

    /**
     * Starts a send round: resets the toast guard and countCon, and abandons the round when
     * MessageUtils.containWordsAndToast returns true for the note. Unite mode sends RongContext's
     * checked messages to each selected conversation; otherwise the single message goes to each
     * one through an Rx chain.
     */
    private void startResendMessage() {
        isToastSuccess = false;
        if (ActivityUtil.isActivityDestory(this)) return;

        if (!TextUtils.isEmpty(leaveMsg) && MessageUtils.containWordsAndToast(leaveMsg)) return;

        countCon = 0;
        if (unite) {// 多条消息转发
            checkMessages = RongContext.getInstance().getCheckedMessages();
            if (unite_type == 1) { // 逐条转发消息检测
                for (Message message : checkMessages) {
                    if (message.getContent() instanceof TextMessage && MessageUtils.containWordsAndToast(((TextMessage) message.getContent()).getContent())) {
                        return;
                    }
                }
                // The note is appended once to the checked list, so it is forwarded like the other
                // messages and counts toward finishActivity's total: 3 messages plus a note to 2
                // conversations finish after 8 counted callbacks.
                if (getLeaveMsg() != null) checkMessages.add(getLeaveMsg());  //留言
            }

            for (UIConversation conversation : selectedCons) {
                resendUniteMessage(conversation);
            }
        } else {// 单条转发逻辑
            if (messageContent instanceof TextMessage
                    && MessageUtils.containWordsAndToast(((TextMessage) messageContent).getContent())) {
                return;
            }

            // Runs the checks on the io scheduler. For voice, image and file content
            // CommonRequest.shareRequest is called per conversation, and for CustomShareMessage
            // linkShareRequest; a non-empty result string means refused, so that conversation gets
            // a toast, is counted as done, and is filtered out.
            Observable.fromIterable(selectedCons)
                    .filter(new Predicate<UIConversation>() {
                        @Override
                        public boolean test(UIConversation conversation) throws Exception {
                            // 语音、图片、文件等富媒体消息先调用分享接口
                            if (messageContent instanceof VoiceMessage
                                    || messageContent instanceof ImageMessage
                                    || messageContent instanceof FileMessage
                                    ) {
                                String result = CommonRequest.shareRequest(context, conversation, messageContent, disscussTargetid);
                                if (!TextUtils.isEmpty(result)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ActivityUtil.DisplayShortToast(ResendListActivity.this, result);
                                            // countCon is changed on the main thread, as the send
                                            // callbacks do.
                                            countCon++;
                                        }
                                    });
                                    // The 50 ms sleep on the background thread spaces the server
                                    // checks for consecutive conversations.
                                    Thread.sleep(50);
                                    return false;
                                }
                            } else if (messageContent instanceof CustomShareMessage) {
                                String result = CommonRequest.linkShareRequest(context, conversation, (CustomShareMessage) messageContent);

                                if (!TextUtils.isEmpty(result)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ActivityUtil.DisplayToast(ResendListActivity.this, result);
                                            countCon++;
                                        }
                                    });
                                    Thread.sleep(50);
                                    return false;
                                }
                            }

                            Thread.sleep(50);
                            return true;
                        }
                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<UIConversation>(context, dialogText) {
                        @Override
                        public void onSuccess(UIConversation uiConversation) {
                            Log.d("subscribe", "onNext");
                            // Conversations that passed are sent on the main thread through
                            // resendMessage, which may still ask for storage permission first.
                            if (uiConversation != null)
                                resendMessage(messageContent, uiConversation.getConversationType(), uiConversation);
                        }

                        @Override
                        public void onFail(Throwable e) {
                            Log.d("subscribe", "onError");
                        }
                    });
        }
    }

    /**
     * Refreshes the footer from RongContext's selection: "has_selected" plus the count, the button
     * background (unselect_bg at zero, select_bg otherwise) and "sure(n/max)", e.g. "(3/10)". It
     * also reassigns selectedCons. The null check covers calls made before initView has found the
     * views.
     */
    private void updateBoottomView() {
        try {
            if (left_text != null && right_text != null) {
                int currentResendSelectNo = RongContext.getInstance().getResendSelectCons().size();
                selectedCons = RongContext.getInstance().getResendSelectCons();
                String selectedStr = LanguageUtil.getText(this, "has_selected")
                        + currentResendSelectNo;
                left_text.setText(selectedStr);
                int maxNum = maxSelect;
                if (currentResendSelectNo == 0) {
                    right_text.setBackgroundResource(R.drawable.unselect_bg);
                } else {
                    right_text.setBackgroundResource(R.drawable.select_bg);
                }
                String sureText = LanguageUtil.getText(this, "sure") + "("
                        + currentResendSelectNo + "/" + maxNum + ")";
                right_text.setText(sureText);// 确定
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards each checked message to one conversation. delay shifts every emission by 50 ms
     * rather than spacing them apart. Media and custom-share messages pass the same server checks
     * as single forwarding, and a refused message is counted and skipped; messages that pass go to
     * resendMessage with the conversation's type.
     */
    private void sendMoreMessage(List<Message> checkMessages, final UIConversation conversation) {// 多条逐条转发
        try {
            Observable.fromIterable(checkMessages)
                    .delay(50, TimeUnit.MILLISECONDS)
                    .filter(new Predicate<Message>() {
                        @Override
                        public boolean test(Message o) throws Exception {
                            MessageContent content = o.getContent();
                            if (content instanceof VoiceMessage
                                    || content instanceof ImageMessage
                                    || content instanceof FileMessage
                                    ) {
                                String result = CommonRequest.shareRequest(context, conversation, content, disscussTargetid);
                                if (!TextUtils.isEmpty(result)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ActivityUtil.DisplayShortToast(ResendListActivity.this, result);
                                            countCon++;
                                        }
                                    });
                                    return false;
                                }
                            } else if (content instanceof CustomShareMessage) {
                                String result = CommonRequest.linkShareRequest(context, conversation, (CustomShareMessage) content);
                                if (!TextUtils.isEmpty(result)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ActivityUtil.DisplayShortToast(ResendListActivity.this, result);
                                            countCon++;
                                        }
                                    });
                                    return false;
                                }
                            }
                            return true;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<Message>(context, dialogText) {
                        @Override
                        public void onSuccess(Message message) {
                            // Each message counts separately in countCon through its own send
                            // callback.
                            resendMessage(message.getContent(), conversation.getConversationType(), conversation);
                        }

                        @Override
                        public void onFail(Throwable e) {
                            LogUtils.showErrorLog("UniteMessage", "onError() " + (e != null ? e.getMessage() : ""));
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one UniteMessage for a conversation: a title, a "summary" of the first messages, and
     * the ids of all messages. XmppClient.saveUniteMessage turns those ids into a "uniteMsgId",
     * which is added to the extra before sending. Nothing is sent when no id or no summary was
     * collected.
     */
    private void message2UniteMessage(List<Message> checkMessages, final UIConversation uiConversation) {// 多条合并转发
        List<String> uniteIds = new ArrayList<String>();
        try {
            final UniteMessage uniteMessage = new UniteMessage();
            // Title choices: the name behind encrpty_targetId, else "chat_records" for a
            // discussion, else the first message's target name, each joined with the current
            // user's name. When the user info is missing the title stays empty and the check
            // before sending skips the send.
            Conversation.ConversationType conversationType = checkMessages
                    .get(0).getConversationType();
            if (StringUtil.isNotEmpty(encrpty_targetId)) {
                UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(
                        encrpty_targetId + "|" + ryudid);
                if (userInfo != null) {
                    String contentStr = userInfo.getName()
                            + LanguageUtil.getText(this, "and")
                            + WeaverApplication.config.contacts.userName

                            + LanguageUtil.getText(this, "private_chat_recodes");
                    uniteMessage.setContent(contentStr);
                }
            } else if (conversationType == Conversation.ConversationType.DISCUSSION) {
                String contentStr = LanguageUtil.getText(this, "chat_records");
                uniteMessage.setContent(contentStr);
            } else {
                String targetId = checkMessages.get(0).getTargetId();
                UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(targetId);
                if (userInfo != null) {
                    String contentStr = userInfo.getName()
                            + LanguageUtil.getText(this, "and")
                            + WeaverApplication.config.contacts.userName

                            + LanguageUtil.getText(this, "private_chat_recodes");
                    uniteMessage.setContent(contentStr);
                }
            }

            final JSONObject extraObj = new JSONObject();
            JSONArray summaryItemArray = new JSONArray();
            for (int i = 0; i < checkMessages.size(); i++) {
                Message msg = checkMessages.get(i);
                MessageContent content = msg.getContent();
                // Only the first three messages become summary items such as "Name:summary"; with
                // 5 messages the summary holds 3 items.
                if (i < 3) {
                    try {
                        JSONObject subObj = new JSONObject();
                        Spannable delMsg = RongContext.getInstance()
                                .getMessageTemplate(content.getClass())
                                .getContentSummary(content);
                        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(msg.getSenderUserId());
                        if (userInfo != null) {
                            subObj.put("item", userInfo.getName() + ":" + delMsg);
                            summaryItemArray.put(subObj);
                        } else {
                            subObj.put("item", delMsg);
                            summaryItemArray.put(subObj);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {
                    String udid = MessageUtils.getMessageUdid(content);// 获取消息entityId

                    // An empty udid or the literal "null" falls back to the "msg_id" field of the
                    // message's extra for the listed types; other types contribute no id.
                    if (StringUtil.isEmpty(udid) || "null".equalsIgnoreCase(udid)) {
                        String extra = "";
                        if (content instanceof TextMessage) {
                            extra = ((TextMessage) content).getExtra();
                        } else if (content instanceof ImageMessage) {
                            extra = ((ImageMessage) content).getExtra();
                        } else if (content instanceof VoiceMessage) {
                            extra = ((VoiceMessage) content).getExtra();
                        } else if (content instanceof LocationMessage) {
                            extra = ((LocationMessage) content).getExtra();
                        } else if (content instanceof CustomShareMessage) {
                            extra = ((CustomShareMessage) content).getExtra();
                        } else if (content instanceof ShareUserInfoCardMsg) {
                            extra = ((ShareUserInfoCardMsg) content).getExtra();
                        } else if (content instanceof FileMessage) {
                            extra = ((FileMessage) content).getExtra();
                        } else if (content instanceof UniteMessage) {
                            extra = ((UniteMessage) content).getExtra();
                        } else if (content instanceof NewRichContentMessage) {
                            extra = ((NewRichContentMessage) content).getExtra();
                        } else if (content instanceof NoticeMessage) {
                            extra = ((NoticeMessage) content).getExtra();
                        }

                        if (StringUtil.isNotEmpty(extra)) {
                            try {
                                JSONObject extraJson = new JSONObject(extra);
                                String msg_id = MessageUtils.getDataFromJson(extraJson, "msg_id");
                                uniteIds.add(msg_id);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        uniteIds.add(udid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!uniteIds.isEmpty() && summaryItemArray.length() > 0) {
                try {
                    extraObj.put("summary", summaryItemArray);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtils.showErrorLog("UniteMessage", " XmppClient.getInstance().saveUniteMessage");

                // Bridges the XmppClient callback into Rx and keeps a value that arrives before
                // the subscription below exists.
                final ReplaySubject<Object> replaSubject = ReplaySubject.create();

                XmppClient.getInstance().saveUniteMessage(uniteIds, new OnMessageSendStatueCallBack() {
                    @Override
                    public void onScuccess(String messageUdid, Object obj) {

                        try {
                            JSONObject result = (JSONObject) obj;
                            String uniteMsgId = MessageUtils.getDataFromJson(result, "uniteMsgId");
                            extraObj.put("uniteMsgId", uniteMsgId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        uniteMessage.setExtra(extraObj.toString());
                        replaSubject.onNext(extraObj);
                        replaSubject.onComplete();
                        LogUtils.showErrorLog("UniteMessage", "onScuccess");

                    }

                    @Override
                    public void onFailed(String messageUdid, Object obj) {

                        try {
                            // A failed save is counted as done so that finishActivity can still
                            // close the screen.
                            countCon++;
                            Toast.makeText(ResendListActivity.this, "获取合并消息id失败", Toast.LENGTH_SHORT).show();
                            LogUtils.showErrorLog("UniteMessage", "onFailed countCon = " + countCon);
                            replaSubject.onComplete();
                            finishActivity(uiConversation);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

                // A save that answers after 1500 ms fails the timeout, and onFail counts that
                // conversation as failed.
                replaSubject.timeout(1500, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseObserver<Object>(context, dialogText) {
                            @Override
                            public void onSuccess(Object o) {

                                // The send goes ahead only with a title and an extra holding
                                // "uniteMsgId"; otherwise nothing is sent and nothing is counted
                                // for this conversation.
                                if (uniteMessage != null
                                        && !TextUtils.isEmpty(uniteMessage.getContent())
                                        && !TextUtils.isEmpty(uniteMessage.getExtra())
                                        && uniteMessage.getExtra().contains("uniteMsgId")) {

                                    RongIM.getInstance().sendMessage(uiConversation.getConversationType(), uiConversation.getConversationTargetId(), uniteMessage, null, null, new RongIMClient.SendMessageCallback() {
                                        @Override
                                        public void onSuccess(Integer integer) {
                                            try {
                                                countCon++;
                                                if (!isToastSuccess) {
                                                    Toast.makeText(ResendListActivity.this, LanguageUtil.getText(ResendListActivity.this, "send_success"), Toast.LENGTH_SHORT).show();
                                                    isToastSuccess = true;
                                                }
                                                LogUtils.showErrorLog("UniteMessage", "onScuccess countCon = " + countCon);
                                                // A note is sent after the merged message, and
                                                // sendleaveMsg closes the screen once it succeeds.
                                                if (getLeaveMsg() != null) {
                                                    sendleaveMsg(uiConversation);
                                                } else {
                                                    finishActivity(uiConversation);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                                            try {
                                                countCon++;
                                                LogUtils.showErrorLog("UniteMessage", "onError countCon = " + countCon);
                                                Toast.makeText(ResendListActivity.this, "合并消息发送失败", Toast.LENGTH_SHORT).show();
                                                finishActivity(uiConversation);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                }
                            }

                            @Override
                            public void onFail(Throwable e) {
                                countCon++;
                                Toast.makeText(ResendListActivity.this, "合并消息发送失败", Toast.LENGTH_SHORT).show();
                                finishActivity(uiConversation);
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Handles three views. The group button builds a new chat from picked people, the search box
     * opens MessageSearchActivity, and "select groups" opens MyConversationListActivity; all three
     * re-sync the rows and footer afterwards from RongContext's selection.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_new_member) {

            if (!Constants.create_chat) {
                Toast.makeText(this, LanguageUtil.getText(this, "no_chat_perssion"),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            if (!isAcceptSendFile()) return;

            // The picker is reset and the current user added, so a new group includes the user and
            // the loop below can skip them.
            HrmManager.getManager().clear();
            MessageUtils.addCurrentUser2HrmManager();

            Intent ding_intent = new Intent(this, SelectHrmActivity.class);
            ding_intent.putExtra("selectedType", "2");
            ding_intent.putExtra("server", RongContext.getInstance().getCurrentServiceUrl());
            new AvoidOnResult(this).startForResult(ding_intent).subscribe(new BaseObserver<ActivityResultInfo>() {
                @Override
                public void onSuccess(ActivityResultInfo activityResultInfo) {
                    // Any result other than RESULT_OK (-1) clears the picker and stops.
                    if (activityResultInfo.getResultCode() != -1) {
                        HrmManager.getManager().clear();
                        return;
                    }
                    Map<String, Node> nodes = HrmManager.getManager().getData();
                    if (nodes != null && nodes.size() != 0) {
                        List<String> targetIds = new ArrayList<String>();
                        List<String> targetTitles = new ArrayList<String>();
                        for (Node node : nodes.values()) {
                            try {
                                // The current user is dropped from the picked set, so picking only
                                // one other person yields one target.
                                if ((node.id + "|" + ryudid).equalsIgnoreCase(RongIM.getInstance().getCurrentUserId())) {
                                    continue;
                                }
                                targetIds.add(node.id + "|" + ryudid);
                                if (StringUtil.isNotEmpty(node.name)) {
                                    targetTitles.add(node.name);
                                } else {
                                    targetTitles.add(((PersonNode) node).baseUserName);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // One other person selects a private conversation with them instead of
                        // creating a group.
                        if (targetIds.size() == 1) {// 刷新列表 ，并且选中此对话
                            Conversation conversation = new Conversation();
                            conversation
                                    .setConversationType(Conversation.ConversationType.PRIVATE);
                            conversation.setTargetId(targetIds.get(0));
                            conversation.setConversationTitle(targetTitles.get(0));
                            UIConversation uiConversation = UIConversation.obtain(conversation,
                                    false);
                            uiConversation.setSelect(true);// 设置为选中状态
                            RongContext.getInstance().addUICon(uiConversation);
                            updateBoottomView();
                            // The picker data is cleared after use so the next pick starts empty.
                            updateAdapterData();

                            try {
                                HrmManager.getManager().getData().clear();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (targetIds.size() > 1) {
                            // More than one person needs create_group permission and at most
                            // Constants.group_limit members; a non-numeric limit falls back to 500
                            // through NumberUtils.toInt, so picking 501 then shows
                            // "out_of_members".
                            if (!Constants.create_group) {
                                try {
                                    HrmManager.getManager().getData().clear();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Toast.makeText(ResendListActivity.this,
                                        LanguageUtil.getText(ResendListActivity.this, "no_group_perssion"),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                            int groupLimit = NumberUtils.toInt(Constants.group_limit, 500);
                            if (targetIds.size() > groupLimit) {
                                try {
                                    HrmManager.getManager().getData().clear();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Toast.makeText(ResendListActivity.this,
                                        LanguageUtil.getText(ResendListActivity.this, "out_of_members"),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Clearing the handoff map before creation means onResume adds only
                            // the discussion created now.
                            if (createDiscussionMap != null)
                                createDiscussionMap.clear();
                            else
                                createDiscussionMap = new HashMap<String, String>();
                            MessageUtils.createDiscussionOrPluginActivity((Activity) ResendListActivity.this, RongContext
                                    .getInstance().getCurrentServiceUrl());
                        }
                    } else {
                        Toast.makeText(ResendListActivity.this,
                                LanguageUtil.getText(ResendListActivity.this, "no_selected_people"),
                                Toast.LENGTH_SHORT).show();// 请选择人员
                    }
                }

                @Override
                public void onFail(Throwable e) {
                }
            });

        } else if (view.getId() == R.id.condition_text) {
            Intent intent = new Intent(this, MessageSearchActivity.class);
            intent.putExtra("resend_type", true);
            new AvoidOnResult(this).startForResult(intent)
                    .subscribe(new Consumer<ActivityResultInfo>() {
                                   @Override
                                   public void accept(ActivityResultInfo activityResultInfo) throws Exception {
                                       // The permission checks run after the search screen
                                       // returns, before its selections are shown.
                                       if (!Constants.create_chat) {
                                           Toast.makeText(ResendListActivity.this, LanguageUtil.getText(ResendListActivity.this, "no_chat_perssion"),
                                                   Toast.LENGTH_SHORT).show();
                                           return;
                                       }

                                       if (!isAcceptSendFile()) return;

                                       updateBoottomView();
                                       updateAdapterData();
                                   }
                               }
                            , new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    LogUtils.showErrorLog("setLookMoreClick", "throwable");
                                }
                            }
                    );
        } else if (view.getId() == R.id.tv_selectChat) {
            if (!Constants.create_chat) {
                ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(this, "no_chat_perssion"));
                return;
            }

            if (!isAcceptSendFile()) return;

            Intent newintent = new Intent(this, MyConversationListActivity.class);
            newintent.putExtra("resend_type", true);
            // The selection cap travels along so that screen can enforce the same limit.
            newintent.putExtra("maxSelect", maxSelect);// 最多转发人数
            new AvoidOnResult(this).startForResult(newintent)
                    .subscribe(new BaseObserver<ActivityResultInfo>() {
                        @Override
                        public void onSuccess(ActivityResultInfo activityResultInfo) {
                            updateBoottomView();
                            updateAdapterData();
                        }

                        @Override
                        public void onFail(Throwable e) {
                        }
                    });
        }

    }

    /**
     * Adds one conversation delivered by "resend_name", "resend_id" and "type" (default 1) as
     * selected. For type 1 a bare id gets the ryudid suffix, so "42" becomes "42|" plus ryudid.
     * ConversationType.setValue maps the number to a type, and the rows are refreshed only when
     * addUICon returns true.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            if (intent.hasExtra("resend_name")) {
                String resend_name = null;
                String resend_id = null;
                int type = 0;
                try {
                    resend_name = intent.getStringExtra("resend_name");
                    resend_id = intent.getStringExtra("resend_id");
                    type = intent.getIntExtra("type", 1);

                    if (type == 1 && !resend_id.contains("|")) {
                        resend_id = resend_id + "|" + ryudid;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Conversation conversation = Conversation.obtain(
                        Conversation.ConversationType.setValue(type), resend_id,
                        resend_name);
                UIConversation uiConversation = UIConversation.obtain(conversation, false);
                uiConversation.setSelect(true);// 设置为选中状态
                boolean isAdd = RongContext.getInstance().addUICon(uiConversation);
                if (isAdd) {
                    updateAdapterData();
                    updateBoottomView();
                }
            }
        }
    }

    /**
     * Picks up a discussion created through createDiscussionOrPluginActivity: it is inserted at
     * the top of the list, selected and added to RongContext. "encrpty_true" equal to "1" sets its
     * encryption type to "2". Clearing the map afterwards keeps it from being added again on the
     * next resume.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            if (createDiscussionMap != null && !createDiscussionMap.isEmpty()) {
                String targetId = createDiscussionMap.get("targetId");
                String title = createDiscussionMap.get("conversation_title");
                String secretValue = createDiscussionMap.get("encrpty_true");
                Conversation conversation = Conversation.obtain(
                        Conversation.ConversationType.DISCUSSION, targetId, title);// 群聊
                if ("1".equals(secretValue)) {
                    conversation.setEncrptyType("2");
                }
                UIConversation uiConversation = UIConversation.obtain(conversation, false);
                uiConversation.setSelect(true);// 设置为选中状态
                adapter.conversationList.add(0, uiConversation);
                adapter.notifyDataSetChanged();
                RongContext.getInstance().addUICon(uiConversation);
                updateBoottomView();
                createDiscussionMap.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears state that outlives this screen: the static handoff map, the select flags of the
     * shared rows, the picker data and RongContext's selection. The saved resend path is dropped
     * only when the app was running and showCustomSystemShareDialog did not mark it to keep.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.showErrorLog("Uri123", "ResendListActivity onDestroy");
        if (createDiscussionMap != null) {
            createDiscussionMap = null;
        }
        try {
            if (allDatas != null) {
                for (UIConversation conversation : allDatas) {
                    conversation.setSelect(false);
                }
            }
            HrmManager.getManager().clear();
            if (isAppRunning) {
                if (!noClearResendPath)
                    RongContext.getInstance().setResend_file_path(null);
            }
            noClearResendPath = false;
            RongContext.getInstance().clearResendSelectCons();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only calls super; results from the pickers arrive through AvoidOnResult callbacks instead.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copies rows from RongContext's conversation-list adapter, skipping group notices and targets
     * that start with "a_" or "s_" or end with "|ding" or "|bing". If RongContext has no adapter,
     * the loading view stays visible and no list adapter is set.
     */
    private void initData() {

        try {

            ConversationListAdapter conlistAdapter = RongContext.getInstance()
                    .getConversationListAdapter();
            if (conlistAdapter != null) {
                int count = conlistAdapter.getCount();
                for (int i = 0; i < count; ++i) {
                    try {
                        UIConversation uiCon = conlistAdapter.getItem(i);
                        String targetId = uiCon.getConversationTargetId();
                        if (targetId.startsWith("group_notice|")) {
                            continue;// 不显示群公告
                        }
                        if (targetId.startsWith("a_") || targetId.startsWith("s_")
                                || targetId.endsWith("|ding") || targetId.endsWith("|bing")) {
                            continue;// 不显示特殊会话
                        }
                        allDatas.add(uiCon);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A row that throws ends the copy at that point; rows copied earlier are
                        // kept.
                        break;
                    }
                }

                findViewById(R.id.loading).setVisibility(View.GONE);
                adapter = new ResendListAdapter(allDatas);
                listview.setAdapter(adapter);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Taken from RongContext when a unite round starts; in per-message mode the note may be
     * appended to this same list.
     */
    private List<Message> checkMessages;// 转发的多条消息

    /**
     * Dispatches unite forwarding for one conversation by unite_type; any other value sends
     * nothing.
     */
    private void resendUniteMessage(UIConversation uiConversation) {
        if (checkMessages != null) {
            if (unite_type == 1) {// 逐条转发
                sendMoreMessage(checkMessages, uiConversation);
            } else if (unite_type == 2) {// 合并转发
                message2UniteMessage(checkMessages, uiConversation);
            }
        }
    }

    /**
     * Sends to one conversation. With file URIs it resolves each to a File and hands it to
     * UpLoadFileUtils.upFileAndSendMessage together with the addressed note; without URIs the
     * content goes to operateMessage2Send. A file that cannot be resolved shows an upload failure
     * toast and is not counted.
     */
    private void realAction(MessageContent content, Conversation.ConversationType conversationType, UIConversation uiConversation) {
        if (vcarduri != null) {
            File file = null;
            try {
                // A RESEND_FILE_PATH value is already a plain path and is opened as it is.
                if (isResendFile) {//自己转发文件
                    file = new File(vcarduri.toString());
                } else {
                    // Resolution order: DealFilePath.getPath; when ActivityUtil.isXiaoMiPhone() is
                    // true, RealPathFromUriUtils.getFileFromURI; otherwise new File(path), then
                    // FileUtils.uriToFile when that file does not exist. With no path at all,
                    // getFileFromURI is used.
                    String path = DealFilePath.getPath(context, vcarduri);
                    if (!TextUtils.isEmpty(path)) {
                        if (ActivityUtil.isXiaoMiPhone()) {
                            file = RealPathFromUriUtils.getFileFromURI(ResendListActivity.this, vcarduri);
                        } else {
                            file = new File(path);
                            if (!file.exists()) {
                                file = FileUtils.uriToFile(this, vcarduri);
                            }
                        }
                    } else {
                        file = RealPathFromUriUtils.getFileFromURI(ResendListActivity.this, vcarduri);
                    }
                }

                // For shares relayed through login, a missing or empty file is replaced by the
                // path advanceCopyFile saved before the redirect.
                if (is_share_form_brower && (file == null || file.length() == 0)) {
                    String resendFilePath = RongContext.getInstance().getResend_file_path();
                    file = new File(resendFilePath);
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            if (file == null) {
                Toast.makeText(ResendListActivity.this, LanguageUtil.getText(this, "upload_failure") + "error:" + 123, Toast.LENGTH_SHORT).show();
            } else {
                //上传文件，发送文件消息
                boolean is_last_sure = selectedCons.get(selectedCons.size() - 1) == uiConversation;
                // is_last_sure is true only when this is the last selected conversation, compared
                // by identity.
                UpLoadFileUtils.upFileAndSendMessage(true, file.getAbsolutePath(), getLeaveMsg(uiConversation), this, uiConversation.getConversationTargetId(), uiConversation.getConversationType(), is_last_sure);
            }
        } else if (vcarduriList != null) {
            for (int j = 0; j < vcarduriList.size(); j++) {
                File file = null;
                try {
                    String path = DealFilePath.getPath(context, vcarduriList.get(j));
                    if (!TextUtils.isEmpty(path)) {
                        file = new File(path);
                    } else {
                        file = RealPathFromUriUtils.getFileFromURI(ResendListActivity.this, vcarduriList.get(j));
                    }

                    if (is_share_form_brower && (file == null || file.length() == 0)) {
                        String resendFilePath = RongContext.getInstance().getResend_file_path();
                        file = new File(resendFilePath);
                    }
                } catch (Exception e3) {
                    e3.printStackTrace();
                }

                // Only the last file for the last conversation is marked last: 3 files to 2
                // conversations mark only file index 2 of the second. The first argument is true
                // only for each conversation's last file.
                boolean is_last_sure = (j == vcarduriList.size() - 1) && (selectedCons.get(selectedCons.size() - 1) == uiConversation);
                if (file == null) {
                    Toast.makeText(ResendListActivity.this, LanguageUtil.getText(this, "upload_failure") + "error:" + 123,
                            Toast.LENGTH_SHORT).show();
                } else {
                    UpLoadFileUtils.upFileAndSendMessage(j == vcarduriList.size() - 1, file.getAbsolutePath(), getLeaveMsg(uiConversation), this, uiConversation.getConversationTargetId(), uiConversation.getConversationType(), is_last_sure);
                }
            }
        } else {
            operateMessage2Send(content, conversationType, uiConversation);
        }
    }


    /**
     * Checks storage access before sending files: null content (meaning file URIs), images and
     * files. From API level 30 it needs all-files access, offering a dialog that opens the
     * settings screen and checks again on return; below that it requests the external storage
     * permissions through RxPermissions. Other content goes straight to realAction, and a denial
     * only shows a toast.
     */
    private void resendMessage(MessageContent content, final Conversation.ConversationType conversationType, final UIConversation uiConversation) {
        try {
            if (content == null || content instanceof ImageMessage || content instanceof FileMessage) {
                if (Build.VERSION.SDK_INT >= 30) {
                    if (Environment.isExternalStorageManager()) {
                        realAction(content, conversationType, uiConversation);
                    } else {
                        final com.talrilia.imkit.widget.AlertDialog alertDialog = new com.talrilia.imkit.widget.AlertDialog(this).builder();
                        alertDialog.setTitle(LanguageUtil.getText(this, "tip"));
                        alertDialog.setMsg(LanguageUtil.getText(this, "common_request_file_permission"));
                        alertDialog.setCancelable(true);
                        alertDialog.setNegativeButton(LanguageUtil.getText(this, "cancel"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(ResendListActivity.this, LanguageUtil.getText(ResendListActivity.this, "no_storage_permission"), Toast.LENGTH_SHORT).show();
                            }
                        });
                        alertDialog.setPositiveButton(LanguageUtil.getText(this, "action_settings"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                                try {
                                    // Opens the system page for this package's all-files access;
                                    // the callback checks access again instead of trusting the
                                    // result code.
                                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                    intent.setData(Uri.parse("package:" + ActivityUtils.getTopActivity().getPackageName()));
                                    AvoidOnResult avoidOnResult = new AvoidOnResult(ActivityUtils.getTopActivity());
                                    avoidOnResult.startForResult(intent, new AvoidOnResult.Callback() {
                                        @Override
                                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                            if (Environment.isExternalStorageManager()) {
                                                realAction(content, conversationType, uiConversation);
                                            } else {
                                                Toast.makeText(ResendListActivity.this, LanguageUtil.getText(ResendListActivity.this, "no_storage_permission"), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        alertDialog.show();
                    }
                } else {
                    // With write permission already granted the request is skipped.
                    if (ActivityUtil.hasPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        realAction(content, conversationType, uiConversation);
                    } else {
                        RxPermissions rxPermissions = new RxPermissions(this);
                        rxPermissions.request(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Observer<Boolean>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Boolean aBoolean) {
                                if (aBoolean) {
                                    realAction(content, conversationType, uiConversation);
                                } else {
                                    Toast.makeText(ResendListActivity.this, LanguageUtil.getText(ResendListActivity.this, "no_storage_permission"), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                    }
                }
            } else {
                realAction(content, conversationType, uiConversation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refuses when the discussion has a word ban and the current user is neither its creator nor
     * one of its admins, showing the "master_open_group_disable_words" toast.
     */
    private boolean canResend2DisWords(Discussion discussion) {
        if (discussion.isDisableWords() && !MessageUtils.isCurrentUser(discussion.getCreatorId())
                && !MessageUtils.isManagerUser(discussion.getAdmins())) {
            ActivityUtil.DisplayShortToast(ResendListActivity.this, LanguageUtil.getText(ResendListActivity.this, "master_open_group_disable_words"));
            return false;
        }
        return true;
    }


    private void operateMessage2Send(MessageContent msgContent, final Conversation.ConversationType conversationType, final UIConversation uiConversation) {

        if (msgContent == null) {
            return;
        }

        MessageContent content = msgContent;// 转发的单条消息
        try {
            if (msgContent instanceof ImageMessage) { // 图片
                String path = "";
                try {
                    path = ((ImageMessage) msgContent).getThumUri().getPath();
                    File file = new File(path);
                    ImageMessage imageMessage = ((ImageMessage) msgContent);

                    content = imageMessage;
                    String extra = imageMessage.getExtra();
                    JSONObject extraJson = new JSONObject(extra);
                    String thumbnailId = extraJson.optString("thumbnailId", "");
                    // The thumbnail bytes are embedded only when the extra has no "thumbnailId".
                    if (TextUtils.isEmpty(thumbnailId)) {
                        String base64 = Base64.encodeToString(FileUtils.file2byte(file),
                                Base64.NO_WRAP);

                        imageMessage.setBase64(base64);
                    }
                    imageMessage.setThumUri(Uri.parse("file://"
                            + imageMessage.getThumUri().getPath()));
                    Uri imageUrl = null;
                    String imgUrl = "";

                    if (((ImageMessage) msgContent).getRemoteUri() == null) {
                        imageUrl = ((ImageMessage) msgContent).getLocalUri();
                    } else
                        imageUrl = ((ImageMessage) msgContent).getRemoteUri();

                    if (imageUrl == null || StringUtil.isEmpty(imageUrl.toString())) {
                        try {
                            extra = ((ImageMessage) msgContent).getExtra();
                            extraJson = new JSONObject(extra);
                            imgUrl = MessageUtils.getDataFromJson(extraJson, "imgUrl");
                            imageMessage.setRemoteUri(Uri.parse(imgUrl));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else if (imageUrl.toString().startsWith("file://")) {
                        try {
                            extra = ((ImageMessage) msgContent).getExtra();
                            extraJson = new JSONObject(extra);
                            imgUrl = MessageUtils.getDataFromJson(extraJson, "imgUrl");
                            imageMessage.setRemoteUri(Uri.parse(imgUrl));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        imageMessage.setRemoteUri(imageUrl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msgContent instanceof NoticeMessage) { //公告转文本
                // A notice is forwarded as a plain text message holding its content.
                String content2 = ((NoticeMessage) msgContent).getContent();

                content = new TextMessage(content2);
            } else if (msgContent instanceof TextMessage) { // 文本类型
                TextMessage textMessage = (TextMessage) msgContent;
                String txt = textMessage.getContent();
                String extra = textMessage.getExtra();
                // A new TextMessage keeps only the bubble colour; an extra of
                // {"bubblecolor":"red","k":"v"} becomes {"bubblecolor":"red"}, and any other extra
                // is dropped.
                TextMessage message = new TextMessage(txt);
                try {
                    JSONObject extraJson = new JSONObject(extra);
                    String bubblecolor = MessageUtils.getDataFromJson(extraJson, "bubblecolor");
                    if (StringUtil.isNotEmpty(bubblecolor)) {
                        JSONObject bubbleJson = new JSONObject();
                        bubbleJson.put("bubblecolor", bubblecolor);
                        message.setExtra(bubbleJson.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                content = message;
            } else {
                content = msgContent;
            }

            // 缩略图模式下，没有thumbnailId的图片按图片消息发送
            if ((content instanceof ImageMessage) && Constants.msg_thumbnail_mode && StringUtil.isNotEmpty(((ImageMessage) content).getExtra()) && !((ImageMessage) content).getExtra().contains("thumbnailId")) {
                // In thumbnail mode an image whose extra has no "thumbnailId" goes through
                // sendImageMessage; every other content uses sendMessage.
                RongIM.getInstance().sendImageMessage(conversationType,
                        uiConversation.getConversationTargetId(),
                        content, null, null, new RongIMClient.SendImageMessageCallback() {

                            @Override
                            public void onProgress(Message arg0, int arg1) {

                            }

                            @Override
                            public void onError(Message arg0, RongIMClient.ErrorCode arg1) {

                                Toast.makeText(ResendListActivity.this,
                                        LanguageUtil.getText(ResendListActivity.this, "Send_failed"),
                                        Toast.LENGTH_SHORT).show();

                                // Failures count toward countCon as successes do, so
                                // finishActivity can still close the screen after a failed send.
                                countCon++;
                                finishActivity(uiConversation);
                            }

                            @Override
                            public void onAttached(Message arg0) {

                            }

                            @Override
                            public void onSuccess(Message arg0) {
                                countCon++;
                                if (!isToastSuccess) {
                                    Toast.makeText(ResendListActivity.this,
                                            LanguageUtil.getText(ResendListActivity.this, "send_success"),
                                            Toast.LENGTH_SHORT).show();
                                    isToastSuccess = true;
                                }

                                // In per-message mode the note already sits in the checked list,
                                // so it is not sent again here.
                                if (unite_type != 1 && getLeaveMsg() != null) {
                                    sendleaveMsg(uiConversation);
                                } else {
                                    finishActivity(uiConversation);
                                }

                            }
                        });
            } else {
                // Final copy of the content for use inside the callbacks below.
                final MessageContent finalContent = content;
                RongIM.getInstance().sendMessage(conversationType,
                        uiConversation.getConversationTargetId(),
                        content, "", null, new RongIMClient.SendMessageCallback() {
                            @Override
                            public void onSuccess(Integer arg0) {
                                countCon++;
                                if (!isToastSuccess) {
                                    Toast.makeText(ResendListActivity.this,
                                            LanguageUtil.getText(ResendListActivity.this, "send_success"),
                                            Toast.LENGTH_SHORT).show();
                                    isToastSuccess = true;
                                }

                                // Same rule as the image path: the note follows only outside
                                // per-message mode.
                                if (unite_type == 1 || getLeaveMsg() == null) {
                                    finishActivity(uiConversation);
                                } else { // 发送留言
                                    sendleaveMsg(uiConversation);
                                }
                            }

                            @Override
                            public void onError(Integer arg0, RongIMClient.ErrorCode arg1) {
                                countCon++;
                                Toast.makeText(ResendListActivity.this,
                                        LanguageUtil.getText(ResendListActivity.this, "Send_failed"),
                                        Toast.LENGTH_SHORT).show();

                                finishActivity(uiConversation);
                            }
                        }, new RongIMClient.ResultCallback<Message>() {

                            @Override
                            public void onSuccess(Message message) {
                                // After a TextMessage is stored, its status is reported through
                                // ESearchUtil when that feature is present.
                                if (ESearchUtil.hasESearch() && finalContent instanceof TextMessage) {
                                    ESearchUtil.requestESearchStatus(0, ResendListActivity.this, message, true);
                                }
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                // A storage failure counts and closes in the same way as a send
                                // failure.
                                countCon++;
                                Toast.makeText(ResendListActivity.this,
                                        LanguageUtil.getText(ResendListActivity.this, "Send_failed"),
                                        Toast.LENGTH_SHORT).show();

                                finishActivity(uiConversation);
                            }

                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Number of finished send attempts in the current round, counting success, failure and server
     * refusal alike; startResendMessage resets it and finishActivity compares it against the
     * expected total.
     */
    private int countCon = 0;

    /**
     * Holds its own copy of the row list, so insertions by updateAdapterData and onResume do not
     * change allDatas; the row objects themselves are shared.
     */
    class ResendListAdapter extends BaseAdapter {
        private List<UIConversation> conversationList = new ArrayList<UIConversation>();

        private ResendListAdapter(List<UIConversation> uIConversationList) {
            conversationList.clear();
            conversationList.addAll(uIConversationList);
        }

        @Override
        public int getCount() {
            return conversationList.size();
        }

        @Override
        public Object getItem(int position) {
            return conversationList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds a row: title, avatar or initials, group type icons and check mark, reusing the
         * ViewHolder in a recycled view. The avatar is chosen in order: discussions whose
         * encryption type is not "1" show the discussion portrait or their icon, an icon URL with
         * a "media_id" parameter is shown directly, other icon URLs try the user's portrait, the
         * file assistant shows its icon, and the rest look the portrait up as a media id.
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            String conversationTitle = null;
            String targetId = null;
            Conversation.ConversationType conversationType = null;
            if (view == null) {
                holder = new ViewHolder();
                view = View.inflate(ResendListActivity.this, R.layout.resend_list_item, null);
                holder.tv_name = (TextView) view.findViewById(R.id.tv_group_title);
                holder.userinfo_icon = (AsyncImageView) view.findViewById(R.id.ri_icon);
                holder.botttom_line = (ImageView) view.findViewById(R.id.botttom_line);
                holder.round_text = (RoundText) view.findViewById(R.id.round_text);
                holder.img_group_type = (ImageView) view.findViewById(R.id.img_group_type);
                holder.group_encrpty_icon = (ImageView) view.findViewById(R.id.group_encrpty_icon);
                holder.im_check = (ImageView) view.findViewById(R.id.im_check);

                view.setTag(holder);
            } else
                holder = (ViewHolder) view.getTag();

            UIConversation uiCon = conversationList.get(position);
            conversationType = uiCon.getConversationType();
            conversationTitle = uiCon.getUIConversationTitle();
            targetId = uiCon.getConversationTargetId();
            holder.tv_name.setText(conversationTitle);// 设置名字
            holder.tv_name.setTextColor(Color.parseColor("#373535"));
            if ((conversationType == Conversation.ConversationType.DISCUSSION && !"1".equals(uiCon.getEncrptyType()))) {
                holder.round_text.setVisibility(View.GONE);
                holder.userinfo_icon.setVisibility(View.VISIBLE);
                holder.userinfo_icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
                try {
                    Uri icon_uri = uiCon.getIconUrl();
                    if (icon_uri != null
                            && StringUtil.isNotEmpty(icon_uri.toString())) {
                        String urlString = icon_uri.toString();
                        holder.userinfo_icon.setAvatar(urlString,
                                R.drawable.rc_default_discussion_portrait);
                    } else {
                        holder.userinfo_icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.userinfo_icon.setAvatar(null, R.drawable.rc_default_discussion_portrait);
                }
            } else if (uiCon.getIconUrl() != null) {
                // The user id is the secret group target plus the ryudid suffix when one is set,
                // else the row's target id.
                String iconIrl = uiCon.getIconUrl().toString();
                if (StringUtil.isNotEmpty(ActivityUtil.getRequestParameterForUrl(iconIrl, "media_id"))) {
                    holder.userinfo_icon.setVisibility(View.VISIBLE);
                    holder.userinfo_icon.setAvatar(iconIrl, R.drawable.rc_default_portrait);
                    holder.round_text.setVisibility(View.GONE);
                } else {
                    String id;
                    UserInfo userInfo = null;
                    String userNameToShow = "";
                    if (StringUtil.isNotEmpty(uiCon.getSecretGroupTargetId())) {
                        id = uiCon.getSecretGroupTargetId() + "|" + ryudid;
                    } else {
                        id = targetId;
                    }
                    try {
                        userInfo = RongUserInfoManager.getInstance().getUserInfo(id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    holder.userinfo_icon.setVisibility(View.GONE);
                    holder.round_text.setVisibility(View.VISIBLE);
                    if (userInfo != null) {//有UserInfo，则进行是否显示默认样式的判断
                        Uri portraitUri = userInfo.getPortraitUri();
                        // "default_show_name" as the portrait value means there is no real
                        // picture, so the RoundText initials are shown instead.
                        if (portraitUri != null && !"default_show_name".equals(portraitUri.toString())) {//远端有头像则显示
                            holder.userinfo_icon.setVisibility(View.VISIBLE);
                            holder.round_text.setVisibility(View.GONE);
                            holder.userinfo_icon.setAvatar(portraitUri.toString(), R.drawable.rc_default_portrait);
                        } else {//默认头像
                            holder.userinfo_icon.setVisibility(View.GONE);
                            holder.round_text.setVisibility(View.VISIBLE);
                            holder.round_text.setBackgroundColor(userInfo.default_show_color);
                            if (StringUtil.isNotEmpty(userInfo.default_show_name)) {
                                holder.round_text.setText(userInfo.default_show_name);
                            } else {
                                // The initials are the last two characters of the title: "Project"
                                // shows "ct", and titles of two characters or fewer show in full.
                                if (conversationTitle.length() > 2) {
                                    userNameToShow = conversationTitle.substring(conversationTitle.length() - 2, conversationTitle.length());
                                } else {
                                    userNameToShow = conversationTitle;
                                }
                                holder.round_text.setText(userNameToShow);
                            }
                        }
                    } else {
                        // Without user info the initials get a fixed blue background.
                        holder.round_text.setBackgroundColor("#3396FB");
                        if (conversationTitle.length() > 2) {
                            userNameToShow = conversationTitle.substring(conversationTitle.length() - 2, conversationTitle.length());
                        } else {
                            userNameToShow = conversationTitle;
                        }
                        holder.round_text.setText(userNameToShow);
                    }
                }
            } else if (targetId.startsWith(MessageSearchActivity.FILE_ASSIST_ID)) {
                holder.round_text.setVisibility(View.GONE);
                holder.userinfo_icon.setAvatar(null, R.drawable.file_assist_icon);
            } else {
                // The secret group target is used here only for discussions.
                String id = "";
                if (StringUtil.isNotEmpty(uiCon.getSecretGroupTargetId())
                        && uiCon.getConversationType() == Conversation.ConversationType.DISCUSSION) {
                    id = uiCon.getSecretGroupTargetId() + "|" + ryudid;
                } else {
                    id = targetId;
                }
                UserInfo userInfo = null;
                String showPortrait = "";
                try {
                    userInfo = RongUserInfoManager.getInstance().getUserInfo(id);
                    if (userInfo != null) {
                        // The portrait value is treated as a media id and later turned into a
                        // /api/media/get URL; any exception leaves it empty, so initials are
                        // shown.
                        showPortrait = userInfo.getPortraitUri().toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (StringUtil.isEmpty(showPortrait)) {
                    holder.userinfo_icon.setAvatar(null, R.drawable.rc_default_portrait);
                    holder.userinfo_icon.setVisibility(View.GONE);//不显示，需要用round_view蒙版掩盖来显示
                    if (userInfo != null && StringUtil.isNotEmpty(userInfo.default_show_name)) {
                        holder.round_text.setText(userInfo.default_show_name);
                        holder.round_text.setBackgroundColor(userInfo.default_show_color);
                    } else {
                        if (conversationTitle.length() > 2) {
                            conversationTitle = conversationTitle.substring(conversationTitle.length() - 2, conversationTitle.length());
                        }
                        holder.round_text.setText(conversationTitle);
                    }
                    holder.round_text.setVisibility(View.VISIBLE);
                } else {
                    holder.round_text.setVisibility(View.GONE);
                    holder.userinfo_icon.setAvatar(null, R.drawable.rc_default_portrait);
                    holder.userinfo_icon.setVisibility(View.VISIBLE);
                    String urlGetImageURl = RongContext.getInstance()
                            .getCurrentServiceUrl()
                            + "/api/media/get"
                            + "?media_id=" + showPortrait;

                    holder.userinfo_icon.setAvatar(urlGetImageURl, R.drawable.rc_default_portrait);
                }
            }
            // Group type and encryption badges come from PictureUrlUtil for every row.
            PictureUrlUtil.setGroupTypeImg(holder.img_group_type, holder.group_encrpty_icon, uiCon.getGroupType(), uiCon.getEncrptyType());
            if (uiCon.isSelect()) {
                holder.im_check.setImageResource(R.drawable.chat_item_select_on);
            } else {
                holder.im_check.setImageResource(R.drawable.chat_item_select_off);
            }
            // The last row's divider has no left indent; every other row is indented by
            // padding_default.
            if (position == conversationList.size() - 1) {
                holder.botttom_line.setPadding(0, 0, 0, 0);
            } else {
                int padding = getResources().getDimensionPixelSize(R.dimen.padding_default);
                holder.botttom_line.setPadding(padding, 0, 0, 0);
            }

            return view;
        }
    }

    /**
     * Closes the screen when the round looks finished. In per-message unite mode that needs
     * countCon to reach checked messages times selected conversations, e.g. 3 times 2 is 6.
     * Otherwise it needs the calling conversation to be the last selected one, by identity, or
     * countCon to reach the number of selected conversations. Exceptions are swallowed and leave
     * the screen open.
     */
    private void finishActivity(UIConversation uiConversation) {

        try {
            boolean isFinish = false;
            if (unite && unite_type == 1) { // 逐条转发
                isFinish = countCon >= RongContext.getInstance().getCheckedMessages().size()
                        * selectedCons.size();
            } else { // 单条转发
                isFinish = uiConversation == selectedCons.get(selectedCons.size() - 1)
                        || countCon >= selectedCons.size();
            }
            if (isFinish) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches a row's views in the item view's tag so getView does not search for them again.
     */
    class ViewHolder {
        TextView tv_name;
        AsyncImageView userinfo_icon;
        ImageView botttom_line;
        RoundText round_text;
        ImageView img_group_type;
        ImageView im_check;
        ImageView group_encrpty_icon;
    }

    /**
     * Asks where to go after an external share; it cannot be cancelled. One button closes every
     * activity through AppClose and exits the process, the other finishes only this screen.
     */
    private void showExitTypeDialog() {
        final ExitTypeDialog dialog = new ExitTypeDialog(this).builder();
        dialog.setCancelable(false);
        dialog.setTitle(LanguageUtil.getText(this, "has_been_sent"));

        dialog.setNegativeButton(LanguageUtil.getText(this, "return_third"),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AppClose.getInstance().closeAll();
                        System.exit(0);
                    }
                });

        dialog.setPositiveButton(LanguageUtil.getText(this, "stay_em7"), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dialog.show();
    }

    /**
     * For shares from outside the app it asks through showExitTypeDialog whether to return or
     * stay. URIs from this app's own "fileProvider" authorities, RESEND_FILE_PATH launches and
     * message forwards just finish. For a list only the first URI is checked.
     */
    public void onExitTypeFinish() {
        if (!isResendFile && (vcarduri != null || vcarduriList != null)) {
            if (vcarduri != null && (vcarduri.toString().contains(
                    getPackageName() + ".fileProvider")
                    || vcarduri.toString().contains(getPackageName() + ".weaverlibrary.fileProvider"))) {
                finish();
            } else if (vcarduriList != null
                    && (vcarduriList.get(0).toString().contains(getPackageName() + ".fileProvider") || vcarduriList.get(0).toString().contains(getPackageName() + ".weaverlibrary.fileProvider"))) {
                finish();
            } else {
                showExitTypeDialog();
            }
        } else {
            finish();
        }
    }
}
