/*
 * Binds two radio buttons to one stored preference. On create, the stored value selects the
 * matching button, and each later change writes the new value straight back.
 */
package weaver.fw.com;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalmevel.platform.util.ActivityUtil;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * The browse setting: whether web pages open inside the program or in the phone's browser, kept
 * for the server and user under browser_select ("0" inside, "1" the phone's browser).
 */
public class BrowserSelectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser_select);
        ((TextView) findViewById(R.id.tv_title)).setText(LanguageUtil.getText(this, "browse_set"));
        // Prefixing with getServerAndUserString makes the key distinct per server and user pair,
        // so switching accounts reads a separate choice.
        final String key = ActivityUtil.getServerAndUserString() + "browser_select";
        ((RadioButton) findViewById(R.id.rb_browser_inner)).setText(LanguageUtil.getText(this, "browser_inner"));
        ((RadioButton) findViewById(R.id.rb_browser_system)).setText(LanguageUtil.getText(this, "browser_system"));
        RadioGroup group = (RadioGroup) findViewById(R.id.rg_browser);
        // Any stored value other than "1", including none, selects the in-app option. The check is
        // set before the listener is attached, so the initial selection writes nothing.
        group.check("1".equals(WeaverApplication.mPref.getString(key, "0")) ? R.id.rb_browser_system : R.id.rb_browser_inner);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // commit writes synchronously on the calling thread, here the UI thread, before
                // returning.
                WeaverApplication.mPref.edit().putString(key, checkedId == R.id.rb_browser_system ? "1" : "0").commit();
            }
        });
    }
}
