/*
 * Drives the audio panel of the note editor: it routes the panel's button clicks to a recording
 * controller and a playback controller, and keeps one AudioStatus field that decides which
 * sub-panel is shown. Status changes arrive from those controllers through audioStatusChanged and
 * warnNotify, and from a headset-plug receiver that ends an active recording. Opening the panel
 * from the NOTHING state loads the page's saved recording on a background thread, which hands the
 * file back through a Handler on the main thread. A finished recording is written into the current
 * page with SafeRecordWriter. registerHeadSetReceiver and unRegisterHeadSetReceiver are meant to
 * be called in pairs on the same Context.
 */
package com.lornevan.enote.notepad.editor.audio;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.app.PathDef;
import com.lornevan.enote.notepad.logic.data.SafeRecordLoader;
import com.lornevan.enote.notepad.logic.data.SafeRecordWriter;
import com.lornevan.enote.notepad.logic.model.PageModel;
import com.lornevan.enote.notepad.logic.model.been.PageInfo;
import com.lornevan.enote.notepad.utils.StringUtils;

import java.io.File;

public class AudioController implements IAudioStatusObserver, WarnNotifyCallBack {

	private Context context;
	private View audioRootView;
//	为true表示录音面板已展开，下次切换时收起
	private boolean recordViewCollapse;
//	动画时间设置为400
	public static final long ANIMATION_DURATION = 400;
//	自己设置录音状态
	private AudioStatus audioStatus;
//	录音管理
	private RecordAudioContorller recordContorller;
	private PlayAudioConroller playAudioConroller;
//	解决耳机耳麦耳麦的问题
	private BroadcastReceiver headSetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
//			耳机插入时设置state为1
			int state = intent.getIntExtra("state", 0);
			if (1 == state) {
				if (audioStatus == AudioStatus.START_RECORD
						|| audioStatus == AudioStatus.RESTART_RECORD
						|| audioStatus == AudioStatus.PAUSE_RECORD) {
					// The status must change before setRecordTimeView and switchRecordView,
					// because both branch on it to pick the finished-recording label and panel.
					audioStatus = AudioStatus.STOP_RECORD;
					recordContorller.destroy();
					setRecordTimeView(recordContorller.getRecordFileLenght());
					switchRecordView(audioStatus);
					CharSequence msgWarn = context.getResources().getText
							(R.string.in_call_record_error);
					// The box is made invisible first so the fade-in below always starts from a
					// hidden view, even if a message was already showing.
					msgBoxContainer.setVisibility(View.INVISIBLE);
					AudioController.this.setMsgBoxVisibil(View.VISIBLE, msgWarn.toString(),
							true);
				}
			} else if (0 == state) {
				handler.removeMessages(MSGBOX_VISIB_NOTIFY_MSG);
				msgBoxContainer.setVisibility(View.INVISIBLE);
			}
		}
	};
	

	/**
	 * Instance field initializers run before this body, so clickListener and handler already exist
	 * when init() wires the buttons.
	 */
	public AudioController(Context context, View audioRootView) {
		this.context = context;
		this.audioRootView = audioRootView;
		init();
	}

	private void init() {
		// Both controllers get the same root view, and both report warnings back to this object
		// through warnNotify.
		recordContorller = new RecordAudioContorller(context, audioRootView);
		recordContorller.setWarnNotifyCallBack(this);
		playAudioConroller = new PlayAudioConroller(context, audioRootView);
		playAudioConroller.setWarnNotifyCallBack(this);
//		获取各个按钮
		audioRootView.findViewById(R.id.audio_status).setOnClickListener(clickListener);
		audioRootView.findViewById(R.id.start_record).setOnClickListener(clickListener);
		audioRootView.findViewById(R.id.pause_record).setOnClickListener(clickListener);
		audioRootView.findViewById(R.id.in_record_stop).setOnClickListener(clickListener);
		audioRootView.findViewById(R.id.again_record).setOnClickListener(clickListener);
		audioRootView.findViewById(R.id.stop_again_record).setOnClickListener(clickListener);
		audioRootView.findViewById(R.id.play_record).setOnClickListener(clickListener);
		audioRootView.findViewById(R.id.delete_record).setOnClickListener(clickListener);
		audioRootView.findViewById(R.id.pause_play_record).setOnClickListener(clickListener);
		audioRootView.findViewById(R.id.restart_play_record).setOnClickListener(clickListener);
		audioRootView.findViewById(R.id.stop_play).setOnClickListener(clickListener);
		audioRootView.findViewById(R.id.recorded_icon).setOnClickListener(clickListener);

		msgBoxContainer = audioRootView.findViewById(R.id.msg_box_container);
		audioStatusIcon = (ImageButton) audioRootView.findViewById(R.id.audio_status);
		audioStatus = AudioStatus.NOTHING;
	}
	
	/**
	 * The observer is added to both controllers, so it hears recording and playback status changes
	 * alike.
	 */
	public void addObserver(IAudioStatusObserver observer) {
		recordContorller.addObserver(observer);
		playAudioConroller.addObserver(observer);
	}
	public void deleteObserver() {
		recordContorller.deleteObserver();
		playAudioConroller.deleteObserver();
	}
	public void deleteRecordFile() {
		AudioUtil.clearAuduiFile(PathDef.TEMP_PATH);
	}
