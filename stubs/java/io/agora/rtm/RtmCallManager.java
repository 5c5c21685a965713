// Stand-in for the real-time messaging SDK (io.agora.rtm), a client of a signalling server that cannot be had here
// (the registry does not serve io.agora.rtm:rtm-sdk). Plain stand-in: a login, a channel join, a message or a call
// invitation is answered on the main thread with the failure "not logged in".
package io.agora.rtm;

public class RtmCallManager {
    private RtmCallEventListener listener;

    RtmCallManager() {
    }

    public void setEventListener(RtmCallEventListener listener) {
        this.listener = listener;
    }

    public LocalInvitation createLocalInvitation(String calleeId) {
        return new LocalInvitation(calleeId);
    }

    public void sendLocalInvitation(LocalInvitation invitation, ResultCallback<Void> callback) {
        RtmClient.fail(callback);
    }

    public void cancelLocalInvitation(LocalInvitation invitation, ResultCallback<Void> callback) {
        RtmClient.fail(callback);
    }

    public void acceptRemoteInvitation(RemoteInvitation invitation, ResultCallback<Void> callback) {
        RtmClient.fail(callback);
    }

    public void refuseRemoteInvitation(RemoteInvitation invitation, ResultCallback<Void> callback) {
        RtmClient.fail(callback);
    }
}
