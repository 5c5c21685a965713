/*
 * The radio button checked at start reflects the stored index. Every change stores the new index
 * at once, with no confirm step, and redraws the sample.
 */
package weaver.fw.com;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.TextFontUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * Chooses the size of the program's texts: five steps from small (0) over standard (1) to the
 * largest (4), each 0.1 times apart (TextFontUtil), with a sample text in the chosen size.
 */
public class SetTextSizeActivity extends BaseActivity {
    /**
     * SIZE_KEYS and SIZE_IDS are parallel: position i holds the label key and the radio button for
     * size index i.
     */
    private static final String[] SIZE_KEYS = {"text_size_small", "text_size_standard", "text_size_big",
            "text_size_bigger", "text_size_biggest"};
    private static final int[] SIZE_IDS = {R.id.rb_text_size_0, R.id.rb_text_size_1, R.id.rb_text_size_2,
            R.id.rb_text_size_3, R.id.rb_text_size_4};

    private TextView tvSample;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, SetTextSizeActivity.class));
    }

    /** Keeps the chosen size (true) or sets the standard size again (false), as after clearing all data. */
    public static void setIndex(boolean keep) {
        // keep true leaves the stored index as it is; false sets index 1, the standard size.
        if (!keep) {
            TextFontUtil.setCurrentIndex(1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_text_size);
        ((TextView) findViewById(R.id.tv_title)).setText(LanguageUtil.getText(this, "set_text_size"));
        tvSample = (TextView) findViewById(R.id.tv_text_size_sample);
        tvSample.setText(LanguageUtil.getText(this, "text_size_sample"));
        RadioGroup group = (RadioGroup) findViewById(R.id.rg_text_size);
        for (int i = 0; i < SIZE_IDS.length; i++) {
            ((RadioButton) findViewById(SIZE_IDS[i])).setText(LanguageUtil.getText(this, SIZE_KEYS[i]));
        }
        // The stored index must lie in 0..4 to pick a button. Checking it before the listener is
        // set keeps this start from being stored again.
        group.check(SIZE_IDS[TextFontUtil.getCurrentIndex()]);
        showSample();
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button back to its index; an id not in SIZE_IDS stores nothing.
                for (int i = 0; i < SIZE_IDS.length; i++) {
                    if (SIZE_IDS[i] == checkedId) {
                        TextFontUtil.setCurrentIndex(i);
                    }
                }
                showSample();
            }
        });
    }

    private void showSample() {
        // 16 is the base size; TextFontUtil sizes it by the current step, so the sample shows the
        // choice.
        TextFontUtil.setTextFont(16, tvSample);
    }
}
