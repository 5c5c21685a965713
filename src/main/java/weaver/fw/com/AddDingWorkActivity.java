/*
 * Screen for composing a ding: a text of up to 500 characters, sent to chosen recipients by a POST
 * to /api/msg/ding/create, with a reminder type and an optional scheduled send time. Recipients
 * are held in two places that must stay in step. One is the comma-separated toUserIds string that
 * is posted; the other is the shared HrmManager map, which is cleared on create and destroy and
 * feeds the contact picker. Launch extras pick the starting state: userId preselects one person, a
 * message extra turns a chat message into a ding for its unread receivers or a conversation's
 * members, and isUseCache "1" turns on draft saving. Background work runs through
 * EMobileTask.doAsync and returns to the UI thread, where the avatar row and recipient count are
 * redrawn; on success a local broadcast is sent, the draft is cleared and the screen closes.
 */
package weaver.fw.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.example.base.TextFontUtil;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.bean.SPKey;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.sqlite.MessageDatabaseManager;
import com.zalmevel.platform.sqlite.SQLTransaction;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.util.StringUtil;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.utils.HrmManager;
import com.talrilia.imkit.widget.AsyncImageView;
import com.talrilia.imkit.widget.DateDialog;
import com.talrilia.imkit.widget.RoundText;
import com.talrilia.message.CommonNotifyMsg;
import com.talrilia.message.TextMessage;
import com.yanzhenjie.loading.Utils;

import io.reactivex.functions.Consumer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Node;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.Rx2Utils.RxBindingUtils;
import weaver.fw.com.bean.PersonNode;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.request.CommonRequestCallback;
import weaver.fw.com.util.HrmUtil;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 新建钉
 */
