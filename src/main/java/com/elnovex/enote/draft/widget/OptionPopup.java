/*
 * Shows the writer screen's option menu as a popup and runs the chosen action. Each show first
 * refreshes the paste and pen-select buttons and pushes the pen-select state to the input editor.
 * A click handles share, paste, export, import, guide, search, settings or pen select, then always
 * dismisses the popup. Share joins paragraph text into one string and asks for confirmation when
 * it is too long. Export, import and share clear the activity's password-on-resume flag after they
 * start another activity.
 */
package com.elnovex.enote.draft.widget;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elnovex.enote.draft.ENoteWriterActivity;
import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.content.EnoteLayout;
import com.elnovex.enote.draft.enote.DocumentInfo;
import com.elnovex.enote.draft.enote.EnoteClipboard;
import com.elnovex.enote.draft.enote.EnoteEditor;
import com.elnovex.enote.draft.function.search.EnoteSearchView;
import com.elnovex.enote.draft.function.setting.SettingDialog;
import com.elnovex.enote.draft.input.EnoteInputEditor;
import com.elnovex.enote.draft.input.SoftKeyboardManager;
import com.elnovex.enote.draft.util.Constants;
import com.elnovex.enote.draft.util.ParagraphUtil;
import com.elnovex.enote.draft.util.ShareUtils;
import com.elnovex.enote.draft.util.UMengAgent;
import com.elnovex.pennable.enote.content.Paragraph;
import com.elnovex.pennable.enote.content.Paragraphs;
import com.elnovex.util.PenSelectAction;

public class OptionPopup extends PopupWindow implements View.OnClickListener {
	private ENoteWriterActivity mWriterActivity;
	private View mView;
	private Context mContext;
	private EnoteEditor mEditor;
	private DocumentInfo mDocInfo;
	private EnoteInputEditor mInputEditor;
	private PenSelectAction mPenSelectAction;
	private SettingDialog mSettingDialog;
	/**
	 * The limit is compared against the string's length in characters, not a word count.
	 */
	private static final int MAX_SHARE_WORD_COUNT = 50 * 1000;

	public OptionPopup(ENoteWriterActivity context,
			EnoteInputEditor inputEditor, DocumentInfo docInfo,
			PenSelectAction penSelectAction) {
		// The activity is stored twice, once as the writer activity for its own methods and once
		// as a plain Context.
		super(context);
		mWriterActivity = context;
		mContext = context;
		mDocInfo = docInfo;
		LayoutInflater inflater = LayoutInflater.from(context);
		mInputEditor = inputEditor;
		mEditor = inputEditor.getEnoteEditor();
		mView = inflater.inflate(R.layout.actionbar_option_popup, null);

		setContentView(mView);
		setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		setOutsideTouchable(true);
		// A transparent background drawable is set here; with setOutsideTouchable(true), this lets
		// a touch outside the popup dismiss it.
		setBackgroundDrawable(new ColorDrawable(0));
		mPenSelectAction = penSelectAction;
		initLogic();
	}
	/**
	 * Shifts the requested position by 8 pixels up and left; for example, x=100 and y=50 place the
	 * popup at 92 and 42.
	 */
	public void showAtLocation(View parent, int gravity, int x,
			int y) {
		if(mView != null){
			setPasetBtnState();
			setPenSelectBtnState();
			mInputEditor.doPenSelectAction(mPenSelectAction.isPenSelectEnable());
		}
		super.showAtLocation(parent,gravity,x-8,y-8);
	}
	
	/**
	 * The paste button and its label color follow whether the clipboard has content when the popup
	 * opens; they are not updated while it stays open.
	 */
	private void setPasetBtnState() {
		if (EnoteClipboard.hasContent(mContext)) {
			mView.findViewById(R.id.actionbar_paste).setEnabled(true);
			((TextView) mView.findViewById(R.id.actionbar_paste_tv)).setTextColor(mContext.getResources().getColor(R.color.option_popup_text_enable)); 
		} else {
			mView.findViewById(R.id.actionbar_paste).setEnabled(false);
			((TextView) mView.findViewById(R.id.actionbar_paste_tv)).setTextColor(mContext.getResources().getColor(R.color.option_popup_text_disable));
		}
	}

