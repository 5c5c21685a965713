/*
 * Static helpers that call the server for scan, share and contact-permission features and report
 * back through callbacks. Each method builds a URL from either the application's server address or
 * the IM context's current service URL. It runs the HTTP work off the caller's thread, through
 * EMobileTask.doAsync or RxJava schedulers, and then hands the outcome to a callback or a returned
 * error string. The permission and blacklist methods read WeaverApplication.config and change the
 * shared HrmManager selection, so that state must be set up before they are called.
 */
package weaver.fw.com.request;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.blankj.utilcode.util.ToastUtils;
import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.google.gson.Gson;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.exception.ExceptionWorkAndToast;
import com.zalmevel.platform.exception.ServerMessageException;
import com.zalmevel.platform.sqlite.MessageDatabaseManager;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.LogUtils;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.UIConversation;
import com.talrilia.imkit.utils.HrmManager;
import com.talrilia.message.CustomShareMessage;
import com.talrilia.message.FileMessage;
import com.talrilia.message.ImageMessage;
import com.talrilia.message.VoiceMessage;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import weaver.fw.com.Rx2Utils.RxThreadUtils;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.bean.PersonNode;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.request.base.BaseObserver;
import weaver.fw.com.scanning.DealFactory;
import weaver.fw.com.scanning.ScanResultActivity;
import weaver.fw.com.scanning.ScanResultBean;
import weaver.fw.com.util.HrmUtil;
import weaver.fw.com.util.LanguageUtil;

public class CommonRequest {
    /**
     * 扫一扫请求
     *
     * @param activity
     */
    public static void ScanningRequest(final Activity activity, final String qrResult) {
        // Delegates with isCloseActivity set to true, so the calling activity is finished after
        // either the success or the failure handler has run.
        ScanningRequest(activity, qrResult, true);
    }

    /**
     * 扫一扫请求
     *
     * @param activity
     * @param isCloseActivity
     */
    public static void ScanningRequest(final Activity activity, final String mQrResult, final boolean isCloseActivity) {
        // doAsync runs the Callable in the background and shows the localized "loading" text. A
        // returned value goes to the first Callback, and a thrown exception goes to the second.
        EMobileTask.doAsync(activity, null, LanguageUtil.getText(activity, "loading"), new Callable<ScanResultBean>() {
            @Override
            public ScanResultBean call() throws Exception {

                // The scan endpoint hangs off getServerAddressNoEmp with an explicit "/emp"
                // prefix, unlike the share endpoints below, which use RongContext's service URL.
                String url = WeaverApplication.application.getServerAddressNoEmp() + "/emp/api/scan/client/action/convert";

                JSONObject postobject = new JSONObject();
                // The raw scanned text is sent unchanged, together with a fixed client type value.
                postobject.put("content", mQrResult);
                postobject.put("em_client_type", 3);

                JSONObject requstAction = OkHttpHelper.getInstance(activity).postJsonObjectAndGetJson(url, postobject);

                // A Gson result with a non-zero errcode is turned into a ServerMessageException
                // whose message reads "errmsg:errcode". That exception reaches the failure
                // callback instead of the success one. A null bean is not rejected here and
                // reaches the success callback.
                ScanResultBean requstObject = new Gson().fromJson(requstAction.toString(), ScanResultBean.class);
                if (requstObject != null && requstObject.getErrcode() != 0) {
                    throw new ServerMessageException(requstObject.getErrmsg() + ":" + requstObject.getErrcode());
                }
                // Only responses that pass the errcode check are logged here; failed requests are
                // logged by the exception callback.
                LogUtils.writeLog2File("scan", "mQrResult:" + mQrResult + " requstAction: " + requstAction);
                return requstObject;
            }
        }, new Callback<ScanResultBean>() {

            @Override
            public void onCallback(ScanResultBean bean) {

                // Only action_type 1 is dispatched through DealFactory's action 1, with the bean's
                // action settings and close_scan flag. Any other type, or a null bean, opens
                // ScanResultActivity instead.
                if (bean != null && bean.getAction_type() == 1) {

                    DealFactory.createDealAction(1).deal(activity, mQrResult, WeaverApplication.application.getServerAddressNoEmp(), bean.getAction_setting(), bean.getClose_scan());


                } else {
                    ScanResultActivity.startActivity(activity, bean, mQrResult);
                }
                // Finishing comes after the next screen or action has been started, so the caller
                // is closed only once the result has been handed off.
                if (isCloseActivity) {
                    activity.finish();
                }
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                // On failure the error is logged and toasted. The result screen is still opened
                // with a null bean and the raw scanned text, so the user always lands somewhere.
                LogUtils.writeLog2File("scan", "mQrResult:" + mQrResult + " requstAction: 请求失败" +
                        e.toString());
                ExceptionWorkAndToast.ExceptionToast(activity, e);
                e.printStackTrace();
                ScanResultActivity.startActivity(activity, null, mQrResult);
                if (isCloseActivity) {
                    activity.finish();
                }

            }
        }, false, true);
    }