public class AddDingWorkActivity extends BaseActivity implements View.OnClickListener {
    private EditText addContent;
    private AlertDialog alertDialog;
    private TextView appRemind;
    private TextView appRemind1;
    private TextView messageRemind;
    private TextView phoneRemind;
    private TextView phoneRemind21;
    private TextView appRemind21;
    private TextView appRemind22;
    private TextView messageRemind22;
    /**
     * Reminder type posted as msg_type. It starts at 1, initRemindLayout sets it to 2 for some
     * ding_func settings, and the three changeRemindCheckBg methods rewrite it when a toggle is
     * tapped.
     */
    private int lastCheckId = 1;
    private RelativeLayout timeRelay;
    /**
     * Chosen send time parts, seeded from the clock by initTime. defaultMonth is 1-based (Calendar
     * month + 1), so it is decremented again before it is handed to DateDialog.
     */
    private int defaultYear;
    private int defaultMonth;
    private int defaultDay;
    private int defaultHour;
    private int defaultMin;
    private TextView sendTimeText;
    /**
     * send_type for the request: 1 sends at once, and 2 is set while the schedule switch is on, in
     * which case send_time is posted too.
     */
    private int sendType = 1;
    private LinearLayout receiveHeadLayout;
    private TextView tv_total;
    /**
     * Only the exact string "1" enables the draft cache, both for offering a saved draft and for
     * saving one on back.
     */
    private String isUseCache;
    private String userId;
    private TextView ding_send_num;
    private TextMessage message;
    /**
     * Comma-separated recipient ids posted as touserids. The send button refuses to post while
     * this is empty. Every path that changes recipients rebuilds it.
     */
    private String toUserIds;
    private TextView commitBtn;
    /**
     * msg_id of the source chat message when one is being converted. It is posted as messageid
     * only while the text is left unchanged.
     */
    private String messageid;
    private Calendar cal;
    /**
     * Minute padding: "0" when defaultMin is under 10, otherwise empty. Both the time label and
     * getTime read it, so any code that changes defaultMin must recompute this as well.
     */
    private String isZero;
    private TextView sendTimeTitle;
    private String errmsg;
    /**
     * True when launched with a message extra. It enables the blacklist check before sending, the
     * local message update and the returned result. setPrepareSendDing clears it if the text was
     * edited.
     */
    private boolean from_message;
    /**
     * Handed back unchanged to the caller in the result Intent after a successful send.
     */
    private String local_id;
    /**
     * Time at which the create request returned; it is carried in the broadcast as boardCastTime.
     */
    private long boardCastTime = 0;
    /**
     * Running recipient count used by addReceiveRoundImage, which resets it to 0 on each call.
     */
    private int count = 0;
    /**
     * Local message returned by updateText2BingMessage; it is attached to the result as notify_msg
     * when not null.
     */
    private CommonNotifyMsg commonNotifyMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_ding_work);
        setWaterView(false);
        // HrmManager is a shared holder of selected people. Clearing it here drops selections left
        // over from another screen, so only this screen's recipients are counted and sent.
        HrmManager.getManager().clear();
        Intent intent = getIntent();
        if (intent != null) {
            userId = intent.getStringExtra("userId");
        }
        isUseCache = intent.getStringExtra("isUseCache");
        // Order matters here. The text watcher installed by initView shows or hides commitBtn,
        // which only initTitle assigns. Text is first set by initContentCache or initMessage2Ding,
        // and both run after initTitle, so the watcher never sees a null button.
        initView();
        initTitle();
        if ("1".equals(isUseCache)) {
            initContentCache();
        }
        if (intent.hasExtra("message")) {
            from_message = true;
            local_id = intent.getStringExtra("local_id");
            initMessage2Ding(intent);
        } else {
            // Without a message extra, the soft keyboard is toggled open after 500 ms so the user
            // can type at once. The timer cancels itself after its single run.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    InputMethodManager inputManager =
                            (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    timer.cancel();
                }
            }, 500);
        }
        // A non-empty userId extra becomes the only recipient. initDing registers it in HrmManager
        // and loads its avatar.
        if (userId != null && !TextUtils.isEmpty(userId)) {
            toUserIds = userId;
            initDing();
        }
    }

    /**
     * Registers the single userId as a Node carrying only its id, then loads that user's data to
     * draw the avatar. The callback receives null ids, so initReceiveRoundImage takes the count
     * from the returned array's length.
     */
    private void initDing() {
        Node node = new Node();
        node.id = userId;
        HrmManager.getManager().add(userId, node);
        initDingReciver(AddDingWorkActivity.this, null, new RongIMClient.BigCallback<List<String>, JSONArray>() {
            @Override
            public void onCallback(List<String> list, JSONArray jsonArray) {
                initReceiveRoundImage(null, jsonArray);
            }
        });
    }

    /**
     * Loads recipient data on a background task under a loading message. With an empty msg_id it
     * looks up only userId. With a msg_id it works out who has not yet read that message. The
     * callback gets the full unread id list (null in the userId case) plus user data for at most
     * the first three, which is used only for avatars. The task's own result and error callbacks
     * do nothing.
     */
    private void initDingReciver(final Context context, final String msg_id, final RongIMClient.BigCallback<List<String>, JSONArray> callback) {

        EMobileTask.doAsync(context, null, context.getString(R.string.load_ing), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // One-slot array holding null; it is the fallback value when there is no id to
                // look up.
                final JSONArray[] readArray = {null};
                if (StringUtil.isEmpty(msg_id)) {
                    ArrayList<String> arrayList = new ArrayList<>();
                    arrayList.add(userId);
                    // The list always holds one entry, userId, so the server or local lookup
                    // always runs on this branch.
                    final JSONArray finalReadArray = !arrayList.isEmpty() ? ActivityUtil.getUserDataIfNoLocalByServer(AddDingWorkActivity.this, arrayList) : readArray[0];
                    runOnUiThread(new Runnable() {
                        public void run() {
                            callback.onCallback(null, finalReadArray);
                        }
                    });
                } else {
                    Map<String, String> messageCacheData = null;
                    try {
                        // Cached read state of the message, read by the keys has_read_user_ids and
                        // msg_reciver_ids. A failure here is only logged and falls through to the
                        // server query below.
                        messageCacheData = MessageUtils.getMessageReadData(msg_id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (messageCacheData == null || messageCacheData.size() == 0) {
                            final List<String> msgids = new ArrayList<>();
                            msgids.add(msg_id);
                            // The server answers on a callback, so the task thread blocks on this
                            // latch until onScuccess or onFailed counts it down. After that,
                            // result.t holds the unread id list, or stays null.
                            final CountDownLatch countDownLatch = new CountDownLatch(1);
                            final RongIMClient.ResultCallback.Result result = new RongIMClient.ResultCallback.Result();
                            XmppClient.getInstance().getMessageUnreadInfoData(msgids, new OnMessageSendStatueCallBack() {

                                @Override
                                public void onScuccess(String s, Object o) {
                                    try {
                                        JSONObject jsonObject = (JSONObject) o;
                                        JSONObject dataObj = MessageUtils.getJSONFromJson(jsonObject, msg_id);
                                        JSONArray readDataArray = MessageUtils.getArrDataFromJson(dataObj, "read");
                                        JSONArray unreadDataArray = MessageUtils.getArrDataFromJson(dataObj, "unread");
                                        List<String> readList = MessageUtils.getArrayToList(readDataArray);
                                        List<String> unreadList = MessageUtils.getArrayToList(unreadDataArray);
                                        // Only the unread ids are kept; the read list is parsed
                                        // but not passed on.
                                        result.t = unreadList;
                                        countDownLatch.countDown();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                }

                                @Override
                                public void onFailed(String s, Object o) {
                                    countDownLatch.countDown();
                                }
                            });
                            try {
                                countDownLatch.await();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // When the query failed, result.t is still null and the callback is
                            // not called, so no recipients are set.
                            if (result.t != null) {
                                final List<String> allUnredNode = (List<String>) result.t;
                                final List<String> toNodes = new ArrayList<>();
                                // Keeps at most the first three unread ids for the avatar lookup.
                                // For example, five unread ids fetch data for indexes 0 to 2,
                                // while allUnredNode keeps all five for the count.
                                for (int i = 0; i < allUnredNode.size(); i++) {
                                    if (i < 3) {
                                        toNodes.add(allUnredNode.get(i));
                                    }
                                }
                                final JSONArray finalReadArray = !toNodes.isEmpty() ? ActivityUtil.getUserDataIfNoLocalByServer(AddDingWorkActivity.this, toNodes) : readArray[0];
                                // This callback runs on the task thread. The receivers in
                                // initMessage2Ding reach the views only through
                                // initReceiveRoundImage, which posts itself to the UI thread when
                                // needed.
                                callback.onCallback(allUnredNode, finalReadArray);

                            }

                        } else {

                            final List<String> allUnredNode = new ArrayList<>();
                            // Unread ids are the receivers minus the readers. Receivers "a,b,c"
                            // with read "b" leave [a, c]. A read value that is empty or the
                            // literal string "null" removes nothing.
                            String read_ids = messageCacheData.get("has_read_user_ids");
                            String msg_reciver_ids = messageCacheData.get("msg_reciver_ids");
                            List<String> msg_reciver_ids_2_list = Arrays.asList(msg_reciver_ids.split(","));
                            List<String> read_ids_asList = null;
                            if (StringUtil.isNotEmpty(read_ids) && !"null".equals(read_ids))
                                read_ids_asList = Arrays.asList(read_ids.split(","));
                            // The receivers are copied into an ArrayList because the list from
                            // Arrays.asList is fixed-size and remove would throw on it.
                            List<String> unread_ids_list = new ArrayList<>(msg_reciver_ids_2_list);
                            if (read_ids_asList != null) {
                                for (String userId : read_ids_asList) {
                                    if (unread_ids_list.contains(userId)) {
                                        unread_ids_list.remove(userId);
                                    }
                                }
                            }


                            // An id may carry a suffix after "|", and only the part before it is
                            // kept, so "42|x" becomes "42". The signed-in user's own id is dropped
                            // using a case-insensitive compare. Empty ids are skipped, and an
                            // error on one id is only logged.
                            for (String receiveId : unread_ids_list) {
                                try {
                                    if (StringUtil.isNotEmpty(receiveId)) {
                                        if (receiveId.contains("|")) {
                                            String receiverId = receiveId.substring(0, receiveId.indexOf("|"));

                                            if (!receiverId.equalsIgnoreCase(WeaverApplication.config.contacts.userId)) {

                                                allUnredNode.add(receiverId);


                                            }

                                        } else {

                                            if (!receiveId.equalsIgnoreCase(WeaverApplication.config.contacts.userId)) {

                                                allUnredNode.add(receiveId);


                                            }

                                        }

                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            final List<String> toNodes = new ArrayList<>();
                            for (int i = 0; i < allUnredNode.size(); i++) {
                                if (i < 3) {
                                    toNodes.add(allUnredNode.get(i));
                                }
                            }
                            final JSONArray finalReadArray = !toNodes.isEmpty() ? ActivityUtil.getUserDataIfNoLocalByServer(AddDingWorkActivity.this, toNodes) : readArray[0];
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    callback.onCallback(allUnredNode, finalReadArray);
                                }
                            });

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        }, new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean o) {

            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {

            }
        }, false, true);
    }

    /**
     * Collects the members of a conversation for a quick ding. A targetId containing "|" is taken
     * as a single person. Any other value is looked up as a local discussion and all its member
     * ids are used; if that lookup throws, no ids are used. The own id is removed and "|" suffixes
     * are stripped as in initDingReciver. The first three ids are fetched for avatars, and the
     * full list goes to the callback on the UI thread.
     */
    private void initQuickDing(final Context context, final String discussionId, final RongIMClient.BigCallback<List<String>, JSONArray> callback) {
        EMobileTask.doAsync(this, null, getString(R.string.load_ing), new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                final List<String> allUnredNode = new ArrayList<>();
                List<String> nodesID = new ArrayList<>();
                if (discussionId.contains("|"))
                    nodesID.add(discussionId);
                else {

                    Discussion discussiongroup = MessageDatabaseManager.getInstance().getLocalDiscussion(discussionId);

                    try {
                        nodesID.addAll(discussiongroup.getMemberIdList());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                for (String receiveId : nodesID) {

                    try {
                        if (StringUtil.isNotEmpty(receiveId)) {
                            if (receiveId.contains("|")) {
                                String receiverId = receiveId.substring(0, receiveId.indexOf("|"));

                                if (!receiverId.equalsIgnoreCase(WeaverApplication.config.contacts.userId)) {

                                    allUnredNode.add(receiverId);


                                }

                            } else {

                                if (!receiveId.equalsIgnoreCase(WeaverApplication.config.contacts.userId)) {

                                    allUnredNode.add(receiveId);


                                }

                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                final List<String> toNodes = new ArrayList<>();
                for (int i = 0; i < allUnredNode.size(); i++) {
                    if (i < 3) {
                        toNodes.add(allUnredNode.get(i));
                    }
                }
                // With no other member the array is null, and initReceiveRoundImage then hides the
                // count.
                final JSONArray finalReadArray = !toNodes.isEmpty() ? ActivityUtil.getUserDataIfNoLocalByServer(AddDingWorkActivity.this, toNodes) : null;
                runOnUiThread(new Runnable() {
                    public void run() {
                        callback.onCallback(allUnredNode, finalReadArray);
                    }
                });


                // The task's result callback ignores the returned value, so null is fine here.
                return null;
            }
        }, new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean o) {

            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {

            }
        }, false, true);

    }

    /**
     * Two routes start from a message extra. With targetId, the recipients are the conversation's
     * other members and the text stays editable. Without it, the message text is copied in and
     * locked, and the recipients are its unread receivers. Any exception, such as unparsable extra
     * JSON, is only logged and leaves the screen without recipients.
     */
    private void initMessage2Ding(final Intent intent) {
        try {
            message = intent.getParcelableExtra("message");
            if (intent.hasExtra("targetId")) {
                initQuickDing(this, intent.getStringExtra("targetId"), new RongIMClient.BigCallback<List<String>, JSONArray>() {
                    @Override
                    public void onCallback(final List<String> deletedIds, final JSONArray reciverArray) {


                        // Rebuilds toUserIds from the returned ids, skipping the own id, and
                        // registers each id as a Node in HrmManager, which the blacklist check and
                        // the picker result read back. The leading comma is then dropped, so
                        // ",7,9" becomes "7,9".
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 0; i < deletedIds.size(); i++) {

                            Node node = new Node();
                            String id = deletedIds.get(i);
                            try {
                                if (!id.equalsIgnoreCase(WeaverApplication.config.contacts.userId)) {

                                    stringBuilder.append("," + id);
                                    node.id = id;
                                    HrmManager.getManager().add(id, node);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        toUserIds = stringBuilder.toString().replaceFirst(",", "");
                        // Entries for the own user are filtered out of the avatar data as well. A
                        // null or empty array is passed on unchanged, which hides the count.
                        if (reciverArray != null && reciverArray.length() > 0) {
                            JSONArray jsonArray = new JSONArray();
                            for (int j = 0; j < reciverArray.length(); j++) {
                                try {
                                    JSONObject jsonobject = reciverArray.getJSONObject(j);
                                    String userId = ActivityUtil.getDataFromJson(jsonobject, "userId");
                                    if (!userId.equalsIgnoreCase(WeaverApplication.config.contacts.userId)) {
                                        jsonArray.put(jsonobject);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            initReceiveRoundImage(deletedIds, jsonArray);
                        } else {
                            initReceiveRoundImage(deletedIds, reciverArray);
                        }


                    }
                });


            } else {
                // Text route: the message content fills the editor with the cursor at the end.
                // msg_id is read from the message's extra JSON and stored as messageid for the
                // request.
                String content = message.getContent();
                addContent.setText(content);
                addContent.setSelection(content.length());
                String extra = message.getExtra();
                JSONObject jsonObject = new JSONObject(extra);
                String msgJson = ActivityUtil.getDataFromJson(jsonObject, "msg_id");
                messageid = msgJson;
                initDingReciver(AddDingWorkActivity.this, messageid, new RongIMClient.BigCallback<List<String>, JSONArray>() {
                    @Override
                    public void onCallback(final List<String> deletedIds, final JSONArray reciverArray) {


                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 0; i < deletedIds.size(); i++) {

                            Node node = new Node();
                            String id = deletedIds.get(i);
                            try {
                                if (!id.equalsIgnoreCase(WeaverApplication.config.contacts.userId)) {

                                    stringBuilder.append("," + id);
                                    node.id = id;
                                    HrmManager.getManager().add(id, node);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        toUserIds = stringBuilder.toString().replaceFirst(",", "");
                        if (reciverArray != null && reciverArray.length() > 0) {
                            JSONArray jsonArray = new JSONArray();
                            for (int j = 0; j < reciverArray.length(); j++) {
                                try {
                                    JSONObject jsonobject = reciverArray.getJSONObject(j);
                                    String userId = ActivityUtil.getDataFromJson(jsonobject, "userId");
                                    if (!userId.equalsIgnoreCase(WeaverApplication.config.contacts.userId)) {
                                        jsonArray.put(jsonobject);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            initReceiveRoundImage(deletedIds, jsonArray);
                        } else {
                            initReceiveRoundImage(deletedIds, reciverArray);
                        }


                    }
                });


                // The editor is made non-focusable so the copied text cannot be changed. Because
                // the text then stays equal to the message content, setPrepareSendDing keeps
                // sending messageid.
                addContent.setFocusable(false);
                addContent.setFocusableInTouchMode(false);
                addContent.setBackgroundColor(Color.parseColor("#22ffffff"));
                tv_total.setBackgroundColor(Color.parseColor("#22ffffff"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Offers a saved draft once. The preference is emptied right after the dialog is shown,
     * whatever the user picks, so declining discards the draft. Accepting fills the editor and
     * puts the cursor at the end. An empty preference shows no dialog.
     */
    private void initContentCache() {
        final String cacheContent = WeaverApplication.mPref.getString(SPKey.ADD_DING_WORK_KEY, "");
        if (cacheContent == null || cacheContent.length() <= 0) {
            return;
        }
        alertDialog = new AlertDialog.Builder(this)
                .setMessage(LanguageUtil.getText(this, "is_use_text_cache"))
                .setNegativeButton(LanguageUtil.getText(this, "no_use_cache"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                })
                .setPositiveButton(LanguageUtil.getText(this, "use_cache"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        addContent.setText(cacheContent);
                        addContent.setSelection(cacheContent.length());
                        alertDialog.dismiss();
                    }
                })
                .create();
        alertDialog.show();
        WeaverApplication.mPref.edit().putString(SPKey.ADD_DING_WORK_KEY, "").commit();
    }

    /**
     * Sets up the title bar. Back saves the draft and then finishes, and the right-hand text
     * becomes the send button.
     */
    private void initTitle() {
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(LanguageUtil.getText(this, "create_bida"));
        RelativeLayout back = (RelativeLayout) findViewById(R.id.iv_back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveContent();
                finish();
            }
        });
        commitBtn = (TextView) findViewById(R.id.tv_right);
        commitBtn.setText(R.string.send);
        // The send action is bound through the helper with a 2-second window argument. It stops
        // with a toast when there are no recipients. For message-based dings it first runs the
        // blacklist check, and otherwise it sends directly.
        RxBindingUtils.setViewClicks(commitBtn, 2L, TimeUnit.SECONDS, new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (StringUtil.isEmpty(toUserIds)) {
                    ActivityUtil.DisplayToast(AddDingWorkActivity.this, LanguageUtil.getText(AddDingWorkActivity.this, "ding_recviver_not_empty"));
                    return;

                }
                if(from_message){
                    MessageUtils.blackListUserForResendToPrivate(AddDingWorkActivity.this, true, new CommonRequestCallback<Boolean, Throwable>(){

                        @Override
                        public void onSuccess(Boolean result) {
                            if(result){
                                //包含黑名单用户
                                Map<String, Node> datas = HrmManager.getManager().getData();
                                if(!(datas.isEmpty())){
                                    addReceiveRoundImage(HrmManager.getManager().getData());
                                    setPrepareSendDing();
                                }
                            }else {
                                setPrepareSendDing();
                            }

                        }

                        @Override
                        public void onFail(Throwable error) {
                            setPrepareSendDing();
                        }
                    });
                }else {
                    setPrepareSendDing();
                }



            }
        });
    }

    /**
     * Posts the ding on a background task under a processing message and handles the reply on the
     * UI thread. The request carries the recipients, the text, msg_type from lastCheckId and
     * send_type, plus send_time and messageid when they apply. errcode "0" counts as success. Any
     * other code stores errmsg for a toast, and an exception is shown through
     * ExceptionWorkAndToast.
     */
    private void setPrepareSendDing() {
        EMobileTask.doAsync(this, null, getString(R.string.processing), new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {

                String msg_content = addContent.getText().toString();

                String url = RongContext.getInstance().getCurrentServiceUrl()
                        + "/api/msg/ding/create";
                Map<String, String> paramsMap = new HashMap<String, String>();
                if (toUserIds != null) {

                    paramsMap.put("touserids", toUserIds);
                }
                paramsMap.put("msg_content", msg_content);
                paramsMap.put("msg_type", lastCheckId + "");
                paramsMap.put("send_type", sendType + "");
                // The time row is visible exactly while the schedule switch is on, so its
                // visibility stands in for sendType 2 here.
                if (timeRelay.getVisibility() == View.VISIBLE) {

                    paramsMap.put("send_time", getTime());
                }

                // Edited text detaches the ding from the source message: from_message is cleared,
                // so no messageid is posted, no local message is updated and no result is set.
                // Unchanged text keeps the link.
                if (messageid != null) {
                    if (!message.getContent().equals(msg_content)) {
                        from_message = false;
                    } else {
                        paramsMap.put("messageid", messageid);

                    }


                }
                OkHttpHelper instance = OkHttpHelper.getInstance(AddDingWorkActivity.this);

                JSONObject jsonObject = instance.postJsonAndGetJson(url,
                        paramsMap);

                boardCastTime = System.currentTimeMillis();
                String errcode = ActivityUtil.getDataFromJson(jsonObject, "errcode");

                if ("0".equals(errcode)) {
                    // For message-based dings, the reply's dingid is used to build the para/ding
                    // JSON sketched below, with one unconfirmed dingRecivers entry per recipient.
                    // For example, toUserIds "7,9" gives two entries with userid 7 and 9, both
                    // with confirm "false". The stored message for messageid is then updated with
                    // this JSON.
                    if (from_message) {
                        String dataFromJson = ActivityUtil.getDataFromJson(jsonObject, "dingid");
                        // {"para":{"ding":{"sendid", "id", "content", "messageid",
                        // "dingRecivers":[{"confirm", "dingid", "userid"}, ...]}}}
                        JSONObject jsonObject1 = new JSONObject();
                        JSONObject jsonDing = new JSONObject();
                        JSONObject dingObj = new JSONObject();
                        dingObj.put("content", msg_content);
                        dingObj.put("messageid", messageid);
                        dingObj.put("id", dataFromJson);
                        String userId = WeaverApplication.config.contacts.userId;
                        dingObj.put("sendid", userId);
                        JSONArray dingRecivers = new JSONArray();
                        if (toUserIds.contains(",")) {
                            String[] toUserIdsArray = toUserIds.split(",");
                            for (int i = 0; i < toUserIdsArray.length; i++) {
                                JSONObject obj = new JSONObject();
                                obj.put("confirm", "false");
                                obj.put("dingid", dataFromJson);
                                obj.put("userid", toUserIdsArray[i]);

                                dingRecivers.put(obj);
                            }

                        } else {
                            JSONObject obj = new JSONObject();
                            obj.put("confirm", "false");
                            obj.put("dingid", dataFromJson);
                            obj.put("userid", toUserIds);
                            dingRecivers.put(obj);
                        }
                        dingObj.put("dingRecivers", dingRecivers);
                        jsonDing.put("ding", dingObj);
                        jsonObject1.put("para", jsonDing);
                        commonNotifyMsg = MessageDatabaseManager.getInstance().updateText2BingMessage(jsonObject1.toString(), messageid);
                    }
                    return true;
                } else {
                    errmsg = ActivityUtil.getDataFromJson(jsonObject, "errmsg");
                    return false;
                }
            }
        }, new Callback<Boolean>() {

            @Override
            public void onCallback(Boolean result) {
                // On success a message-based caller receives RESULT_OK with local_id and, when
                // built, the updated message. A local broadcast with action Ding_Updata_tag
                // carries "userName:text" as local_sure. The draft cache is then emptied and the
                // screen closes.
                if (result) {
                    if (from_message) {
                        Intent data = new Intent();
                        data.putExtra("local_id", local_id);
                        if (commonNotifyMsg != null)
                            data.putExtra("notify_msg", commonNotifyMsg);
                        setResult(Activity.RESULT_OK, data);
                    }


                    String msg_content = WeaverApplication.config.contacts.userName + ":" + addContent.getText().toString();
                    Intent mintent = new Intent("Ding_Updata_tag");
                    mintent.putExtra("local_sure", msg_content);
                    mintent.putExtra("boardCastTime", boardCastTime);
                    LocalBroadcastManager.getInstance(AddDingWorkActivity.this).sendBroadcast(mintent);
                    WeaverApplication.mPref.edit().putString(SPKey.ADD_DING_WORK_KEY, "").commit();
                    finish();
                } else {
                    ActivityUtil.DisplayToast(AddDingWorkActivity.this, errmsg);
                }

            }
        }, new Callback<Exception>() {

            @Override
            public void onCallback(Exception result) {
                ExceptionWorkAndToast.ExceptionToast(AddDingWorkActivity.this, result);
            }
        }, false, true);
    }

    /**
     * Seeds the send time with the current local time, storing the month 1-based.
     */
    private void initTime() {
        cal = Calendar.getInstance();
        defaultYear = cal.get(Calendar.YEAR);
        defaultMonth = cal.get(Calendar.MONTH) + 1;
        defaultDay = cal.get(Calendar.DAY_OF_MONTH);
        defaultHour = cal.get(Calendar.HOUR_OF_DAY);
        defaultMin = cal.get(Calendar.MINUTE);
    }

    /**
     * Hides the soft keyboard from the focused view's window before closing. Each lookup is
     * null-checked and any failure is only logged, so finishing still goes ahead.
     */
    @Override
    public void finish() {

        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && getWindow() != null && getWindow().getCurrentFocus() != null && getWindow().getCurrentFocus().getWindowToken() != null)
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finish();
    }

    /**
     * Binds views, localizes labels and wires listeners. initTime runs first because the send-time
     * label built below reads the default fields.
     */
    private void initView() {

        initTime();
        tv_total = (TextView) findViewById(R.id.tv_total);
        TextView recipientTip = (TextView) findViewById(R.id.recipient_tip);
        recipientTip.setText(LanguageUtil.getText(this, "recipient"));

        TextView tipTypeTip = (TextView) findViewById(R.id.tip_type_tip);
        tipTypeTip.setText(LanguageUtil.getText(this, "tip_type"));

        TextView timedTransmissionTip = (TextView) findViewById(R.id.timed_transmission_tip);
        timedTransmissionTip.setText(LanguageUtil.getText(this, "timed_transmission"));

        addContent = (EditText) findViewById(R.id.ding_add_content);
        addContent.setHint(LanguageUtil.getText(this, "enter_text"));

        TextFontUtil.setEditTextHintSize(addContent, addContent.getHint().toString());

        RelativeLayout receiveRelay = (RelativeLayout) findViewById(R.id.ding_receive_relay);

        receiveHeadLayout = (LinearLayout) findViewById(R.id.ding_head_portrait);
        ding_send_num = (TextView) findViewById(R.id.ding_send_num);

        receiveHeadLayout.setOnClickListener(this);

        timeRelay = (RelativeLayout) findViewById(R.id.ding_send_time_relay);


        appRemind = (TextView) findViewById(R.id.ding_remind_app);
        messageRemind = (TextView) findViewById(R.id.ding_remind_message);
        phoneRemind = (TextView) findViewById(R.id.ding_remind_phone);
        appRemind21 = (TextView) findViewById(R.id.ding_remind_app21);
        phoneRemind21 = (TextView) findViewById(R.id.ding_remind_phone21);
        appRemind22 = (TextView) findViewById(R.id.ding_remind_app22);
        appRemind22.setText(LanguageUtil.getText(this, "in_application"));
        messageRemind22 = (TextView) findViewById(R.id.ding_remind_message22);
        messageRemind22.setText(LanguageUtil.getText(this, "sms_to"));


        appRemind1 = (TextView) findViewById(R.id.ding_remind_app1);

        // initRemindLayout chooses which reminder toggles are visible and may set lastCheckId, so
        // it must run after the toggle views are bound.
        initRemindLayout();
        sendTimeTitle = (TextView) findViewById(R.id.ding_send_time_title);
        sendTimeTitle.setText(LanguageUtil.getText(this, "send_time"));
        sendTimeText = (TextView) findViewById(R.id.ding_send_time_text);
        // The label is month, localized month word, day, localized day word, hour, a colon and the
        // padded minute. Month 3, day 7 at 9:05 shows 3, the month word, 7, the day word, then
        // 9:05. The hour is not padded.
        if(defaultMin < 10){
            isZero = "0";
        } else {
            isZero = "";
        }
        sendTimeText.setText(defaultMonth + LanguageUtil.getText(this, "month")
                        + defaultDay + LanguageUtil.getText(this, "day") + defaultHour
                        + ":" + isZero + defaultMin);


        receiveRelay.setOnClickListener(this);


        // Opens the date-time dialog at the current choice. The picked 0-based month is stored
        // plus one, and isZero and the label are recomputed the same way as in initView.
        timeRelay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                DateDialog datePicker = new DateDialog(
                        AddDingWorkActivity.this,
                        new DateDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth, int hour, int min) {
                                defaultYear = year;
                                defaultMonth = monthOfYear + 1;
                                defaultDay = dayOfMonth;
                                defaultHour = hour;
                                defaultMin = min;
                                if(defaultMin < 10){
                                    isZero = "0";
                                } else {
                                    isZero = "";
                                }
                                sendTimeText.setText(defaultMonth + LanguageUtil.getText(AddDingWorkActivity.this, "month")
                                                + defaultDay + LanguageUtil.getText(AddDingWorkActivity.this, "day") + defaultHour
                                                + ":" + isZero + defaultMin);

                            }
                        }, defaultYear, defaultMonth - 1, defaultDay, defaultHour, defaultMin);
                // When the config forbids screenshots, FLAG_SECURE is set on the dialog window so
                // its contents cannot be captured.
                if (WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot) {
                    Window window = datePicker.getWindow();
                    window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
                datePicker.showPicker();
            }
        });
        Switch sendTimeswitch = (Switch) findViewById(R.id.ding_show_send_time);


        // The switch alone sets send_type and shows or hides the time row. Turning it off hides
        // the row, so no send_time is posted.
        sendTimeswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    sendType = 2;
                    timeRelay.setVisibility(View.VISIBLE);
                } else {
                    sendType = 1;
                    timeRelay.setVisibility(View.GONE);
                }
            }

        });
        // Shows the send button only while there is text, and keeps the n/500 counter up to date.
        addContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                String msg = s.toString();
                if (msg.length() > 0) {
                    commitBtn.setVisibility(View.VISIBLE);
                    if (tv_total != null) {
                        // Over 500 characters, the text is cut to its first 500 and the cursor
                        // goes to the end. setText fires this watcher again with exactly 500
                        // characters, which takes the else branch and shows 500/500. Pasting up to
                        // 520 characters keeps characters 0 to 499.
                        if (s.toString().length() > 500) {
                            tv_total.setText("500" + "/" + 500);
                            String newStr = s.toString().substring(0, 500);
                            addContent.setText(newStr);
                            addContent.setSelection(500);

                        } else {
                            tv_total.setText(s.toString().length() + "" + "/" + 500);
                        }
                    }
                } else {
                    commitBtn.setVisibility(View.GONE);
                    if (tv_total != null)
                        tv_total.setText(0 + "" + "/" + 500);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Stores the trimmed text as the draft, but only when the draft cache is enabled. An empty
     * text stores an empty draft, which initContentCache treats as no draft.
     */
    private void saveContent() {
        if (addContent != null && "1".equals(isUseCache))
            WeaverApplication.mPref.edit().putString(SPKey.ADD_DING_WORK_KEY, addContent.getText().toString().trim()).commit();
    }

    /**
     * Request 10086 comes from clickAddReciverMethod. On RESULT_OK the recipients are redrawn from
     * HrmManager, which also rebuilds toUserIds. Request 101 comes from clickToReciverListMethod;
     * result 112 with a non-empty ding_deleteids list removes those people.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 回调刷新列表
        if (requestCode == 10086 && resultCode == Activity.RESULT_OK) {
            Map<String, Node> data2 = HrmManager.getManager().getData();
            addReceiveRoundImage(data2);
        } else if (resultCode == 112 && requestCode == 101) {
            ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra("ding_deleteids");
            if (stringArrayListExtra != null && !stringArrayListExtra.isEmpty()) {
                initDeleteIds(this, stringArrayListExtra, new RongIMClient.BigCallback<List<String>, JSONArray>() {
                    @Override
                    public void onCallback(final List<String> deletedIds, final JSONArray reciverArray) {
                        initReceiveRoundImage(deletedIds, reciverArray);

                    }
                });
            }
        }

    }

    /**
     * Removes the given ids from toUserIds and HrmManager, then reloads avatar data for the people
     * left. Nothing happens when toUserIds is empty.
     */
    private void initDeleteIds(final Context context, final ArrayList<String> ding_deleteids, final RongIMClient.BigCallback<List<String>, JSONArray> callback) {
        EMobileTask.doAsync(context, null, context.getString(R.string.load_ing), new Callable<Boolean>() {

            @Override
            public Boolean call() {


                if (StringUtil.isNotEmpty(toUserIds)) {
                    String[] newStr = toUserIds.split(",");
                    final List<String> deletedIds = new ArrayList<String>(Arrays.asList(newStr));
                    List<String> oldIds = new ArrayList<>(deletedIds);
                    for (String id : ding_deleteids) {
                        try {
                            // Each removed id is converted from its target form before removal
                            // from HrmManager.
                            id = MessageUtils.getUseridFormTarget(id);
                            HrmManager.getManager().remove(id);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // An id matches ignoring case, or when one id equals the other followed by "|"
                    // and a suffix. Deleting "7|x" removes "7", and deleting "7" removes "7|x".
                    // Only the first match per deleted id is removed.
                    for (String deletedId : ding_deleteids) {
                        for (String id : oldIds) {
                            if (id.equalsIgnoreCase(deletedId) || (deletedId.startsWith(id + "|")) || (id.startsWith(deletedId + "|"))) {
                                deletedIds.remove(id);
                                break;
                            }
                        }
                    }

                    StringBuffer stringBuilder = new StringBuffer();
                    for (String id : deletedIds) {
                        stringBuilder.append("," + id);
                    }
                    // Rebuilt without the leading comma. An empty list gives an empty toUserIds,
                    // which blocks sending.
                    toUserIds = stringBuilder.toString().replaceFirst(",", "");
                    JSONArray userDataIfNoLocalByServer = null;
                    if (!deletedIds.isEmpty()) {
                        userDataIfNoLocalByServer = ActivityUtil.getUserDataIfNoLocalByServer(AddDingWorkActivity.this, deletedIds);
                        // If the lookup returned fewer entries than ids, and contact sync is
                        // enabled with a sync stamp, the local sync module is asked instead.
                        if (userDataIfNoLocalByServer.length() != deletedIds.size() && WeaverApplication.config != null && WeaverApplication.config.enable_sync && StringUtil.isNotEmpty(HrmUtil.getSyncHrmStamp())) {
                            //是否由通讯录同步模块进行查询
                            userDataIfNoLocalByServer = HrmUtil.getInstance().getUserDatasByLocal(context, (ArrayList<String>) deletedIds);
                        }
                    }
                    final JSONArray finalUserDataIfNoLocalByServer = userDataIfNoLocalByServer;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the first three entries are passed on, for the avatars.
                            JSONArray jsonArray = new JSONArray();
                            if (finalUserDataIfNoLocalByServer != null) {
                                for (int i = 0; i < finalUserDataIfNoLocalByServer.length(); i++) {
                                    if (i < 3) {
                                        try {
                                            jsonArray.put(finalUserDataIfNoLocalByServer.getJSONObject(i));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            callback.onCallback(null, jsonArray);

                        }
                    });
                }
                return true;
            }
        }, new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean o) {

            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {

            }
        }, false, true);

    }

    /**
     * Clears the shared HrmManager so the selection does not outlive this screen, and drops the
     * dialog reference.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        HrmManager.getManager().clear();
        alertDialog = null;
    }

    private void addReceiveRoundImage(Map<String, Node> date) {
        receiveHeadLayout.removeAllViews();
        count = 0;
        toUserIds = "";
        ding_send_num.setVisibility(View.GONE);
        // Rebuilds toUserIds from the map in iteration order and draws at most the first 3
        // avatars. The count label is updated once per entry. An empty map clears the avatars,
        // empties toUserIds and hides the label.
        Iterator iter = date.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Node> entry = (Map.Entry<String, Node>) iter.next();

            Node node = entry.getValue();

            if (count == 0) {
                toUserIds = entry.getValue().id;
            } else {
                toUserIds += ("," + entry.getValue().id);
            }

            if (count < 3) {

                // An avatar id containing "=" keeps only the text after the first "=", so "a=b"
                // becomes "b". The trimmed value is written back into the shared Node.
                String personPjoto = node.media_id;

                int temp = -1;
                if (personPjoto != null && !TextUtils.isEmpty(personPjoto)) {
                    temp = personPjoto.indexOf("=");
                }

                if (temp != -1) {
                    personPjoto = personPjoto.substring(temp + 1,
                            personPjoto.length());
                }
                node.media_id = personPjoto;
                if (StringUtil.isNotEmpty(node.media_id)) {
                    String avatarUrl = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + node.media_id;

                    AsyncImageView mAsyncImageView = new AsyncImageView(this);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) Utils.dip2px(this, 35), (int) Utils.dip2px(this, 35));
                    lp.leftMargin = 10;
                    mAsyncImageView.setLayoutParams(lp);
                    mAsyncImageView.setCircle(true);
                    mAsyncImageView.setCornerRadius(11);
                    mAsyncImageView.setAvatar(avatarUrl, R.drawable.rc_default_portrait);
                    receiveHeadLayout.addView(mAsyncImageView);
                } else {
                    // When the node has no media id, its stored user info is read from the local
                    // database. The user_avatar JSON fills a missing show_color and show_name and
                    // may supply a media id. Read errors are only logged.
                    String user_avatar = "";
                    JSONObject jsonObject = null;
                    try {
                        user_avatar = SQLTransaction.getInstance().queryUserInfoByID(node.id).get("user_avatar");
                        jsonObject = new JSONObject(user_avatar);
                        if (StringUtil.isEmpty(node.show_color))
                            node.show_color = ActivityUtil.getDataFromJson(jsonObject, "show_color");
                        if (StringUtil.isEmpty(node.show_name))
                            node.show_name = ActivityUtil.getDataFromJson(jsonObject, "show_name");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    String media_id = ActivityUtil.getDataFromJson(jsonObject, "media_id");
                    if (StringUtil.isNotEmpty(media_id)) {
                        String avatarUrl = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + ActivityUtil.getDataFromJson(jsonObject, "media_id");
                        AsyncImageView mAsyncImageView = new AsyncImageView(this);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) Utils.dip2px(this, 35), (int) Utils.dip2px(this, 35));
                        lp.leftMargin = 10;
                        mAsyncImageView.setLayoutParams(lp);
                        mAsyncImageView.setCircle(true);
                        mAsyncImageView.setCornerRadius(11);
                        mAsyncImageView.setAvatar(avatarUrl, R.drawable.rc_default_portrait);
                        receiveHeadLayout.addView(mAsyncImageView);
                    } else {
                        // Without any image, a round text badge showing show_name on the
                        // show_color background is drawn instead.
                        RoundText roundText = new RoundText(this);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) Utils.dip2px(this, 35), (int) Utils.dip2px(this, 35));
                        lp.leftMargin = 10;
                        roundText.setGravity(Gravity.CENTER);
                        roundText.setLayoutParams(lp);
                        if (TextUtils.isEmpty(node.show_name)) {
                            node.show_name = ActivityUtil.getDataFromJson(jsonObject,
                                    "show_name");
                        }
                        roundText.setText(node.show_name);
                        roundText.setTextColor(getResources().getColor(R.color.white));
                        roundText.setTextSize(11);

                        roundText.setBackgroundColor(node.show_color);
                        receiveHeadLayout.addView(roundText);
                    }


                }

            }

            count += 1;
            ding_send_num.setVisibility(View.VISIBLE);
            ding_send_num.setText(count + " " + LanguageUtil.getText(this, "person"));


        }
    }

    /**
     * Chooses the visible reminder group from Constants.ding_func. An empty value, or a single
     * character other than 1 or 2, shows the first group. "1" shows linear22 and selects type 2,
     * and "2" shows linear21. A value with a comma shows linear3 and selects type 2. A longer
     * value without a comma leaves visibility as the layout sets it. Listeners are attached
     * afterwards in every case.
     */
    private void initRemindLayout() {
        LinearLayout firstRemindLayout = (LinearLayout) findViewById(R.id.linear1);
        LinearLayout messageRemindLayout = (LinearLayout) findViewById(R.id.linear21);
        LinearLayout phoneRemindLayout = (LinearLayout) findViewById(R.id.linear22);
        LinearLayout forceRemindLayout = (LinearLayout) findViewById(R.id.linear3);


        String remindJson = Constants.ding_func;

        if (!TextUtils.isEmpty(remindJson)) {
            // 长度为1的时候
            if (remindJson.length() == 1) {
                if ("1".equals(remindJson)) {
                    lastCheckId = 2;
                    firstRemindLayout.setVisibility(View.GONE);
                    forceRemindLayout.setVisibility(View.GONE);
                    phoneRemindLayout.setVisibility(View.VISIBLE);
                    messageRemindLayout.setVisibility(View.GONE);
                } else if ("2".equals(remindJson)) {
                    firstRemindLayout.setVisibility(View.GONE);
                    forceRemindLayout.setVisibility(View.GONE);
                    messageRemindLayout.setVisibility(View.VISIBLE);
                    phoneRemindLayout.setVisibility(View.GONE);

                } else {
                    firstRemindLayout.setVisibility(View.VISIBLE);
                    messageRemindLayout.setVisibility(View.GONE);
                    phoneRemindLayout.setVisibility(View.GONE);
                    forceRemindLayout.setVisibility(View.GONE);

                }
            } else {
                String[] remindArray = remindJson.split(",");
                if (remindArray != null && remindArray.length > 1) {
                    lastCheckId = 2;
                    firstRemindLayout.setVisibility(View.GONE);
                    messageRemindLayout.setVisibility(View.GONE);
                    phoneRemindLayout.setVisibility(View.GONE);
                    forceRemindLayout.setVisibility(View.VISIBLE);

                }
            }
        } else {
            firstRemindLayout.setVisibility(View.VISIBLE);
            messageRemindLayout.setVisibility(View.GONE);
            phoneRemindLayout.setVisibility(View.GONE);
            forceRemindLayout.setVisibility(View.GONE);
        }
        initRemindChecked();

    }

    /**
     * Each toggle calls its group's change method only when its value differs from lastCheckId, so
     * tapping the current choice does nothing. All groups share lastCheckId: appRemind views pass
     * 1, messageRemind views 2 and phoneRemind views 3.
     */
    private void initRemindChecked() {

        appRemind.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lastCheckId != 1) {
                    changeRemindCheckBg(1);
                }
            }
        });
        messageRemind.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lastCheckId != 2) {
                    changeRemindCheckBg(2);
                }

            }
        });
        phoneRemind.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lastCheckId != 3) {
                    changeRemindCheckBg(3);
                }

            }
        });
        appRemind21.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lastCheckId != 1) {
                    changeRemindCheckBg21(1);
                }
            }
        });

        phoneRemind21.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lastCheckId != 3) {
                    changeRemindCheckBg21(3);
                }

            }
        });

        appRemind22.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lastCheckId != 1) {
                    changeRemindCheckBg22(1);
                }
            }
        });

        messageRemind22.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (lastCheckId != 2) {
                    changeRemindCheckBg22(2);
                }

            }
        });
    }

    /**
     * Two-way toggle for values 1 and 3. The chosen side gets the checked rounded background and
     * grid_bg text; the other side loses its background and turns actionsheet_blue. Any other
     * value only sets lastCheckId.
     */
    private void changeRemindCheckBg21(int i) {
        if (i == 1) {
            appRemind21
                    .setBackground(getResources()
                            .getDrawable(
                                    R.drawable.ding_remind_coner_left_check));
            appRemind21.setTextColor(getResources().getColor(R.color.grid_bg));

            phoneRemind21.setBackground(null);
            phoneRemind21.setTextColor(getResources().getColor(
                    R.color.actionsheet_blue));

        } else if (i == 3) {
            appRemind21.setBackground(null);
            appRemind21.setTextColor(getResources().getColor(
                    R.color.actionsheet_blue));

            phoneRemind21
                    .setBackground(getResources()
                            .getDrawable(
                                    R.drawable.ding_remind_coner_right_check));
            phoneRemind21.setTextColor(getResources().getColor(R.color.grid_bg));

        }

        lastCheckId = i;
    }

    /**
     * Two-way toggle for values 1 and 2, styled the same way as changeRemindCheckBg21. Any other
     * value only sets lastCheckId.
     */
    private void changeRemindCheckBg22(int i) {
        if (i == 1) {
            appRemind22
                    .setBackground(getResources()
                            .getDrawable(
                                    R.drawable.ding_remind_coner_left_check));
            appRemind22.setTextColor(getResources().getColor(R.color.grid_bg));

            messageRemind22.setBackground(null);
            messageRemind22.setTextColor(getResources().getColor(
                    R.color.actionsheet_blue));

        } else if (i == 2) {
            appRemind22.setBackground(null);
            appRemind22.setTextColor(getResources().getColor(
                    R.color.actionsheet_blue));

            messageRemind22
                    .setBackground(getResources()
                            .getDrawable(
                                    R.drawable.ding_remind_coner_right_check));
            messageRemind22.setTextColor(getResources().getColor(R.color.grid_bg));

        }

        lastCheckId = i;
    }

    /**
     * Three-way toggle. The chosen view gets grid_bg text and the others get actionsheet_blue.
     * Value 1 and value 3 use the rounded left and right drawables, while value 2 gives the middle
     * view a plain actionsheet_blue fill.
     */
    private void changeRemindCheckBg(int i) {
        if (i == 1) {
            appRemind.setBackground(getResources().getDrawable(R.drawable.ding_remind_coner_left_check));

            messageRemind.setBackground(null);
            phoneRemind.setBackground(null);


            appRemind.setTextColor(getResources().getColor(
                    R.color.grid_bg));
            messageRemind.setTextColor(getResources().getColor(
                    R.color.actionsheet_blue));
            phoneRemind.setTextColor(getResources().getColor(
                    R.color.actionsheet_blue));
        } else if (i == 2) {
            appRemind.setBackground(null);
            messageRemind.setBackgroundColor(getResources().getColor(R.color.actionsheet_blue));
            phoneRemind.setBackground(null);

            appRemind.setTextColor(getResources().getColor(
                    R.color.actionsheet_blue));
            messageRemind.setTextColor(getResources().getColor(
                    R.color.grid_bg));
            phoneRemind.setTextColor(getResources().getColor(
                    R.color.actionsheet_blue));
        } else if (i == 3) {

            appRemind.setBackground(null);
            messageRemind.setBackground(null);

            phoneRemind.setBackground(getResources().getDrawable(R.drawable.ding_remind_coner_right_check));

            appRemind.setTextColor(getResources().getColor(
                    R.color.actionsheet_blue));
            messageRemind.setTextColor(getResources().getColor(
                    R.color.actionsheet_blue));
            phoneRemind.setTextColor(getResources().getColor(
                    R.color.grid_bg));

        }

        lastCheckId = i;


    }


    /**
     * Saves the draft on the hardware back key before the default handling closes the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveContent();

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * True when running on the main (UI) thread, found by comparing with the main looper's thread.
     */
    private boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Redraws the avatar row from user data. The count uses ids.size() when ids is non-empty and
     * the array length otherwise; a null or empty array hides it. Each entry's user_avatar string
     * is parsed as JSON. A media_id gives an image from /api/media/get; otherwise a round badge
     * shows show_name on show_color. Off the main thread the same work is posted with
     * runOnUiThread, because views may only be changed on the UI thread.
     */
    private void initReceiveRoundImage(List<String> ids, JSONArray date2) {
        if(isMainThread()){
            receiveHeadLayout.removeAllViews();
            if (date2 != null && date2.length() >0){
                ding_send_num.setVisibility(View.VISIBLE);

                if(ids!=null&&ids.size()>0){
                    ding_send_num.setText(ids.size() + " " + LanguageUtil.getText(this, "person"));
                }else{
                    ding_send_num.setText(date2.length() + " " + LanguageUtil.getText(this, "person"));
                }
                for (int i=0;i<date2.length(); i++){


                    String media_id = null;
                    JSONObject jsonObject = null;
                    try {
                        JSONObject dataFromJson =  date2.getJSONObject(i);

                        ActivityUtil.getDataFromJson(dataFromJson, "user_name");

                        String user_avatar = ActivityUtil.getDataFromJson(dataFromJson, "user_avatar");
                        jsonObject = new JSONObject(user_avatar);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    if (StringUtil.isNotEmpty(ActivityUtil.getDataFromJson(jsonObject, "media_id"))) {
                        media_id = ActivityUtil.getDataFromJson(jsonObject, "media_id");
                    }

                    if (StringUtil.isNotEmpty(media_id) ) {
                        String avatarUrl = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + media_id;

                        AsyncImageView mAsyncImageView = new AsyncImageView(this);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) Utils.dip2px(this, 35), (int) Utils.dip2px(this, 35));
                        lp.leftMargin = 10;
                        mAsyncImageView.setLayoutParams(lp);
                        mAsyncImageView.setCircle(true);
                        mAsyncImageView.setCornerRadius(11);
                        mAsyncImageView.setAvatar(avatarUrl, R.drawable.rc_default_portrait);
                        receiveHeadLayout.addView(mAsyncImageView);
                    } else {
                        RoundText roundText = new RoundText(this);

                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) Utils.dip2px(this, 35), (int) Utils.dip2px(this, 35));
                        lp.leftMargin = 10;
                        roundText.setGravity(Gravity.CENTER);
                        roundText.setLayoutParams(lp);

                        if (!TextUtils.isEmpty(ActivityUtil.getDataFromJson(jsonObject, "show_name"))) {
                            roundText.setText(ActivityUtil.getDataFromJson(jsonObject, "show_name"));

                        }
                        roundText.setTextColor(getResources().getColor(R.color.white));
                        roundText.setTextSize(11);
                        roundText.setBackgroundColor(ActivityUtil.getDataFromJson(jsonObject, "show_color"));

                        receiveHeadLayout.addView(roundText);
                    }



                }

            }else{
                ding_send_num.setVisibility(View.GONE);
            }
        } else{
            // Same steps as the main-thread branch above, so any change has to be made in both
            // copies.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    receiveHeadLayout.removeAllViews();
                    if (date2 != null && date2.length() >0){
                        ding_send_num.setVisibility(View.VISIBLE);

                        if(ids!=null&&ids.size()>0){
                            ding_send_num.setText(ids.size() + " " + LanguageUtil.getText(AddDingWorkActivity.this, "person"));
                        }else{
                            ding_send_num.setText(date2.length() + " " + LanguageUtil.getText(AddDingWorkActivity.this, "person"));
                        }
                        for (int i=0;i<date2.length(); i++){


                            String media_id = null;
                            JSONObject jsonObject = null;
                            try {
                                JSONObject dataFromJson =  date2.getJSONObject(i);

                                ActivityUtil.getDataFromJson(dataFromJson, "user_name");

                                String user_avatar = ActivityUtil.getDataFromJson(dataFromJson, "user_avatar");
                                jsonObject = new JSONObject(user_avatar);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            if (StringUtil.isNotEmpty(ActivityUtil.getDataFromJson(jsonObject, "media_id"))) {
                                media_id = ActivityUtil.getDataFromJson(jsonObject, "media_id");
                            }

                            if (StringUtil.isNotEmpty(media_id) ) {
                                String avatarUrl = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/get?media_id=" + media_id;

                                AsyncImageView mAsyncImageView = new AsyncImageView(AddDingWorkActivity.this);
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) Utils.dip2px(AddDingWorkActivity.this, 35), (int) Utils.dip2px(AddDingWorkActivity.this, 35));
                                lp.leftMargin = 10;
                                mAsyncImageView.setLayoutParams(lp);
                                mAsyncImageView.setCircle(true);
                                mAsyncImageView.setCornerRadius(11);
                                mAsyncImageView.setAvatar(avatarUrl, R.drawable.rc_default_portrait);
                                receiveHeadLayout.addView(mAsyncImageView);
                            } else {
                                RoundText roundText = new RoundText(AddDingWorkActivity.this);

                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) Utils.dip2px(AddDingWorkActivity.this, 35), (int) Utils.dip2px(AddDingWorkActivity.this, 35));
                                lp.leftMargin = 10;
                                roundText.setGravity(Gravity.CENTER);
                                roundText.setLayoutParams(lp);

                                if (!TextUtils.isEmpty(ActivityUtil.getDataFromJson(jsonObject, "show_name"))) {
                                    roundText.setText(ActivityUtil.getDataFromJson(jsonObject, "show_name"));

                                }
                                roundText.setTextColor(getResources().getColor(R.color.white));
                                roundText.setTextSize(11);
                                roundText.setBackgroundColor(ActivityUtil.getDataFromJson(jsonObject, "show_color"));

                                receiveHeadLayout.addView(roundText);
                            }



                        }

                    }else{
                        ding_send_num.setVisibility(View.GONE);
                    }
                }
            });
        }



    }

    /**
     * Formats the chosen time as yyyy-MM-dd HH:mm:ss for send_time. The parts are zero-padded into
     * a yyyyMMddHHmmss string with seconds 00 and then parsed back. Month 3, day 7 at 9:05 gives a
     * string ending 0307090500, formatted to one ending -03-07 09:05:00. Minute padding comes from
     * isZero, and a parse error returns null.
     */
    public String getTime() {
        try {
            String monthZore = defaultMonth < 10 ? "0" : "";
            String dayZore = defaultDay < 10 ? "0" : "";
            String houZore = defaultHour < 10 ? "0" : "";
            String dataFormat = defaultYear + monthZore + defaultMonth + dayZore + defaultDay + houZore + defaultHour + isZero + defaultMin + "00";

            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = sdf1.parse(dataFormat);

            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return sdf2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Tapping the avatar row opens the recipient list; tapping the recipient row opens the contact
     * picker.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ding_head_portrait) {

            clickToReciverListMethod();

        } else if (v.getId() == R.id.ding_receive_relay) {
            clickAddReciverMethod();
        }
    }

    /**
     * Before opening the picker with request 10086, makes sure every id in toUserIds has a Node in
     * HrmManager. Missing ones are fetched from the server, or from the sync module when fewer
     * come back and sync is enabled. Each is stored as a PersonNode with name, media id, color and
     * short name parsed from user_avatar, and a literal "null" media id becomes empty. With no
     * recipients the picker opens at once.
     */
    private void clickAddReciverMethod() {
        if (StringUtil.isNotEmpty(toUserIds)) {
            String[] newStr = toUserIds.split(",");
            EMobileTask.doAsync(this, null, null, new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    List<String> useridsNoLocal = new ArrayList<>();
                    for (int k=0;k<newStr.length; k++){

                        if(!HrmManager.getManager().getData().containsKey(newStr[k])){
                            useridsNoLocal.add(newStr[k]);
                        }
                    }
                    if(useridsNoLocal.size()>0){
                        JSONArray  userDataIfNoLocalByServer = ActivityUtil.getUserDataIfNoLocalByServer(AddDingWorkActivity.this, useridsNoLocal);

                        if(userDataIfNoLocalByServer.length() != useridsNoLocal.size() && WeaverApplication.config != null && WeaverApplication.config.enable_sync && StringUtil.isNotEmpty(HrmUtil.getSyncHrmStamp())){
                            //是否由通讯录同步模块进行查询
                            userDataIfNoLocalByServer = HrmUtil.getInstance().getUserDatasByLocal(AddDingWorkActivity.this,(ArrayList<String>)useridsNoLocal);
                        }

                        for (int k=0; k< userDataIfNoLocalByServer.length(); k++) {
                            try {
                                PersonNode node = new PersonNode();
                                JSONObject jsonObject = userDataIfNoLocalByServer.getJSONObject(k);
                                String user_name = ActivityUtil.getDataFromJson(jsonObject, "user_name");
                                String userId = ActivityUtil.getDataFromJson(jsonObject, "userId");
                                String user_avatar = ActivityUtil.getDataFromJson(jsonObject, "user_avatar");
                                String show_color = "";
                                String media_id = "";
                                String show_name = "";

                                try {
                                    JSONObject jsonObject1 = new JSONObject(user_avatar);
                                    media_id = ActivityUtil.getDataFromJson(jsonObject1, "media_id");
                                    if ("null".equals(media_id))
                                        media_id = "";
                                    show_color = ActivityUtil.getDataFromJson(jsonObject1, "show_color");

                                    show_name = ActivityUtil.getDataFromJson(jsonObject1, "show_name");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                node.id = userId;
                                node.name = user_name;
                                node.baseUserName = user_name;
                                node.media_id = media_id;
                                node.show_color = show_color;
                                node.show_name = show_name;
                                HrmManager.getManager().add(userId, node);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                    return null;
                }
            }, new Callback<Boolean>() {

                @Override
                public void onCallback(Boolean result) {

                    Intent intent = new Intent(AddDingWorkActivity.this, SelectHrmActivity.class);
                    intent.putExtra("isSelectedMode", true);
                    intent.putExtra("title", LanguageUtil.getText(AddDingWorkActivity.this, "select_contact1"));
                    intent.putExtra("server", RongContext.getInstance().getCurrentServiceUrl());
                    intent.putExtra("selectedType", "4");
                    // Runs in the task's result callback, so the picker opens only after the map
                    // has been filled.
                    startActivityForResult(intent, 10086);
                }
            });
        } else {
            Intent intent = new Intent(this, SelectHrmActivity.class);
            intent.putExtra("isSelectedMode", true);
            intent.putExtra("title", LanguageUtil.getText(this, "select_contact1"));
            intent.putExtra("server", RongContext.getInstance().getCurrentServiceUrl());
            intent.putExtra("selectedType", "4");
            startActivityForResult(intent, 10086);
        }

    }

    /**
     * Opens the member list with the current recipients and from_ding set, using request 101;
     * onActivityResult then handles removals. With no recipients nothing happens.
     */
    private void clickToReciverListMethod() {


        Intent intent = new Intent(this, ShowDiscussionMemberActivity.class);


        if (StringUtil.isNotEmpty(toUserIds)) {
            String[] newStr = toUserIds.split(",");
            // Copied into an ArrayList because putStringArrayListExtra requires that type.
            ArrayList<String> arrayList = new ArrayList<>(Arrays.asList(newStr));
            intent.putStringArrayListExtra("memberIdList", arrayList);
            intent.putExtra("from_ding", true);
            startActivityForResult(intent, 101);
        }


    }

}
