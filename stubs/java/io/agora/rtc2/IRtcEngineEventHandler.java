// Stand-in for the real-time voice and video SDK (io.agora.rtc2). The served AAR (io.agora.rtc:full-sdk:4.2.6) keeps
// its classes in libs/agora-rtc-sdk.jar, which the build does not put on the class path, and its engine needs native
// code that cannot load in the JVM; this plain stand-in keeps the settings and lets the call screens run their own
// path: joining a channel is answered with an error, no other user ever arrives and no media flows.
package io.agora.rtc2;

public abstract class IRtcEngineEventHandler {
    /** The statistics of a call. */
    public static class RtcStats {
        public int totalDuration;
        public int users;
    }

    public void onError(int err) {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
    }
}
