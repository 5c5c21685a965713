/*
 * Builds a custom IQ that registers this device's push token with the server. The constructor
 * picks a vendor type code from the phone maker and fetches the matching token. It wraps the token
 * in JSON with the package name, language and a fixed version, and stores that JSON inside a query
 * element, which getChildElementXML returns.
 */
package com.zalmevel.platform.xmpp.iq;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.PushManager;
import com.zalmevel.platform.util.StringUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONObject;

public class PushRegisterIQSave extends IQ {

    private String xmlString;

    public PushRegisterIQSave(Context context) {

        setPacketID(ActivityUtil.getUid());
        StringBuilder xml = new StringBuilder();
        xml.append("<query xmlns=\"http://zalmevel.com.cn/pushRegister\">");

        //自定义IQ协议生成方法
        JSONObject jsonObject = new JSONObject();
        try {
            String type = getClientType();
            String token = getToken(context, type);
            // Returning here skips building the query, so xmlString stays null and
            // getChildElementXML returns null for this packet.
            if (StringUtil.isEmpty(token)) {
                return;
            }
            jsonObject.putOpt("packageName", context.getPackageName());
            jsonObject.putOpt("type", type);
            jsonObject.putOpt("token", token);
            jsonObject.putOpt("language", ActivityUtil.getLocalLanguage());
            jsonObject.putOpt("mobileVersion", "7");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e("华为IQ",jsonObject.toString());

        xml.append(jsonObject.toString());
        xml.append("</query>");

        xmlString = xml.toString();
        toXML();
    }

    /**
     * Xiaomi is checked before Huawei, so a phone matching both gets 203. Any other phone gets
     * 202, which getToken maps to the JPush registration id.
     */
    private String getClientType() {
        String type = "202";

        if (ActivityUtil.isXiaoMiPhone()) {
            type = "203";
        } else if (ActivityUtil.isHuaWeiPhone()) {
            type = "204";
        }

        return type;
    }

    /**
     * Each vendor path falls back from a live value to one cached in the pushSharePreferences
     * file. Any exception is printed, and whatever token was reached so far, possibly empty, is
     * returned.
     */
    private String getToken(Context context,String type) {
        String token = "";
        try {
            if ("203".equals(type)) {
                token = PushManager.getInstance().xiaoMiRegist;
                if (StringUtil.isEmpty(token)) {
                    token = MiPushClient.getRegId(context);
                }
                // The Xiaomi id is written back to preferences only when it came from memory or
                // the SDK, so a later call can still use it if both of those come back empty.
                if (StringUtil.isEmpty(token)) {
                    SharedPreferences preferences = context.getSharedPreferences("pushSharePreferences", Context.MODE_PRIVATE);
                    token = preferences.getString("xiaomi_push_token","");
                }else{
                    SharedPreferences preferences = context.getSharedPreferences("pushSharePreferences", Context.MODE_PRIVATE);
                    preferences.edit().putString("xiaomi_push_token", token).commit();
                }
            } else if ("204".equals(type)) {
                // Unlike the Xiaomi path, this path reads the cached Huawei token but never writes
                // one.
                token = PushManager.getInstance().huaWeiToken;
                if (StringUtil.isEmpty(token)) {
                    SharedPreferences preferences = context.getSharedPreferences("pushSharePreferences", Context.MODE_PRIVATE);
                    token = preferences.getString("huawei_push_token","");
                }
            } else {
                token = JPushInterface.getRegistrationID(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return token;
    }

    @Override
    public CharSequence getChildElementXML() {
        return xmlString;
    }
}
