package com.zalmevel.platform.exception;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.IOException;

import weaver.fw.com.weaverlibrary.R;

/**
 * Turns the exception of a failed request into a short message for the user: the server's own
 * text for a ServerMessageException, a network message for a timeout or an unreachable server,
 * and a general failure text otherwise. Safe to call from any thread.
 */
public class ExceptionWorkAndToast {

    public static void ExceptionToast(final Context context, final Exception e) {
        if (context == null) {
            return;
        }
        if (e != null) {
            e.printStackTrace();
        }
        final String text = getMessage(context, e);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * The text ExceptionToast shows for e.
     */
    public static String getMessage(Context context, Exception e) {
        if (e instanceof ServerMessageException && !TextUtils.isEmpty(e.getMessage())) {
            return e.getMessage();
        }
        if (e instanceof TimeOutException || e instanceof IOException) {
            return context.getString(R.string.platform_network_error);
        }
        return context.getString(R.string.platform_request_failed);
    }
}
