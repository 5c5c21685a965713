package weaver.fw.com;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * The VPN settings: which VPN client the program goes through (the personal Sangfor VPN or the
 * Topsec VPN), its state, and whether logging out of the program also leaves the VPN.
 */
public class VpnSettingActivity extends BaseActivity {
    private static final String KEY_LOGOUT_EXIT_VPN = "logoutExitVPN";

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, VpnSettingActivity.class));
    }

    /** Whether the personal (Sangfor) VPN is the one in use. */
    public static boolean isUseSxfVPN() {
        return WeaverApplication.mPref.getBoolean("isusevpn", false);
    }

    /** Whether the personal (Sangfor) VPN is connected. */
    public static boolean getSxfVPNStatus() {
        return WeaverApplication.mPref.getBoolean("vpnstatus", false);
    }

    /** Whether the Topsec VPN is the one in use. */
    public static boolean isUseTopVPN() {
        return WeaverApplication.mPref.getBoolean(TopVPNLoginActivity.TopVPNInfo.IS_TOP_VPN.getValue(), false);
    }

    /** Whether the Topsec VPN is connected and logged in. */
    public static boolean getTopVPNStatus() {
        return WeaverApplication.mPref.getBoolean(TopVPNLoginActivity.TopVPNInfo.VPN_STATUS.getValue(), false);
    }

    public static boolean isLogoutExitVPN() {
        return WeaverApplication.mPref.getBoolean(KEY_LOGOUT_EXIT_VPN, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vpn_setting);
        ((TextView) findViewById(R.id.tv_title)).setText(LanguageUtil.getText(this, "vpn_setting"));
        TextView sxf = (TextView) findViewById(R.id.tv_vpn_sxf);
        sxf.setText(LanguageUtil.getText(this, "vpn_sxf") + " · "
                + LanguageUtil.getText(this, getSxfVPNStatus() ? "vpn_connected" : "vpn_not_connected"));
        sxf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(VpnSettingActivity.this, SanForVPNLoginActivity.class));
            }
        });
        TextView top = (TextView) findViewById(R.id.tv_vpn_top);
        top.setText(LanguageUtil.getText(this, "vpn_top") + " · "
                + LanguageUtil.getText(this, getTopVPNStatus() ? "vpn_connected" : "vpn_not_connected"));
        top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TopVPNLoginActivity.startActivity(VpnSettingActivity.this, false);
            }
        });
        CheckBox exit = (CheckBox) findViewById(R.id.cb_logout_exit_vpn);
        exit.setText(LanguageUtil.getText(this, "vpn_logout_exit"));
        exit.setChecked(isLogoutExitVPN());
        exit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                WeaverApplication.mPref.edit().putBoolean(KEY_LOGOUT_EXIT_VPN, isChecked).commit();
            }
        });
    }
}
