package weaver.fw.com;

import android.content.pm.PackageInfo;
import android.widget.Toast;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.talrilia.imkit.widget.UpdateDialogFragment;
import com.zalmevel.platform.OkHttp.OkHttpHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.Callable;

import weaver.fw.com.common.MobileVersion;
import weaver.fw.com.librarydemo.MessageUtils;
import weaver.fw.com.util.LanguageUtil;

/**
 * The base of the program's own screens: the platform's base screen with the helpers they share
 * (reading replies, toasts) and the check for a newer version of the program.
 */
public class BaseActivity extends com.zalmevel.platform.BaseActivity {

    /** The server the screen talks to: the one its caller passes, else the program's own. */
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        server = getIntent().getStringExtra("server");
        if (android.text.TextUtils.isEmpty(server)) {
            server = WeaverApplication.application.getServerAddress();
        }
        super.onCreate(savedInstanceState);
    }

    /** Shows a title in the screen's title view. */
    public void setTitle(String title, int titleViewId) {
        android.view.View view = findViewById(titleViewId);
        if (view instanceof android.widget.TextView) {
            ((android.widget.TextView) view).setText(title);
        }
    }

    /** Shows a second title (such as the company) in its view. */
    public void setSecondTitle(String title, int titleViewId) {
        setTitle(title, titleViewId);
    }

    public void DisplayToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public String getDataFromJson(JSONObject json, String key) {
        return MessageUtils.getDataFromJson(json, key);
    }

    public JSONArray getArrDataFromJson(JSONObject json, String key) {
        return MessageUtils.getArrDataFromJson(json, key);
    }

    public JSONObject getJSONFromJson(JSONObject json, String key) {
        return MessageUtils.getJSONFromJson(json, key);
    }

    public void updateDataFromServer(String cid, boolean silent) {
        updateDataFromServer(cid, silent, false);
    }

    /**
     * Asks the server for the newest version of the program for this customer (cid) and offers
     * it when it is newer than the one installed. Unless silent (the check at the start; the
     * user's own check, showDialog, is never silent), says so when there is none or the server
     * can't be reached.
     */
    public void updateDataFromServer(final String cid, boolean startCheck, final boolean showDialog) {
        final boolean silent = startCheck && !showDialog;
        final String server = WeaverApplication.application.getServerAddress();
        EMobileTask.doAsync(this, null, silent ? null : LanguageUtil.getText(this, "loading"), new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                String url = server + "/api/client/version?client_type=3" + (cid == null ? "" : "&cid=" + cid);
                return OkHttpHelper.getInstance(BaseActivity.this).getAndGetJson(url);
            }
        }, new Callback<JSONObject>() {
            @Override
            public void onCallback(JSONObject json) {
                String version = getDataFromJson(json, "version");
                String url = getDataFromJson(json, "and_downloadurl");
                if (isNewer(version)) {
                    WeaverApplication.application.showUpdateRedPoint = true;
                    if (!(silent && WeaverApplication.config != null && WeaverApplication.config.noAutoShowUpdateDialog)) {
                        UpdateDialogFragment.show(BaseActivity.this, true, version, url);
                    }
                } else if (!silent) {
                    DisplayToast(LanguageUtil.getText(BaseActivity.this, "already_newest_version"));
                }
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                if (!silent) {
                    DisplayToast(LanguageUtil.getText(BaseActivity.this, "network_error"));
                }
            }
        }, false, showDialog && !silent);
    }

    /** Whether the server's version is newer than the installed one (compared as major.minor.revision). */
    private boolean isNewer(String version) {
        if (version == null || version.length() == 0) {
            return false;
        }
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return MobileVersion.valueOf(version).compareTo(String.valueOf(info.versionName)) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
