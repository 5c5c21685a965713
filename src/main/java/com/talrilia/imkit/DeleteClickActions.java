/*
 * Supplies the delete button shown while messages are multi-selected in a message list, and runs
 * the deletion it triggers. obtainDrawable stores the context that onClick later uses for the
 * progress text, the toast and the async task, so it must run before onClick. onClick reads the
 * checked messages from the MessageListFragment and deletes them locally by their udids on a
 * background task. It then sends one "delmsg" conversation operation per message. Both the success
 * path and the failure path end by resetting the fragment's multi-select state.
 */
package com.talrilia.imkit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.fragment.app.Fragment;
import android.widget.Toast;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.fragment.MessageListFragment;
import com.talrilia.imkit.widget.adapter.IClickActions;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * 多选状态下，按钮点击事件
 *
 */
public class DeleteClickActions implements IClickActions {
    /**
     * Set only in obtainDrawable; it stays null until that call.
     */
    Context context;
    @Override
    public Drawable obtainDrawable(Context context) {
        this.context = context;
        return context.getResources()
                .getDrawable(R.drawable.delete_muti);
    }

    @Override
    public void onClick(final Fragment curFragment) {
        // The fragment is cast without a check, so this action works only when attached to a
        // MessageListFragment. The list reference is read here, before the background work starts.
        final List<Message> messages = ((MessageListFragment) curFragment).getAdapter().getCheckedMessage();
        EMobileTask.doAsync(context, null, LanguageUtil.getText(context,"being_processed_please_wait"), new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // A null or empty selection skips all work and still returns normally, so the
                // fragment is reset just as after a deletion.
                if (messages != null && messages.size() > 0) {

                    String[] ids = new String[messages.size()];
                    String[] msgUdids = new String[messages.size()];
                    //删除本地
                    for(int i=0;i<messages.size();i++){
                        // Each udid comes from the message content, at the same index as its
                        // message.
                        msgUdids[i] = MessageUtils.getMessageUdid(messages.get(i).getContent());
                    }

                    // Every selected message is deleted under the first message's target id, so
                    // the selection has to come from one conversation. A local failure stops the
                    // task before any server operation is sent.
                    final CountDownLatch deleteLatch = new CountDownLatch(1);
                    // This one-slot array lets the anonymous callback hand its error code back to
                    // the waiting thread; a null after the wait means success.
                    final RongIMClient.ErrorCode[] deleteError = new RongIMClient.ErrorCode[1];
                    RongIM.getInstance()
                            .deleteMessages(messages.get(0).getTargetId(),msgUdids,new RongIMClient.ResultCallback() {
                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    deleteError[0] = errorCode;
                                    deleteLatch.countDown();
                                }

                                @Override
                                public void onSuccess(Object o) {
                                    deleteLatch.countDown();
                                }
                            });
                    // Blocks the background thread until either callback fires; without it, the
                    // server operations could go out before the local deletion had finished.
                    deleteLatch.await();
                    if (deleteError[0] != null) {
                        throw new Exception("deleteMessages failed: " + deleteError[0]);
                    }

                    for(Message message : messages){
                        String msgUdid = MessageUtils.getMessageUdid(message.getContent());
                        // A message whose content yields no udid is still deleted locally but gets
                        // no server operation.
                        if(StringUtil.isNotEmpty(msgUdid)){
                            MessageUtils.sendConversationOperation(message.getTargetId(),"delmsg",msgUdid);
                        }
                        try {
                            // Waits 200 ms after every message, including skipped ones, so n
                            // selected messages add about n × 200 ms; for example, 5 messages add
                            // one second.
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            // An interrupt is only logged, and the loop carries on with the next
                            // message.
                            e.printStackTrace();
                        }
                    }

                }

                // Returns null rather than a Boolean; the success callback ignores the value.
                return null;
            }
        }, new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean aBoolean) {
                ((MessageListFragment) curFragment).resetMoreActionState();
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                // Guarded so that any exception while showing the toast or resetting the fragment
                // is only logged.
                try {
                    Toast.makeText(context,LanguageUtil.getText(context, "rc_group_List_operation_failure"),Toast.LENGTH_SHORT).show();
                    ((MessageListFragment) curFragment).resetMoreActionState();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, false, true);
    }
}
