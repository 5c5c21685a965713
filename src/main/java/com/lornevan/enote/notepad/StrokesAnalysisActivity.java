/*
 * Shows a page's strokes image, slides in the text area and, once that animation ends, runs a
 * recognition task whose result appears as editable text. The user can correct the text, pick
 * candidates, and open, copy, share, save or cancel the result. The task reports back through
 * completeAnalysis. Text edits and candidate picks are passed to the shared NoteAnalyzer instance.
 * Lifecycle hooks save the result on pause once the task has finished, and restore the result
 * stored at start on cancel or back. For encrypted pages they hide the window on stop and ask for
 * the password again on resume. Every exit goes through the slide-out animation, whose end
 * finishes the activity.
 */
package com.lornevan.enote.notepad;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lornevan.enote.notepad.app.DeviceInfo;
import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.editor.strokes_analysis.AnalysisController;
import com.lornevan.enote.notepad.editor.strokes_analysis.PageContentImage;
import com.lornevan.enote.notepad.editor.strokes_analysis.analyzer.NoteAnalyzer;
import com.lornevan.enote.notepad.editor.strokes_analysis.task.AnalysisTask;
import com.lornevan.enote.notepad.logic.data.AnalysisResultWriter;
import com.lornevan.enote.notepad.logic.model.PageModel;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.utils.EncryptHelper;
import com.lornevan.enote.notepad.utils.PageUtils;
import com.lornevan.enote.notepad.utils.StringUtils;
import com.lornevan.enote.notepad.widget.NoteFreeInputEditText;
import com.lornevan.enote.notepad.widget.ResizeLayout;
import com.elnovex.freeinputeditor.FreeInputEditText;
import com.elnovex.freeinputeditor.view.EditableText;

import java.util.Date;
import java.util.List;

