/*
 * The program's version comes from the package manager, and the server version and privacy data
 * come from the intent. Each row is hidden when its data is missing.
 */
package weaver.fw.com;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalmevel.platform.WebViewActivity;

import weaver.fw.com.bean.PrivacyInfo;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * About the program: the version of the program and of the server (server_version), and, when the
 * server turns it on (enable_about "1"), its privacy notice (about_txt) that opens about_link.
 */
public class SettingAboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_about);
        ((TextView) findViewById(R.id.tv_title)).setText(LanguageUtil.getText(this, "about"));
        String version = "";
        // If the lookup fails, version stays empty and the row shows only its label.
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.tv_app_version)).setText(LanguageUtil.getText(this, "app_version") + " " + (version == null ? "" : version));
        // An empty or missing server_version hides the row.
        String serverVersion = getIntent().getStringExtra("server_version");
        TextView tvServerVersion = (TextView) findViewById(R.id.tv_server_version);
        if (TextUtils.isEmpty(serverVersion)) {
            tvServerVersion.setVisibility(View.GONE);
        } else {
            tvServerVersion.setText(LanguageUtil.getText(this, "server_version") + " " + serverVersion);
        }
        // Read back as a Serializable, the same PrivacyInfo type that ServerActivity puts into its
        // intents.
        final PrivacyInfo privacyInfo = (PrivacyInfo) getIntent().getSerializableExtra("privacyInfo");
        TextView tvPrivacy = (TextView) findViewById(R.id.tv_about_privacy);
        // The row shows only when enable_about is exactly "1" and about_txt is non-empty;
        // returning early skips the click listener.
        if (privacyInfo == null || !"1".equals(privacyInfo.enable_about) || TextUtils.isEmpty(privacyInfo.about_txt)) {
            tvPrivacy.setVisibility(View.GONE);
            return;
        }
        tvPrivacy.setText(privacyInfo.about_txt);
        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no about_link the text still shows, but a click does nothing.
                if (TextUtils.isEmpty(privacyInfo.about_link)) {
                    return;
                }
                Intent intent = new Intent(SettingAboutActivity.this, WebViewActivity.class);
                intent.putExtra("url", privacyInfo.about_link);
                // The notice text doubles as the title of the web page screen.
                intent.putExtra("title", privacyInfo.about_txt);
                startActivity(intent);
            }
        });
    }
}
