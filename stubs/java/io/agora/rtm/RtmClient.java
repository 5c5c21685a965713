// Stand-in for the real-time messaging SDK (io.agora.rtm), a client of a signalling server that cannot be had here
// (the registry does not serve io.agora.rtm:rtm-sdk). Plain stand-in: a login, a channel join, a message or a call
// invitation is answered on the main thread with the failure "not logged in".
package io.agora.rtm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RtmClient {
    /** The code of every answer here: the client is not logged in to a server. */
    public static final int LOGIN_ERR_NOT_LOGGED_IN = 102;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final RtmClientListener listener;
    private final RtmCallManager callManager = new RtmCallManager();

    private RtmClient(RtmClientListener listener) {
        this.listener = listener;
    }

    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) throws Exception {
        if (appId == null || appId.length() == 0) {
            throw new IllegalArgumentException("An app id is needed");
        }
        return new RtmClient(listener);
    }

    static void fail(final ResultCallback<?> callback) {
        if (callback == null) return;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(new ErrorInfo(LOGIN_ERR_NOT_LOGGED_IN, "The signalling server cannot be reached"));
            }
        });
    }

    public void login(String token, String userId, ResultCallback<Void> callback) {
        fail(callback);
    }

    public void logout(ResultCallback<Void> callback) {
        fail(callback);
    }

    public void renewToken(String token, ResultCallback<Void> callback) {
        fail(callback);
    }

    public RtmMessage createMessage() {
        return new RtmMessage();
    }

    public RtmMessage createMessage(String text) {
        RtmMessage message = new RtmMessage();
        message.setText(text);
        return message;
    }

    public RtmChannel createChannel(String channelId, RtmChannelListener listener) {
        return new RtmChannel(channelId, listener);
    }

    public void sendMessageToPeer(String peerId, RtmMessage message, SendMessageOptions options, ResultCallback<Void> callback) {
        fail(callback);
    }

    public RtmCallManager getRtmCallManager() {
        return callManager;
    }

    public void release() {
    }
}
