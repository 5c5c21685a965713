package com.elnovex.enote.draft;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.elnovex.enote.draft.enote.DocumentInfo;
import com.elnovex.enote.draft.enote.EnoteEditor;
import com.elnovex.enote.draft.function.export.ExportDialog;
import com.elnovex.enote.draft.function.search.EnoteSearchView;
import com.elnovex.enote.draft.input.EnoteInputEditor;
import com.elnovex.enote.draft.input.FreeInputControlWindow;
import com.elnovex.enote.draft.input.SoftKeyboardManager;
import com.elnovex.enote.draft.widget.EnoteToast;
import com.elnovex.enote.draft.widget.OptionPopup;
import com.elnovex.util.PenSelectAction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The draft screen: a page written by hand (or keyboard), kept in a text file and exported on
 * request. The intent's data names the draft's file; without it the default draft is opened.
 */
public class ENoteWriterActivity extends Activity implements EnoteSearchView.SearchControlListener {
	public static final int REQUEST_EXPORT_DIR = 5;
	private static ENoteWriterActivity sInstance;

	private EnoteEditor mEditor;
	private EnoteInputEditor mInputEditor;
	private DocumentInfo mDocInfo;
	private EnoteSearchView mSearchView;
	private PenSelectAction mPenSelectAction;
	private OptionPopup mOptionPopup;
	private boolean mNeedValidatePswWhenOnResume = true;

	public static ENoteWriterActivity getInstance() {
		return sInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sInstance = this;
		EnoteToast.init(this);
		setContentView(R.layout.enote_writer);
		mInputEditor = (EnoteInputEditor) findViewById(R.id.enote_input_editor);
		mEditor = mInputEditor.getEnoteEditor();
		mInputEditor.setFreeInputControlWindow(new FreeInputControlWindow(findViewById(R.id.free_input_control)));
		SoftKeyboardManager.getInstance().attach(mInputEditor);

		Uri data = getIntent().getData();
		File file = data != null && data.getPath() != null ? new File(data.getPath())
				: new File(new File(getFilesDir(), "draft"), getString(R.string.draft_default_name) + ".txt");
		mDocInfo = new DocumentInfo(file);
		((TextView) findViewById(R.id.draft_title)).setText(mDocInfo.getFileName());
		mEditor.setText(load(file));
		mEditor.setSelection(mEditor.getText().length());
		mEditor.setModified(false);

		mSearchView = (EnoteSearchView) findViewById(R.id.enote_search_view);
		mSearchView.setSearchControlListener(this);
		mPenSelectAction = new PenSelectAction(this);
		mInputEditor.doPenSelectAction(mPenSelectAction.isPenSelectEnable());
		findViewById(R.id.draft_option).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOptionPopup == null) {
					mOptionPopup = new OptionPopup(ENoteWriterActivity.this, mInputEditor, mDocInfo, mPenSelectAction);
				}
				int[] xy = new int[2];
				v.getLocationInWindow(xy);
				mOptionPopup.showAtLocation(v, Gravity.TOP | Gravity.LEFT, xy[0], xy[1] + v.getHeight());
			}
		});
	}

	public EnoteSearchView getSearchView() {
		return mSearchView;
	}

	/** Closes the search and gives the input back. */
	public void cancelSearch() {
		mSearchView.setVisibility(View.GONE);
		searchCancel();
		mInputEditor.setInputMethod(EnoteInputEditor.INPUT_METHOD_HAND_WINDOW);
	}

	public void doPenSelectAction(boolean enable) {
		mInputEditor.doPenSelectAction(enable);
	}

	@Override
	public void searchCancel() {
		int cursor = mEditor.getSelectionEnd();
		mEditor.setSelection(Math.max(0, cursor));
	}

	/** Selects the next match after the selection, going round to the start. */
	@Override
	public void searchNext(String condition) {
		String text = mEditor.getText().toString();
		int from = Math.max(0, mEditor.getSelectionEnd());
		int index = text.indexOf(condition, from);
		if (index < 0) {
			index = text.indexOf(condition);
		}
		selectMatch(index, condition);
	}

	/** Selects the match before the selection, going round to the end. */
	@Override
	public void searchPrev(String condition) {
		String text = mEditor.getText().toString();
		int from = Math.max(0, mEditor.getSelectionStart()) - 1;
		int index = from < 0 ? -1 : text.lastIndexOf(condition, from);
		if (index < 0) {
			index = text.lastIndexOf(condition);
		}
		selectMatch(index, condition);
	}

	/** A new condition selects its first match from the cursor on. */
	@Override
	public void searchConditionChanged(String condition) {
		if (condition.length() == 0) {
			return;
		}
		String text = mEditor.getText().toString();
		int from = Math.max(0, Math.min(mEditor.getSelectionStart(), mEditor.getSelectionEnd()));
		int index = text.indexOf(condition, from);
		if (index < 0) {
			index = text.indexOf(condition);
		}
		selectMatch(index, condition);
	}

	private void selectMatch(int index, String condition) {
		if (index < 0) {
			EnoteToast.show(this, R.string.search_not_found);
			return;
		}
		mEditor.setSelection(index, index + condition.length());
		mEditor.getEditorCursor().updateCursorPosition();
	}

	public EnoteEditor getEditor() {
		return mEditor;
	}

	public EnoteInputEditor getEnoteInputEditor() {
		return mInputEditor;
	}

	/** Whether coming back to this screen asks for the draft's password again. */
	public void setNeedValidatePswWhenOnResume(boolean need) {
		mNeedValidatePswWhenOnResume = need;
	}

	private void showExportDialog(String folder) {
		SoftKeyboardManager.getInstance().dismissTemp();
		new ExportDialog(this, mDocInfo, folder).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The file manager answers with the folder chosen for the export.
		if (requestCode == REQUEST_EXPORT_DIR && resultCode == RESULT_OK && data != null
				&& data.getData() != null) {
			showExportDialog(data.getData().getPath());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mEditor.isModified() && save(mDocInfo.getFile(), mEditor.getText().toString())) {
			mEditor.setModified(false);
		}
	}

	@Override
	protected void onDestroy() {
		mInputEditor.dismissInputWindow();
		SoftKeyboardManager.getInstance().attach(null);
		if (sInstance == this) {
			sInstance = null;
		}
		super.onDestroy();
	}

	private static String load(File file) {
		if (!file.isFile()) {
			return "";
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, len);
			}
			return bytes.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
	}

	private static boolean save(File file, String text) {
		file.getParentFile().mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(text.getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
	}
}
