/*
 * Turns group chat messages into project tasks on a server and links shared documents to those
 * tasks, all through a forward endpoint on the logged-in server. A text that starts with "#任务" and
 * mentions a user goes through three steps: a group permission check, then a create-task request,
 * then a share message carrying the new task id sent back to the same conversation. The permission
 * result is cached as a tag on each UIConversation, and isGroupTaskPremission reads that tag from
 * the conversation list adapter. So chechGroupTaskPermission(Context, UIConversation) must have
 * completed for a group before relateDocMessageWithSend or fileterTask treat it as allowed. Every
 * network call is an RxJava Single that runs on the io scheduler and delivers on the Android main
 * thread.
 */
package com.talrilia.imkit.taskMessage;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.zalmevel.platform.OkHttp.NameValuePair;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.util.ActivityUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.model.UIConversation;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.taskMessage.model.CreateTaskParam;
import com.talrilia.imkit.taskMessage.model.TaskCallbackResult;
import com.talrilia.imkit.userInfoCache.RongUserInfoManager;
import com.talrilia.imkit.widget.adapter.ConversationListAdapter;
import com.talrilia.message.CustomShareMessage;
import com.talrilia.message.FileMessage;
import com.talrilia.message.TextMessage;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import org.json.JSONObject;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.librarydemo.MessageUtils;

/**
 * 增加消息转项目任务功能
 *
 */
public class TaskMessageManager {
    private static String reg_match = "^#任务：*@*$";
    private static String txt_transfrom_style = "#任务：xxxxxxx @张三";
    /**
     * Each path is appended directly after req_url(), which ends in "request_url=", so the forward
     * endpoint receives the path as that query value.
     */
    private static String CREATE_TASK_URL = "/api/prjdev/mobile/msggroup/createTaskInfo";
    private static String DOC_TASK_URL = "/api/prjdev/mobile/msggroup/updateGroupDoc";
    private static String TASK_PERMISSION_URL = "/api/prjdev/mobile/msggroup/checkPrjGroup";
    private static String TASK_REBACK_URL = "/api/prjdev/mobile/msggroup/createTaskFeedback";
    /** The forward address on the server of the current login. */
    private static String req_url() {
        // Needs WeaverApplication.config and its contacts to be set before any request runs. For
        // example, the permission check posts to server +
        // "/api/integrate/forward?request_url=/api/prjdev/mobile/msggroup/checkPrjGroup".
        return WeaverApplication.config.contacts.server + "/api/integrate/forward?request_url=";
    }
    /**
     * These tag values are written by chechGroupTaskPermission. An empty tag means the group has
     * not been checked yet, and the UIConversation overload relies on that to decide whether to
     * send a request.
     */
    private static String task_premission_able = "1";
    private static String task_premission_unable = "2";


