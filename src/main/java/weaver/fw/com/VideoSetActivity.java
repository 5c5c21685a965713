package weaver.fw.com;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalmevel.platform.util.ActivityUtil;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * The video setting, shown where the server plays videos online (video_play_online): whether a
 * video plays at once from the server or after it is downloaded, kept for the server and user.
 */
public class VideoSetActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_set);
        ((TextView) findViewById(R.id.tv_title)).setText(LanguageUtil.getText(this, "set_video"));
        final String key = ActivityUtil.getServerAndUserString() + "video_play_online";
        CheckBox online = (CheckBox) findViewById(R.id.cb_video_online);
        online.setText(LanguageUtil.getText(this, "video_play_online"));
        online.setChecked(WeaverApplication.mPref.getBoolean(key, true));
        online.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                WeaverApplication.mPref.edit().putBoolean(key, isChecked).commit();
            }
        });
    }
}