    /**
     * 获取群二维码url
     *
     * @param context
     * @param groupId
     */

    public static void GroupQrCodeRequest(final Context context, final String groupId, final CommonRequestCallback<JSONObject, Exception> callback) {
        // An empty loading message is passed here, unlike the scan request.
        EMobileTask.doAsync(context, null, "", new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                // groupId is appended to the query string as given, without URL encoding.
                String url = WeaverApplication.application.getServerAddressNoEmp() + "/emp/api/msg/group/shareurl/get?groupid=" + groupId;
                return OkHttpHelper.getInstance(context).getAndGetJsonWithSingleHttpClient(url);
            }
        }, new Callback<JSONObject>() {
            @Override
            public void onCallback(JSONObject object) {

                // Success needs a non-empty response whose errcode is 0. A missing errcode
                // defaults to -1 and counts as failure. Server-side failures call onFail(null),
                // which sets them apart from transport exceptions that carry a non-null Exception.
                if (object != null && object.length() > 0) {
                    int errcode = object.optInt("errcode", -1);
                    if (errcode == 0) {
                        if (callback != null)
                            callback.onSuccess(object);
                    } else {
                        if (callback != null)
                            callback.onFail(null);
                    }
                    // Every non-empty response is logged, whether it succeeded or not.
                    LogUtils.showErrorLog("GroupQrCodeRequest", object.toString());
                } else if (callback != null) {
                    callback.onFail(null);
                }
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                e.printStackTrace();

                // callback is optional here; each path checks it for null before use.
                if (callback != null)
                    callback.onFail(e);
            }
        });

    }

    /**
     * 分享消息到群
     *
     * @param context
     * @param conversation
     */
    public static String shareRequest(Context context, UIConversation conversation, MessageContent messageContent, String disscussTargetid) {

        // Synchronous: it performs network I/O on the calling thread, so callers such as
        // shareRequestWithThread run it in the background. It returns null on success and a
        // displayable error string otherwise.
        MessageContent content = messageContent;
        try {

            // The media id is read from the message's JSON extra field, and the key differs by
            // type: "imgUrl" (plus an optional "thumbnailId") for images, "fileid" for files and
            // "fileId" for voice.
            String filedId = "";

            // Parse failures are swallowed here, so filedId stays empty and the empty-id branch
            // below decides the result.
            try {
                if (content instanceof ImageMessage) {

                    String extra = ((ImageMessage) content).getExtra();
                    JSONObject jsonObject = new JSONObject(extra);
                    String imgUrl = ActivityUtil.getDataFromJson(jsonObject, "imgUrl");
                    // For images the thumbnail id is comma-joined onto the image id. For example,
                    // imgUrl "a1" with thumbnailId "t9" gives media_ids "a1,t9", and without a
                    // thumbnail it stays "a1".
                    StringBuffer stringBuffer = new StringBuffer(imgUrl);
                    String thumbnailId = ActivityUtil.getDataFromJson(jsonObject, "thumbnailId");
                    if (StringUtil.isNotEmpty(thumbnailId)) {
                        stringBuffer.append("," + thumbnailId);
                    }
                    filedId = stringBuffer.toString();

                } else if (content instanceof FileMessage) {
                    String extra = ((FileMessage) content).getExtra();
                    JSONObject jsonObject = new JSONObject(extra);

                    filedId = ActivityUtil.getDataFromJson(jsonObject, "fileid");
                } else if (content instanceof VoiceMessage) {
                    String extra = ((VoiceMessage) content).getExtra();
                    JSONObject jsonObject = new JSONObject(extra);

                    filedId = ActivityUtil.getDataFromJson(jsonObject, "fileId");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Content that is not an image, file or voice message always ends here. A voice
            // message with no id returns null, which callers treat as success; the other types
            // return the fixed "attachment id is empty" text.
            if (TextUtils.isEmpty(filedId)) {
                if (content instanceof VoiceMessage) {
                    return null;
                }
                return "附件 id 为空";
            }

            // The share endpoint is built from RongContext's current service URL rather than the
            // application server address.
            String serverUrl = RongContext.getInstance().getCurrentServiceUrl();
            String url = serverUrl + "/api/media/share";

            Map<String, Object> map = new HashMap<String, Object>();

            map.put("media_ids", filedId);
            map.put("groupid", disscussTargetid);

            String memberId = "";
            // For a discussion, the recipients are the member list stored in the local message
            // database, and the discussion id is sent as togroupids. Otherwise the target is
            // converted to a user id and the current user's id is appended, for example "123,456".
            // If reading the current user id throws, only the target id is sent.
            if (conversation.getConversationType() == Conversation.ConversationType.DISCUSSION) {
                memberId = MessageDatabaseManager.getInstance().getDiscussionMember(conversation.getConversationTargetId());
                map.put("togroupids", conversation.getConversationTargetId());
            } else {
                memberId = MessageUtils.getUseridFormTarget(conversation.getConversationTargetId());
                try {
                    memberId += "," + WeaverApplication.config.contacts.userId;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            map.put("touserids", memberId);
            JSONObject requstAction = OkHttpHelper.getInstance(context).postJsonAndGetJsonWithSinglgeOkhttpclient(url, map);

            // errcode is compared as a string, so any value other than "0", including a missing
            // one, produces "errmsg:errcode".
            String errcode = ActivityUtil.getDataFromJson(requstAction, "errcode");
            if (!"0".equals(errcode)) {

                String errorMsg = ActivityUtil.getDataFromJson(requstAction, "errmsg");
                return errorMsg + ":" + errcode;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return LanguageUtil.getText(context, "request_failed");
        }
        // A null result means the share succeeded.
        return null;
    }


    /**
     * 开启线程请求接口，转发给群
     *
     * @param context
     * @param conversation
     * @param messageContent
     * @param disscussTargetid
     * @param callback
     */
    public static void shareRequestWithThread(final Context context, final UIConversation conversation,
                                              final MessageContent messageContent,
                                              final String disscussTargetid, final CommonRequestCallback<MessageContent, String> callback) {

        // The share runs in the background with no loading text; shareRequest returns its error
        // text instead of throwing.
        EMobileTask.doAsync(context, null, null, new Callable<String>() {
            @Override
            public String call() {
                return shareRequest(context, conversation, messageContent, disscussTargetid);
            }
        }, new Callback<String>() {
            @Override
            public void onCallback(String errmsg) {

                // An empty or null result counts as success, and the original message content is
                // passed on. Any other result is toasted, and callback is not notified in that
                // case.
                if (StringUtil.isEmpty(errmsg)) {
                    if (callback != null) {
                        callback.onSuccess(messageContent);
                    }
                } else {
                    ActivityUtil.DisplayToast(context, errmsg);
                }

            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                // Exceptions reported by doAsync are only toasted; callback receives neither
                // success nor failure.
                ExceptionWorkAndToast.ExceptionToast(context, e);
            }
        });


    }

    //分享链接带图片的card
    public static String linkShareRequest(Context context, UIConversation conversation, CustomShareMessage message) {

        // Returns null both on success and when there is no action URL to share; otherwise it
        // returns an error string. Like shareRequest, it blocks on network I/O.
        String linkShareMsgRequst = null;
        String url = null;

        try {
            String extra = message.getExtra();
            JSONObject jsonObject = new JSONObject(extra);

            String corpid = ActivityUtil.getDataFromJson(jsonObject, "corpid");
            String agentid = ActivityUtil.getDataFromJson(jsonObject, "agentid");
            String sysid = ActivityUtil.getDataFromJson(jsonObject, "sysid");
            String actionUrl = ActivityUtil.getDataFromJson(jsonObject, "shareurl");

            //未传入shareurl时使用callbackurl
            if (StringUtil.isEmpty(actionUrl)) {
                actionUrl = ActivityUtil.getDataFromJson(jsonObject, "callbackurl");
            }
            if (StringUtil.isEmpty(actionUrl))
                return linkShareMsgRequst;
            String serverUrl = RongContext.getInstance().getCurrentServiceUrl();
            url = serverUrl + "/api/agent/client/link/share";

            Map<String, Object> map = new ArrayMap<String, Object>();
            map.put("corpid", corpid);
            map.put("agentid", agentid);
            map.put("shareurl", actionUrl);
            map.put("sysid", sysid);
            map.put("sharetype", ActivityUtil.getDataFromJson(jsonObject, "sharetype"));
            map.put("shareid", ActivityUtil.getDataFromJson(jsonObject, "shareid"));

            String uid = "";

            String targeId = conversation.getConversationTargetId();
            // For a private chat, the recipient is the part of the target id before the first "|".
            // For example, "1001|x" gives "1001". If "|" is missing or at index 0, sharetouserids
            // is left out of the request.
            if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
                int intPointIndex = targeId.indexOf("|");
                if (intPointIndex > 0) {
                    uid = targeId.substring(0, intPointIndex);
                    map.put("sharetouserids", uid);
                }
            } else {
                // The discussion is taken from RongContext's cache first, with
                // CommonMessageRequest.getDiscussRequest as the fallback. If both give null, no
                // recipients are added.
                Discussion discussion = RongContext.getInstance().getCacheDiscussInfo().get(targeId);
                if (discussion == null) {
                    discussion = CommonMessageRequest.getDiscussRequest(targeId);
                }

                if (discussion != null) {
                    List<String> memberIds = discussion.getMemberIdList();

                    String memberId = "";
                    // Builds a comma-joined list of each member's prefix before "|". A member
                    // without "|" contributes an empty slot, so ["1|a","2"] becomes "1,".
                    for (int i = 0; i < memberIds.size(); i++) {
                        String number = memberIds.get(i);

                        String tongXingId = "";
                        int intTongxingPoint = number.indexOf("|");
                        if (intTongxingPoint > 0) {
                            tongXingId = number.substring(0, intTongxingPoint);
                        } else {
                            tongXingId = "";
                        }

                        if (i == 0) {
                            memberId = tongXingId;
                        } else {
                            memberId += "," + tongXingId;
                        }
                    }
                    map.put("sharetouserids", memberId);
                }
            }

            JSONObject requstAction = OkHttpHelper.getInstance(context).postJsonAndGetJson(url, map);

            String errcode = ActivityUtil.getDataFromJson(requstAction, "errcode");
            // An empty errcode means the response was unusable, which maps to "request_failed". A
            // non-zero errcode gives "errmsg:errcode", and "0" leaves the result null to signal
            // success.
            if (StringUtil.isEmpty(errcode)) {
                linkShareMsgRequst = LanguageUtil.getText(context, "request_failed");
            } else if (!"0".equals(errcode)) {
                String msg = ActivityUtil.getDataFromJson(requstAction, "errmsg");
                linkShareMsgRequst = msg + ":" + errcode;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions thrown before url is assigned, such as a bad extra JSON, leave the result
            // null. Failures after that point return "request_failed".
            if (url != null) {
                linkShareMsgRequst = LanguageUtil.getText(context, "request_failed");
            }
        }
        return linkShareMsgRequst;
    }

    /**
     * callback is invoked without a null check, so it must be non-null. The raw returnResult map
     * is filled inside the pipeline and handed to onSuccess, always with "result" true and, when
     * some users may not be messaged, with "denyNodes".
     */
    public static void getNodeUserDataFromServer(final Context context, final String selectedType, final CommonRequestCallback<Map<String, Object>, Throwable> callback) {
        final Map returnResult = new HashMap<>();

        // With the private-conversation permission switched off, no lookup is made and the caller
        // gets result true straight away.
        if (!WeaverApplication.config.open_private_conversation_permission) {
            returnResult.put("result", true);
            callback.onSuccess(returnResult);
            return;
        }
        // The selected parent nodes are treated as departments. The first map step expands each
        // into person nodes in HrmManager, and the second checks those people's send permission.
        final Map<String, Node> data = HrmManager.getManager().getSelectedParentNode();
        Observable.just(data)
                .map(new Function<Map<String, Node>, Boolean>() {
                    @Override
                    public Boolean apply(Map<String, Node> stringNodeMap) throws Exception {
                        if (!data.isEmpty()) {
                            for (Node node : data.values()) {
                                try {
                                    JSONArray userlist = null;
                                    // When offline contact sync is enabled and a sync stamp
                                    // exists, users come from HrmUtil's local copy. Otherwise each
                                    // department is fetched over HTTP with fetch_child=1.
                                    if (WeaverApplication.config != null && WeaverApplication.config.enable_sync
                                            && StringUtil.isNotEmpty(HrmUtil.getSyncHrmStamp())) {
                                        //开启离线通讯录同步时通过HrmUtil获取人员
                                        JSONObject downAllUsers = HrmUtil.getInstance().getDownAllUsers(context, node.id);
                                        userlist = ActivityUtil.getArrDataFromJson(downAllUsers, "userlist");
                                    } else {
                                        String url = RongContext.getInstance().getCurrentServiceUrl() + "/api/user/client/list?fetch_child=1&corpid=" + node.corpid + "&department_id=" + node.id;
                                        JSONObject userJson = OkHttpHelper.getInstance(context).getAndGetJsonWithSingleHttpClient(url);
                                        userlist = ActivityUtil.getArrDataFromJson(userJson, "userlist");
                                    }
                                    // A missing userlist makes this loop throw. The catch below
                                    // rethrows, so the whole stream ends in onFail and the
                                    // selection is not cleared.
                                    for (int i = 0; i < userlist.length(); i++) {
                                        JSONObject user = userlist.getJSONObject(i);
                                        PersonNode personNode = new PersonNode();
                                        personNode.id = ActivityUtil.getDataFromJson(user, "base_user_id");
                                        personNode.parent = node;
                                        personNode.name = ActivityUtil.getDataFromJson(user, "base_user_name");
                                        // When a main account id is present, the node takes the
                                        // main id and main name, and realyShowName keeps the base
                                        // name. userId is assigned afterwards, so it follows the
                                        // main id; for example, base id "20" with main id "7"
                                        // yields id and userId "7".
                                        String mainAccountId = ActivityUtil.getDataFromJson(user, "main_base_user_id");
                                        if (StringUtil.isNotEmpty(mainAccountId)) {
                                            personNode.id = mainAccountId;
                                            personNode.realyShowName = personNode.name;
                                            personNode.name = ActivityUtil.getDataFromJson(user, "main_base_user_name");
                                        }
                                        personNode.isLeaf = true;
                                        personNode.corpid = node.corpid;
                                        personNode.userId = personNode.id;
                                        personNode.baseUserName = ActivityUtil.getDataFromJson(user, "base_user_name");

                                        personNode.position = ActivityUtil.getDataFromJson(user, "position");
                                        //获取头像信息
                                        String show_color = "";
                                        String show_name = "";
                                        String media_id = "";
                                        // A user without an "avatar" object throws a JSONException
                                        // here, which is caught, so the avatar fields stay empty.
                                        // A literal "null" media_id string is also normalised to
                                        // empty.
                                        try {
                                            JSONObject avatorObj = user.getJSONObject("avatar");
                                            if (avatorObj != null) {
                                                media_id = ActivityUtil.getDataFromJson(avatorObj, "media_id");
                                                //如果服务记录的media_id为null
                                                if ("null".equals(media_id)) {
                                                    media_id = "";
                                                }
                                                show_color = ActivityUtil.getDataFromJson(avatorObj, "show_color");
                                                show_name = ActivityUtil.getDataFromJson(avatorObj, "show_name");
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        personNode.media_id = media_id;
                                        personNode.show_color = show_color;
                                        personNode.show_name = show_name;
                                        personNode.englishName = ActivityUtil.getDataFromJson(user,"english_name");
                                        personNode.telephone = ActivityUtil.getDataFromJson(user,"telephone");
                                        // Entries are keyed by person id, so a person listed under
                                        // several selected departments is stored once, with the
                                        // last one written.
                                        HrmManager.getManager().add(personNode.id, personNode);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    throw e;
                                }
                            }
                            // The department selection is cleared only after every department has
                            // been expanded successfully.
                            HrmManager.getManager().clearSelectedAll();
                        }

                        return true;
                    }
                })
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean aBoolean) throws Exception {
                        // getData now holds the expanded people as well as any individually
                        // selected ones. For selectedType "2", the current user is added if
                        // absent, built from the config contacts and their avatar JSON.
                        Map<String, Node> data = HrmManager.getManager().getData();

                        JSONArray jsArray = new JSONArray();

                        Set<Map.Entry<String, Node>> set = data.entrySet();


                        String id = WeaverApplication.config.contacts.userId;

                        if (!data.containsKey(id) && "2".equals(selectedType)) {
                            PersonNode node = new PersonNode();
                            node.id = id;
                            node.baseUserId = id;
                            node.userId = id;
                            node.baseUserName = WeaverApplication.config.contacts.userName;
                            node.userName = WeaverApplication.config.contacts.userName;
                            node.name = WeaverApplication.config.contacts.userName;
                            String avatar = WeaverApplication.config.contacts.avatar;
                            if (StringUtil.isNotEmpty(avatar)) {
                                // The avatar is used by media_id when present; otherwise show_name
                                // and show_color are used as the fallback display.
                                JSONObject avatorObj = new JSONObject(avatar);
                                String media_id = ActivityUtil.getDataFromJson(avatorObj, "media_id");
                                if (StringUtil.isNotEmpty(media_id)) {
                                    node.media_id = media_id;
                                } else {
                                    node.show_name = ActivityUtil.getDataFromJson(avatorObj, "show_name");
                                    node.show_color = ActivityUtil.getDataFromJson(avatorObj, "show_color");
                                }
                            }
                            // The entry is added before the loop below, and set is this map's
                            // entry-set view, so the current user's id is included in the ids sent
                            // to the server.
                            data.put(id, node);
                        }
                        for (Map.Entry<String, Node> m : set) {
                            String key = m.getKey();
                            Node value = m.getValue();
                            jsArray.put(key);
                        }

                        // All ids go to the server in one request. Each returned user whose "send"
                        // is false is looked up in data by its numeric id turned into a string (id
                        // 105 becomes key "105") and collected as denied.
                        JSONObject requst = MessageUtils.getUsersfromServer(context, jsArray);

                        List<Node> deniteData = new ArrayList<>();

                        JSONArray blacklistArray = null;
                        if (requst != null) {
                            blacklistArray = requst.optJSONArray("userlist");
                            for (int i = 0; i < blacklistArray.length(); i++) {
                                JSONObject object = blacklistArray.optJSONObject(i);
                                boolean send = object.optBoolean("send", true);
                                int userid = object.optInt("id");
                                if (!send) {
                                    deniteData.add(data.get(userid + ""));
                                }
                            }

                        }
                        // Reaching this point always means success; "denyNodes" is added only when
                        // at least one user was denied.
                        returnResult.put("result", true);
                        if (deniteData.size() > 0) {
                            returnResult.put("denyNodes", deniteData);
                        }

                        return true;
                    }
                })
                .compose(RxThreadUtils.<Boolean>observableToMain())
                .subscribe(new BaseObserver<Boolean>(context, LanguageUtil.getText(context, "processing")) {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        callback.onSuccess(returnResult);
                    }

                    @Override
                    public void onFail(Throwable e) {
                        callback.onFail(e);
                    }
                });
    }


    /**
     * The check runs only when config exists, the phone blacklist is enabled and ids is non-empty;
     * otherwise onSuccess(true) is called without a null check on callback. Blacklisted users are
     * removed from the shared HrmManager data.
     */
    public static void getUsersIsInBlackList(final Context mContext, final List<String> ids, final boolean onlyShowChange, final CommonRequestCallback<Boolean, Throwable> callback) {
        if (WeaverApplication.config != null && WeaverApplication.config.phone_black_list && ids != null && !ids.isEmpty()) {
            Single.create(new SingleOnSubscribe<Boolean>() {
                @Override
                public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                    JSONObject object = MessageUtils.isUsersInBlackList(mContext, ids);
                    if (object != null) {
                        JSONArray array = object.optJSONArray("blacklist");
                        boolean removeHrm = false;
                        // Each returned blacklist entry's userid is removed from the selection,
                        // and removeHrm is set once the array has any entry. A response without a
                        // "blacklist" array throws here, and Single.create routes that to onFail.
                        for (int i = 0; i < array.length(); i++) {
                            String id  = array.optJSONObject(i).optString("userid");
                            HrmManager.getManager().getData().remove(id);
                            removeHrm = true;
                        }
                        if (removeHrm) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (HrmManager.getManager().getData().isEmpty()) {
                                        ToastUtils.showShort("您选择的人员当前均被添加黑名单，请重新选择");
                                    } else {
                                        ToastUtils.showShort("已为您自动过滤添加到黑名单的人员");
                                    }
                                }
                            });
                        }
                        // With onlyShowChange, the result is true only when something was removed;
                        // without it, any non-null response gives true. A null response always
                        // gives false.
                        if (onlyShowChange) {
                            if (removeHrm) {
                                emitter.onSuccess(true);
                            } else {
                                emitter.onSuccess(false);
                            }
                        } else {
                            emitter.onSuccess(true);
                        }
                    } else {
                        emitter.onSuccess(false);
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (callback != null)
                        callback.onSuccess(aBoolean);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    if (callback != null)
                        callback.onFail(throwable);
                }
            });

        } else {
            callback.onSuccess(true);
        }
    }

    /**
     * 判断用户是否在黑名单中
     */

    public static void getUserIsInBlackList(final Context mContext, final String userid, final CommonRequestCallback<Boolean, Throwable> callback) {
        // With the blacklist feature off or config missing, the user is reported allowed, and
        // callback is called without a null check.
        if (WeaverApplication.config != null && WeaverApplication.config.phone_black_list) {
            Single.create(new SingleOnSubscribe<Boolean>() {
                @Override
                public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                    JSONObject json = MessageUtils.isUserInBlackList(mContext, userid);
                    if (json != null) {
                        // An allowed user succeeds with true. A blocked user fails with an
                        // Exception whose message is the server's blacklist text, so callers can
                        // show it. A null response succeeds with false.
                        boolean isUserRight = MessageUtils.isUserRight(json);
                        if (isUserRight) {
                            emitter.onSuccess(true);
                        } else {
                            String userBlackInfo = MessageUtils.getUserBlackInfo(json);
                            emitter.onError(new Exception(userBlackInfo));
                        }
                    } else {
                        emitter.onSuccess(false);
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    if (callback != null)
                        callback.onSuccess(aBoolean);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    if (callback != null)
                        callback.onFail(throwable);
                }
            });

        } else {
            callback.onSuccess(true);
        }
    }

    /**
     * Milliseconds allowed for the user lookup in getUserDatafromServer before the stream times
     * out.
     */
    public static final int RX_TIMEOUT = 1500;

    public static void getUserDatafromServer(final Context mContext, final String userid, final CommonRequestCallback<Boolean, Throwable> callback) {
        try {
            if (!WeaverApplication.config.open_private_conversation_permission) {
                callback.onSuccess(true);
                return;
            }

            // Emits the response only when it is non-null and non-empty; otherwise it signals an
            // error.
            Observable.create(new ObservableOnSubscribe<JSONObject>() {
                @Override
                public void subscribe(ObservableEmitter<JSONObject> emitter) throws Exception {
                    JSONObject userDatafromServer = MessageUtils.getUserDatafromServer(mContext, userid);
                    if (userDatafromServer != null && userDatafromServer.length() > 0) {
                        emitter.onNext(userDatafromServer);
                        emitter.onComplete();
                    } else {
                        emitter.onError(new Exception("获取人员信息失败"));
                    }
                }
            }).timeout(CommonRequest.RX_TIMEOUT, TimeUnit.MILLISECONDS)
                    .compose(RxThreadUtils.<JSONObject>observableToMain())
                    .subscribe(new Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {


                            // The permission comes from the first userlist entry's "send" flag. It
                            // defaults to true when the flag, the list or the parse is missing,
                            // and false also shows the localized "single_chat_limit" toast.
                            if (callback != null) {
                                boolean send = true;
                                try {
                                    JSONArray userlist = jsonObject.getJSONArray("userlist");
                                    if (userlist != null && userlist.length() > 0) {
                                        JSONObject user = userlist.getJSONObject(0);
                                        send = user.optBoolean("send", true);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (send == false) {
                                    ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(mContext, "single_chat_limit"));
                                }
                                callback.onSuccess(send);
                            }
                            LogUtils.showErrorLog("getUserDatafromServer", jsonObject.toString());
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Every error, including the timeout, is reported as success with
                            // true, so a failed or slow lookup is treated as permission to chat.
                            if (callback != null) {
                                callback.onSuccess(true);
                            }
                            LogUtils.showErrorLog("getUserDatafromServer", "onError");
                        }

                        @Override
                        public void onComplete() {
                            LogUtils.showErrorLog("getUserDatafromServer", "onComplete()");
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