//	录音view存在时收起
	public void collapseAudioView() {
		// While loading, this only raises the cancel flag and tells the loader. The loader thread
		// or handler later sees the flag and sends LOADED_RECORD_CANCEL_MSG, which clears the
		// progress view.
		if (audioStatus == AudioStatus.LOADING) {
			isCancelLoad = true;
			SafeRecordLoader recordLoader = SafeRecordLoader.getInstance();
			recordLoader.cancel(isCancelLoad);
		} else if (audioStatus == AudioStatus.STOP_RECORD) {
			audioRootView.findViewById(R.id.finish_record_view).setVisibility(View.INVISIBLE);
		} else if (audioStatus == AudioStatus.STOP_PLAY) {
			audioRootView.findViewById(R.id.pause_play_record).setVisibility(View.INVISIBLE);
			audioRootView.findViewById(R.id.finish_record_view).setVisibility(View.INVISIBLE);
		} else if (audioStatus == AudioStatus.RECORD) {
			audioRootView.findViewById(R.id.start_record_view).setVisibility(View.INVISIBLE);
		}
		// Status goes back to NOTHING whatever the earlier state, so the next expand reloads the
		// record from the page.
		audioStatus = AudioStatus.NOTHING;
		recordViewCollapse = false;

		// The collapsed icon and length label come from the page's stored duration. For example, 0
		// gives the plain audio icon and hides the length label.
		int duration = PageModel.curentPageInfo().getAudioDuration();
		setRecordLength(duration);
		setAudioIcon(duration, -1);
		audioStatusIcon.setBackground(null);
		audioRootView.findViewById(R.id.audio_container).setBackground(null);
		audioRootView.findViewById(R.id.audio_view).setVisibility(View.INVISIBLE);
		handler.removeMessages(MSGBOX_VISIB_NOTIFY_MSG);
		msgBoxContainer.setVisibility(View.INVISIBLE);
	}
