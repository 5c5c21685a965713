package weaver.fw.com.helper;

import com.garsadex.sdk.base.SFAuthType;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/** The dialog that asks for each kind of VPN authentication: its title and its layout. */
public class SFDialogHelper {

    /** The title of the kind's dialog; "" for a kind the program does not support. */
    public static String getDialogTitle(SFAuthType authType) {
        switch (authType) {
            case AUTH_TYPE_PASSWORD:
                return LanguageUtil.getText(WeaverApplication.application, "sf_auth_password");
            case AUTH_TYPE_SMS:
                return LanguageUtil.getText(WeaverApplication.application, "sf_auth_sms");
            case AUTH_TYPE_TOKEN:
                return LanguageUtil.getText(WeaverApplication.application, "sf_auth_token");
            case AUTH_TYPE_RADIUS:
                return LanguageUtil.getText(WeaverApplication.application, "sf_auth_radius");
            case AUTH_TYPE_RAND:
                return LanguageUtil.getText(WeaverApplication.application, "sf_auth_rand");
            case AUTH_TYPE_RENEW_PASSWORD:
                return LanguageUtil.getText(WeaverApplication.application, "sf_auth_renew_password");
            default:
                return "";
        }
    }

    /** The layout of the kind's dialog; 0 for a kind the program does not support. */
    public static int getAuthDialogViewId(SFAuthType authType) {
        switch (authType) {
            case AUTH_TYPE_PASSWORD:
                return R.layout.sf_auth_password;
            case AUTH_TYPE_SMS:
                return R.layout.sf_auth_sms;
            case AUTH_TYPE_TOKEN:
                return R.layout.sf_auth_token;
            case AUTH_TYPE_RADIUS:
                return R.layout.sf_auth_radius;
            case AUTH_TYPE_RAND:
                return R.layout.sf_auth_rand;
            case AUTH_TYPE_RENEW_PASSWORD:
                return R.layout.sf_auth_renew_password;
            default:
                return 0;
        }
    }
}
