/*
 * Callback for sending a message: onMessageAction reports a MessageAction with the current
 * UIMessage, and onError reports failure. Each final wrapper captures its arguments in an
 * anonymous Runnable and passes it to MainHandler.post.
 */
package com.zalmevel.teams.imlib.callback;

import com.zalmevel.teams.common.MainHandler;
import com.zalmevel.teams.domain.UIMessage;
import com.zalmevel.teams.imlib.module.ErrorMsg;
import com.zalmevel.teams.imlib.module.MessageAction;

/**
 * 发送消息的回调
 */

public abstract class SendMessageCallback {

    /**
     * 消息体发生变化时触发
     */
    public abstract void onMessageAction(MessageAction action, UIMessage uiMessage);

    /**
     * 发送错误时候的回调
     */
    public abstract void onError(ErrorMsg error);

    /**
     * 主线程回调
     */
    public final void onMessageActionMainThread(final MessageAction action, final UIMessage uiMessage) {
        // uiMessage is captured by reference, so changes made to that object before the Runnable
        // runs show up in the callback.
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                onMessageAction(action, uiMessage);
            }
        });
    }

    /**
     * 主线程回调
     */
    public final void onErrorMainThread(final ErrorMsg error) {
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                onError(error);
            }
        });
    }
}
