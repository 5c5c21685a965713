package com.talrilia.push;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * Reads what a tapped vendor push notification carries (its target, target type and link, as
 * query parameters of the intent's address or as extras) and keeps it as the pending push action.
 */
public class HwPushHelper {

    static String value(Intent intent, String key) {
        String value = intent.getStringExtra(key);
        Uri data = intent.getData();
        if (TextUtils.isEmpty(value) && data != null && data.isHierarchical()) {
            value = data.getQueryParameter(key);
        }
        return value;
    }

    static boolean readPushAction(Intent intent) {
        if (intent == null) {
            return false;
        }
        String targetId = value(intent, "targetId");
        String link = value(intent, "push_link");
        if (TextUtils.isEmpty(targetId) && TextUtils.isEmpty(link)) {
            return false;
        }
        PushAction action = new PushAction();
        action.setTargetId(targetId);
        action.setTargetType(value(intent, "targetType"));
        if (!TextUtils.isEmpty(link)) {
            try {
                action.setPush_link(new Gson().fromJson(link, PushAction.PushLink.class));
            } catch (RuntimeException e) {
                PushAction.PushLink pushLink = new PushAction.PushLink();
                pushLink.setUrl(link);
                action.setPush_link(pushLink);
            }
        }
        PushActionManager.getInstance().init(action);
        return true;
    }

    public static void getHwPushIntentData(Intent intent, Activity activity) {
        readPushAction(intent);
    }
}
