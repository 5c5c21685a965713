/*
 * Asks for a file name for an audio recording, in one of two modes fixed at construction: export
 * shows a target folder line, while modify hides it and renames. setOriName prefills the name
 * field from the original path. Confirming with the button or the Enter key joins the stored
 * folder, the typed name and a .amr extension, then passes the result to the listener for the
 * current mode. setOriName, setExportName and setExportPath touch views, so they need onCreate to
 * have run, for example after show.
 */
package com.lornevan.enote.notepad.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.app.GDef;
import com.elnovex.eink.data.AudioNode;

import java.io.File;

public class ExportAudioDialog extends Dialog {

	private EditText mExportName;
	private String mAudioName;
	private AudioNode mAudioNodeDialog;
	private String mPath;
	private Button confirmBtn;
	private OnConfirmExportAudioListener onConfirmExportListener;
	/**
	 * Compared against the constructor's type; any other value behaves as export in onCreate and
	 * confirmExport but prefills nothing in setOriName.
	 */
	public final int TYPE_EXPORT_PATH = 1;
	public final int TYPE_MODIFY_NAME = 2;
	private final int mType;

	public View.OnClickListener mExportDlgClicked = new View.OnClickListener() {
		public void onClick(View v) {
			// Both buttons dismiss, and only the confirm button then notifies a listener.
			dismiss();
			int id = v.getId();
			if (id == R.id.confirm_export) {
				confirmExport();
			}
		}
	};

	public ExportAudioDialog(Context context, int type) {
		super(context, R.style.audio_dialog);
		mType = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_audio_file_export);
		if (mType == TYPE_MODIFY_NAME) {
			setTitle(R.string.label_modify);
			findViewById(R.id.export_path).setVisibility(View.GONE);
		} else {
			setTitle(R.string.label_export);
		}
		buttonAction();
	}

	public void setOnConfirmExportListener(OnConfirmExportAudioListener listener) {
		onConfirmExportListener = listener;
	}

	public void setOnConfirmModifyListener(OnConfirmModifyNameListener listener) {
		onConfirmModifyListener = listener;
	}

	public void setOriName(String oriName) {
		mAudioName = oriName;
		if (mType == TYPE_MODIFY_NAME)
			setExportName(getPathOnlyName(oriName));
		// Export mode prefixes the name with index 6 of the slash-split path, so the path needs at
		// least seven parts; for /a/b/c/d/e/f/rec.amr, index 6 is f, giving frec.
		if (mType == TYPE_EXPORT_PATH)
			setExportName(oriName.split("/")[6] + getPathOnlyName(oriName));
	}

	public String getOriName() {
		return mAudioName;
	}

	public void setOriName(AudioNode node) {
		mAudioNodeDialog = node;
		// Keeps the node for the modify callback and prefills the field from its audio name.
		setOriName(node.getAudioName());
	}

	public AudioNode getOriNode() {
		return mAudioNodeDialog;
	}

	/**
	 * Trims before testing, so a name of only spaces counts as empty, though getExportName returns
	 * the text untrimmed.
	 */
	public boolean exportNameIsNull() {
		String exportName = mExportName.getText().toString().trim();
		return TextUtils.isEmpty(exportName);
	}

	public String getExportName() {
		return mExportName.getText().toString();
	}

	public void setExportName(String exportName) {
		mExportName.setText(exportName);
		if (!TextUtils.isEmpty(exportName)) {
			// Places the cursor after the prefilled name.
			mExportName.setSelection(exportName.length());
			if (mType == TYPE_MODIFY_NAME)
				confirmBtn.setText(R.string.label_modify);
		}
	}

	public void setExportPath(String path) {
		// Formats the folder into the label, then replaces the external storage root with a
		// display label, or replaces the mydoc folder under it with another label. The raw path is
		// kept in mPath for getExportFullName.
		String text = String.format(GDef.getResources().getString(R.string.export_path), path);
		mPath = path;
		String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		String internalDir = storageDir + File.separator + "mydoc";
		if (text.contains((storageDir)) && !text.contains(internalDir)) {
			text = text.replace(storageDir, "存储器");
		}
		if (text.contains(internalDir)) {
			text = text.replace(internalDir, "E本文档");
		}
		((TextView) findViewById(R.id.export_path)).setText(text);
	}

	public void setAudioPath(String path) {
		mPath = path;
	}

	private String getExportFullName() {
		// For mPath /sdcard/rec and a typed name memo, this gives /sdcard/rec/memo.amr.
		return mPath + "/" + mExportName.getText().toString() + ".amr";
	}

	/**
	 * Takes the trimmed text between the last slash and the last dot, so /x/rec.amr gives rec; if
	 * either character is missing, the input is returned unchanged. The last dot must come after
	 * the last slash for substring to succeed.
	 */
	public String getPathOnlyName(String path) {// 提取文件名，不包括后缀名
		int intId = path.lastIndexOf("/");
		int amrId = path.lastIndexOf(".");
		if (intId != -1 && amrId != -1) {
			path = path.substring(intId + 1, amrId).trim();
		}
		return path;
	}

	private void buttonAction() {
		Button cancel = (Button) findViewById(R.id.cancel_export);
		confirmBtn = (Button) findViewById(R.id.confirm_export);
		cancel.setOnClickListener(mExportDlgClicked);
		confirmBtn.setOnClickListener(mExportDlgClicked);
		mExportName = (EditText) findViewById(R.id.export_name);
		mExportName.setOnKeyListener(keyListener);
	}

	private void confirmExport() {
		if (mType == TYPE_MODIFY_NAME) {
			if (onConfirmModifyListener != null) {
				onConfirmModifyListener.onConfirmModify(getOriNode(), getExportFullName());
			}
		} else {
			if (onConfirmExportListener != null) {
				onConfirmExportListener.onConfirmExportAudio(getOriName(), getExportFullName());
			}
		}
	}

	private final View.OnKeyListener keyListener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			// Only the Enter key-up confirms, so one press fires once. Returning false lets the
			// field still handle the key, and this path does not dismiss the dialog.
			if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
				confirmExport();
			}
			return false;
		}
	};

	private OnConfirmModifyNameListener onConfirmModifyListener;

	public interface OnConfirmModifyNameListener {
		void onConfirmModify(AudioNode node, String filename);
	}

	public interface OnConfirmExportAudioListener {
		void onConfirmExportAudio(String oldName, String newName);
	}
}
