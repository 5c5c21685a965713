// Stand-in for the real-time voice and video SDK (io.agora.rtc2). The served AAR (io.agora.rtc:full-sdk:4.2.6) keeps
// its classes in libs/agora-rtc-sdk.jar, which the build does not put on the class path, and its engine needs native
// code that cannot load in the JVM; this plain stand-in keeps the settings and lets the call screens run their own
// path: joining a channel is answered with an error, no other user ever arrives and no media flows.
package io.agora.rtc2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.agora.rtc2.proxy.LocalAccessPointConfiguration;
import io.agora.rtc2.video.VideoCanvas;
import io.agora.rtc2.video.VideoEncoderConfiguration;

public class RtcEngine {
    private static RtcEngine instance;

    private final List<IRtcEngineEventHandler> handlers = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private String channel;
    private long joinedAt;
    private boolean audioMuted;
    private boolean videoMuted;
    private boolean videoEnabled;
    private boolean speakerphone;
    private int clientRole = 1;

    private RtcEngine(RtcEngineConfig config) {
        if (config.mEventHandler != null) handlers.add(config.mEventHandler);
    }

    public static synchronized RtcEngine create(RtcEngineConfig config) {
        if (config == null || config.mContext == null || config.mAppId == null || config.mAppId.length() == 0) {
            throw new IllegalArgumentException("The app id and context of the engine must be given");
        }
        if (instance == null) instance = new RtcEngine(config);
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public boolean addHandler(IRtcEngineEventHandler handler) {
        return handler != null && handlers.add(handler);
    }

    public boolean removeHandler(IRtcEngineEventHandler handler) {
        return handlers.remove(handler);
    }

    /** The media server cannot be reached: a join is accepted, then the handlers are told it failed. */
    public static final int ERR_FAILED = 1;

    public int joinChannel(String token, final String channelId, final int uid, ChannelMediaOptions options) {
        if (channelId == null || channelId.length() == 0) return -2;
        channel = channelId;
        joinedAt = System.currentTimeMillis();
        main.post(new Runnable() {
            @Override
            public void run() {
                for (IRtcEngineEventHandler h : handlers) h.onError(ERR_FAILED);
            }
        });
        return 0;
    }

    public int leaveChannel() {
        if (channel == null) return 0;
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((System.currentTimeMillis() - joinedAt) / 1000);
        stats.users = 1;
        channel = null;
        main.post(new Runnable() {
            @Override
            public void run() {
                for (IRtcEngineEventHandler h : handlers) h.onLeaveChannel(stats);
            }
        });
        return 0;
    }

    public int setClientRole(int role) {
        clientRole = role;
        return 0;
    }

    public int enableAudio() {
        return 0;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        audioMuted = muted;
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        videoMuted = muted;
        return 0;
    }

    public boolean isLocalAudioMuted() {
        return audioMuted;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return 0;
    }

    public boolean isSpeakerphoneEnabled() {
        return speakerphone;
    }

    public int setDefaultAudioRoutetoSpeakerphone(boolean speakerphone) {
        this.speakerphone = speakerphone;
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return 0;
    }

    public int startPreview() {
        return videoEnabled ? 0 : -7;
    }

    public int stopPreview() {
        return 0;
    }

    public int switchCamera() {
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return 0;
    }

    public int setLocalAccessPoint(LocalAccessPointConfiguration config) {
        return 0;
    }

    public int setLogFilter(int filter) {
        return 0;
    }

    public int setLogFile(String path) {
        return 0;
    }
}
