/*
 * Asks for an export file name, format and content type, then starts the export. The constructor
 * fills an ExportFileInfo with the target folder, and onCreate shows that folder with friendly
 * labels and wires the name field, format spinner, content radio group and buttons. The spinner
 * and radio group write format and type into the same ExportFileInfo. Confirming, or pressing
 * Enter in the name field, validates the name and dismisses this dialog. It then opens
 * ExportSameFileDialog if the file already exists, or runs ExportAction. dismiss re-shows the soft
 * keyboard unless the confirm button set mExportConfirm.
 */
package com.elnovex.enote.draft.function.export;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.elnovex.enote.draft.ENoteWriterActivity;
import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.enote.DocumentInfo;
import com.elnovex.enote.draft.enote.EnoteEditor;
import com.elnovex.enote.draft.enote.EnoteUtil;
import com.elnovex.enote.draft.input.SoftKeyboardManager;
import com.elnovex.enote.draft.util.Log;
import com.elnovex.enote.draft.widget.EnoteToast;

import java.io.File;

public class ExportDialog extends Dialog implements android.view.View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    private Context mContext;
    private ENoteWriterActivity mWriterActivity;
    private ExportFileInfo mExportFileInfo;
    private RadioButton textRadio;
    private EditText nameEdit;
    private EnoteEditor mEditor;
    private DocumentInfo mDocInfo;
    private View mRadioView;
    /**
     * Set only by the confirm button; the Enter-key path leaves it false, so dismiss still
     * re-shows the keyboard there.
     */
    private boolean mExportConfirm;

    public ExportDialog(ENoteWriterActivity activity, DocumentInfo info, String docInfoPath) {
        super(activity.getEditor().getContext());
        this.mContext = activity;
        this.mWriterActivity = activity;
        mExportFileInfo = new ExportFileInfo();
        mExportFileInfo.setParentPath(docInfoPath);
        setCanceledOnTouchOutside(false);
        mEditor = mWriterActivity.getEditor();
        mDocInfo = info;
        setTitle(R.string.export_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.export_dialog);
        bindActions();
        String examplePath = mContext.getString(R.string.export_path);
        // Fills the first "%s" of the path template with the parent folder.
        examplePath = examplePath.replaceFirst("%s", formatFilePath(mExportFileInfo.getParentPath()));
        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        String mydoc = sdcard + File.separator + "mydoc";
        // Paths under the external storage root get a storage label, unless they sit in the
        // "mydoc" folder, which gets its own label. Example: "<sdcard>/mydoc/notes" is shown as
        // "E本文档/notes".
        if (examplePath.contains(sdcard) && !examplePath.contains(mydoc)) {
            examplePath = examplePath.replace(sdcard, "存储器");
        }
        if (examplePath.contains(mydoc)) {
            examplePath = examplePath.replace(mydoc, "E本文档");
        }
        Log.d("BackupPath", "Draft BackupPath=" + examplePath);
        TextView tv = (TextView) findViewById(R.id.export_path);
        tv.setText(examplePath);
    }

    // The replaced results are discarded, so the path is returned unchanged.
    private String formatFilePath(String path) {
        if (path.startsWith(com.elnovex.osenv.Environment.MY_DOC.getAbsolutePath())) {
            mContext.getString(R.string.export_path_mydoc);
            path.replaceFirst(com.elnovex.osenv.Environment.MY_DOC.getAbsolutePath(), "");
        } else if (path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            mContext.getString(R.string.export_path_sdcard);
            path.replaceFirst(Environment.getExternalStorageDirectory().getAbsolutePath(), "");
        } else if (path.startsWith("/mnt/udisc")) {
            mContext.getString(R.string.export_path_u_disc);
            path.replaceFirst("/mnt/udisc", "");
        }
        return path;
    }

    private void bindActions() {
        fileNameAction();
        formatSpinnerAction();
        buttonAction();
    }

    private void fileNameAction() {
        nameEdit = (EditText) findViewById(R.id.export_name);
        nameEdit.setText(mDocInfo.getFileName());
        nameEdit.setOnKeyListener(keyListener);
    }

    private void formatSpinnerAction() {
        Spinner spinner = (Spinner) findViewById(R.id.export_format_spinner);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                R.layout.export_type_spinner_item);
        // The adapter is filled in enum order, so a spinner position maps straight back to
        // Media.ExportFormat.values().
        for (Media.ExportFormat format : Media.ExportFormat.values()) {
            adapter.add(format.toString());
        }
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new FormatSelectListener());
    }

    private void buttonAction() {
        Button cancel = (Button) findViewById(R.id.cancel_export);
        Button confirm = (Button) findViewById(R.id.confirm_export);
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);

        RadioGroup group = (RadioGroup) findViewById(R.id.content_select);
        // The listener is attached before textRadio is checked, so the initial check already
        // records export type 1.
        group.setOnCheckedChangeListener(this);
        mRadioView = findViewById(R.id.save_content_title);

        textRadio = (RadioButton) findViewById(R.id.text_content);
        textRadio.setChecked(true);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkId) {
        if (checkId == R.id.text_content) {
            mExportFileInfo.setExportType(1);
        } else if (checkId == R.id.hand_content) {
            mExportFileInfo.setExportType(2);
        } else if (checkId == R.id.hand_text_content) {
            mExportFileInfo.setExportType(3);
        }
    }

    @Override
    public void onClick(View v) {
        SoftKeyboardManager softKeyboardManager = SoftKeyboardManager.getInstance();
        int id = v.getId();
        if (id == R.id.cancel_export) {
            onCancelClicked(v);
        } else if (id == R.id.confirm_export) {
            mExportConfirm = true;
            if (softKeyboardManager.isHasHide()) {
                mWriterActivity.getEnoteInputEditor().showFreeInputControlWindow();
            }
            onExportClicked();
        }
    }

    private void onExportClicked() {
        if (refreshExportFileInfo() == false) {
            return;
        }
        if (mExportFileInfo == null) {
            return;
        }
        // This dialog is dismissed before the follow-up dialog or the export task starts.
        dismiss();
        if (checkToSameFile(mExportFileInfo)) {
            // Export same file
            ExportSameFileDialog dialog = new ExportSameFileDialog(mWriterActivity, mExportFileInfo);
            dialog.show();
        } else {
            // Start export right now.
            new ExportAction(mEditor, mExportFileInfo).execute();
        }
    }

    private void onCancelClicked(View inputView) {
        //隐藏键盘
        EnoteUtil.showSoftInput(inputView, false);
        dismiss();
    }

    private boolean checkToSameFile(ExportFileInfo info) {
        if (info != null) {
            String path = info.getFullPath();
            if (path != null) {
                return new File(path).exists();
            }
        }
        return false;
    }

    /**
     * Returns a message to show, or null when the name is acceptable. Empty input fails first;
     * over 10 characters fails next, before the symbol check. Example: an 11-character name
     * reports "too long" even if it also contains invalid symbols.
     */
    private String validateFileName(String newFileName) {
        if (TextUtils.isEmpty(newFileName)) {
            return getContext().getResources().getString(R.string.msg_input_folder_name);
        }
        if (newFileName.length() > 10) {
            return getContext().getResources().getString(R.string.msg_folder_name_too_long);
        } else {
            if (SymbolValidate.hasInvalidSymbol(newFileName)) {
                return getContext().getResources().getString(R.string.msg_name_contains_invalid_char);
            }
        }
        return null;
    }

    private boolean refreshExportFileInfo() {
        String newNameStr = nameEdit.getText().toString();
        String error = validateFileName(newNameStr);
        if (error != null) {
            EnoteToast.show(getContext(), error);
            return false;
        }

        // The content radio group is hidden for the Text format, so the type is forced to text
        // content whatever the last radio choice was.
        if (mExportFileInfo.getExportFormat() == Media.ExportFormat.Text) {
            mExportFileInfo.setExportType(1);
        }
        mExportFileInfo.setName(newNameStr);
        return true;
    }

    private View.OnKeyListener keyListener =  new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only key-up triggers export, so one Enter press starts it once. Returning false lets
            // the EditText still handle the key.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                onExportClicked();
            }
            return false;
        }
    };

    private class FormatSelectListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (parent.getId() == R.id.export_format_spinner) {
                Media.ExportFormat[] formats = Media.ExportFormat.values();
                mExportFileInfo.setExportFormat(formats[position]);
                if (mExportFileInfo.getExportFormat() == Media.ExportFormat.Text) {
                    mRadioView.setVisibility(View.GONE);
                } else {
                    mRadioView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Falls back to the first format. The radio group is only hidden here, never shown
            // again.
            parent.setSelection(0);
            Media.ExportFormat[] formats = Media.ExportFormat.values();
            mExportFileInfo.setExportFormat(formats[0]);
            if (mExportFileInfo.getExportFormat() == Media.ExportFormat.Text) {
                mRadioView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (!mExportConfirm) {
            SoftKeyboardManager softKeyboardManager = SoftKeyboardManager.getInstance();
            softKeyboardManager.showTempDelayed(true);
        }
    }

}
