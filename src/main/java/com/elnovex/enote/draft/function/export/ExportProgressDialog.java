/*
 * Shows export progress as a bar and a percentage, with a cancel button. Callers set the maximum
 * and push progress values, and both the cancel button and a back-key cancel call the registered
 * CancelProgressListener. The bar is looked up in onCreate, so setProgress and setMaxProgress work
 * only after the dialog has been shown.
 */
package com.elnovex.enote.draft.function.export;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnovex.enote.draft.R;

public class ExportProgressDialog extends Dialog implements View.OnClickListener {

    public interface CancelProgressListener {
        void cancelProgress();
    }
    private ProgressBar mProgressBar;
    private CancelProgressListener cancelListener = null;

	public ExportProgressDialog(Context context) {
		super(context);
		setCanceledOnTouchOutside(false);
		// A back-key cancel reaches the same listener as the cancel button.
		this.setOnCancelListener(new OnCancelListener() {
		    @Override
		    public void onCancel(DialogInterface dialog) {
		        if (cancelListener != null) {
		            cancelListener.cancelProgress();
		        }
		    }
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.export_progress);
		bindActions();
	}
	
	public void setTextInfo(String title, String text) {
		if (title != null) {
			setTitle(title);
		}
		TextView warningView = (TextView) findViewById(R.id.exporting_warning_text);
		if (text != null) {
			warningView.setText(text);
		}
	}
	
	public void setTextInfo(int titleId, String tipsStr) {
		setTitle(titleId);
		TextView warningView = (TextView) findViewById(R.id.exporting_warning_text);
		if (tipsStr != null) {
			warningView.setText(tipsStr);
		}
	}

	@Override
	public void onClick(View v) {
		// The button does not dismiss the dialog itself; closing is left to the listener.
		if (v.getId() == R.id.export_cancel) {
		    if (cancelListener != null) {
		        cancelListener.cancelProgress();
		    }
		}
	}
	
	/**
	 * Values above the maximum are clamped. The percentage uses integer division, so max 40 and
	 * value 10 show "25%", and max 3 with value 1 shows "33%".
	 */
	public void setProgress(int value) {  
	    if (value > mProgressBar.getMax()) {
	        value = mProgressBar.getMax();
	    }
	    mProgressBar.setProgress(value);  
	    TextView progressView = (TextView) findViewById(R.id.exporting_progress_text);
	    progressView.setText((value * 100 / mProgressBar.getMax()) + "%");
	}
	
	public void setMaxProgress(int value) {
	    mProgressBar.setMax(value);
	}
	
	public void setCancelProgressListener(CancelProgressListener listener) {
	    cancelListener = listener;
	}
	
	/**
	 * Also controls whether the back key can cancel, so disabling it makes the dialog
	 * non-cancellable.
	 */
	public void setCancelButtonEnable(boolean enable) {
	    Button cancel = (Button) findViewById(R.id.export_cancel);
	    cancel.setEnabled(enable);
	    setCancelable(enable);
	}

	private void buttonAction() {
		Button cancel = (Button) findViewById(R.id.export_cancel);
		cancel.setOnClickListener(this);
	}
	
	private void bindActions() {
        mProgressBar = (ProgressBar) findViewById(R.id.exporting_progressbar);
        mProgressBar.setProgress(0);
		buttonAction();
	}
	
}
