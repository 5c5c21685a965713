package weaver.fw.com.util;

import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;

import weaver.fw.com.WeaverApplication;

/**
 * The server's keys and rules for what notifications may show: fetched over the messaging
 * connection after each login (only what changed since the last fetch) and kept.
 */
public class NotificationContentUtils {
    private static final String KEY_TIME = "push_keys_time";
    private static final String KEY_DATA = "push_keys_data";

    public static void getPushKeysDatas() {
        int lastTime = WeaverApplication.mPref.getInt(KEY_TIME, 0);
        XmppClient.getInstance().getPushKeysAndRules(lastTime, new OnMessageSendStatueCallBack() {
            @Override
            public void onScuccess(String messageId, Object data) {
                if (data != null) {
                    WeaverApplication.mPref.edit()
                            .putString(KEY_DATA, data.toString())
                            .putInt(KEY_TIME, (int) (System.currentTimeMillis() / 1000))
                            .commit();
                }
            }

            @Override
            public void onFailed(String messageId, Object data) {
            }
        });
    }
}
