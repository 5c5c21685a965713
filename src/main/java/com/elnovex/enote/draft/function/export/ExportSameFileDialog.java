/*
 * Shown when an export target file already exists, this dialog lets the user either overwrite it
 * or save a numbered copy, then starts the export. On creation it finds the first free "(n)"
 * suffix on the shared ExportFileInfo, fills in both warning texts and wires the buttons. Continue
 * clears that suffix when overwrite is chosen, marks the dialog confirmed, closes it and then runs
 * ExportAction. The overridden dismiss reads the confirmed flag to decide how to restore the input
 * UI after any close.
 */
package com.elnovex.enote.draft.function.export;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elnovex.enote.draft.ENoteWriterActivity;
import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.enote.EnoteEditor;
import com.elnovex.enote.draft.enote.EnoteUtil;
import com.elnovex.enote.draft.input.SoftKeyboardManager;

import java.io.File;

public class ExportSameFileDialog extends Dialog implements View.OnClickListener{
    private ExportFileInfo  mExportFileInfo;
    private EnoteEditor     mEditor;
    private ENoteWriterActivity mWriterActivity;
    /**
     * Set only by the continue button, and set before dismiss is called, because dismiss reads it
     * to choose which input UI to bring back.
     */
    private boolean         mConfirm;

    public ExportSameFileDialog(ENoteWriterActivity activity, ExportFileInfo info) {
        super(activity.getEditor().getContext());
        setCanceledOnTouchOutside(false);
        mExportFileInfo = info;
        mEditor = activity.getEditor();
        mWriterActivity = activity;
        setTitle(R.string.export_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.export_same_file);
        bindActions();
    }

    private void bindActions() {
        fileNameAction();
        buttonAction();
    }

    private void fileNameAction() {
        // Find the first "(n)" suffix that does not collide with an existing file
        int postfix = 1;
        while (true) {
            // The suffix is written into mExportFileInfo before each probe. For example, if "(1)"
            // and "(2)" already exist, the loop stops with "(3)". There is no upper bound, so the
            // loop runs until it finds a free name.
            mExportFileInfo.setSuffix("("+ postfix + ")");
            File file = new File(mExportFileInfo.getFullPath());
            if (!file.exists()) {
                break;
            }
            postfix = postfix + 1;
        }
        ((TextView) findViewById(R.id.export_warning_text)).setText(String.format(getContext().
                getString(R.string.same_file_warning), mExportFileInfo.getOriginFullName()));
        ((TextView) findViewById(R.id.copy_warning)).setText(String.format(getContext().
                getString(R.string.export_rename_warning), mExportFileInfo.getFullName()));
    }

    private void buttonAction() {
        Button buttonCancel = ((Button)findViewById(R.id.export_cancel));
        Button buttonContinue = ((Button)findViewById(R.id.export_goon));
        buttonCancel.setOnClickListener(this);
        buttonContinue.setOnClickListener(this);
        View.OnClickListener optionSelect = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // These radio clicks only toggle the renamed-file warning, and INVISIBLE keeps its
                // layout space. The actual choice is read from the copy button when continue is
                // pressed.
                if (id == R.id.overwrite_file) {
                    ExportSameFileDialog.this.findViewById(R.id.copy_warning).setVisibility(View.INVISIBLE);
                } else if (id == R.id.copy_file) {
                    ExportSameFileDialog.this.findViewById(R.id.copy_warning).setVisibility(View.VISIBLE);
                }
            }
        };
        RadioButton overWriteButton = (RadioButton)findViewById(R.id.overwrite_file);
        RadioButton copyButton = ((RadioButton)findViewById(R.id.copy_file));
        overWriteButton.setOnClickListener(optionSelect);
        copyButton.setOnClickListener(optionSelect);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.export_cancel) {
            EnoteUtil.showSoftInput(v,false);
            this.dismiss();
        } else if (id == R.id.export_goon) {
            // The choice is read from the radio state at confirm time. If copy is checked, the
            // "(n)" suffix found in fileNameAction stays on the info.
            RadioButton copyButton = ((RadioButton)findViewById(R.id.copy_file));
            // Without the copy option the original file name is used and overwritten
            if (!copyButton.isChecked()) {
                mExportFileInfo.setSuffix(null);
            }
            // The export starts only after the dialog has closed with mConfirm already true.
            mConfirm = true;
            this.dismiss();
            (new ExportAction(mEditor, mExportFileInfo)).execute();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Any close without confirming, including cancel, brings the soft keyboard back. After a
        // confirm, the free input control window is reopened only when isHasHide returns true.
        if (!mConfirm) {
            SoftKeyboardManager.getInstance().showTempDelayed(true);
        } else {
            if (SoftKeyboardManager.getInstance().isHasHide()) {
                mWriterActivity.getEnoteInputEditor().showFreeInputControlWindow();
            }
        }
    }
}