//	停止录音
	public void stop() {
		// Both controllers are destroyed whatever the state. Only in-progress states are mapped to
		// their stopped form; RECORD, NOTHING and the stopped states stay as they are.
		recordContorller.destroy();
		playAudioConroller.destroy();
		if (audioStatus == AudioStatus.START_RECORD
				|| audioStatus == AudioStatus.PAUSE_RECORD
				|| audioStatus == AudioStatus.RESTART_RECORD) {
			audioStatus = AudioStatus.STOP_RECORD;
		} else if (audioStatus == AudioStatus.START_PLAY
				|| audioStatus == AudioStatus.PAUSE_PLAY
				|| audioStatus == AudioStatus.RESTART_PLAY) {
			audioStatus = AudioStatus.STOP_PLAY;
		}
		switchRecordView(audioStatus);
		if (msgBoxContainer.getVisibility() == View.VISIBLE) {
			setMsgBoxVisibil(View.INVISIBLE, null, true);
		}
	}
	
	public void registerHeadSetReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.HEADSET_PLUG");
		context.registerReceiver(headSetReceiver, intentFilter);
	}
	public void unRegisterHeadSetReceiver() {
		context.unregisterReceiver(headSetReceiver);
	}
	
	/**
	 * Seconds are split into minutes and seconds; for example, 125 gives 2 and 5 for the timer
	 * format. Only STOP_RECORD and PAUSE_RECORD have a label to update; any other status changes
	 * nothing.
	 */
	private void setRecordTimeView(int duration) {
		String fileTime = String.format(context.getResources().getString(R.string.timer_format),
				duration / 60, duration % 60);
		if (audioStatus == AudioStatus.STOP_RECORD) {
			TextView recordedTime = (TextView) audioRootView.findViewById(R.id.recorded_time);
			String recordFileTime = context.getResources().getString(R.string.record_file_time_pre);
			recordedTime.setText(String.format(recordFileTime, fileTime));
		} else if (audioStatus == AudioStatus.PAUSE_RECORD) {
			TextView againRecordTime = (TextView) audioRootView.findViewById(R.id.again_recorded_time);
			againRecordTime.setText(fileTime);
		}
	}
	private void setAudioIcon(int duration, int iconRes) {
		// -1 means "pick by duration": the play icon when there is audio, else the plain audio
		// icon.
		if (-1 == iconRes) {
			iconRes = duration > 0 ? R.drawable.play_audio : R.drawable.audio_icon;
		}
		audioStatusIcon.setImageResource(iconRes);
	}
	
	public void setRecordLength(int length) {
		TextView recordLenghtTv = (TextView) audioRootView.findViewById(R.id.recorded_lenght);
		View recordLenghtContainer = audioRootView.findViewById(R.id.recorded_lenght_container);
		// A length of zero or less hides the label with GONE, so it takes no space; a visibility
		// change only happens when it is showing.
		if (length > 0) {
			recordLenghtTv.setText(AudioUtil.getAudioLength(length));
			recordLenghtContainer.setVisibility(View.VISIBLE);
		} else if (recordLenghtContainer.getVisibility() == View.VISIBLE) {
			recordLenghtContainer.setVisibility(View.GONE);
		}
	}
	
	private void switchRecordView(AudioStatus status) {
		// NOTHING and LOADING have no case, so for them no panel changes here.
		switch (status) {
		case RECORD:
			audioRootView.findViewById(R.id.start_record_view).setVisibility(View.VISIBLE);
			audioRootView.findViewById(R.id.finish_record_view).setVisibility(View.INVISIBLE);
			break;
		case START_RECORD:
		case RESTART_RECORD:
			audioRootView.findViewById(R.id.start_record_view).setVisibility(View.INVISIBLE);
			audioRootView.findViewById(R.id.again_record_view).setVisibility(View.INVISIBLE);
			audioRootView.findViewById(R.id.in_record_view).setVisibility(View.VISIBLE);
			break;
		case PAUSE_RECORD:
			audioRootView.findViewById(R.id.in_record_view).setVisibility(View.INVISIBLE);
			audioRootView.findViewById(R.id.again_record_view).setVisibility(View.VISIBLE);
			break;
		case STOP_RECORD:
			audioRootView.findViewById(R.id.in_record_view).setVisibility(View.INVISIBLE);
			audioRootView.findViewById(R.id.again_record_view).setVisibility(View.INVISIBLE);
			audioRootView.findViewById(R.id.finish_record_view).setVisibility(View.VISIBLE);
			break;
		case START_PLAY:
			audioRootView.findViewById(R.id.finish_record_view).setVisibility(View.INVISIBLE);
			audioRootView.findViewById(R.id.play_record_view).setVisibility(View.VISIBLE);
			audioRootView.findViewById(R.id.pause_play_record).setVisibility(View.VISIBLE);
			break;
		case PAUSE_PLAY:
			audioRootView.findViewById(R.id.pause_play_record).setVisibility(View.GONE);
			audioRootView.findViewById(R.id.restart_play_record).setVisibility(View.VISIBLE);
			break;
		case RESTART_PLAY:
			audioRootView.findViewById(R.id.pause_play_record).setVisibility(View.VISIBLE);
			audioRootView.findViewById(R.id.restart_play_record).setVisibility(View.GONE);
			break;
		case STOP_PLAY:
			audioRootView.findViewById(R.id.restart_play_record).setVisibility(View.GONE);
			audioRootView.findViewById(R.id.pause_play_record).setVisibility(View.GONE);
			audioRootView.findViewById(R.id.play_record_view).setVisibility(View.INVISIBLE);
			audioRootView.findViewById(R.id.finish_record_view).setVisibility(View.VISIBLE);
			break;
		}
	}
	
	/**
	 * Written on the main thread by collapseAudioView and read on the loader thread, so it is
	 * volatile. Each reader that finds it set clears it, so the cancel applies to one load only.
	 */
	private volatile boolean isCancelLoad;
	private class LoadRecordThread extends Thread {
		@Override
		public void run() {	
			PageInfo pageInfo = PageModel.curentPageInfo();
			SafeRecordLoader recordLoader = SafeRecordLoader.getInstance();
			// This runs off the main thread. Results go through the handler so that views are only
			// touched on the thread that built the handler.
			File recordFile = recordLoader.loadRecord(pageInfo.getPagePath(), null);
			// Checked after the load returns: a cancel that came during loading makes the thread
			// discard the file and report a cancel instead.
			if (isCancelLoad) {
				isCancelLoad = false;
				handler.sendEmptyMessage(LOADED_RECORD_CANCEL_MSG);
				return;
			}
			Message stopRecordMsg = handler.obtainMessage(LOADED_RECORD_NOTIFY_MSG, recordFile);
			handler.sendMessage(stopRecordMsg);
		}
	}
	
	private static final int LOADED_RECORD_NOTIFY_MSG = 1001;
	private static final int LOADED_RECORD_CANCEL_MSG = 1002;
	private static final int MSGBOX_VISIB_NOTIFY_MSG = 1003;
	private static final int SAVED_RECORD_NOTIFY_MSG = 1004;
	private static final long MSGBOX_HIDE_MSG_DELAYED = 5000;
	/**
	 * The no-argument Handler is bound to the Looper of the thread that creates this controller.
	 * The loader thread's messages and the delayed auto-hide of the message box are both handled
	 * there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADED_RECORD_NOTIFY_MSG:
				// Checked again here because a cancel can come after the thread posted its result
				// but before this message runs.
				if (isCancelLoad) {
					isCancelLoad = false;
					handler.sendEmptyMessage(LOADED_RECORD_CANCEL_MSG);
					break;
				}
				File recordFile = (File) msg.obj;
				// A null or missing file means the page has no recording yet, so the empty record
				// panel (RECORD) is shown.
				boolean isRecordFileExist = recordFile != null && recordFile.exists();
				if (isRecordFileExist) {
					// Set before setRecordTimeView, which only writes the finished-recording label
					// when the status is STOP_RECORD.
					audioStatus = AudioStatus.STOP_RECORD;
					recordContorller.setStoppedRecordPath(recordFile.getPath());
					int length = recordContorller.getRecordFileLenght();
					setRecordTimeView(length);
				} else {
					audioStatus = AudioStatus.RECORD;
				}
				setProgressViewVisibility(View.INVISIBLE);
				switchRecordView(audioStatus);
				break;
			case LOADED_RECORD_CANCEL_MSG: {
				setProgressViewVisibility(View.INVISIBLE);
				audioRootView.findViewById(R.id.audio_container).setBackground(null);
				audioStatus = AudioStatus.NOTHING;
				break;
			}
			case MSGBOX_VISIB_NOTIFY_MSG: {
				setMsgBoxVisibil(View.INVISIBLE, null, true);
				break;
			}
			case SAVED_RECORD_NOTIFY_MSG: {
				setProgressViewVisibility(View.INVISIBLE);
				// The label and icon are rebuilt from the duration stored on the current page, not
				// from the recorder.
				int duration = PageModel.curentPageInfo().getAudioDuration();
				setRecordTimeView(duration);
				switchRecordView(audioStatus);
				setAudioIcon(duration, -1);
				break;
			}
			}
		}
	};
	
	private void setAudioViewVisibil() {
		View audioView = audioRootView.findViewById(R.id.audio_view);
		// recordViewCollapse true means the panel is open now, so this call fades it out; false
		// fades it in. The flag is flipped at the end of the method.
		int visibil = recordViewCollapse ? View.INVISIBLE : View.VISIBLE;
		AudioViewObjectAnimator objAnimator = new AudioViewObjectAnimator(audioView, visibil);
		if (visibil == View.VISIBLE) {
//			从透明渐变到不透明
			objAnimator.getAlphaAnimator(0.0f, 1.0f, ANIMATION_DURATION).start();
		} else {
//			从不透明渐变到透明
			objAnimator.getAlphaAnimator(1.0f, 0.0f, ANIMATION_DURATION).start();
		}
		
		// When closing, the length label is restored from the page and any message box is cleared.
		// When opening, the label is hidden and the expanded button background is set.
		if (recordViewCollapse) {
			setRecordLength(PageModel.curentPageInfo().getAudioDuration());
			audioStatusIcon.setBackground(null);
			handler.removeMessages(MSGBOX_VISIB_NOTIFY_MSG);
			msgBoxContainer.setVisibility(View.INVISIBLE);
		} else {
			setRecordLength(0);
			audioStatusIcon.setBackgroundResource(R.drawable.btn_audio_expand_selector);
		}
		recordViewCollapse = recordViewCollapse ? false : true;
	}
	
	private void expandAudioView() {
		// The saved record is loaded only from the idle state. Toggling again while loading or
		// after loading just shows or hides the panel and keeps the current status.
		if (audioStatus == AudioStatus.NOTHING) {
			audioStatus = AudioStatus.LOADING;
			setProgressViewVisibility(View.VISIBLE);
			new LoadRecordThread().start();
		}
		setAudioViewVisibil();
	}
	
	private void deleteConfirm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_Holo_Panel);
		builder.setTitle(R.string.label_delete);
		builder.setMessage(R.string.bar_delete_record_dialog_msg);
		builder.setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// The record is deleted only on confirm; cancel just closes the dialog.
		builder.setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				deleteRecord();
			}
		});
		builder.create().show();
	}
//	删除录音
	private void deleteRecord() {
		// The panel goes back to the empty record state even if the delete fails.
		audioStatus = AudioStatus.RECORD;
		PageInfo pageInfo = PageModel.curentPageInfo();
		int originalDuration = pageInfo.getAudioDuration();
		// The duration is zeroed before the writer runs, so it works with a page that has no
		// audio. If the delete fails, the old duration is put back; for example, 42 stays 42.
		pageInfo.setAudioDuration(0);
		boolean isDeleted = SafeRecordWriter.deleteRecord(pageInfo);
		pageInfo.setAudioDuration(isDeleted ? 0 : originalDuration);
		setAudioIcon(pageInfo.getAudioDuration(), -1);
		switchRecordView(audioStatus);
	}
//	存储录音（载入页码信息）
	public int saveRecord(PageInfo pageInfo) {
		String recordPath = recordContorller.getRecordPath();
		// With no recorder path there is nothing to save, and 0 is returned without touching the
		// page.
		if (null == recordPath) {
			return 0;
		}
		int duration = recordContorller.getRecordFileLenght();
		pageInfo.setAudioDuration(duration);
		boolean ok = SafeRecordWriter.saveRecord(context, pageInfo, recordPath);
		// A failed save resets the page duration to 0. The measured duration is still returned and
		// shown by the callers.
		pageInfo.setAudioDuration(ok ? duration : 0);
		if (ok) {
//			新建一个里文件，以保存路径作为路径
			File recordFile = new File(PathDef.TEMP_PATH, "record.amr");
//			将录音停止时路径以前录音位置转移到新的录音文件中
			new File(recordPath).renameTo(recordFile);
			// The recorder now points at the renamed file, so play and later saves use that path.
			recordContorller.setStoppedRecordPath(recordFile.getPath());
			PageInfo curPageInfo = PageModel.curentPageInfo();
			String curPageVersion = pageInfo.getPageVersion();
//			更改版本信息
			curPageInfo.setPageVersion(3 + curPageVersion.substring(1, curPageVersion.length()));
		}
		return duration;
	}
//	停止录音，存储录音，更新view
	private void saveRecordAndUpdateView() {
//		隐藏录音中的视图
		audioRootView.findViewById(R.id.in_record_view).setVisibility(View.INVISIBLE);
		audioRootView.findViewById(R.id.again_record_view).setVisibility(View.INVISIBLE);
		PageInfo pageInfo = PageModel.curentPageInfo();
		int duration = saveRecord(pageInfo);
		setRecordTimeView(duration);
		switchRecordView(audioStatus);
		setAudioIcon(duration, -1);
	}
	
	private void setProgressViewVisibility(int state) {
		final View progressView = audioRootView.findViewById(R.id.rw_audio_progress_view);
		if (state == View.VISIBLE) {
			TextView progressMsg = (TextView) progressView.findViewById(R.id.audio_progress_msg);
			// The same progress view serves saving and loading; only the STOP_RECORD status picks
			// the saving text.
			progressMsg.setText(audioStatus == AudioStatus.STOP_RECORD ? 
					R.string.saving_record : R.string.loading_record);
		}
		progressView.setVisibility(state);
	}
	
	/**
	 * A headset in use blocks recording. The warning is shown and set to auto-hide after 5000 ms,
	 * but only when no message is already visible, so repeated taps don't stack animations.
	 */
	private boolean checkRecordAbled() {
		boolean isUsingHeadset = AudioUtil.isUsingHeadset(context);
		if (isUsingHeadset && msgBoxContainer.getVisibility() != View.VISIBLE) {
			CharSequence msgWarn = context.getResources().getString(R.string.in_call_record_error);
			setMsgBoxVisibil(View.VISIBLE, (String) msgWarn, true);
			handler.sendEmptyMessageDelayed(MSGBOX_VISIB_NOTIFY_MSG, MSGBOX_HIDE_MSG_DELAYED);
		}
		return !isUsingHeadset;
	}
	
	@Override
	public void warnNotify(AudioError.AudioWarn audioWarn, String msg) {
		// STOPRECORD ends recording through stop() and then shows the time reached. The other
		// warnings only show the message.
		if (audioWarn == AudioError.AudioWarn.STOPRECORD) {
			stop();
			setRecordTimeView(recordContorller.getRecordFileLenght());
		} else {
			// RECORDING warnings stay on screen; all others are hidden again after
			// MSGBOX_HIDE_MSG_DELAYED. Any pending hide is removed first so an older timer can't
			// close this message early.
			boolean isAutoHide = audioWarn != AudioError.AudioWarn.RECORDING;
			handler.removeMessages(MSGBOX_VISIB_NOTIFY_MSG);
			setMsgBoxVisibil(View.VISIBLE, msg, isAutoHide);
			if (isAutoHide) {
				handler.sendEmptyMessageDelayed(MSGBOX_VISIB_NOTIFY_MSG, MSGBOX_HIDE_MSG_DELAYED);
			}
			// A lack of space returns the panel to the empty record state.
			if (audioWarn == AudioError.AudioWarn.LACKSPACE) {
				audioStatus = AudioStatus.RECORD;
				switchRecordView(audioStatus);
			}
		}
	}
	
	@Override
	public void audioStatusChanged(AudioStatus status) {
		// The status is stored before the switch because the helpers it calls read audioStatus.
		this.audioStatus = status;
		switch (status) {
		case START_RECORD:
			switchRecordView(status);
			break;
		case RESTART_RECORD:
			switchRecordView(status);
			break;
		case PAUSE_RECORD:
			setRecordTimeView(recordContorller.getRecordFileLenght());
			switchRecordView(status);
			// The icon is forced by resource id here; the duration argument is ignored unless the
			// id is -1.
			setAudioIcon(0, R.drawable.icon_audio_narmal);
			break;
		case STOP_RECORD:
			saveRecordAndUpdateView();
			break;
		case START_PLAY:
			switchRecordView(status);
			setAudioIcon(0, R.drawable.play_audio);
			break;
		case PAUSE_PLAY:
			switchRecordView(status);
			setAudioIcon(0, R.drawable.icon_audio_narmal);
			break;
		case RESTART_PLAY:
			switchRecordView(status);
			setAudioIcon(0, R.drawable.play_audio);
			break;
		case STOP_PLAY:
			switchRecordView(status);
			setAudioIcon(0, R.drawable.play_audio);
			break;
		}
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// No break: the recorded icon hides the length label and then falls through to expand
			// or collapse like the status button.
			case R.id.recorded_icon:
				setRecordLength(0);
			case R.id.audio_status:	
				expandAudioView();
				break;
			case R.id.start_record:
				if (checkRecordAbled()) {
					recordContorller.startRecord();
				} else {
					// Returning here has the same effect as break: nothing is started when a
					// headset blocks recording.
					return;
				}
				break;
			case R.id.pause_record:
				recordContorller.pauseRecord();
				break;
			case R.id.in_record_stop:
				recordContorller.stopRecord();
				break;
			case R.id.again_record:
				if (checkRecordAbled()) {
					recordContorller.reStartRecord();
				} else {
					return;
				}
				break;
			case R.id.stop_again_record:
				recordContorller.stopRecord();
				break;
			case R.id.play_record:
				// Playback uses the recorder's current path, which after a load or save is the
				// stopped or renamed record file.
				playAudioConroller.startPlay(recordContorller.getRecordPath());
				break;
			case R.id.delete_record:
				deleteConfirm();
				break;
			case R.id.pause_play_record:
				playAudioConroller.pausePlay();
				break;
			case R.id.restart_play_record:
				playAudioConroller.reStartPlay();
				break;
			case R.id.stop_play:
				playAudioConroller.stopPlay();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * RECORD is the empty panel ready to record, the START, PAUSE and RESTART states are in
	 * progress, the STOP states show the finished panel, and LOADING covers the background load.
	 */
	public static enum AudioStatus {
		NOTHING, RECORD, START_RECORD, PAUSE_RECORD, RESTART_RECORD,
		STOP_RECORD, START_PLAY, PAUSE_PLAY, RESTART_PLAY, STOP_PLAY,
		LOADING;
	}
	
	private ImageButton audioStatusIcon;
	private View msgBoxContainer;
	/**
	 * Empty text keeps the previous message, so hide calls can pass null. With autoHide false the
	 * box is shown at once at full alpha whatever state is passed; otherwise it fades in or out
	 * over ANIMATION_DURATION. The delayed hide itself is posted by the callers.
	 */
	private void setMsgBoxVisibil(int state, String msg, boolean autoHide) {
		TextView msgBox = (TextView) msgBoxContainer.findViewById(R.id.msg_box);
		if (!StringUtils.isEmpty(msg)) {
			msgBox.setText(msg);
		}
		if (!autoHide) {
			msgBoxContainer.setAlpha(1.0f);
			msgBoxContainer.setVisibility(View.VISIBLE);
			return;
		}
		
		AudioViewObjectAnimator objAnimator = new AudioViewObjectAnimator(msgBoxContainer, state);
		if (state == View.VISIBLE) {
			objAnimator.getAlphaAnimator(0.0f, 1.0f, ANIMATION_DURATION).start();
		} else {
			objAnimator.getAlphaAnimator(1.0f, 0.0f, ANIMATION_DURATION).start();
		}
	}
}
