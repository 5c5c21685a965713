package com.talrilia.voice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import io.agora.rtm.RemoteInvitation;

/**
 * Runs while a voice or video call screen is open. When the user removes the program from the
 * recent tasks during the call, the peer is told that the call is refused, so that its call
 * screen closes too.
 */
public class CallService extends Service {
    private static final String EXTRA_ACCOUNT = "account";
    private static RemoteInvitation sInvitation;
    private String account;

    /** Starts the service for the call with account (the invitation is null on the calling side). */
    public static void launch(Context context, String account, RemoteInvitation invitation) {
        sInvitation = invitation;
        Intent intent = new Intent(context, CallService.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            account = intent.getStringExtra(EXTRA_ACCOUNT);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        if (account != null) {
            VoiceUtils.sendRefuseMsg(account, sInvitation);
        }
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
