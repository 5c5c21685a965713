package weaver.fw.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Asks for the current gesture password before it is changed or turned off: RESULT_OK once the
 * drawn pattern is the kept one; after five wrong patterns, or on back, RESULT_CANCELED. As the
 * lock's check when the program comes back (startPatternCheck), the right pattern uncovers the
 * screen below, and giving up (five wrong patterns, or back) logs the user out.
 */
public class CheckPatternViewActivity extends BaseActivity {
    static final int MAX_TRIES = 5;

    private TextView tvTip;
    private SetPatternActivity.PatternInput patternInput;
    private int wrongCount;

    public static void startPatternActivityForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CheckPatternViewActivity.class), requestCode);
    }

    /** The lock's check over the screen that comes to the front (see PatternLockUtils.onScreenResume). */
    public static void startPatternCheck(Activity activity) {
        activity.startActivity(new Intent(activity, CheckPatternViewActivity.class).putExtra("isGoToLogin", "1"));
    }

    private boolean isGoToLogin() {
        return "1".equals(getIntent().getStringExtra("isGoToLogin"));
    }

    @Override
    public void onBackPressed() {
        if (isGoToLogin()) {
            logOUt();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pattern);
        ((TextView) findViewById(R.id.tv_title)).setText(LanguageUtil.getText(this, "gesture_password"));
        tvTip = (TextView) findViewById(R.id.tv_pattern_tip);
        tvTip.setText(LanguageUtil.getText(this, "pattern_draw_old"));
        patternInput = new SetPatternActivity.PatternInput((ViewGroup) findViewById(R.id.gl_pattern),
                new SetPatternActivity.PatternInput.OnPatternListener() {
                    @Override
                    public void onPattern(String pattern, int points) {
                        onPatternDrawn(pattern);
                    }
                });
    }

    private void onPatternDrawn(String pattern) {
        patternInput.clear();
        if (SetPatternActivity.isPatternRight(pattern)) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        wrongCount++;
        if (wrongCount >= MAX_TRIES) {
            DisplayToast(LanguageUtil.getText(this, "pattern_try_too_many"));
            if (isGoToLogin()) {
                logOUt();
                return;
            }
            setResult(RESULT_CANCELED);
            finish();
        } else {
            tvTip.setText(String.format(LanguageUtil.getText(this, "pattern_wrong"), MAX_TRIES - wrongCount));
        }
    }
}
