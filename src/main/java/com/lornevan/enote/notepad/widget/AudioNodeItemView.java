/*
 * Shows one audio node from an ink page as an inline panel, and drives recording and playback of
 * its file through the IAudioService held by the parent InkBrowser. The node's AudioStatus
 * attribute is the shared state: values -1 to 2 show the recording panel, 3 the play-prepare
 * panel, and 4 and 5 the playing panel. Each setAudioState call writes that value, marks the page
 * modified when it changes and swaps panels through updateAudio. Service calls and the repeating
 * progress polls run as messages on mHandler, posted by the button handlers in LayoutRecord and
 * LayoutPlay. State changes, drags and selection saves need the view to be attached to an
 * InkBrowser first.
 */
package com.lornevan.enote.notepad.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lornevan.enote.notepad.EditActivity;
import com.lornevan.enote.notepad.R;
import com.lornevan.enote.notepad.app.GDef;
import com.lornevan.enote.notepad.app.PathDef;
import com.lornevan.enote.notepad.baidu.BaiduAgent;
import com.lornevan.enote.notepad.editor.audio.AudioUtil;
import com.lornevan.enote.notepad.logic.data.BookFilesManager;
import com.lornevan.enote.notepad.service.IAudioService;
import com.lornevan.enote.notepad.ui.dialog.ExportAudioDialog;
import com.lornevan.enote.notepad.utils.ShowLogUtils;
import com.lornevan.enote.notepad.utils.SymbolValidate;
import com.elnovex.eink.data.AudioNode;
import com.elnovex.eink.data.GraphicsNode;
import com.elnovex.eink.style.AudioDuration;
import com.elnovex.eink.style.AudioProgressBar;
import com.elnovex.eink.style.AudioSelected;
import com.elnovex.eink.style.AudioStatus;
import com.elnovex.eink.style.LayoutRectF;
import com.elnovex.eink.style.Transform;
import com.elnovex.utils.latest.Log;

import java.io.File;

/**
 * Besides the panels, it handles selection handles, drag-to-move, and the rename, export and
 * delete actions for the same node. It also supplies the drag shadow for its own drag:
 * AudioDragShadowBuilder calls back into onDrawShadow and onProvideShadowMetrics.
 */
public class AudioNodeItemView extends RelativeLayout implements AudioDragShadowBuilder.OnDrawShadowCallback {

	static final String TAG = "AudioNodeItemView";


	/**
	 * Set from the last measure pass. They give the drag shadow its size and the x offset used
	 * when a drop repositions the node.
	 */
	int mDragHeight = 0;
	int mDragWidht = 0;

	private AudioNode mAudioNode;
	/**
	 * Handed to the service by setGoToIntent before recording or playback starts.
	 */
	private Intent mIntent;
	/**
	 * Set when the constructor rewrites the audio path while no parent is known yet.
	 * onAttachedToWindow turns it into a setModified call on the parent and clears it.
	 */
	private boolean isModify = false;

	private View mHandleMove;
	private View mHandleDel;
	private View mContentLayout;

	private View mLayout_audio_recording;
	private View mLayout_audio_play_prepare;
	private View mLayout_audio_playing;

	/**
	 * Null until onAttachedToWindow casts the parent. Most service helpers return a default while
	 * it is null, and mHandler drops every message until then.
	 */
	private InkBrowser mInkBrowser;

	private LayoutRecord mLayoutRecord;
	private LayoutPlay mLayoutPlay;

	/**
	 * Format that takes one string, the length text or "???" when the length is unknown.
	 */
	private String mTimeLengthFormat;
	/**
	 * Format that takes two numbers, minutes then seconds, as computed by the callers.
	 */
	private String mTimeFormat;

	/**
	 * Message codes for mHandler. Each code matches one case in handleMessage, which makes the
	 * matching service call.
	 */
	static final int MSG_RECORD_START = 1;
	static final int MSG_RECORDING = 2;
	static final int MSG_RECORD_PAUSE = 3;
	static final int MSG_RECORD_RESTART = 4;
	static final int MSG_RECORD_STOP = 5;

	static final int MSG_PLAY_START = 6;
	static final int MSG_PLAYING = 7;
	static final int MSG_PLAY_PAUSE = 8;
	static final int MSG_PLAY_RESTART = 9;
	static final int MSG_PLAY_PREPARE_ASYNC = 10;
	static final int MSG_PLAY_SEEK = 11;

	/**
	 * Kept so that onDetachedFromWindow can cancel a duration lookup that is still running.
	 */
	private LayoutPlay.AudioTask mAudioTask;
	private ExportAudioDialog exportAudioDialog;

	/**
	 * Path fixing runs before the layout is inflated. It changes the node's audio name, and
	 * LayoutPlay reads that name to build its label. The saved selection is redrawn last, with
	 * save off, because no parent is known yet.
	 */
	public AudioNodeItemView(Context context, GraphicsNode node, Intent itt) {
		super(context);
		mAudioNode = (AudioNode) node;
		mIntent = itt;
		ShowLogUtils.showLog("mAudioNode.getAudioName()", mAudioNode.getAudioName());
		audioNameTransToNowBookPath(mAudioNode.getAudioName(), mAudioNode);
		LayoutInflater.from(getContext()).inflate(R.layout.layout_audio, this);
		this.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		mHandleMove = findViewById(R.id.handle_move);
		mHandleDel = findViewById(R.id.handle_del);
		mHandleMove.setOnTouchListener(mMoveTouchListener);
		mHandleDel.setOnClickListener(mDelClickListener);

		mContentLayout = (View) findViewById(R.id.layout_panel);
		mContentLayout.setLongClickable(true);
		mContentLayout.setOnLongClickListener(mOnSelectListener);
		mContentLayout.setOnTouchListener(mOnClickListener);

		mLayout_audio_recording = mContentLayout
				.findViewById(R.id.layout_audio_recording);

		mLayout_audio_play_prepare = mContentLayout
				.findViewById(R.id.layout_audio_play_prepare);

		mLayout_audio_playing = mContentLayout
				.findViewById(R.id.layout_audio_playing);
		mTimeLengthFormat = this.getResources().getString(R.string.record_file_time_pre);
		mTimeFormat = this.getResources().getString(R.string.timer_format);

		mLayoutRecord = new LayoutRecord(mLayout_audio_recording);
		mLayoutPlay = new LayoutPlay(mLayout_audio_play_prepare, mLayout_audio_playing);
		reDrawViewSelected();
	}

