/*
 * Uploads a local file to the current server's media endpoint on an io thread. Then, on the main
 * thread, it sends a file message whose extra JSON holds the returned media id and the file's byte
 * size. A successful file send may be followed by one more send, of a prepared leave message. Each
 * send callback and the upload error handler end in finishIfLast, which acts only when the caller
 * marked this as the last send. Nothing is returned to the caller; results show only as toasts and
 * the closing of the activity.
 */
package weaver.fw.com.util;

import android.app.Activity;
import android.widget.Toast;

import com.talrilia.common.FileUtils;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.message.FileMessage;
import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.util.StringUtil;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.io.File;

import org.json.JSONObject;

/**
 * Sends a local file to a conversation: the file goes to the server's media store first, and the
 * file message then carries its media id ("fileid") and size.
 */
public class UpLoadFileUtils {

    /**
     * Uploads the file at filePath and sends it as a file message. When sendLeaveMsg is set and a
     * leave message is given, it follows the file. When isLastSure is set the activity (the resend
     * screen) closes after this last send.
     */
    public static void upFileAndSendMessage(final boolean sendLeaveMsg, final String filePath, final Message leaveMsg,
                                            final Activity activity, final String targetId,
                                            final Conversation.ConversationType conversationType, final boolean isLastSure) {
        final File file = new File(filePath);
        // The upload address is built on whichever server the IM context currently points to.
        final String url = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/upload?type=file&from=chat";
        Single.create(new SingleOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(SingleEmitter<JSONObject> emitter) throws Exception {
                // This upload blocks, and subscribeOn runs it on an io thread rather than the main
                // thread. A null reply, or one without a non-empty media_id, counts as failure.
                JSONObject result = OkHttpHelper.getInstance(activity).uploadFile(url, file, null, null, null);
                if (result == null || StringUtil.isEmpty(result.optString("media_id", ""))) {
                    emitter.onError(new Exception(result == null ? "" : result.optString("errmsg", "")));
                } else {
                    emitter.onSuccess(result);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JSONObject>() {
            @Override
            public void accept(JSONObject result) throws Exception {
                // This runs on the main thread because of observeOn. The message content is the
                // file's name, and its path is the local absolute path.
                FileMessage fileMessage = new FileMessage();
                fileMessage.setContent(FileUtils.getFileName(file.getAbsolutePath()));
                fileMessage.setFilepath(file.getAbsolutePath());
                JSONObject extra = new JSONObject();
                // The byte length is stored as a string; for example, a 2048-byte file gives
                // "2048".
                extra.put("fileSize", file.length() + "");
                extra.put("fileid", result.optString("media_id"));
                fileMessage.setExtra(extra.toString());
                RongIM.getInstance().sendMessage(conversationType, targetId, fileMessage, "", null,
                        new RongIMClient.SendMessageCallback() {
                            @Override
                            public void onSuccess(Integer messageId) {
                                // The leave message goes out only after the file send succeeded;
                                // if the file send fails, the leave message is never sent.
                                if (sendLeaveMsg && leaveMsg != null) {
                                    sendLeaveMessage(leaveMsg, activity, isLastSure);
                                } else {
                                    finishIfLast(activity, isLastSure, true);
                                }
                            }

                            @Override
                            public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                                finishIfLast(activity, isLastSure, false);
                            }
                        }, null);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // The upload may outlast the screen, so the toast is skipped when the activity is
                // null or finishing.
                if (activity != null && !activity.isFinishing()) {
                    Toast.makeText(activity, LanguageUtil.getText(activity, "upload_failure"), Toast.LENGTH_SHORT).show();
                }
                finishIfLast(activity, isLastSure, false);
            }
        });
    }

    /**
     * Closing waits for this send. On the last send the screen closes only after both the file and
     * the leave message have gone, and the toast reports the leave message's outcome.
     */
    private static void sendLeaveMessage(Message leaveMsg, final Activity activity, final boolean isLastSure) {
        RongIM.getInstance().sendMessage(leaveMsg, "", null, new RongIMClient.SendMessageCallback() {
            @Override
            public void onSuccess(Integer messageId) {
                finishIfLast(activity, isLastSure, true);
            }

            @Override
            public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                finishIfLast(activity, isLastSure, false);
            }
        }, null);
    }

    /**
     * Only the last send of a batch (isLastSure) shows a toast and closes the activity. Earlier
     * sends pass false so the screen stays open, and a null or finishing activity is left
     * untouched.
     */
    private static void finishIfLast(Activity activity, boolean isLastSure, boolean success) {
        if (!isLastSure || activity == null || activity.isFinishing()) {
            return;
        }
        Toast.makeText(activity, LanguageUtil.getText(activity, success ? "send_success" : "Send_failed"),
                Toast.LENGTH_SHORT).show();
        activity.finish();
    }
}
