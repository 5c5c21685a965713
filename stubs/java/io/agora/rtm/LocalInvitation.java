// Stand-in for the real-time messaging SDK (io.agora.rtm), a client of a signalling server that cannot be had here
// (the registry does not serve io.agora.rtm:rtm-sdk). Plain stand-in: a login, a channel join, a message or a call
// invitation is answered on the main thread with the failure "not logged in".
package io.agora.rtm;

public class LocalInvitation {
    private final String calleeId;
    private String channelId;
    private String content;
    private int state;

    LocalInvitation(String calleeId) {
        this.calleeId = calleeId;
    }

    public String getCalleeId() {
        return calleeId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getState() {
        return state;
    }
}
