package weaver.fw.com;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalmevel.platform.util.ActivityUtil;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * The message settings: whether the Enter key sends the message being typed (enter_send, kept for
 * the server and user and read by the conversation's input bar).
 */
public class MessageSetActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_set);
        ((TextView) findViewById(R.id.tv_title)).setText(LanguageUtil.getText(this, "set_message"));
        final String key = ActivityUtil.getServerAndUserString() + "enter_send";
        CheckBox enterSend = (CheckBox) findViewById(R.id.cb_enter_send);
        enterSend.setText(LanguageUtil.getText(this, "enter_send_message"));
        enterSend.setChecked(WeaverApplication.mPref.getBoolean(key, false));
        enterSend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                WeaverApplication.mPref.edit().putBoolean(key, isChecked).commit();
            }
        });
    }
}
