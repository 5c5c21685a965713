/*
 * Builds the free-writing mode's strip of control buttons and turns its taps into calls on a
 * HandInputView.InputResultListener, logging an analytics event for each action. The punctuation
 * and space buttons send their string resource as text, while the mode, symbol, keyboard and enter
 * buttons send numeric control codes. The back button is wired for touch, not click: pressing it
 * starts a loop on RepeateHandler that deletes once at once and then every 200 ms until the finger
 * lifts or the gesture is cancelled. The listener is set after construction, and every call to it
 * is skipped while it is null.
 */
package com.elnovex.enote.draft.input;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.util.DraftOnClickListener;
import com.elnovex.enote.draft.util.UMengAgent;

import java.lang.ref.WeakReference;

public class FreeInputControlBtnView extends LinearLayout {
	private Context mContext;
	private HandInputView.InputResultListener mInputResultListener;

    /**
     * Every button except back uses this listener. Each branch forwards to the listener and then
     * reports which button was pressed. The keyboard branch is the exception: it sends only a
     * control code and logs its event even when no listener is set.
     */
    private DraftOnClickListener mOnClickListener = new DraftOnClickListener() {
        @Override
        public void onNormalClick(View v) {
            int id = v.getId();
            if (id == R.id.switch_window_input_mode_btn) {
                if (mInputResultListener != null) {
                    mInputResultListener.inputControlResult(3, 0);
                    mInputResultListener.inputButtonClicked(v.getId());

                    UMengAgent.onEvent(mContext, "draft_free_mode_switch");
                }
            } else if (id == R.id.symbol_btn) {
                if (mInputResultListener != null) {
                    mInputResultListener.inputControlResult(5, 0);
                    mInputResultListener.inputButtonClicked(v.getId());

                    UMengAgent.onEvent(mContext, "draft_free_mode_switch");
                }
            } else if (id == R.id.keyboard_btn) {
                if (mInputResultListener != null) {
                    mInputResultListener.inputControlResult(6, 0);
                }

                UMengAgent.onEvent(mContext, "draft_soft_keybard_input");
            } else if (id == R.id.comma_btn) {
                if (mInputResultListener != null) {
                    mInputResultListener.inputTextResult(getContext().getString(R.string.comma), null);
                    mInputResultListener.inputButtonClicked(v.getId());

                    UMengAgent.onEvent(mContext, "draft_free_comma_clicked");
                }
            } else if (id == R.id.period_btn) {
                if (mInputResultListener != null) {
                    mInputResultListener.inputTextResult(getContext().getString(R.string.period), null);
                    mInputResultListener.inputButtonClicked(v.getId());

                    UMengAgent.onEvent(mContext, "draft_free_period_clicked");
                }
            } else if (id == R.id.question_mark_btn) {
                if (mInputResultListener != null) {
                    mInputResultListener.inputTextResult(getContext().getString(R.string.question_mark), null);
                    mInputResultListener.inputButtonClicked(v.getId());

                    UMengAgent.onEvent(mContext, "draft_free_question_clicked");
                }
            } else if (id == R.id.space_btn) {
                if (mInputResultListener != null) {
                    mInputResultListener.inputTextResult(getContext().getString(R.string.space), null);
                    mInputResultListener.inputButtonClicked(v.getId());

                    UMengAgent.onEvent(mContext, "draft_free_space_clicked");
                }
            } else if (id == R.id.back_btn) {
                if (mInputResultListener != null) {
                    mInputResultListener.inputControlResult(1, 1);
                    mInputResultListener.inputButtonClicked(v.getId());

                    UMengAgent.onEvent(mContext, "draft_free_back_clicked");
                }
            } else if (id == R.id.enter_btn) {
                if (mInputResultListener != null) {
                    mInputResultListener.inputControlResult(0, 0);
                    mInputResultListener.inputButtonClicked(v.getId());

                    UMengAgent.onEvent(mContext, "draft_free_enter_clicked");
                }
            }
        }
    };
	
