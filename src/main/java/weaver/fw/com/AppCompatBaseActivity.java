package weaver.fw.com;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import weaver.fw.com.util.LocalManageUtil;

/**
 * The base of the program's AppCompat screens that don't take the full BaseActivity: the chosen
 * language, and no screenshots where the server forbids them.
 */
public class AppCompatBaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocalManageUtil.setLocal(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (WeaverApplication.config != null && WeaverApplication.config.and_no_screenshot) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
