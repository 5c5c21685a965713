/*
 * Deletes the checked messages locally and then sends a server-side delete for each one. onClick
 * checks the selection and runs a background task through EMobileTask with a progress text. The
 * task collects each message's udid and blocks on a latch until RongIM.deleteMessages reports. It
 * then sends a "delmsg" conversation operation per message, pausing 200 ms after each. The success
 * callback resets the list's multi-select state, and the error callback shows a failure toast and
 * resets it too. onClick reads the context field, which obtainDrawable sets, so obtainDrawable
 * must have run before a click.
 */
package com.talrilia.imkit.action;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.StringUtil;
import com.talrilia.imkit.RongIM;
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

public class DeleteClickActions implements IClickActions{
    /**
     * Holds the context from the last obtainDrawable call; it supplies the progress text and the
     * failure toast.
     */
    Context context;
    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return LanguageUtil.getText(context,"delete");
    }

    @Override
    public String obtainDrawable(Context context) {
        this.context = context;
        return ""+ R.drawable.options_delete;
    }

    @Override
    public void onClick(Fragment curFragment) {
        final MessageListFragment fragment = (MessageListFragment)curFragment;
        final List<Message> messages = fragment.getAdapter().getCheckedMessage();

        // A null selection and an empty selection get the same prompt.
        if(messages == null || (messages != null && messages.isEmpty())){
            ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(fragment.getActivity(),"please_select_an_entry"));
            return;
        }
        EMobileTask.doAsync(context, null,
                LanguageUtil.getText(context,
                        "being_processed_please_wait"),
                new Callable<Boolean>() {

                    @Override
                    public Boolean call() throws Exception {
                        if(messages != null && messages.size() > 0){
                            String[] uuids = new String[messages.size()];
                            String[] udids = new String[messages.size()];

                            for (int i=0;i<messages.size();i++){
                                // udids keeps the order of the messages, one slot per message, and
                                // may hold empty values.
                                udids[i] = MessageUtils.getMessageUdid(messages.get(i).getContent());
                            }
                            // Every udid is deleted under the first message's target id, so the
                            // selection is expected to come from one conversation. Empty udids are
                            // passed along unchanged. A local failure stops the task before any
                            // server operation is sent.
                            final CountDownLatch deleteLatch = new CountDownLatch(1);
                            // The one-element array carries the error code from the callback to
                            // the waiting thread; the latch's countDown and await make that write
                            // visible after the wait.
                            final RongIMClient.ErrorCode[] deleteError = new RongIMClient.ErrorCode[1];
                            RongIM.getInstance().deleteMessages(messages.get(0).getTargetId(), udids, new RongIMClient.ResultCallback() {
                                @Override
                                public void onSuccess(Object o) {
                                    deleteLatch.countDown();
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    deleteError[0] = errorCode;
                                    deleteLatch.countDown();
                                }
                            });
                            // Blocks the background thread with no timeout until either callback
                            // fires.
                            deleteLatch.await();
                            if (deleteError[0] != null) {
                                // The thrown message is "deleteMessages failed: " followed by the
                                // error code.
                                throw new Exception("deleteMessages failed: " + deleteError[0]);
                            }
                            for(Message message : messages){
                                String udid = MessageUtils.getMessageUdid(message.getContent());
                                // A message without a udid gets no server operation but still
                                // waits through the 200 ms pause.
                                if(StringUtil.isNotEmpty(udid)){
                                    MessageUtils.sendConversationOperation(message.getTargetId(),"delmsg",udid);
                                }
                                try{
                                    // The pause follows every message, so n messages take at least
                                    // n × 200 ms; for example, ten messages add two seconds.
                                    Thread.sleep(200);
                                }catch (InterruptedException e){
                                    // An interruption is logged and the loop moves on to the next
                                    // message.
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The result is null; the success callback does not read it.
                        return null;
                    }
                }, new Callback<Boolean>() {
                    @Override
                    public void onCallback(Boolean aBoolean) {
                        // curFragment is the same object as fragment, cast again for the callback.
                        MessageListFragment currentFragment = (MessageListFragment)curFragment;
                        currentFragment.resetMoreActionState();
                    }
                }, new Callback<Exception>() {

                    @Override
                    public void onCallback(Exception e) {
                        // The toast and the reset share one try, so if the toast throws, the error
                        // is logged and the reset is skipped.
                        try {
                            Toast.makeText(context, LanguageUtil.getText(context,"rc_group_List_operation_failure"), Toast.LENGTH_SHORT).show();
                            MessageListFragment currentFragment = (MessageListFragment)curFragment;
                            currentFragment.resetMoreActionState();
                        }catch (Exception e1){
                            e1.printStackTrace();
                        }
                    }
                }, false,true);
    }
}
