/*
 * Saves each checked message of a message list as a favorite and shows a single result toast for
 * the whole batch. onClick returns with a prompt when nothing is checked. Otherwise it shows a
 * loading dialog and streams the messages on an IO thread, handing each one to
 * XmppClient.saveCollectMessage with the conversation title. Every save callback goes through
 * onCollectResult, which shares a countdown and a failure flag across callbacks. The toast appears
 * only after the last report and shows failure if any save failed. Completion of the stream on the
 * main thread closes the dialog and leaves multi-select mode.
 */
package com.talrilia.imkit.action;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;
import com.talrilia.imkit.fragment.MessageListFragment;
import com.talrilia.imkit.model.UIMessage;
import com.talrilia.imkit.widget.MessageItemLongClickActionManager;
import com.talrilia.imkit.widget.adapter.IClickActions;

import io.rong.imlib.model.Message;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Menu entry for favoriting the selected messages; its title comes from the language table and its
 * icon from a drawable resource.
 */
public class CollectionClickAction implements IClickActions {
    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return LanguageUtil.getText(context,"do_favorite1");
    }

    @Override
    public String obtainDrawable(Context context) {
        // The icon is given as a drawable resource id turned into its decimal text by the ""+
        // concatenation.
        return ""+R.drawable.options_collect;
    }

    @Override
    public void onClick(Fragment fragment) {
        // The cast requires that this action is only used from a MessageListFragment; any other
        // fragment throws ClassCastException.
        final MessageListFragment listFragment = (MessageListFragment)fragment;
      final List<Message> messages = listFragment.getAdapter().getCheckedMessage();
        if(messages == null || messages.size() <= 0){
            ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(fragment.getActivity(),"please_select_an_entry"));
            return;
        }
        Dialog dialog;
        dialog = null;
        // If the dialog cannot be built or shown, the error is logged and the saves still run,
        // leaving finalProcessing null, which the null checks below allow for.
        try{
            dialog = ActivityUtil.createLoadingDialog(fragment.getActivity(),LanguageUtil.getText(fragment.getActivity(),"processing"));
            dialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
        // The title is read once, so every save in this batch uses the same value.
        final String conversationTitle = MessageItemLongClickActionManager.getInstance().ConversationTitle;
        final Dialog finalProcessing = dialog;
        // Starts at the message count and loses one per callback, success or failure; with three
        // messages it reaches 0 only on the third report.
        final AtomicInteger pending = new AtomicInteger(messages.size());
        // Sticky for the batch: once any callback reports failure it stays true.
        final AtomicBoolean failed = new AtomicBoolean(false);
        Observable.from(messages).subscribeOn(Schedulers.io()).map(new Func1<Message,Message>(){
            @Override
            public Message call(Message message) {
                UIMessage uiMessage = UIMessage.obtain(message);
                XmppClient.getInstance().saveCollectMessage(uiMessage, conversationTitle, new OnMessageSendStatueCallBack() {
                    @Override
                    public void onScuccess(String s, Object o) {
                        onCollectResult(fragment, pending, failed, true);
                    }
                    @Override
                    public void onFailed(String s, Object o) {
                        onCollectResult(fragment, pending, failed, false);
                    }
                });
                // The save result arrives through the callback rather than the stream, so onNext
                // only receives null here.
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Message>() {
            // Runs on the main thread once every message has been handed over. The result toast
            // is shown once every per-message callback has reported.
            @Override
            public void onCompleted() {
                if(finalProcessing != null){
                    finalProcessing.dismiss();
                }
                // Handler() binds to the calling thread's looper, which is the main thread here
                // because of observeOn; the reset runs 500 ms after the dialog is dismissed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listFragment.resetMoreActionState();
                    }
                },500);
            }

            @Override
            public void onError(Throwable e) {
                // The error path shows the failure toast and closes the dialog but does not reset
                // the multi-select state.
                ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(fragment.getActivity(),"collection_falied"));
                if(finalProcessing != null){
                    finalProcessing.dismiss();
                }
            }

            @Override
            public void onNext(Message message) {

            }
        });
    }

    /**
     * Runs on whatever thread the save callbacks use; the atomic counter and flag let concurrent
     * callbacks update them without losing a count.
     */
    private static void onCollectResult(final Fragment fragment, AtomicInteger pending, final AtomicBoolean failed, boolean success) {
        if (!success) {
            failed.set(true);
        }
        // Only the callback that brings the count to zero posts the toast, so the batch shows
        // exactly one toast.
        if (pending.decrementAndGet() == 0) {
            // Posting to the main looper puts the toast on the main thread, whichever thread the
            // callback arrived on.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ActivityUtil.shwoToastWithTextSize(LanguageUtil.getText(fragment.getActivity(), failed.get() ? "collection_falied" : "doc_favorite_success"));
                }
            });
        }
    }
}