	/**
	 * Maps each of the four states to the button's checked and enabled flags; the two disabled
	 * states keep the check mark but block clicks. With no pen-select action, the button keeps its
	 * current state.
	 */
	public void setPenSelectBtnState() {
		if (mPenSelectAction != null) {
			PenSelectAction.PenSelectState state = mPenSelectAction.getPenSelectState();
			RadioButton penSelectBtn = (RadioButton) mView
					.findViewById(R.id.actionbar_pen_select);
			switch (state) {
			case PEN_SELECT_DISENABLED_ON:// 禁止局选ON
				penSelectBtn.setChecked(true);
				penSelectBtn.setEnabled(false);
				break;
			case PEN_SELECT_DISENABLED_OFF:// 禁止局选OFF
				penSelectBtn.setChecked(false);
				penSelectBtn.setEnabled(false);
				break;
			case PEN_SELECT_OFF:// 局选OFF
				penSelectBtn.setChecked(false);
				penSelectBtn.setEnabled(true);
				break;
			case PEN_SELECT_ON:// 局选ON
				penSelectBtn.setChecked(true);
				penSelectBtn.setEnabled(true);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Closes the settings dialog only if one was created and is showing, so it can be called at
	 * any time.
	 */
	public void dismissSettingDialog(){
		if(mSettingDialog != null && mSettingDialog.isShowing()){
			mSettingDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		
		SoftKeyboardManager skm = SoftKeyboardManager.getInstance();
		int id = v.getId();
		// The share action returns early without sharing when the editor has no layout or
		// paragraphs.
		if (id == R.id.actionbar_share) {// 分享
			startShareProgress();
			UMengAgent.onEvent(mContext,"draft_click_share");
		} else if (id == R.id.actionbar_paste) {// 粘贴
			mEditor.doPasteAction();
			UMengAgent.onEvent(mContext,"draft_click_menu_paste");
		} else if (id == R.id.actionbar_export) {// 导出
			skm.dismissTemp();
			mWriterActivity.getEnoteInputEditor().setFocusable(false);
			Intent intent = new Intent();
			intent.setAction("com.elnovex.filemanager.action.NAV_FMC_SAVE_FILE_UDISK");
			intent.putExtra("assign_path", Constants.EXPORT_DIR);
			intent.putExtra("no_follow_input", false);
			try {
				// Request code 5 comes back to the activity with the result. The password flag is
				// cleared only when the launch succeeds, because the catch skips that line.
				mWriterActivity.startActivityForResult(intent, 5);
				mWriterActivity.setNeedValidatePswWhenOnResume(false);
			} catch (ActivityNotFoundException e) {
				new AlertDialog.Builder(mContext)
						.setTitle(R.string.export_fail_dialog_title)
						.setMessage(R.string.export_fail_filemanager_not_install)
						.create().show();
			}
		} else if (id == R.id.actionbar_import) {// 导入
			skm.dismissTemp();
			startImportAction();
		} else if (id == R.id.actionbar_useguide) {// 使用指南
			skm.dismissTemp();
			Intent it = new Intent();
			it.setAction("android.intent.action.enote.GUIDE_EDRAFT");
			try {
				mWriterActivity.startActivity(it);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		} else if (id == R.id.actionbar_search) {// 搜索
			skm.dismissTemp();
			mWriterActivity.getEnoteInputEditor().setFocusable(false);
			if (mWriterActivity.getSearchView().isShown()) {
				mWriterActivity.cancelSearch();
			} else {
				mWriterActivity.getSearchView().setVisibility(View.VISIBLE);
				mInputEditor.dismissInputWindow();
				mInputEditor.dismissCadidateWindow();
				UMengAgent.onEvent(mContext,"draft_click_search");
			}
		} else if (id == R.id.actionbar_setting) {// 设置
			skm.dismissTemp();
			mWriterActivity.getEnoteInputEditor().setFocusable(false);
			// One settings dialog is kept and reused; any showing instance is dismissed before
			// show() is called again.
			if(mSettingDialog != null && mSettingDialog.isShowing()){
				mSettingDialog.dismiss();
			}
			if(mSettingDialog == null){
			    mSettingDialog = new SettingDialog(mContext, mInputEditor);
			}  			
			mSettingDialog.show();
		} else if (id == R.id.actionbar_pen_select) {
			// Toggles the enable flag, then redraws the button from the resulting state, so a
			// disabled state can override the checked look.
			boolean checked = !mPenSelectAction.isPenSelectEnable();
			mPenSelectAction.setPenSelectEnable(checked);
			setPenSelectBtnState();
			mWriterActivity.doPenSelectAction(mPenSelectAction.isPenSelectEnable());
		}
		// Every branch falls through to here, so the popup closes after any click, including an
		// unknown id.
		dismiss();
	}

	private void initLogic() {
		mView.findViewById(R.id.actionbar_share).setOnClickListener(this);
		mView.findViewById(R.id.actionbar_paste).setOnClickListener(this);
		mView.findViewById(R.id.actionbar_export).setOnClickListener(this);
		mView.findViewById(R.id.actionbar_import).setOnClickListener(this);
		mView.findViewById(R.id.actionbar_useguide).setOnClickListener(this);
		mView.findViewById(R.id.actionbar_search).setOnClickListener(this);
		mView.findViewById(R.id.actionbar_setting).setOnClickListener(this);
		mView.findViewById(R.id.actionbar_pen_select).setOnClickListener(this);
	}

	/**
	 * Builds plain text with one line per paragraph: a tab when the paragraph is indented, the
	 * text of its first Editable, then a newline. Paragraphs with a null or empty Editable array
	 * are skipped. Text over the limit is cut to its first 50,000 characters, and the user must
	 * confirm before that cut text is shared.
	 */
	private void startShareProgress() {
		EnoteLayout layout = mEditor.getEnoteLayout();
		if (layout == null) {
			return;
		}
		Paragraphs paragraphs = layout.getParagraphs();
		if (paragraphs == null) {
			return;
		}

		int size = paragraphs.count();
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < size; i++) {
			Paragraph p = paragraphs.getParagraph(i);
			Editable[] editables = p.getEditable();
			if(editables != null && editables.length > 0){
				if(ParagraphUtil.isIndent(p)){
					sb.append("\t");
				}
				sb.append(editables[0].toString());
				sb.append('\n');
			}
		}
		String content = sb.toString();
		if (content.length() > MAX_SHARE_WORD_COUNT) {
			showShareWordsWarningDialog(content.substring(0,
					MAX_SHARE_WORD_COUNT));
		} else {
			share(content);
		}
	}
	

	private void startImportAction() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("text/*");
		// Lets the user pick any text file through the system chooser; request code 1 comes back
		// to the activity with the chosen content.
		mWriterActivity.startActivityForResult(Intent.createChooser(intent, null), 1);
		mWriterActivity.setNeedValidatePswWhenOnResume(false);
	}

	/**
	 * Sharing happens only from the positive button; the negative button has no listener, so it
	 * just closes the dialog.
	 */
	private void showShareWordsWarningDialog(final String content) {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.dialog_title)
				.setIcon(R.drawable.dialog_warning)
				.setMessage(R.string.share_warning_manyword)
				.setPositiveButton(R.string.share_warning_confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								share(content);
							}
						})
				.setNegativeButton(R.string.share_warning_cancel, null).show();
	}

	private void share(String content) {
		// The password flag is cleared only when ShareUtils reports that the send started.
		if (ShareUtils.send(mContext,
				new ShareUtils.ShareExtra(mDocInfo.getFileName(), content))) {
			mWriterActivity.setNeedValidatePswWhenOnResume(false);
		}
	}
	
}
