/*
 * Sends chat text messages to an e-search question-answering service and keeps the user's
 * auto-answer switch in step with that service. requestESearchStatus signs each request with a
 * SHA-1 token and posts the message text and routing fields from one background HandlerThread.
 * When the service returns a non-empty result it posts an ESearchEvent. When the caller asks for
 * it and the service enables automatic replies, it also inserts a received ESearchMessage and
 * posts a hint event. loadDbEsearchDatas runs the same lookup over loaded history, and the two
 * async status calls store the auto-answer flag in shared preferences under a per-server, per-user
 * key.
 */
package weaver.fw.com.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.google.gson.Gson;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.LogUtils;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.model.Event;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.message.ESearchMessage;
import com.talrilia.message.TextMessage;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import org.apache.commons.codec.digest.DigestUtils;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.bean.ESearchResult;
import weaver.fw.com.librarydemo.MessageUtils;

public class ESearchUtil {
    /**
     * Feature switch; only the exact value "1" turns e-search on, as checked by hasESearch.
     */
    public static String e_search;

    /**
     * Base address of the service; request paths are appended directly with no separator, so it is
     * expected to end with a slash.
     */
    public static String e_search_url;

    /**
     * Pair used only when e_search_url equals the test server address; the token itself is never
     * sent, only hashed into em_auth_token.
     */
    private static final String test_$token = "YOUR_TEST_AUTH_TOKEN";
    private static final String test_em_auth_appid = "YOUR_TEST_APP_ID";

    /**
     * Pair used for every other server address, signed the same way.
     */
    private static final String re_$token = "YOUR_AUTH_TOKEN";
    private static final String re_em_auth_appid = "YOUR_APP_ID";

    /**
     * True only when the switch is exactly "1" and a base address is set; isOpenAutoAnswer also
     * depends on this.
     */
    public static boolean hasESearch() {
        return "1".equals(e_search) && !TextUtils.isEmpty(e_search_url);
    }

    private static byte[] lock = new byte[0];

    /**
     * Created on first use and then reused, so every lookup posted by requestESearchStatus runs on
     * the same single thread, one at a time, in posting order.
     */
    private static Handler workHandler;

    /**
     * The thread is started once and never quit, so later calls reuse its looper.
     */
    private static Handler getWorkHandler() {
        if (workHandler == null) {
            HandlerThread workThread = new HandlerThread("work_thread");
            workThread.start();
            workHandler = new Handler(workThread.getLooper());
        }
        return workHandler;
    }