	/**
	 * Returns false so the touch is not consumed, and the button still runs its normal touch
	 * handling.
	 */
	private OnTouchListener backKeyTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
        	int action = event.getAction();
            // UP and CANCEL both end the loop, so a gesture taken over by a parent also stops the
            // deletions.
            switch (action) {
            case MotionEvent.ACTION_DOWN:
            	startRepeatDelete();
            	break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            	stopRepeatDelete();
                break;
            }
            return false;
        }
    };

    private static final int MSG_START_REPEAT_DELETE = 1;
    /**
     * Built with the no-argument Handler constructor, so ticks run on the looper of the thread
     * that constructed the view, the same thread as the touch events.
     */
    public RepeateHandler mRepeateHandler;
    public FreeInputControlBtnView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public FreeInputControlBtnView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FreeInputControlBtnView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		// The layout is inflated with no parent, so its root layout params are lost; the next line
		// sets match-parent params before the view is added.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.enote_free_mode_control_view, null);
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		addView(view);
		
        view.findViewById(R.id.switch_window_input_mode_btn).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.symbol_btn).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.keyboard_btn).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.comma_btn).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.period_btn).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.question_mark_btn).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.space_btn).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.back_btn).setOnTouchListener(backKeyTouchListener);
        view.findViewById(R.id.enter_btn).setOnClickListener(mOnClickListener);
        mRepeateHandler = new RepeateHandler(this);
	}

    public void setInputResultListener(HandInputView.InputResultListener listener){
        mInputResultListener = listener;
    }
    /**
     * Called by the handler on each tick. Exceptions from the listener are caught and printed, so
     * one failure does not stop the next tick from being scheduled.
     */
    public void performRepeateDelete() {
        try {
            if (mInputResultListener != null) {
                mInputResultListener.inputControlResult(1, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * True from finger-down until finger-up or cancel. The handler checks it after each deletion
     * to decide whether to schedule another.
     */
    public boolean mIsStarDelete = false;
    /**
     * Does nothing if the loop is already running, so a second ACTION_DOWN cannot start a parallel
     * loop. Clearing queued messages before the immediate send keeps at most one tick pending. For
     * example, holding the key for 650 ms deletes at 0, 200, 400 and 600 ms, four deletions in
     * all.
     */
    public void startRepeatDelete() {
        if (!mIsStarDelete) {
            mRepeateHandler.removeMessages(MSG_START_REPEAT_DELETE);
            mIsStarDelete = true;
            mRepeateHandler.sendEmptyMessage(MSG_START_REPEAT_DELETE);
        }
    }

    /**
     * Clears the flag and drops the pending tick. A tick that is already running sees the cleared
     * flag and does not reschedule.
     */
    public void stopRepeatDelete() {
        if (mIsStarDelete) {
            mIsStarDelete = false;
            mRepeateHandler.removeMessages(MSG_START_REPEAT_DELETE);
        }
    }
    
    /**
     * Holds the view only weakly, so a queued tick does not keep a discarded view alive. Once the
     * view is collected, ticks are ignored and the loop ends.
     */
    static class RepeateHandler extends Handler{
    	private WeakReference<FreeInputControlBtnView> mView;
    	public RepeateHandler(FreeInputControlBtnView view){
    		mView = new WeakReference<FreeInputControlBtnView>(view);
    	}
    	@Override
    	public void handleMessage(Message msg) {
    		FreeInputControlBtnView view = mView.get();
    		if (view != null) {
    			switch (msg.what) {
    			case MSG_START_REPEAT_DELETE:
    				view.performRepeateDelete();
    				if (view.mIsStarDelete) {
                        view.mRepeateHandler.sendEmptyMessageDelayed(MSG_START_REPEAT_DELETE, 200);
                    }
    				break;
    			}
    		}
    	}
    }
}
