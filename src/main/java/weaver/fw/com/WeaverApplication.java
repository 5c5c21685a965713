package weaver.fw.com;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import com.garsadex.sdk.SFUemSDK;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.model.Event;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFLogoutListener;
import com.garsadex.sdk.base.SFLogoutType;
import com.topsec.sslvpn.lib.VPNService;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import io.rong.imlib.model.UserInfo;
import weaver.fw.com.bean.Config;
import weaver.fw.com.bean.ConfigInfo;
import weaver.fw.com.bean.EncryptData;
import weaver.fw.com.bean.SettingInfo;
import weaver.fw.com.librarydemo.MessageUtils;

/**
 * The program's Application: holds the shared preferences, the server address, the logged-in
 * user and the settings that the server sent (config, encryptData, settingInfo).
 */
public class WeaverApplication extends Application {
    public static WeaverApplication application;
    public static SharedPreferences mPref;
    public static Config config = new Config();
    public static EncryptData encryptData;
    public static SettingInfo settingInfo = new SettingInfo();
    public static String login_public_key;
    public static boolean isBetaBaiduFaceUse;
    public static boolean isShowChangeServerBtn = true;
    public static VPNService topVPNService;

    /** The server's address as the user entered it (with "/emp"), kept in mPref under this key. */
    private static final String KEY_SERVER = "mobileServerAddr";
    private static final String KEY_BASE_USER_ID = "baseUserId";
    private static final String KEY_USER_NAME = "currentUserName";

    public ConfigInfo configInfo = new ConfigInfo();
    /** Authorisations granted to users in this session, by user id. */
    public Map<String, String> AUTH_USER_CACHE = new HashMap<String, String>();
    public boolean isInConversationView;
    public boolean showUpdateRedPoint;

    private SFLogoutListener garsadexLogoutListener;

    public static WeaverApplication getInstance() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        mPref = getSharedPreferences("mPref", MODE_PRIVATE);
        // The messaging kit (conversations, message providers, the IM client) that the screens use;
        // its app key is the manifest's RONG_CLOUD_APP_KEY.
        RongIM.init(this);
        if (RongContext.getInstance() == null) {
            return;
        }
        // Users the kit doesn't know yet: their name and picture from the program's contacts
        // (/api/baseuser/get). Asked on the main thread, the answer comes later and the lists show it.
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(final String userId) {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    return contactsUser(userId);
                }
                RongContext.getInstance().executorBackground(new Runnable() {
                    @Override
                    public void run() {
                        UserInfo info = contactsUser(userId);
                        if (info != null) {
                            RongIM.getInstance().refreshUserInfoCache(info, userId);
                            RongContext.getInstance().getEventBus().post(new Event.freshConversationEvent());
                        }
                    }
                });
                return null;
            }
        }, true);
    }

    /** The user of the program's contacts as the message kit shows them; null when the server doesn't know them. */
    private UserInfo contactsUser(String userId) {
        JSONObject user = MessageUtils.getUserDatafromServer(this, userId);
        if (user == null || !"0".equals(user.optString("errcode"))) {
            return null;
        }
        JSONObject avatar = user.optJSONObject("avatar");
        UserInfo info = new UserInfo(userId, user.optString("name"), Uri.parse(RongContext.getInstance().getCurrentServiceUrl()
                + "/api/media/get?media_id=" + (avatar == null ? "" : avatar.optString("media_id"))));
        if (avatar != null) {
            info.default_show_name = avatar.optString("show_name");
            info.default_show_color = avatar.optString("show_color");
        }
        return info;
    }

    public String getServerAddress() {
        return mPref.getString(KEY_SERVER, "");
    }

    public void setServerAddress(String server) {
        mPref.edit().putString(KEY_SERVER, server).commit();
    }

    /** The server address without the trailing "/emp" of the mobile service. */
    public String getServerAddressNoEmp() {
        String server = getServerAddress();
        if (server != null && server.endsWith("/emp")) {
            return server.substring(0, server.length() - "/emp".length());
        }
        return server;
    }

    public String getServerAdd() {
        return getServerAddress();
    }

    public String getBaseUserId() {
        return mPref.getString(KEY_BASE_USER_ID, "");
    }

    public void setBaseUserId(String baseUserId) {
        mPref.edit().putString(KEY_BASE_USER_ID, baseUserId).commit();
    }

    public void setCurrentUserName(String name) {
        mPref.edit().putString(KEY_USER_NAME, name).commit();
    }

    /** When the personal VPN logs out, the VPN is marked off and the program starts over. */
    public void setGarsadexLogoutListener() {
        if (garsadexLogoutListener != null) {
            SFUemSDK.getInstance().unregisterLogoutListener(garsadexLogoutListener);
        }
        garsadexLogoutListener = new SFLogoutListener() {
            @Override
            public void onLogout(SFLogoutType logoutType, SFBaseMessage message) {
                mPref.edit().putBoolean("vpnstatus", false).commit();
                Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                if (intent == null) {
                    return;
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        };
        SFUemSDK.getInstance().registerLogoutListener(garsadexLogoutListener);
    }

    /** Sets up again the listeners of the program after the account changed. */
    public void initDefaultListener() {
        if (mPref.getBoolean("isusevpn", false)) {
            setGarsadexLogoutListener();
        }
    }
}