	/**
	 * Asks the service whether a recording is in progress. Returns false when the view is not
	 * attached, the service is missing, or the remote call fails.
	 */
	public boolean isRecording() {
		if(mInkBrowser == null){
			return false;
		}
		IAudioService service = mInkBrowser.getService();
		boolean recording = false;
		if (service != null){
			try {
				recording = service.isRecording();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return recording;
	}

	/**
	 * Returns the service's own state code. Returns 0 when the view is detached, the service is
	 * missing or the call fails; onAttached copies this value into the node when the service is
	 * busy with this file.
	 */
	public int getState(){
		if(mInkBrowser == null){
			return 0;
		}
		IAudioService service = mInkBrowser.getService();
		int state = 0;
		if (service != null){
			try {
				state = service.getState();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return state;
	}

	/**
	 * Returns true only when the stop call reached the service without a RemoteException. False
	 * means nothing was stopped.
	 */
	public boolean stopRecord() {
		if(mInkBrowser == null){
			return false;
		}
		boolean success = false;
		IAudioService service = mInkBrowser.getService();
		if (service != null){
			try {
				service.stop();
				success = true;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	public boolean stopPlayer() {
		if(mInkBrowser == null){
			return false;
		}
		boolean success = false;
		IAudioService service = mInkBrowser.getService();
		if (service != null){
			try {
				service.stopPlayer();
				success = true;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	/**
	 * Plain string compare against getPath. getPath turns an empty name into "", so a null
	 * argument simply gives false.
	 */
	public boolean isRecordingPath(String paht) {
		return getPath().equals(paht);
	}

	/**
	 * True when the file the service is working on is this node's file. Callers use it to decide
	 * whether the service activity belongs to this view.
	 */
	public boolean isRecordingPath() {
		if(mInkBrowser == null){
			return false;
		}
		IAudioService service = mInkBrowser.getService();
		boolean record = false;
		if (service != null){
			try {
				record = getPath().equals(service.getPath());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return record;
	}

	/**
	 * Returns -1 when detached, which is different from the 0 returned when the service is missing
	 * or the call throws. Callers can tell "no parent" apart from "no value".
	 */
	public long getDuration(String path){
		if(mInkBrowser == null){
			return -1;
		}
		long time = 0;
		IAudioService service = mInkBrowser.getService();
		if (service != null){
			try {
				time = service.getDuration(path);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return time;
	}

	public void audioNameTransToNowBookPath(String audioName, AudioNode audioNode) {
		// Leaves the path alone if the file exists or if the path already contains the current
		// book name anywhere in it. Only a missing file from another book's recorder folder is
		// rewritten.
		File file = new File(audioName);
		if(file.exists()){
			return;
		}else {
			if(!audioName.contains(GDef.getBookName())){
				int recoderIndex = audioName.lastIndexOf("/.recorder");
				if (recoderIndex == -1) {
					return;
				}
				// Rewrites the path to the current book when the file is missing and the path
				// names another book. Example: "/a/Old/.recorder/x.amr" in book "New" becomes
				// "/a/New/.recorder/x.amr". A path without "/.recorder" is left as is.
				String preAudioName = audioName.substring(0, (audioName.substring(0, recoderIndex)).lastIndexOf("/"));
				String realAudioName = preAudioName + "/" + GDef.getBookName() + audioName.substring(recoderIndex, audioName.length());
				// The node changes right away, but a parent may not be known yet. isModify keeps
				// the dirty flag until onAttachedToWindow can pass it on.
				audioNode.setAudioName(realAudioName);
				isModify = true;
				if (mInkBrowser != null) {
					mInkBrowser.setModified(true);
				}
			}
		}
	}

	/**
	 * Never returns null. Path comparisons elsewhere call equals on this result.
	 */
	public String getPath(){
		String path = mAudioNode.getAudioName();
		if(TextUtils.isEmpty(path)){
			path = "";
		}
		return path;
	}

	// 记录测量尺寸，作为拖动时阴影的大小
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mDragHeight = getMeasuredHeight();
		mDragWidht = getMeasuredWidth();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The parent is assumed to be an InkBrowser, since the cast has no check. The pending
		// isModify flag is flushed here because the constructor had no parent to notify.
		mInkBrowser = (InkBrowser) getParent();
		if (mInkBrowser != null && isModify) {
			mInkBrowser.setModified(true);
			isModify = false;
		}
		IAudioService service = mInkBrowser.getService();
		// With a service, onAttached brings the node's state in line with the service and resumes
		// polling. Without one, only the panels are redrawn from the stored state.
		if(service != null){
			onAttached();
		}else{
			updateAudio();
		}
	}

	/**
	 * Brings the stored state in line with the service when the file exists. If the service works
	 * on another file, the node drops to 3 (play-prepare); if it works on this file, the node
	 * takes the service's state. setAudioState already redraws, so the first branch skips the
	 * extra updateAudio.
	 */
	void onAttached() {
		boolean updateView = true;
		File file = new File(mAudioNode.getAudioName());
		int state = this.getAudioState();
		Log.w(TAG, "onAttached sate : " + state);
		if(file.exists()){
			updateView = false;
			boolean isRecording = isRecordingPath();
			int stateSer = getState();
			if(!isRecording){
				setAudioState(state, 3);
			} else {
				setAudioState(state, stateSer);
				updateView = true;
			}
		}
		if(updateView) {
			updateAudio();
		}
		state = this.getAudioState();
		// Dispatches on the state now stored in the node. -1 (no status attribute yet) starts a
		// new recording, 1 resumes the recording poll, 4 resumes the playback poll, 5 fills in the
		// paused progress and pauses playback, and 2 fills in the recorded time and pauses
		// recording.
		if(-1 == state ){
			Log.w(TAG, "start " + mAudioNode.getAudioName());
			mHandler.sendEmptyMessage(MSG_RECORD_START);
		} else if(1 == state) {
			mHandler.sendEmptyMessage(MSG_RECORDING);
		} else if(4 == state) {
			mHandler.sendEmptyMessage(MSG_PLAYING);
		} else if(5 == state){
			showPlayPauseState();
			mHandler.sendEmptyMessage(MSG_PLAY_PAUSE);
		} else if(2 == state){
			getRecordPauseMessage();
			mHandler.sendEmptyMessage(MSG_RECORD_PAUSE);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops every pending poll and service message so nothing runs against a detached view. A
		// running duration task is cancelled for the same reason.
		mHandler.removeCallbacksAndMessages(null);
		if(mAudioTask != null && mAudioTask.getStatus() == AsyncTask.Status.RUNNING){
			mAudioTask.cancel(true);
		}
		super.onDetachedFromWindow();
	}
	
	public AudioNode getAudioNode() {
		return mAudioNode;
	}
	
	public void setAudioNode(AudioNode node) {
		mAudioNode = node;
		audioNameTransToNowBookPath(mAudioNode.getAudioName(), mAudioNode);
		updateAudio();
	}

	/**
	 * Shows exactly one of the three panels for the stored state and passes the state on to that
	 * panel's controller. For states 3 to 5 it also records which panel the more-menu arrow should
	 * collapse. Values outside -1 to 5 change nothing.
	 */
	void updateAudio() {
		int state = this.getAudioState();
		switch (state) {

		// Audio recording info
		case -1:
		case 0:
		case 1:
		case 2:
			mLayout_audio_recording.setVisibility(View.VISIBLE);
			mLayout_audio_play_prepare.setVisibility(View.GONE);
			mLayout_audio_playing.setVisibility(View.GONE);
			mLayoutRecord.updateState(state);
			break;

		// Audio play prepare
		case 3:
			mLayout_audio_recording.setVisibility(View.GONE);
			mLayout_audio_play_prepare.setVisibility(View.VISIBLE);
			mLayout_audio_playing.setVisibility(View.GONE);
			moreMenuView = mLayout_audio_play_prepare;
			mLayoutPlay.updateState(state);
			break;

		// Audio playing
		case 4:
		case 5:
			mLayout_audio_recording.setVisibility(View.GONE);
			mLayout_audio_play_prepare.setVisibility(View.GONE);
			mLayout_audio_playing.setVisibility(View.VISIBLE);
			moreMenuView = mLayout_audio_playing;
			mLayoutPlay.updateState(state);
			break;
		}
	}

	final OnTouchListener mMoveTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Consumes every touch on the move handle, but only the press starts a drag.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				onStartDrad();
			}
			return true;
		}
	};

	final OnClickListener mDelClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showDeleteDialog();
		}
	};

	/**
	 * Dims the view while its shadow is dragged; ACTION_DRAG_ENDED in onDragEvent restores full
	 * opacity. The parent is told which child is being dragged.
	 */
	void onStartDrad() {
		this.setAlpha(0.1f);
		AudioDragShadowBuilder builder = new AudioDragShadowBuilder(this);
		mInkBrowser.startDrag(null, builder, null, 0);
		mInkBrowser.onStartDrag(this);
	}

	@Override
	public void onDrawShadow(Canvas c) {
		this.draw(c);
	}

	@Override
	public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
		shadowSize.set(mDragWidht, mDragHeight);
		// The touch point sits at the shadow's right edge and 18 px down. ACTION_DROP subtracts
		// the same width and 18, so the node's top-left lands where the shadow's top-left was.
		// Example: width 200, drop at (500, 300) gives a top-left of (300, 282).
		shadowTouchPoint.set(shadowSize.x, 18);
	}

	@Override
	public boolean onDragEvent(DragEvent event) {

		switch (event.getAction()) {
		case DragEvent.ACTION_DROP:
			// The layout rect is moved in place and then set again as a new LayoutRectF. The
			// transform is reset to an identity Matrix so that the new rect alone decides the
			// position.
			RectF rect = mAudioNode.getAttribute(LayoutRectF.class).getValue();
			rect.offsetTo(event.getX() - mDragWidht, event.getY() - 18);
			mAudioNode.setAttribute(new LayoutRectF(rect));
			mAudioNode.setAttribute(new Transform(new Matrix()));
			mInkBrowser.setModified(true);
			break;
		case DragEvent.ACTION_DRAG_STARTED:
			break;
		case DragEvent.ACTION_DRAG_ENTERED:
			break;
		case DragEvent.ACTION_DRAG_EXITED:
			break;
		case DragEvent.ACTION_DRAG_ENDED:
			this.setAlpha(1f);
			break;
		}
		// Returns false for every action, including the drop that it handles.
		return false;
	}

	/**
	 * Fills the seek bar and time labels from the service's current position. The caller uses it
	 * when playback is restored in the paused state, since no poll will run then. The bar is left
	 * as it is if the service is missing or a call fails.
	 */
	public void showPlayPauseState(){
		long startTime = 0;
		long duration = 0;
		long endTime = 0;
		boolean flag = false;
		try {
			IAudioService service = mInkBrowser.getService();
			if(service != null){
				duration = service.getMax();
				startTime = service.getProgress();
				endTime = service.getSurplusProgress();
				flag = true;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if(flag == true && mLayoutPlay != null){
			mLayoutPlay.setProgress(duration, startTime, endTime);
		}
	}

	/**
	 * Reads the recorded length only when the service is working on this node's file. A zero
	 * result leaves the label unchanged.
	 */
	public void getRecordPauseMessage(){
		long record_time = 0;
		try {
			IAudioService service = mInkBrowser.getService();
			boolean record = false;
			if(service != null) {
				record = getPath().equals(service.getPath());
				if(record){
					record_time = service.getRecordDuration();
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if (record_time != 0 && mLayoutRecord != null) {
			mLayoutRecord.updateTime(record_time);
		}
	}
	
	/**
	 * Controller for the recording panel. It turns button clicks into state changes plus handler
	 * messages, and shows the elapsed recording time.
	 */
	final class LayoutRecord implements OnClickListener {

		/**
		 * Last time shown, so that repeated polls with the same value do not reset the text.
		 */
		long tempTime = 0;

		public View stopRecord;
		public View pauseRecord;
		public View restartRecord;
		public TextView max_time_lenght;
		public TextView record_time_lenght;

		public LayoutRecord(View inflate) {
			pauseRecord = inflate.findViewById(R.id.pause_record);
			restartRecord = inflate.findViewById(R.id.restart_record);
			stopRecord = inflate.findViewById(R.id.stop_record);
			record_time_lenght = (TextView)inflate.findViewById(R.id.record_time_lenght);
			max_time_lenght = (TextView)inflate.findViewById(R.id.max_time_lenght);
			pauseRecord.setOnClickListener(this);
			restartRecord.setOnClickListener(this);
			stopRecord.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			int viewId = view.getId();
			if (R.id.start_record == viewId) {
				// The status is written before the handler message goes out. The poll and the
				// service calls then find the new state already in the node.
				AudioNodeItemView.this.setAudioState(1);
				updateState(1);
			}else if(R.id.pause_record == viewId){
				AudioNodeItemView.this.setAudioState(2);
				updateState(2);
				mHandler.sendEmptyMessage(MSG_RECORD_PAUSE);
			}else if(R.id.restart_record == viewId){
				AudioNodeItemView.this.setAudioState(1);
				updateState(1);
				mHandler.sendEmptyMessage(MSG_RECORD_RESTART);
			}else if(R.id.stop_record == viewId){
				// State 3 makes updateAudio switch to the play-prepare panel, which starts a
				// duration lookup. MSG_RECORD_STOP then stops the service and stores the final
				// length.
				AudioNodeItemView.this.setAudioState(3);
				AudioNodeItemView.this.updateAudio();
				mHandler.sendEmptyMessage(MSG_RECORD_STOP);
			} 
		}

		/**
		 * Splits the time into minutes and seconds for the format. Example: 125 gives the
		 * arguments 2 and 5. Once the time reaches 2, the max-length label is hidden.
		 */
		public void updateTime(long time) {
			if (tempTime != time) {
				tempTime = time;
				if(time >= 2){
					max_time_lenght.setVisibility(View.INVISIBLE);
				}
				String format = String.format(AudioNodeItemView.this.mTimeFormat,
						time / 60, time % 60);
				record_time_lenght.setText(format);
			}
		}
		/**
		 * -1, 0 and 1 show pause and stop, 2 swaps pause for restart, and 3 leaves the buttons as
		 * they are because the panel is hidden then.
		 */
		public void updateState(int state) {
			switch (state) {
			case -1:
			case 0:
			case 1:
				pauseRecord.setVisibility(View.VISIBLE);
				restartRecord.setVisibility(View.GONE);
				stopRecord.setVisibility(View.VISIBLE);
				break;
			case 2:
				pauseRecord.setVisibility(View.GONE);
				restartRecord.setVisibility(View.VISIBLE);
				stopRecord.setVisibility(View.VISIBLE);
				break;
			case 3:
				break;
			}
		}
	}

	/**
	 * Controller for the two playback panels. It finds the file length off the UI thread, shows
	 * start, current and remaining times, and maps seek bar moves and button clicks to service
	 * calls through mHandler.
	 */
	final class LayoutPlay implements OnClickListener {
		/**
		 * Raw length found by the last AudioTask. preparePlay uses it as the seek bar maximum when
		 * playback starts.
		 */
		long prePlayTime = 0;

		/**
		 * Gets the file length on a background thread. The raw value is stored as the node's
		 * progress-bar max and AudioDuration; the value divided by 1000 is passed to
		 * onUpdatePrepare for display.
		 */
		public class AudioTask extends AsyncTask<String, Object, Long> {

			long duration = 0;
			@Override
			protected void onProgressUpdate(Object... values) {
				if(isCancelled()){
					return;
				}
				super.onProgressUpdate(values);
			}

			@Override
			protected Long doInBackground(String... paths) {
				// A task cancelled before it runs returns the field's current value, which is 0 on
				// a new task. onPostExecute is not run for a cancelled task.
				if(isCancelled()){
					return duration;
				}
				duration = AudioUtil.getFileDuration(mAudioNode.getAudioName());
				return duration/1000;
			}

			@Override
			protected void onPostExecute(Long result) {

				if(isCancelled()){
					return;
				}
				// Both the progress-bar max and the stored duration get the raw value.
				// setAudioMaxDuration marks the page modified only when an existing duration
				// changes.
				AudioNodeItemView.this.setAudioDuration((int)duration);
				AudioNodeItemView.this.setAudioMaxDuration((int)duration);
				prePlayTime = duration;
			
				onUpdatePrepare(result);
			}

		}

		TextView playName;
		TextView playTime;
		/**
		 * Last whole second shown. updateAudioInfo compares against it to skip redundant label
		 * updates; -1 makes sure the first update is drawn.
		 */
		long playCurrent = -1;
		View playView;
		View playingView;

		View restartPaly;
		View pausePlay;

		SeekBar mSeekBar;
		TextView playCurTime;
		TextView playSurplusTime;


		public LayoutPlay(View playPrepare, View playing) {
			playView = playPrepare;
			playingView = playing;
			playName = (TextView)playPrepare.findViewById(R.id.play_name);
			playTime = (TextView)playPrepare.findViewById(R.id.play_time_lenght);
			playPrepare.findViewById(R.id.start_play).setOnClickListener(this);
			pausePlay = playing.findViewById(R.id.pause_play);
			pausePlay.setOnClickListener(this);
			restartPaly = playing.findViewById(R.id.restart_play);
			restartPaly.setOnClickListener(this);
			mSeekBar = (SeekBar)playing.findViewById(R.id.play_seek_bar);
			mSeekBar.setEnabled(true);
			mSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
	
			playCurTime = (TextView)playing.findViewById(R.id.play_current_time);
			playSurplusTime = (TextView)playing.findViewById(R.id.play_surplus_time);
			if(mInkBrowser != null){
				int state = getAudioState();
				if (state >= 3 && state <= 5){
					IAudioService service = mInkBrowser.getService();
					if(service != null){
						long max = 0;
						try {
							max = service.getMax();
						} catch (RemoteException e) {
							e.printStackTrace();
						}
						long currentTime = 0;
						updateAudioInfo(currentTime, max);
					}
				}
			}
			playName.setText(new File(mAudioNode.getAudioName()).getName());
			ShowLogUtils.showLog("new File(mAudioNode.getAudioName()).getName()", new File(mAudioNode.getAudioName()).getName());
			playPrepare.findViewById(R.id.more_func).setOnClickListener(this);
			playing.findViewById(R.id.more_func).setOnClickListener(this);
			// A stored duration is shown at once. Otherwise "???" is shown until the posted
			// prepare message runs AudioTask and fills in the real length.
			long duration = getAudioMaxDuration();
			if(duration > 0){
				onUpdatePrepare(duration/1000);
			}else{
				playTime.setText(String.format(mTimeLengthFormat, "???"));
			}
			mHandler.sendEmptyMessage(MSG_PLAY_PREPARE_ASYNC);
		}
		
		SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				Log.w(TAG, "fromUser== : " + fromUser + "  ;progress== : " + progress);
				// Only user drags seek. Calls to setProgress from the poll also fire this callback
				// and must not seek back.
				if(!fromUser){
					return;
				}
				if(mInkBrowser == null){
					return;
				}
				IAudioService service = mInkBrowser.getService();
				
				try {
					// The service is read without a null check. A failure, including a missing
					// service, is caught by the broad catch and only logged.
					service.seekTo(progress);
					mHandler.sendEmptyMessage(MSG_PLAY_SEEK);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				if(mInkBrowser == null){
					return;
				}
				mInkBrowser.getService();
				try {
					// Stops the playback poll while the thumb is held, so that poll updates do not
					// move the bar under the finger.
					mHandler.removeMessages(MSG_PLAYING);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if(mInkBrowser == null){
					return;
				}
				IAudioService service = mInkBrowser.getService();
				try {
					// Seeks to the final thumb position and marks the node playing.
					// MSG_PLAY_RESTART resumes the player and restarts the poll after 500 ms.
					service.seekTo(seekBar.getProgress());
					AudioNodeItemView.this.setAudioState(4);
					mHandler.sendEmptyMessage(MSG_PLAY_RESTART);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		/**
		 * When the service reports 0 or Integer.MAX_VALUE as the length, the node's stored
		 * progress-bar max is used and the remaining time is set to that max. Example: max 90000,
		 * start 30000, end 60000 sets the bar to 90000/30000 and shows 30 and 60 after dividing by
		 * 1000.
		 */
		public void setProgress(long max, long startTime, long endTime){
			if (max == 0 || max == Integer.MAX_VALUE) {
				max = AudioNodeItemView.this.getAudioDuration();
				endTime = max;
			}
			long surplus = max <= endTime ? max : endTime;
			mSeekBar.setMax((int) max);
			mSeekBar.setProgress((int) startTime);
			updateAudioInfo(startTime / 1000, surplus / 1000);
		}
		public void updateAudioInfo(long currentTime, long endTime) {
			// Labels are redrawn only when the current second changes. A change in the remaining
			// time alone is not shown until the next second.
			if(playCurrent != currentTime) {
				playCurrent = currentTime;
				String current_time = String.format(AudioNodeItemView.this.mTimeFormat, (int)currentTime/60,(int)currentTime%60);
				String surplus_time = String.format(AudioNodeItemView.this.mTimeFormat, (int)endTime/60,(int)endTime%60);
				// The remaining time gets a leading "- " only when it is above zero.
				if((int)endTime > 0){
					surplus_time = "- " + surplus_time;
				}
				playCurTime.setText(current_time);
				playSurplusTime.setText(surplus_time);
			}
		}

		public void onUpdatePrepare(long time) {
			String timeString = "";
			// A length of 0 is shown as 0 minutes 1 second, so very short files do not show zero.
			// Example: 75 gives the arguments 1 and 15.
			if(time == 0){
				timeString = String.format(AudioNodeItemView.this.mTimeFormat, 0, 1);
			}else{
				timeString = String.format(AudioNodeItemView.this.mTimeFormat, time/60, time%60);
			}
			String oldString = playTime.getText().toString();
			String newString = String.format(mTimeLengthFormat, timeString);
			// Writes the text only when it differs, which avoids a redraw when the same length is
			// reported again.
			if(oldString == null || !oldString.equals(newString)){
				playTime.setText(newString);
			}
		}

		void onAsyncUpdatePrepare() {
			// A new task on each call. The field keeps only the latest one, so
			// onDetachedFromWindow can cancel only that task.
			mAudioTask = new AudioTask();
			mAudioTask.execute();
		}

		/**
		 * Resets the bar to position 0 with the length from the last AudioTask. If that length is
		 * still 0, setProgress falls back to the node's stored max.
		 */
		void preparePlay(){
			long time = prePlayTime;
			setProgress(time, 0, time);
		}

		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.start_play) {
				// The start message is only queued, so it runs after this click handler has set
				// state 4 and redrawn the panels.
				mHandler.sendEmptyMessage(MSG_PLAY_START);
				AudioNodeItemView.this.setAudioState(4);
				preparePlay();
				AudioNodeItemView.this.updateAudio();
			} else if (id == R.id.pause_play) {
				AudioNodeItemView.this.setAudioState(5);
				// Removing the pending poll first matters. A poll that ran after the pause and saw
				// playing false would set the state back to 3.
				mHandler.removeMessages(MSG_PLAYING);
				mHandler.sendEmptyMessage(MSG_PLAY_PAUSE);
			} else if (id == R.id.restart_play) {
				AudioNodeItemView.this.setAudioState(4);
				mHandler.sendEmptyMessage(MSG_PLAY_RESTART);
			} else if (id == R.id.more_func) {
				// The more button exists in both panels. State 3 means the prepare panel is
				// visible; any other state means the playing panel.
				View v = playView;
				if(AudioNodeItemView.this.getAudioState() == 3){
					v = playView;
				}else{
					v = playingView;
				}
				v.findViewById(R.id.more_func).setVisibility(View.GONE);
				v.findViewById(R.id.layout_more).setVisibility(View.VISIBLE);
				AudioNodeItemView.this.showAudioMoreMenu(v);
			}
		}
		public void updateState(int state) {
			switch (state) {
			case 3:
				// The earlier prepare message is removed first, so repeated redraws in state 3
				// queue at most one duration lookup.
				mHandler.removeMessages(MSG_PLAY_PREPARE_ASYNC);
				mHandler.sendEmptyMessage(MSG_PLAY_PREPARE_ASYNC);
				break;
			case 4:
				pausePlay.setVisibility(View.VISIBLE);
				restartPaly.setVisibility(View.GONE);
				break;
			case 5:
				pausePlay.setVisibility(View.GONE);
				restartPaly.setVisibility(View.VISIBLE);
				break;
			}
		
		}

		/**
		 * Called after a rename. The new file name is shown and the page is marked modified,
		 * because the node's path changed.
		 */
		public void setPlayName(AudioNode mAudioNode) {
			playName.setText(new File(mAudioNode.getAudioName()).getName());
			if(mInkBrowser == null){
				return;
			}
			mInkBrowser.setModified(true);

		}
	}

	/**
	 * Returns the length kept in the node's progress-bar attribute, or 0 when there is none. The
	 * new attribute made in that case is not stored.
	 */
	public int getAudioDuration(){
		AudioNode node = mAudioNode;
		AudioProgressBar state = node.getAttribute(AudioProgressBar.class);
		if (state == null) {
			state = new AudioProgressBar(0);
		}
		return state.getMax();
	}

	/**
	 * Creates and attaches the attribute when it is missing. This setter never marks the page
	 * modified.
	 */
	public void setAudioDuration(int duration){
		AudioNode node = mAudioNode;
		AudioProgressBar state = node.getAttribute(AudioProgressBar.class);
		if (state == null) {
			state = new AudioProgressBar(0);
			state.setMax(duration);
			node.setAttribute(state);
		}else{
			state.setMax(duration);
		}
	}

	/**
	 * Returns 0 when the node has no stored duration. LayoutPlay treats 0 as unknown length.
	 */
	public int getAudioMaxDuration(){
		AudioNode node = mAudioNode;
		AudioDuration state = node.getAttribute(AudioDuration.class);
		if (state == null) {
			state = new AudioDuration(0);
		}
		return state.getValue();
	}

	/**
	 * Attaching a new attribute does not mark the page modified; only a change to an existing
	 * value does.
	 */
	public void setAudioMaxDuration(int duration){
		AudioNode node = mAudioNode;
		AudioDuration state = node.getAttribute(AudioDuration.class);
		if (state == null) {
			state = new AudioDuration(duration);
			node.setAttribute(state);
		}else if(duration != state.getValue()){
			state.setValue(duration);
			if(mInkBrowser != null){
				mInkBrowser.setModified(true);
			}
		}
	}

	/**
	 * -1 means the node has no status attribute yet, which onAttached treats as a node that still
	 * needs to start recording.
	 */
	public int getAudioState(){
		AudioNode node = mAudioNode;
		AudioStatus state = node.getAttribute(AudioStatus.class);
		if (state != null) {
			return state.getValue();
		}
		return -1;
	}

	/**
	 * Uses the current stored value as the old value, so the dirty flag is raised only on a real
	 * change.
	 */
	public void setAudioState(int s){
		setAudioState(getAudioState(), s);
		updateAudio();
	}

	public void setAudioState(int old, int s){
		Log.w(TAG, "set sate : " + s);
		AudioNode node = mAudioNode;
		AudioStatus state = node.getAttribute(AudioStatus.class);
		if (state != null) {
			state.setState(s);
		} else {
			node.setAttribute(new AudioStatus(s));
		}
		if(old != s){
			// mInkBrowser is used without a null check, so state changes need an attached view.
			mInkBrowser.setModified(true);
		}
		updateAudio();
	}

	/**
	 * For callers outside this view. After setting the state it restarts or stops the matching
	 * poll, without calling the service itself. 1 polls recording after 800 ms, 4 polls playback
	 * after 500 ms, and 5 cancels the playback poll.
	 */
	public void setAudioStateForce(int s) {
		setAudioState(s);
		if(s == 1){
			mHandler.sendEmptyMessageDelayed(MSG_RECORDING, 800);
		} else if(s == 4){
			mHandler.sendEmptyMessageDelayed(MSG_PLAYING,500);
		} else if(s == 5){
			mHandler.removeMessages(MSG_PLAYING);
		}
	}


	final View.OnLongClickListener mOnSelectListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// Long press toggles selection and saves it in the node.
			onSelectMode(!v.isSelected(), true);
			return true;
		}
	};

	final View.OnClickListener mRestartListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			 Log.w(TAG, "mRestartListener onclick");
		}
	};

	final View.OnTouchListener mOnClickListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Toggles selection on press only when the parent counts this event as a selection
			// gesture. Returning false in every other case lets the long-click listener still
			// fire.
			if(mInkBrowser.isSelection(event) && event.getAction() == MotionEvent.ACTION_DOWN){
				onSelectMode(!v.isSelected(), true);
				return true;
			}
			return false;
		}
	};

	/**
	 * With save set and a parent attached, the flag is written to the node's AudioSelected
	 * attribute and the parent updates the other nodes. The handles are then shown or hidden.
	 * Selecting also clears the parent's own selection and, in pattern 1, hides the keyboard and
	 * stops that mode's action.
	 */
	void onSelectMode(boolean selected, boolean save){

		if (mInkBrowser != null && save) {
			AudioNode node = (AudioNode) mAudioNode;
			AudioSelected state = node.getAttribute(AudioSelected.class);
			if (state != null) {
				state.setSelected(selected ? 1 : 0);
			} else {
				node.setAttribute(new AudioSelected(selected ? 1 : 0));
			}
			mInkBrowser.setOtherSelectedStatus(node);
		}
		if (!selected) {
			mContentLayout.setSelected(false);
			mHandleDel.setVisibility(View.INVISIBLE);
			mHandleMove.setVisibility(View.INVISIBLE);
		} else {
			mContentLayout.setSelected(true);
			mHandleDel.setVisibility(View.VISIBLE);
			mHandleMove.setVisibility(View.VISIBLE);
			if (mInkBrowser != null) {
				mInkBrowser.clearSelection();
				if (mInkBrowser.getCurrentPattern() == 1) {
					mInkBrowser.setCurrentPattern(1);
					mInkBrowser.showSoftInput(false);// 隐藏软键盘
					mInkBrowser.stopPatternModeAction();
				}
			}
		}
	}

	/**
	 * Restores the look from the saved attribute without writing it back. A node with no attribute
	 * keeps the default look.
	 */
	public void reDrawViewSelected() {
		AudioNode node = (AudioNode) mAudioNode;
		AudioSelected state = node.getAttribute(AudioSelected.class);
		if (state == null) {
			return;
		}
		int value = state.getValue();
		onSelectMode(value == 1, false);
	}

	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive before attachment are dropped rather than queued again. The
			// service may still be null below, and each case checks for that.
			if(mInkBrowser == null){
				return;
			}
			IAudioService service = mInkBrowser.getService();
			switch (msg.what) {

			// The node is set to state 1 before the service starts. The recording poll is
			// scheduled only if both service calls went through.
			case MSG_RECORD_START: {
				boolean success = false;
				AudioNodeItemView.this.setAudioState(1);
				if (service != null){
					try {
						service.setGoToIntent(mIntent);
						service.start(mAudioNode.getAudioName());
						success = true;
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				if(success){
					mHandler.sendEmptyMessageDelayed(MSG_RECORDING,500);
				} 
			}
				break;

			case MSG_RECORDING:
				// The content panel is hidden while EditActivity reports itself paused, and shown
				// again on the next poll.
				if(EditActivity.isPaused){
					mContentLayout.setVisibility(View.INVISIBLE);
				}else{
					mContentLayout.setVisibility(View.VISIBLE);
				}

				long record_time = 0;
				boolean record = false;
				boolean recording = false;
				if(service != null){
					try {
						recording = service.isRecording();
						record = getPath().equals(service.getPath());
						if(recording && record){
							record_time = service.getRecordDuration();
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}

				if (record_time != 0) {
					mLayoutRecord.updateTime(record_time);
				}

				// The poll runs again every 200 ms only while the service is recording this node's
				// file. If the service moved to another file, the node drops to state 3; a paused
				// recording of this file just ends the loop.
				if(recording && record){
					mHandler.sendEmptyMessageDelayed(MSG_RECORDING,200);
				}
				if(!record){
					AudioNodeItemView.this.setAudioState(3);
				}
				break;

			case MSG_RECORD_PAUSE: {
				// Pending polls are removed before pausing, so the time label stays at the paused
				// value.
				mHandler.removeMessages(MSG_RECORDING);
				if(service != null){
					try {
						service.pause();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
				break;

			case MSG_RECORD_RESTART:
				boolean success = false;
				if(service != null){
					try {
						service.reStart();
						success = true;
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				if(success) {
					mHandler.sendEmptyMessageDelayed(MSG_RECORDING,200);
				}
				break;

			case MSG_RECORD_STOP:
				// The poll is cancelled first, then the service is stopped. The length the service
				// reports for this file is stored as the node's duration.
				mHandler.removeMessages(MSG_RECORDING);
				if(service != null){
					try {
						service.stop();
						long duration = service.getDuration(mAudioNode.getAudioName());
						AudioNodeItemView.this.setAudioMaxDuration((int)duration);
						BaiduAgent.countRecordDuration(getContext(), mAudioNode.getAudioName());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				break;
			case MSG_PLAY_START:
				boolean bPlay = false;
				if (service != null){
					try {
						service.setGoToIntent(mIntent);
						service.startPlayer(mAudioNode.getAudioName());
						bPlay = true;
						// The event count passed is 2 when the path lies under the meeting folder
						// and 1 otherwise.
						if(mAudioNode.getAudioName().contains(PathDef.MEETING_FOLDER)){
							BaiduAgent.onEventTimes(getContext(), "notepad_play_record",2);
						}else{
							BaiduAgent.onEventTimes(getContext(), "notepad_play_record", 1);
						}
						bPlay = true;
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				if(bPlay){
					// Polling starts after a 500 ms delay.
					mHandler.sendEmptyMessageDelayed(MSG_PLAYING,500);
				} 
				break;

			case MSG_PLAYING:
				long current = 0;
				long duration = 0;
				long endTime = 0;
				boolean playing = false;
				boolean flag = false;
				if (service != null){
					try {
						playing = service.isPlaying();
						duration = service.getMax();
						current = service.getProgress();
						endTime = service.getSurplusProgress();
						flag = true;
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				if (flag == true) {
					// The bar is updated only when all four service reads succeeded, so a failed
					// call does not show partial values.
					mLayoutPlay.setProgress(duration, current, endTime);
				}
				if (playing) {
					mHandler.sendEmptyMessageDelayed(MSG_PLAYING,200);
				} else {
					// Once the service no longer reports playing, the node goes back to the
					// play-prepare state and its panel.
					AudioNodeItemView.this.setAudioState(3);
				}
				break;

			case MSG_PLAY_PAUSE: {
				if(service != null){
					try {
						service.pausePlayer();
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
				break;

			case MSG_PLAY_RESTART:
				boolean bRestartPlay = false;
				if (service != null){
					try {
						service.reStartPlayer();
						bRestartPlay = true;
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				if(bRestartPlay){
					// Polling resumes only if the service accepted the restart.
					mHandler.sendEmptyMessageDelayed(MSG_PLAYING,500);
				} 
				break;

			case MSG_PLAY_PREPARE_ASYNC:
				mLayoutPlay.onAsyncUpdatePrepare();
				break;
			}
		}

	};

	/**
	 * Wires the four menu items of the given panel to one listener. It also remembers the panel so
	 * that the arrow item collapses the same menu that was opened.
	 */
	public void showAudioMoreMenu(View view) {
		moreMenuView = view;
        View aniMenu = view.findViewById(R.id.audio_more_menu_arrow);
        View barExport = view.findViewById(R.id.bar_audio_export);
        View barModify = view.findViewById(R.id.bar_audio_modify);
        View barDel = view.findViewById(R.id.bar_audio_delete);
        aniMenu.setOnClickListener(audioMoreMenuClickListener);
        barDel.setOnClickListener(audioMoreMenuClickListener);
        barExport.setOnClickListener(audioMoreMenuClickListener);
        barModify.setOnClickListener(audioMoreMenuClickListener);
	}

	/**
	 * Panel whose menu is open or last shown. updateAudio also points it at the visible panel for
	 * states 3 to 5.
	 */
	private View moreMenuView;

	private final OnClickListener audioMoreMenuClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            boolean flag = false;
            if (id == R.id.audio_more_menu_arrow) {
                moreMenuView.findViewById(R.id.layout_more).setVisibility(View.GONE);
                moreMenuView.findViewById(R.id.more_func).setVisibility(View.VISIBLE);
            } else if(id == R.id.bar_audio_export) {
                flag = true;
            } else if(id == R.id.bar_audio_modify){
                // A file that is playing or paused is stopped before the rename dialog opens.
                int state = AudioNodeItemView.this.getAudioState();
                if(state == 4 || state == 5){
                    stopPlayer();
                }
                showModifyName(mAudioNode);
            } else if(id == R.id.bar_audio_delete){
                showDeleteDialog();
            }
			if(flag) {

				int state = AudioNodeItemView.this.getAudioState();
				// The parent keeps the path for the export result, and playback is stopped before
				// the save-location picker opens.
				mInkBrowser.setCurViewAudioPath(mAudioNode.getAudioName());
				if (state == 4 || state == 5) {
					stopPlayer();
				}

				selectExportPath();
			}
        }
    };

    public void selectExportPath(){
        // The view's context must be an Activity. The hosting Activity gets the picked location in
        // onActivityResult with request code 1006.
        Activity activity = (Activity) AudioNodeItemView.this.getContext();
        selectExportPath(activity, 1006);
    }
    public void selectExportPath(Activity activity, int requestCode){
        Intent intent = new Intent();
        intent.setAction("com.elnovex.filemanager.action.NAV_FMC_SAVE_FILE_UDISK");
        intent.putExtra("no_follow_input", false);
        // Failures such as no activity handling the action are logged, so the picker simply does
        // not open.
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public void showModifyName(GraphicsNode node) {
		if (!(node instanceof AudioNode)) return;
		// One dialog is created on first use and reused after that, with this view's confirm
		// listener attached once.
		if(exportAudioDialog == null){
			exportAudioDialog = new ExportAudioDialog(getContext(), 2);
			exportAudioDialog.setOnConfirmModifyListener(confirmModifyNameListener);
		}
		exportAudioDialog.show();
		exportAudioDialog.setAudioPath(getAudioDir((AudioNode)node));
		exportAudioDialog.setOriName((AudioNode)node);
	}

	private final ExportAudioDialog.OnConfirmModifyNameListener confirmModifyNameListener = new ExportAudioDialog.OnConfirmModifyNameListener() {

		@Override
		public void onConfirmModify(AudioNode node, String modify) {
			// The dialog passes back a full path, so it is compared with the full current path.
			// Each rejection shows a toast and closes the dialog without changing anything: same
			// path, empty name, invalid characters, or a file already at the target.
			String oriName = node.getAudioName();
			if(oriName.equals(modify)){
				exportAudioDialog.dismiss();
				return;
			}
			if(exportAudioDialog.exportNameIsNull()) {
				ENoteToast.show(getContext(), R.string.pages_modify_name_null);
				exportAudioDialog.dismiss();
				return;
			}
			String name = exportAudioDialog.getExportName();
			if (SymbolValidate.hasInvalidSymbol(name)) {
				ENoteToast.show(getContext(), R.string.pages_modify_name_char);
				exportAudioDialog.dismiss();
				return;
			}
			File oriFile = new File(oriName);
			File modifyFile = new File(modify);
			if(modifyFile.exists()){
				ENoteToast.show(getContext(), R.string.same_name_in_dir);
				exportAudioDialog.dismiss();
				return;
			}
			// The node and its label are updated only if the file rename succeeded. A failed
			// rename closes the dialog and leaves the node as it was.
			boolean success = oriFile.renameTo(modifyFile);
			if (success) {
				node.setAudioName(modify);
				if(mLayoutPlay != null){
					mLayoutPlay.setPlayName(node);
				}
			}
			exportAudioDialog.dismiss();
		}
	
	};

	/**
	 * Returns the folder part of the path. Example: "/a/b/x.amr" gives "/a/b"; a path without "/"
	 * is returned as is.
	 */
	public String getAudioDir(AudioNode node){
		String path = node.getAudioName();
		int index = path.lastIndexOf("/");
		if(index != -1){
			path = path.substring(0, index).trim();
		}
		return path;
	}

	public void showDeleteDialog(){
        new AlertDialog.Builder(getContext(), R.style.delete_dialog)
                .setTitle(R.string.label_delete)
                .setMessage(R.string.delete_record_msg)
                .setNegativeButton(R.string.label_cancel, null)
                .setPositiveButton(R.string.label_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
						// The state is read before any stop call. The recorder is stopped only if
						// the service is on this file, and the player only if this node is playing
						// or paused.
						int state = AudioNodeItemView.this.getAudioState();
						if(AudioNodeItemView.this.isRecordingPath()){
							stopRecord();
						}
						if(state == 4 || state == 5){
							stopPlayer();
						}
						if (mInkBrowser != null) {
							mInkBrowser.removeNodeView(mAudioNode);
							mInkBrowser.setModified(true);
						}
						// The file is deleted even when the view has no parent to remove the node
						// from.
						BookFilesManager.deletePageFile(mAudioNode.getAudioName());
                    }
                })
                .show();
    }

}
