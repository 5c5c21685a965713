/*
 * Shows a centered progress-style popup with one text from a string resource while it blocks the
 * app's shared click and touch listeners. show() posts a task that waits for the parent view's
 * window token, retrying every 100 ms, then disables both listeners and shows the popup. dismiss()
 * cancels any pending task, re-enables the listeners and closes the popup if it is showing.
 */
package com.elnovex.enote.draft.widget;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.util.DraftOnClickListener;
import com.elnovex.enote.draft.util.DraftOnTouchListener;

public class SaveLoadPopup extends PopupWindow {
    private View mParentView;
    
    /**
     * The same Runnable is reposted on each retry, which lets dismiss() cancel it with one
     * removeCallbacks call.
     */
    private Runnable showRunnable = new Runnable() {
        public void run() {
            if (mParentView.getWindowToken() != null) {
            	DraftOnClickListener.setEnable(false);
            	DraftOnTouchListener.setEnable(false);
            	// If showAtLocation throws, the listeners stay disabled until dismiss() is called.
            	try {
	                showAtLocation(mParentView, Gravity.CENTER, 0, 0);
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
            }
            else {
                // 父窗口尚未取得window token，100毫秒后重试
                mParentView.postDelayed(this, 100);
            }
        }
    };
    
    public SaveLoadPopup(View parentView, int resid) {
        super(parentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        
        mParentView = parentView;
        LayoutInflater inflater = LayoutInflater.from(parentView.getContext());
        View v = inflater.inflate(R.layout.save_load_popup, null);
        setContentView(v);
        // Touches outside the popup do not dismiss it.
        setOutsideTouchable(false);
        TextView tv = (TextView) v.findViewById(R.id.save_load_popup_text);
        tv.setText(resid);
    }
    
    public void show() {
        // 通过父窗口的post延后显示，以便在父窗口取得window token之后再调用showAtLocation
        mParentView.post(showRunnable);
    }
    
    @Override
    public void dismiss() {
        // Removing the callback first stops a pending retry from showing the popup after it was
        // dismissed.
        mParentView.removeCallbacks(showRunnable);
    	DraftOnClickListener.setEnable(true);
    	DraftOnTouchListener.setEnable(true);
        // Listeners are re-enabled even if the popup never appeared.
        if (isShowing()) {
            super.dismiss();
        }
    }
}