    public static void isTransfromTaskTxtStyle(final MessageContent messageContent, final Conversation.ConversationType mConversationType, final String targetId) {
        if (WeaverApplication.config == null || !WeaverApplication.config.enable_transfer_task) {
            return;
        }
        if (messageContent instanceof TextMessage) {
            // The permission request is sent before the "#任务" prefix check, so every text message
            // costs one request while the feature is enabled. The top activity only serves as the
            // context for the HTTP helper.
            chechGroupTaskPermission(ActivityUtils.getTopActivity(), targetId)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean booleanResult) throws Exception {
                            if (booleanResult) {
                                String content = ((TextMessage) messageContent).getContent();
                                String atList = null;
                                try {
                                    // The extra must be JSON. A missing or malformed extra leaves
                                    // atList null, and the check below then treats the message as
                                    // having no mention.
                                    atList = MessageUtils.getDataFromJson(new JSONObject(((TextMessage) messageContent).getExtra()), "msg_at_userid");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (!content.startsWith("#任务") || TextUtils.isEmpty(atList)) {
                                    return;
                                }
                                try {
                                    // Mentioning everyone gives no single leader, so no task is
                                    // created.
                                    if ("msg_at_all".equals(atList))
                                        return;
                                    // Only the first mentioned id becomes the task leader, e.g.
                                    // "u1,u2" gives u1.
                                    final String atName = atList.split(",")[0];
                                    String ryudid = RongContext.getInstance().sharedPreferences.getString("ryudid", "");
                                    //找到atName匹配的用户信息
                                    final UserInfo userinfo = RongUserInfoManager.getInstance().getUserInfo(atName + "|" + ryudid);
                                    if (userinfo != null) {
                                        // The task name is the text before "@" plus the display
                                        // name, with the "#任务" marker removed. If the display name
                                        // does not appear after an "@", indexOf returns -1,
                                        // substring throws, and the catch below swallows it, so no
                                        // task is created.
                                        final String reWritName = content.substring(0, content.indexOf("@" + userinfo.getName())).replace("#任务", "");
                                        final CreateTaskParam createTaskParam = CreateTaskParam.buildParam(targetId, reWritName, atName);
                                        createTaskForMessage(ActivityUtils.getTopActivity(), createTaskParam).subscribe(new Consumer<TaskCallbackResult>() {
                                            @Override
                                            public void accept(TaskCallbackResult taskCallbackResult) throws Exception {
                                                // Runs on the main thread once the create request
                                                // has answered. Whether a message is sent depends on
                                                // the flag and taskid checks in
                                                // sendTaskMessageAfterCreate.
                                                sendTaskMessageAfterCreate(taskCallbackResult, reWritName, mConversationType, targetId, atName);
                                            }
                                        }, new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable throwable) throws Exception {
                                                throwable.printStackTrace();
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                        }
                    });


        }
    }

    /**
     * Caches the group's permission on the conversation. It returns early when the target id is
     * empty or a tag is already set, so a conversation that already holds a tag is not queried
     * again. A null response stores "2". If the response lacks "flag", getBoolean throws, the
     * error consumer runs and the tag stays empty, so a later call retries.
     */
    public static void chechGroupTaskPermission(final Context context, final UIConversation uiConversation) {
        final String targetId = uiConversation.getConversationTargetId();
        if (TextUtils.isEmpty(targetId)
                || !TextUtils.isEmpty(uiConversation.getTransferTaskTag())
                || WeaverApplication.config == null || !WeaverApplication.config.enable_transfer_task)
            return;
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                String requst_url =  req_url() + TASK_PERMISSION_URL;
                NameValuePair groupid = new NameValuePair("groupid", targetId);
                JSONObject responseObj = OkHttpHelper.getInstance(context).postAndGetJson(requst_url, groupid);
                if (responseObj != null && responseObj.getBoolean("flag")) {
                    emitter.onSuccess(true);
                } else {
                    emitter.onSuccess(false);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                // Delivered on the main thread. This tag is the only input isGroupTaskPremission
                // uses.
                uiConversation.setTransferTaskTag(aBoolean ? task_premission_able : task_premission_unable);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        });
    }


    /**
     * Sends the same request as the overload above but caches nothing and hands the result to the
     * caller. Nothing is sent until the caller subscribes, and a response without "flag" arrives
     * as an error.
     */
    public static Single<Boolean> chechGroupTaskPermission(final Context context, final String targetId) {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                String requst_url = req_url() + TASK_PERMISSION_URL;
                NameValuePair groupid = new NameValuePair("groupid", targetId);
                JSONObject responseObj = OkHttpHelper.getInstance(context).postAndGetJson(requst_url, groupid);
                if (responseObj != null && responseObj.getBoolean("flag")) {
                    emitter.onSuccess(true);
                } else {
                    emitter.onSuccess(false);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 更新群组中任务归档处理结果
     *
     * @param context
     * @param targetId
     * @param mContent
     */
    public static void relateDocMessageWithSend(final Context context, final String targetId, final MessageContent mContent) {
        // Reports a sent file, or a shared document, to the group's task records. A FileMessage
        // sends filetype "2" with the extra's "fileid". A CustomShareMessage sends filetype "1"
        // with "shareid", but only when "sharetype" is "doc". Any other share, or a missing id,
        // leaves fileId empty and nothing is sent.
        if (WeaverApplication.config == null || !WeaverApplication.config.enable_transfer_task)
            return;
        boolean isFile = mContent instanceof FileMessage;
        boolean isShareMent = mContent instanceof CustomShareMessage;
        if (isFile || isShareMent) {
            // Reads only the cached tag, so a group whose permission check has not finished yet
            // counts as not allowed and the document is not reported.
            if (isGroupTaskPremission(targetId) == false)
                return;
            String extra = "";
            String fileId = null;
            String filetype = "2";
            if (isFile) {
                filetype = "2";
                extra = ((FileMessage) mContent).getExtra();
                try {
                    fileId = ActivityUtil.getDataFromJson(new JSONObject(extra), "fileid");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (mContent instanceof CustomShareMessage) {
                extra = ((CustomShareMessage) mContent).getExtra();
                try {
                    JSONObject extraObj = new JSONObject(extra);
                    if ("doc".equals(ActivityUtil.getDataFromJson(extraObj, "sharetype"))) {
                        fileId = ActivityUtil.getDataFromJson(extraObj, "shareid");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                filetype = "1";
            }
            if (!TextUtils.isEmpty(fileId)) {
                // The returned flag is ignored: a server answer of false is not acted on, and
                // errors are only printed.
                sendDocByChangeTask(context, targetId, fileId, filetype).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
            }


        }
    }

    /**
     * Sends only when the server reported flag true and a non-empty taskid. The share message's
     * content is the task name, and its extra carries sharetype "task", the task id and the task
     * link. The send callbacks are empty, so a failed send is not reported.
     */
    public static void sendTaskMessageAfterCreate(final TaskCallbackResult taskCallbackResult, final String reWritName, final Conversation.ConversationType mConversationType, final String targetId, final String atName) {
        if (!TextUtils.isEmpty(taskCallbackResult.taskid) && taskCallbackResult.flag) {
            CustomShareMessage shareMessage = new CustomShareMessage();
            shareMessage.setContent(reWritName);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("sharetype", "task");
                jsonObject.put("shareid", taskCallbackResult.taskid);
                jsonObject.put("linkurl", taskCallbackResult.taskurl);
                shareMessage.setExtra(jsonObject.toString());
                RongIM.getInstance().sendMessage(mConversationType, targetId, shareMessage, null, null, new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                    }

                    @Override
                    public void onSuccess(Integer integer) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Posts groupid, taskname, taskleader and the current user as operator. Any non-null JSON
     * response is mapped by Gson onto TaskCallbackResult, even when its flag is false, so callers
     * must check flag and taskid. A null response or any exception reaches the subscriber as an
     * error.
     */
    public static Single<TaskCallbackResult> createTaskForMessage(final Context context, final CreateTaskParam param) {
        Single<TaskCallbackResult> taskCallbacl = Single.create(new SingleOnSubscribe<TaskCallbackResult>() {
            @Override
            public void subscribe(SingleEmitter<TaskCallbackResult> emitter) throws Exception {
                try {
                    String requst_url = req_url() + CREATE_TASK_URL;
                    NameValuePair groupid = new NameValuePair("groupid", param.groupId);
                    NameValuePair taskname = new NameValuePair("taskname", param.taskName);
                    NameValuePair taskleader = new NameValuePair("taskleader", param.taskleader);
                    NameValuePair operator = new NameValuePair("operator", WeaverApplication.config.contacts.userId);
                    JSONObject responseObj = OkHttpHelper.getInstance(context).postAndGetJson(requst_url, groupid, taskname, taskleader, operator);
                    if (responseObj != null) {
                        emitter.onSuccess(GsonUtils.fromJson(responseObj.toString(), TaskCallbackResult.class));
                    } else {
                        emitter.onError(new Exception("请求失败"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(new Exception("请求失败"));
                }
            }
        });
        return taskCallbacl.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    //docid为文档id，filetype为文件类型
    public static Single<Boolean> sendDocByChangeTask(final Context context, final String groupid, final String docid, final String filetype) {
        // Emits the server's "flag" as the result. A null response, a response without "flag", or
        // an exception becomes an error. The filetype values used by relateDocMessageWithSend are
        // "2" for files and "1" for shared documents.
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                try {
                    String requst_url = req_url() + DOC_TASK_URL;
                    NameValuePair groupidParam = new NameValuePair("groupid", groupid);
                    NameValuePair docidParam = new NameValuePair("docid", docid);
                    NameValuePair filetypeParam = new NameValuePair("filetype", filetype);
                    NameValuePair operator = new NameValuePair("operator", WeaverApplication.config.contacts.userId);
                    JSONObject responseObj = OkHttpHelper.getInstance(context).postAndGetJson(requst_url, groupidParam, docidParam, filetypeParam, operator);
                    if (responseObj != null && responseObj.has("flag")) {
                        emitter.onSuccess(responseObj.optBoolean("flag"));
                    } else {
                        emitter.onError(new Exception("请求失败"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(new Exception("请求失败"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 提交任务反馈
     *
     * @param context
     */
    public static Single<Boolean> taskFeedBackMethod(final Context context, final String groupid,
                                                     final String feedbackcontent, final String taskid,
                                                     final String accids, final String docids, final String requestids) {
        // Follows the same pattern as sendDocByChangeTask, adding the feedback text, task id and
        // the accids, docids and requestids strings exactly as the caller formats them. The result
        // is the server's "flag", and an error is emitted when the response is missing or has no
        // flag.
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                try {
                    String requst_url = req_url() + TASK_REBACK_URL;
                    NameValuePair group = new NameValuePair("groupid", groupid);
                    NameValuePair feedBack = new NameValuePair("feedbackcontent", feedbackcontent);
                    NameValuePair taskId = new NameValuePair("taskid", taskid);
                    NameValuePair accidsP = new NameValuePair("accids", accids);
                    NameValuePair docidsP = new NameValuePair("docids", docids);
                    NameValuePair requestidsP = new NameValuePair("requestids", requestids);
                    NameValuePair operator = new NameValuePair("operator", WeaverApplication.config.contacts.userId);
                    JSONObject responseObj = OkHttpHelper.getInstance(context).postAndGetJson(requst_url, group, feedBack, taskId, accidsP, docidsP, requestidsP, operator);
                    if (responseObj != null && responseObj.has("flag")) {
                        emitter.onSuccess(responseObj.optBoolean("flag"));
                    } else {
                        emitter.onError(new Exception("请求失败"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(new Exception("请求失败"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * Returns the displayed content of a text, share or file message as a candidate task name, and
     * null for any other content type. The UIMessage itself must not be null.
     */
    public static String fileterTaskName(UIMessage uiMmaessage) {
        MessageContent messageContent = uiMmaessage.getContent();
        if (messageContent instanceof TextMessage) {
            return ((TextMessage) messageContent).getContent();
        } else if (messageContent instanceof CustomShareMessage) {
            return ((CustomShareMessage) messageContent).getContent();
        } else if (messageContent instanceof FileMessage) {
            return ((FileMessage) messageContent).getContent();
        }
        return null;

    }


    /**
     * Decides whether a message may be turned into a task. It needs the feature enabled and a
     * cached "1" tag for the message's target group. Text and file messages always qualify. Share
     * messages qualify only when their extra's sharetype is "doc", and a malformed extra yields
     * false.
     */
    public static boolean fileterTask(UIMessage uiMmaessage) {
        boolean result = false;
        if (uiMmaessage == null || uiMmaessage.getContent() == null
                || WeaverApplication.config == null || !WeaverApplication.config.enable_transfer_task
                || !TaskMessageManager.isGroupTaskPremission(uiMmaessage.getTargetId()))
            return result;
        MessageContent messageContent = uiMmaessage.getContent();
        //过滤所有的文本消息
        if (messageContent instanceof TextMessage) {
            result = true;
        } else if (messageContent instanceof FileMessage) {
            result = true;
        } else if (messageContent instanceof CustomShareMessage) {//分享消息
            String extra = ((CustomShareMessage) messageContent).getExtra();
            try {
                JSONObject jsonObject = new JSONObject(extra);
                if ("doc".equals(MessageUtils.getDataFromJson(jsonObject, "sharetype"))) {
                    result = true;//分享类型为文档
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Scans the adapter's items in order and returns true at the first conversation whose target
     * id matches and whose tag is "1". A missing adapter, or any exception during the scan, yields
     * false.
     */
    public static boolean isGroupTaskPremission(String targetId) {
        boolean result = false;
        try {
            ConversationListAdapter conversationListAdapter = RongContext.getInstance().getConversationListAdapter();
            if (conversationListAdapter != null) {
                for (int i = 0; i < conversationListAdapter.getItemCount(); i++) {
                    UIConversation conversation = conversationListAdapter.getItem(i);
                    if (conversation.getConversationTargetId().equals(targetId) && task_premission_able.equals(conversation.getTransferTaskTag())) {
                        result = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
