/*
 * A centred button that reports each accepted press to one listener, with the current operator
 * type, and labels itself by mode. Presses are dropped while the button is locked, while it is
 * recording, or when there is no listener. In CAMERA mode each accepted press locks the button
 * before the listener runs, so the owner must call releaseLock before another press counts. VIDEO
 * presses never lock; the owner brackets recording with startRecord and stopRecord, which block
 * presses and swap the label.
 */
package com.lorsalia.sdk.ui.zhangin.wedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lorsalia.sdk.R;
import com.lorsalia.sdk.net.model.QYSZhanginOperatorType;

/**
 * The seal button of the seal-use screen. In photo mode a press locks the button until the
 * screen releases it (one order at a time); in video mode it is locked while recording.
 */
public class QYSZhanginOperatorView extends LinearLayout {

    public interface OnClickListener {
        void onClick(QYSZhanginOperatorType zhanginOperatorType);
    }

    private final Button mButton;
    /**
     * CAMERA until initOperatorType says otherwise.
     */
    private QYSZhanginOperatorType mType = QYSZhanginOperatorType.CAMERA;
    private OnClickListener mListener;
    /**
     * Set only by an accepted CAMERA press and cleared only by releaseLock.
     */
    private boolean mLocked;
    private boolean mRecording;

    public QYSZhanginOperatorView(Context context) {
        this(context, null);
    }

    public QYSZhanginOperatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        mButton = new Button(context);
        mButton.setId(R.id.zhangin_operator_button);
        addView(mButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLocked || mRecording || mListener == null) {
                    return;
                }
                if (mType == QYSZhanginOperatorType.CAMERA) {
                    // The lock is set before the listener runs, so a second tap made during or
                    // after the callback is ignored.
                    mLocked = true;
                }
                mListener.onClick(mType);
            }
        });
        updateText();
    }

    /**
     * Relabels at once but leaves the lock and recording state as they are.
     */
    public void initOperatorType(QYSZhanginOperatorType type) {
        mType = type;
        updateText();
    }

    /**
     * This overloads View.setOnClickListener rather than overriding it, because the parameter type
     * differs. The inner button keeps its own View listener.
     */
    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    public void releaseLock() {
        mLocked = false;
    }

    public void startRecord() {
        mRecording = true;
        updateText();
    }

    public void stopRecord() {
        mRecording = false;
        updateText();
    }

    private void updateText() {
        // The recording label takes priority over both modes.
        if (mRecording) {
            mButton.setText(R.string.qys_zhangin_recording);
        } else if (mType == QYSZhanginOperatorType.VIDEO) {
            mButton.setText(R.string.qys_zhangin_seal_across);
        } else {
            mButton.setText(R.string.qys_zhangin_seal_use);
        }
    }
}
