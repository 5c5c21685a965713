package com.talrilia.push;

import com.talrilia.imkit.RongContext;

/**
 * Keeps the addresses of the push notifications that were opened, so that a notification's
 * link is carried out once.
 */
public class RongPushClient {

    public static void recordNotificationEvent(String url) {
        RongContext context = RongContext.getInstance();
        if (context == null || url == null) {
            return;
        }
        context.sharedPreferences.edit().putString("lastNotificationEvent", url).putLong("lastNotificationEventTime", System.currentTimeMillis()).apply();
    }
}
