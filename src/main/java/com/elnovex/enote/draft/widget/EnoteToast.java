/*
 * Shows toasts with a custom layout at long duration. Each show builds a new EnoteToast, which
 * inflates enote_toast into an inner Toast; that inner toast is the one displayed, and the outer
 * Toast is never given a view. showInUIThread posts the text to a static handler created by init,
 * so the toast is shown on the thread that called init first. If init was never called, the text
 * is dropped with a warning.
 */
package com.elnovex.enote.draft.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elnovex.enote.draft.R;
import com.elnovex.enote.draft.util.Log;

/**
 * 扩展Toast的控件
 */
public class EnoteToast extends Toast {
	private static final String TAG = "EnoteToast";
	
	private Toast toast;
	
	private View contentView;
	
	private static ToastHandler mHandler;
	
	/**
	 * Created with no Looper argument, so it binds to the Looper of the thread that runs init.
	 */
	private static class ToastHandler extends Handler {
		private static class HandlerContent {
			private Context context;
			private String text;
			
			public static HandlerContent newInstance(final Context context, final String text) {
				HandlerContent content = new HandlerContent();
				content.context = context;
				content.text = text;
				return content;
			}
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Messages whose obj is not a HandlerContent are ignored, so other senders cannot
			// trigger a toast.
			if (msg.obj == null || ! (msg.obj instanceof HandlerContent)) {
				return;
			}
			HandlerContent data = (HandlerContent)msg.obj;
			EnoteToast.show(data.context, data.text);
		}
	}
	
	/**
	 * Only the first call creates the handler, and later calls leave it as it is.
	 */
	public static void init(final Context context) {
		if (mHandler == null) {
			mHandler = new ToastHandler(); // 初始化Toast的Handler
		}
	}

	public static void show(Context context, int resId) {
		show(context, context.getString(resId));
	}

	public static void show(Context context, String text) {
		EnoteToast enoteToast = new EnoteToast(context);
		enoteToast.setMessage(text);
		enoteToast.show();
	}
	
	public static void showInUIThread(Context context, int resId) {
		showInUIThread(context, context.getString(resId));
	}
	
	/**
	 * Wraps the context and text together so the handler can call show on its own thread.
	 */
	public static void showInUIThread(final Context context, final String text) {
		if (mHandler == null) {
			Log.w(TAG, "EnoteToast may not be init!", new IllegalStateException("EnoteToast may not be init!"));
			return;
		}
		final ToastHandler.HandlerContent content = ToastHandler.HandlerContent.newInstance(context, text); 
		mHandler.obtainMessage(0, content).sendToTarget();
	}

	/**
	 * The layout goes into a separate Toast set to LENGTH_LONG; setMessage and show both act on
	 * that inner toast.
	 */
	private EnoteToast(Context context) {
		super(context);
		contentView = LayoutInflater.from(context).inflate(R.layout.enote_toast, null);
		toast = new Toast(context);
		toast.setView(contentView);
		toast.setDuration(Toast.LENGTH_LONG);
	}

	public void setMessage(String message) {
		TextView tv = (TextView) contentView.findViewById(R.id.message);
		tv.setText(message);
	}
	
	/**
	 * Shows the inner toast; the outer instance itself is never shown.
	 */
	@Override
	public void show() {
		toast.show();
	}
	
}
