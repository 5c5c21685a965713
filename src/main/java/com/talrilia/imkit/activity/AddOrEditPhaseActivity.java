/*
 * A screen built in code with a title, a text box and a save button, for one ready-made phrase.
 * With an index extra of 0 or more it first loads the stored phrases in the background and fills
 * the box with that entry. Save trims the text, reloads the list, replaces or appends the phrase
 * and stores the list through ManagerPhaseActivity. The caller gets a result only when the store
 * succeeds.
 */
package com.talrilia.imkit.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;
import com.zalmevel.platform.bean.Phase;

import java.util.List;
import java.util.concurrent.Callable;

import weaver.fw.com.BaseActivity;
import weaver.fw.com.util.LanguageUtil;

/**
 * Writes a new ready-made phrase, or edits the one at EXTRA_INDEX of the user's phrases, on the
 * program's server. An empty phrase is not saved; a saved one answers RESULT_OK, a refused one
 * keeps the screen open with a toast.
 */
public class AddOrEditPhaseActivity extends BaseActivity {
    public static final String EXTRA_INDEX = "index";

    private EditText mEdit;
    private int mIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(LanguageUtil.getText(this, "manager_phase"));
        root.addView(title);
        mEdit = new EditText(this);
        mEdit.setHint(LanguageUtil.getText(this, "add_phase"));
        root.addView(mEdit);
        Button save = new Button(this);
        save.setText(LanguageUtil.getText(this, "save"));
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        root.addView(save);
        setContentView(root);
        // -1, the default when the extra is absent, marks a new phrase; from here on the index
        // decides between replacing and appending.
        mIndex = getIntent().getIntExtra(EXTRA_INDEX, -1);
        if (mIndex >= 0) {
            EMobileTask.doAsync(this, null, null, new Callable<List<Phase>>() {
                @Override
                public List<Phase> call() {
                    return ManagerPhaseActivity.readPhases(AddOrEditPhaseActivity.this);
                }
            }, new Callback<List<Phase>>() {
                @Override
                public void onCallback(List<Phase> phases) {
                    if (phases != null && mIndex < phases.size()) {
                        mEdit.setText(phases.get(mIndex).getValue());
                    } else {
                        // An index past the end of the loaded list, or no list at all, turns the
                        // edit into an add, so save appends instead of writing out of range.
                        mIndex = -1;
                    }
                }
            });
        }
    }

    private void save() {
        String text = mEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            DisplayToast(LanguageUtil.getText(this, "no_phase"));
            return;
        }
        // Both fields of the phrase get the same trimmed text.
        final Phase phase = new Phase(text, text);
        EMobileTask.doAsync(this, null, LanguageUtil.getText(this, "processing"), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list is read again here rather than reused from onCreate, so the change
                // applies to the phrases as stored at save time; with five phrases, index 2
                // replaces the third and index -1 appends a sixth.
                List<Phase> phases = ManagerPhaseActivity.readPhases(AddOrEditPhaseActivity.this);
                if (mIndex >= 0 && mIndex < phases.size()) {
                    phases.set(mIndex, phase);
                } else {
                    phases.add(phase);
                }
                return ManagerPhaseActivity.savePhases(AddOrEditPhaseActivity.this, phases);
            }
        }, new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean saved) {
                if (saved) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    DisplayToast(LanguageUtil.getText(AddOrEditPhaseActivity.this, "operation_failed"));
                }
            }
        });
    }
}