    /**
     * Drops lookups that are queued but not yet started; a lookup already running is not
     * interrupted. Does nothing if no lookup has ever been posted, because the handler does not
     * exist yet.
     */
    public static void removeAllRunnable() {
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Builds an ESearchMessage with the localized closed hint and shows it through an
     * ESearchCloseHintEvent. It then stores the message with insertESMessage, stamped 5 ms after
     * the current time.
     */
    public static void sendCloseESearchMessageHint(final Context context, final String targetId, final io.rong.imlib.model.Conversation.ConversationType mConversationType) {
        ESearchMessage messageContent = new ESearchMessage();
        messageContent.setContent(LanguageUtil.getText(context, "closed_hint_and_find"));
        messageContent.setExtra(null);
        final io.rong.imlib.model.Message groupMessage = io.rong.imlib.model.Message.obtain(targetId, mConversationType, messageContent);
        // Marked as received so it appears as an incoming notice, not as the user's own message.
        groupMessage.setMessageDirection(io.rong.imlib.model.Message.MessageDirection.RECEIVE);
        final com.talrilia.imkit.model.UIMessage localUimessage = com.talrilia.imkit.model.UIMessage.obtain(groupMessage);

        Event.ESearchCloseHintEvent hintEvent = new Event.ESearchCloseHintEvent();
        hintEvent.uiMessage = localUimessage;
        RongContext.getInstance().getEventBus().post(hintEvent);

        RongIMClient.getInstance().insertESMessage(System.currentTimeMillis() + 5, mConversationType, groupMessage.getTargetId(), RongIM.getInstance().getCurrentUserId(), messageContent, null);
    }

    /**
     * Queues one lookup for a message whose content must be a TextMessage, because run casts it
     * without checking. sendtime is used only as the timestamp of an inserted auto-answer. With
     * isSendMessage false, the lookup only posts the ESearchEvent.
     */
    public static void requestESearchStatus(final long sendtime, final Context context, final Message mMessage, final boolean isSendMessage) {
        try {
            getWorkHandler().post(new Runnable() {
                @Override
                public void run() {
                    TextMessage textMessage = (TextMessage) mMessage.getContent();
                    String msgId = MessageUtils.getTextMessageMsgId(textMessage);
                    String text = textMessage.getContent();
                    String targetId = mMessage.getTargetId();
                    Conversation.ConversationType conversationType = mMessage.getConversationType();
                    LogUtils.showErrorLog("ESearchUtil", "test text = " + text);
                    String userid = WeaverApplication.application.getBaseUserId();
                    long nowtime = System.currentTimeMillis();
                    // The same timestamp string is hashed into the token and sent as
                    // em_auth_stamp, so the two values always match.
                    String $stamp = "" + nowtime;
                    String em_auth_appid;
                    String $token;
                    // Request signature: sha1 of app token + user id + timestamp
                    if ("http://esearch-test.example/".equals(e_search_url)) {
                        em_auth_appid = test_em_auth_appid;
                        $token = DigestUtils.sha1Hex(test_$token + userid + $stamp);
                    } else {
                        em_auth_appid = re_em_auth_appid;
                        $token = DigestUtils.sha1Hex(re_$token + userid + $stamp);
                    }
                    // Credentials and signature go in the query string, while the message fields
                    // below go in the POST body.
                    String url = e_search_url + "outside/emessage/question/request" + "?em_auth_userid=" + userid + "&em_auth_stamp=" + $stamp
                            + "&em_auth_appid=" + em_auth_appid + "&em_auth_token=" + $token;

                    Map<String, Object> params = new HashMap<>();
                    params.put("type", "answer");
                    params.put("text", text.trim());
                    params.put("userId", userid);
                    params.put("reqType", "mobile");
                    params.put("msgId", msgId);
                    params.put("receivers", targetId);
                    params.put("msgSendTime", mMessage.getSentTime());
                    // Discussion conversations send the target id as both receivers and groupId
                    // with receiverType "0". Every other conversation type sends receiverType "1"
                    // and the user id taken from the target.
                    if (conversationType == Conversation.ConversationType.DISCUSSION) {
                        params.put("receiverType", "0");
                        params.put("receivers", targetId);
                        params.put("groupId", targetId);//群聊groupId是群id
                    } else {
                        params.put("receiverType", "1");
                        params.put("receivers", MessageUtils.getUseridFormTarget(targetId));
                    }
                    params.put("sender", MessageUtils.getUseridFormTarget(mMessage.getSenderUserId()));

                    LogUtils.showErrorLog("ryt", "sender = " + MessageUtils.getUseridFormTarget(mMessage.getSenderUserId()));

                    JSONObject object = null;
                    try {
                        // Any request error is printed and leaves object null, which the next
                        // check treats the same as an empty reply.
                        object = OkHttpHelper.getInstance(context).postAndGetJsonWithSingleHttpClient(url, params);
                        LogUtils.showErrorLog("ryt", "object object = " + object.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // An empty reply, an unparsable result, missing data or a total of zero or
                    // less ends the lookup silently, with no event posted.
                    if (object == null || object.length() == 0) {
                        return;
                    }
                    Gson gson = new Gson();
                    ESearchResult result = gson.fromJson(object.toString(), ESearchResult.class);
                    if (result == null) {
                        return;
                    }
                    if (result.getData() == null) {
                        return;
                    }

                    if (result.getData().getTotal() <= 0) {
                        return;
                    }

                    ESearchResult.ESearchData eSearchData = result.getData();

                    Event.ESearchEvent searchEvent = new Event.ESearchEvent();
                    searchEvent.eSearchResult = result;
                    // Uses the msgId returned by the server if there is one, and otherwise the
                    // locally read msgId.
                    searchEvent.msg_id = !TextUtils.isEmpty(eSearchData.getMsgId()) ? eSearchData.getMsgId() : msgId;
                    searchEvent.targetId = targetId;
                    RongContext.getInstance().getEventBus().post(searchEvent);

                    // An answer message is created only when the caller asked for one and
                    // automaticSwitch is exactly 1. Its extra holds the whole ESearchData as JSON,
                    // and it is shown with the automatic image.
                    if (isSendMessage) {
                        if (eSearchData.getAutomaticSwitch() == 1) {
                            ESearchMessage messageContent = ESearchMessage.obtain(eSearchData.getAutomaticTitle());
                            messageContent.setExtra(new Gson().toJson(eSearchData));

                            final io.rong.imlib.model.Message groupMessage = io.rong.imlib.model.Message.obtain(targetId, conversationType, messageContent);
                            groupMessage.setMessageDirection(io.rong.imlib.model.Message.MessageDirection.RECEIVE);
                            groupMessage.setSentTime(sendtime);
                            final com.talrilia.imkit.model.UIMessage localUimessage = com.talrilia.imkit.model.UIMessage.obtain(groupMessage);
                            localUimessage.setAutomaticImage(eSearchData.getAutomaticImage());

                            Event.ESearchHintEvent hintEvent = new Event.ESearchHintEvent();
                            hintEvent.targetId = targetId;
                            hintEvent.uiMessage = localUimessage;
                            // The UI receives the hint event before insertESMessage stores the
                            // same content under sendtime.
                            RongContext.getInstance().getEventBus().post(hintEvent);

                            RongIMClient.getInstance().insertESMessage(sendtime, conversationType, targetId, RongIM.getInstance().getCurrentUserId(), messageContent, null);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Catches only errors raised while posting; anything thrown inside run happens later
            // on the worker thread.
            e.printStackTrace();
        }
    }

    /**
     * Queues a lookup for each loaded text message that has a non-empty msgId and non-empty
     * content. It passes isSendMessage false, so history only produces ESearchEvents and never
     * inserts answers. An empty list returns at once.
     */
    public static void loadDbEsearchDatas(List<UIMessage> list) {
        int size = list.size();
        if (size <= 0) {
            return;
        }
        LogUtils.showErrorLog("ESearchUtil", "size = " + size);
        try {
            // Ensure the list is ordered newest first
            boolean isReverse = false;
            // Only the first two items decide the order. If the first is older, the caller's own
            // list is reversed in place; for example, sent times 100, 200 become 200, 100.
            if (size >= 2) {
                isReverse = list.get(0).getSentTime() - list.get(1).getSentTime() < 0;
            }
            if (isReverse) {
                Collections.reverse(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Lookups are queued in list order, so on the single worker thread the newest messages are
        // looked up first.
        for (int i = 0; i < list.size(); i++) {
            UIMessage uiMessage = list.get(i);
            if (uiMessage.getContent() instanceof TextMessage) {
                TextMessage message = (TextMessage) uiMessage.getContent();
                String msgId = MessageUtils.getTextMessageMsgId(message);
                LogUtils.showErrorLog("ESearchUtil", "msgId = " + msgId);
                if (!TextUtils.isEmpty(msgId) && !TextUtils.isEmpty(message.getContent())) {
                    requestESearchStatus(0, WeaverApplication.application, uiMessage, false);
                }
            }
        }
    }

    /**
     * Sends the requested status ("1" means on) with the user's id and name. When isSuccess is
     * true, the local flag is set to that status; otherwise errorMsg is shown as a toast.
     */
    public static void saveOpenAutoAnswer(final Activity activity, final String status, final onRequestResult listener) {
        EMobileTask.doAsync(activity, null, "", new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                String url = e_search_url + "outside/personal/faq/automatic/status/change";

                JSONObject object = new JSONObject();
                object.put("userId", WeaverApplication.application.getBaseUserId());
                object.put("userName", WeaverApplication.config.contacts.userName);
                object.put("status", status);
                return OkHttpHelper.getInstance(activity).postJsonObjectAndGetJson(url, object);
            }
        }, new Callback<JSONObject>() {
            @Override
            public void onCallback(JSONObject json) {
                // The listener gets isSuccess and the requested state, even on failure. It is not
                // called if the reply is empty, lacks isSuccess or cannot be parsed.
                if (json != null && json.length() > 0 && json.has("isSuccess")) {
                    try {
                        boolean isSuccess = json.getBoolean("isSuccess");
                        if (isSuccess) {
                            setOpenAutoAnswer("1".equals(status));
                        } else {
                            ActivityUtil.DisplayToast(activity, json.optString("errorMsg"));
                        }
                        if (listener != null) {
                            listener.onCallResult(isSuccess, "1".equals(status));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception exception) {
                // On a request exception a toast is shown and the listener is not called.
                ExceptionWorkAndToast.ExceptionToast(activity, exception);
                exception.printStackTrace();
            }
        });
    }

    /**
     * Reads the user's status from the server. On success, data.status is stored locally, with "1"
     * meaning on.
     */
    public static void getOpenAutoAnswer(final Activity activity, final onRequestResult listener) {
        EMobileTask.doAsync(activity, null, "", new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                String url = e_search_url + "outside/personal/faq/automatic/status";

                JSONObject object = new JSONObject();
                object.put("userId", WeaverApplication.application.getBaseUserId());
                return OkHttpHelper.getInstance(activity).postJsonObjectAndGetJson(url, object);
            }
        }, new Callback<JSONObject>() {
            @Override
            public void onCallback(JSONObject json) {
                if (json != null && json.length() > 0 && json.has("isSuccess")) {
                    try {
                        boolean isSuccess = json.getBoolean("isSuccess");
                        // Stays empty on failure, so the listener then reports isOpen false and
                        // the stored flag is left unchanged.
                        String status = "";
                        if (isSuccess) {
                            String data = ActivityUtil.getDataFromJson(json, "data");
                            // data comes back as a JSON string that is parsed a second time; a
                            // malformed value throws JSONException, and the listener is then
                            // skipped.
                            JSONObject object = new JSONObject(data);
                            status = ActivityUtil.getDataFromJson(object, "status");
                            setOpenAutoAnswer("1".equals(status));
                        } else {
                            ActivityUtil.DisplayToast(activity, json.optString("errorMsg"));
                        }
                        if (listener != null) {
                            listener.onCallResult(isSuccess, "1".equals(status));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception exception) {
                ExceptionWorkAndToast.ExceptionToast(activity, exception);
                exception.printStackTrace();
            }
        });
    }

    public static boolean isOpenAutoAnswer() {
        // Defaults to true when nothing is stored yet, but is always false while hasESearch is
        // false. The server-and-user prefix gives each account on each server its own flag.
        return hasESearch() && WeaverApplication.mPref.getBoolean(ActivityUtil.getServerAndUserString() + "isOpenAutoAnswer", true);
    }

    private static void setOpenAutoAnswer(boolean isOpen) {
        // Written asynchronously with apply, and only after a successful server reply in
        // saveOpenAutoAnswer or getOpenAutoAnswer.
        WeaverApplication.mPref.edit().putBoolean(ActivityUtil.getServerAndUserString() + "isOpenAutoAnswer", isOpen).apply();
    }

    public interface onRequestResult {
        void onCallResult(boolean isSuccess, boolean isOpen);
    }
}
