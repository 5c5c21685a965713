/*
 * Fetches the current server's screen settings off the main thread, saves them under the server's
 * address, then hands them back. Failures are reported as text. EMobileTask.doAsync runs the
 * Callable and routes its value or exception to the two Callbacks, which forward to the
 * CacheRespCallback.
 */
package weaver.fw.com.util;

import android.text.TextUtils;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.google.gson.Gson;
import com.zalmevel.platform.OkHttp.OkHttpHelper;

import org.json.JSONObject;

import java.util.concurrent.Callable;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.bean.SettingInfo;

/**
 * Fetches the current server's screen settings (passport/getsetting) and keeps them in the
 * server's file, so that the next start can show them before the server answers.
 */
public class CacheAPI {

    public static void get(final CacheRespCallback<SettingInfo> callback) {
        // The address is read once, so the request and the saved copy use the same server even if
        // the setting changes meanwhile.
        final String server = WeaverApplication.application.getServerAddress();
        if (TextUtils.isEmpty(server)) {
            // Without a server, the callback gets "no server" at once and no request is made.
            callback.onError("no server");
            return;
        }
        EMobileTask.doAsync(callback.context, null, null, new Callable<SettingInfo>() {
            @Override
            public SettingInfo call() throws Exception {
                JSONObject json = OkHttpHelper.getInstance(callback.context)
                        .getAndGetJson(server + "/passport/getsetting?em_client_type=3");
                // optString turns a numeric 0 into "0", so both a number and a string errcode of
                // zero count as success.
                if (json == null || !"0".equals(json.optString("errcode"))) {
                    // A null answer gives "no answer". Otherwise the server's errmsg is used,
                    // which is "" when the key is absent.
                    throw new Exception(json == null ? "no answer" : json.optString("errmsg"));
                }
                SettingInfo info = new Gson().fromJson(json.toString(), SettingInfo.class);
                // The settings are saved only after a successful parse, so a failed request leaves
                // earlier saved settings in place.
                SettingInfoUtil.writeObject(server, "SettingInfo", info);
                return info;
            }
        }, new Callback<SettingInfo>() {
            @Override
            public void onCallback(SettingInfo result) {
                callback.onResponse(result);
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                // String.valueOf turns a null message into the text "null" instead of passing null
                // on.
                callback.onError(String.valueOf(e.getMessage()));
            }
        }, false, false);
    }
}