public class StrokesAnalysisActivity extends Activity implements AnalysisTask.CallBack, FreeInputEditText.FreeInputTextChangeListener, NoteFreeInputEditText.OnSelectAnalyzerTextCandidateListener,
										ResizeLayout.OnResizeListener {
	private AnalysisController analysisController;
	private AnalysisTask analysisTask;
	private NoteFreeInputEditText analysisEditText;
	private View rootView;
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			if (SYMBOL_BAR_VISIBLE_MSG == what) {
				/**
				 * 隐藏候选区
				 */
				analysisEditText.hideCandidateWindow();
				/**
				 * 控制符号栏的显示与隐藏
				 */
				View view = rootView.findViewById(R.id.symbol_bar);
				// The bar is hidden when the layout's previous height equals
				// DeviceInfo.windowHeight, and shown for any other previous height.
				if (DeviceInfo.windowHeight == (Integer) msg.obj) {
					view.setVisibility(View.GONE);
				} else {
					view.setVisibility(View.VISIBLE);
				}
			}
		};
	};
	/**
	 * Set only by onPause after it has written a result. It tells cancel and back that the stored
	 * result was overwritten and must be put back from analysisResult.
	 */
	private boolean isSaved;
	private static final int SYMBOL_BAR_VISIBLE_MSG = 1000;
	/**
	 * Set when a candidate is chosen, so the text replacement it causes is not sent to
	 * adjustmentResult. Changes with deletions are skipped and leave it set; the first change with
	 * no deletions clears it and is skipped too.
	 */
	private boolean isSelectedCandidate;
	/**
	 * The page's stored result as read in onCreate, before any analysis runs; updateResult
	 * restores it.
	 */
	private String analysisResult;
	
	/**
	 * Hides the strokes while the area slides out, then finishes with no extra transition when the
	 * slide-out ends.
	 */
	private Animation.AnimationListener outAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			findViewById(R.id.strokes_container).setVisibility(View.INVISIBLE);
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			finish();
			overridePendingTransition(0, 0);
		}
	};
	
	/**
	 * Analysis starts only after the slide-in has finished.
	 */
	private Animation.AnimationListener inAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			startAnalysisTask();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.strokes_analysis);
		init();
		analysisResult = PageModel.curentPageInfo().getAnalysisResult();
	}

	private void init() {
		findViewById(R.id.open_by_word).setOnClickListener(clickListener);
		findViewById(R.id.copy).setOnClickListener(clickListener);
		findViewById(R.id.share).setOnClickListener(clickListener);
		findViewById(R.id.save).setOnClickListener(clickListener);
		findViewById(R.id.analyzer_cancel).setOnClickListener(clickListener);
		analysisEditText = (NoteFreeInputEditText) findViewById(R.id.analyzed_text);
		analysisEditText.setVisibility(View.INVISIBLE);
		analysisEditText.setBackgroundResource(R.drawable.rcg_editor_bg);
		ImageView strokesImageView = (ImageView) findViewById(R.id.strokes_image);
		// The page bitmap is static and shared; stopAnalyzerTask releases it in onDestroy.
		strokesImageView.setImageBitmap(PageContentImage.page_bitmap);
		rootView = findViewById(R.id.root_analysis_view);
		rootView.setBackground(new BitmapDrawable(getResources(), PageContentImage.page_bitmap));
		((ResizeLayout) rootView).setOnResizeListener(this);
		analysisController = new AnalysisController(this, rootView, analysisEditText);
		startAnalyzerAreaAnimation(false);
	}
	
	private void startAnalyzerAreaAnimation(boolean isOut) {
		if (isOut) {
			// When closing, the candidate window is hidden and the page bitmap is put back as
			// background, replacing the paper set by completeAnalysis.
			analysisEditText.hideCandidateWindow();
			rootView.setBackground(new BitmapDrawable(getResources(), PageContentImage.page_bitmap));
		}
		View view = findViewById(R.id.analysis_text_area);
		Animation animation = AnimationUtils.loadAnimation(this, isOut ? R.anim.analyzer_area_out : R.anim.analyzer_area_in);
		animation.setAnimationListener(isOut ? outAnimationListener : inAnimationListener);
		view.startAnimation(animation);
	}
	
	@Override
	protected void onStart() {
		// When no task is reported, or the front task's top activity is from another package, the
		// recorded stop time is cleared so the coming onResume does not ask for the password.
		if (isTopFinish()) {
			onStopTime = -1;
		}
		super.onStart();
	}
	
	private boolean isTopFinish() {
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfos = activityManager.getRunningTasks(1);
		if (taskInfos.isEmpty())
			return true;
		ComponentName topActivity = taskInfos.get(0).topActivity;
		return !topActivity.getPackageName().equals(getPackageName());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		requestPwd();
	}
	
	@Override
	public void onBackPressed() {
		// Back discards edits: onPause must not save, and a result already saved is replaced by
		// the one read at start.
		isIgnoreSaveAnalysisResult = true;
		if (isSaved) {
			updateResult();
		}
		startAnalyzerAreaAnimation(true);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The Save button clears isIgnoreSaveAnalysisResult and then finishes through the
		// slide-out, so the save for that path happens here, but only once the task exists and is
		// no longer running.
		if (!isIgnoreSaveAnalysisResult && analysisTask != null && !analysisTask.isRunning()) {
			analysisController.saveAanlysisResult();
			isSaved = true;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// For encrypted pages the stop time is recorded and the window hidden until requestPwd
		// shows it again.
		if (EncryptHelper.isEncrypted(PageModel.curentPageInfo().getPagePath())) {
			onStopTime = System.currentTimeMillis();
			setVisible(false);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopAnalyzerTask();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1003 is the password prompt from requestPwd; any result other than OK closes the
		// activity.
		if (resultCode != Activity.RESULT_OK) {
			switch (requestCode) {
				case 1003:
					finish();
					break;
			}
			return;
		}
		
		if (requestCode == 1003) {
			String pwd = data.getStringExtra("password");
			GDef.setPassword(pwd);
			onStopTime = -1;
			setVisible(true);
		}
	}
	
	@Override
	public void completeAnalysis() {
		PageModel.curentPageInfo().setAnalysisDate(new Date());
		analysisController.showAnalysisText();
		// Listeners are attached after showAnalysisText, so any text change it makes is not
		// reported to onTextChanged or the candidate handler.
		analysisEditText.setFreeInputTextChangeListener(this);
		analysisEditText.setOnSelectAnalyzerTextCandidateListener(this);
		analysisEditText.setClickEventListener(analyzerAreaClickListener);
		rootView.setBackground(new BitmapDrawable(getResources(), GDef.getPaper()));
		findViewById(R.id.strokes_container).setVisibility(View.VISIBLE);
		analysisEditText.setVisibility(View.VISIBLE);
	}

	private void startAnalysisTask() {
		// The task is created once and reused on later starts.
		if (analysisTask == null) {
			analysisTask = new AnalysisTask(this);
			analysisTask.setCallBack(this);
		}
		analysisTask.startAnalysis();
	}
	
	private void stopAnalyzerTask() {
		if (analysisTask != null) {
			analysisTask.cancel();
		}
		PageContentImage.release();
	}
	
	@Override
	public void onTextChanged(CharSequence text, int start, int deletedCount, int addCnt) {
		if (isSelectedCandidate) {
			if (deletedCount == 0) {
				isSelectedCandidate = false;
			}
			return;
		}
		
		String s = text.toString();
		// The inserted part is addCnt characters from start; for "abcdefg" with start 3 and addCnt
		// 2 it is "de".
		String afterString = s.substring(start, start + addCnt);
		NoteAnalyzer.getInstance().adjustmentResult(afterString, start, deletedCount, addCnt);
	}

	@Override
	public void selectAnalyzerText(int offset, int which, String selectedText) {
		// which counts from 1; values below 1 are ignored and the rest become a 0-based index.
		if (which < 1) return;
		isSelectedCandidate = true;
		NoteAnalyzer.getInstance().updateResult(selectedText, which - 1);
	}
	
	private boolean isIgnoreSaveAnalysisResult = false;
	
	/**
	 * A non-empty result read at start is written back and saved. If none was read but the page
	 * now has one, that one was added by onPause, so its date, text and stored file are removed.
	 */
	private void updateResult() {
		PageInfo pageInfo = PageModel.curentPageInfo();
		if (!StringUtils.isEmpty(analysisResult)) {
			pageInfo.setAnalysisResult(analysisResult);
			AnalysisResultWriter.saveAnalysisResult(this, pageInfo);
		} else if (!StringUtils.isEmpty(pageInfo.getAnalysisResult())) {
			pageInfo.setAnalysisDate(null);
			pageInfo.setAnalysisResult(null);
			AnalysisResultWriter.deleteAnalysisResult(pageInfo);
		}
	}
	
	private EditableText.ClickEventListener analyzerAreaClickListener = new EditableText.ClickEventListener() {
		
		@Override
		public void onSideKeyClicked() {
		}
		
		@Override
		public void onPenClicked() {
			// A pen tap and a finger tap both compare strokes at the cursor position.
			analysisController.contrastStroke(analysisEditText.getCursorPositon());
		}
		
		@Override
		public void onFiguerClicked() {
			analysisController.contrastStroke(analysisEditText.getCursorPositon());
		}
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.open_by_word) {
				// Each action is ignored until the task exists and has stopped running.
				if (analysisTask == null || analysisTask.isRunning()) {
					return;
				}
				analysisController.open(analysisEditText.getText());
			} else if (id == R.id.copy) {
				if (analysisTask == null || analysisTask.isRunning()) {
					return;
				}
				analysisController.copy();
			} else if (id == R.id.share) {
				if (analysisTask == null || analysisTask.isRunning()) {
					return;
				}
				analysisController.share();
			} else if (id == R.id.save) {
				if (analysisTask == null || analysisTask.isRunning()) {
					return;
				}
				isIgnoreSaveAnalysisResult = false;
				// RESULT_OK tells the caller the result was kept; the save itself happens in
				// onPause.
				setResult(Activity.RESULT_OK);
				startAnalyzerAreaAnimation(true);
			} else if (id == R.id.analyzer_cancel) {
				isIgnoreSaveAnalysisResult = true;
				if (isSaved) {
					updateResult();
				}
				startAnalyzerAreaAnimation(true);
			}
		}
	};
	
	@Override
	public void OnResize(int w, int h, int oldw, int oldh) {
		// A previous height of 0 means the first layout pass, so no message is sent. Otherwise the
		// old height goes to the handler as a boxed Integer.
		if (oldh == 0)
			return;
		handler.sendMessage(handler.obtainMessage(SYMBOL_BAR_VISIBLE_MSG, oldh));
	}
	
	private long onStopTime = -1;
	
	private void requestPwd() {
		long elapsedTime = System.currentTimeMillis() - onStopTime;
		// Times are in milliseconds. The prompt appears only when a stop time was recorded and at
		// least 180 ms have passed; otherwise the window is shown directly.
		if (onStopTime >= 0 && elapsedTime >= 180) {
			PageUtils.requestPassword(this, PageModel.curentPageInfo().getPagePath(), 1003);
		} else {
			onStopTime = -1;
			setVisible(true);
		}
	}
}
