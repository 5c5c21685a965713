/*
 * Shows a dialog that runs one fingerprint check and relays each outcome to an optional
 * onConfirmLister. onViewCreated starts authentication with a fresh CancellationSignal and a
 * FingerprintCallBack. The callback writes status text into the message view and calls onSuccess
 * on a match, onFCount on a finger that does not match and onFailed on an error. onStop cancels
 * the signal, and clearInner drops the listener so later callbacks only update the text.
 */
package weaver.fw.com;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import java.lang.ref.WeakReference;

import weaver.fw.com.util.BaseDialog;
import weaver.fw.com.util.DialogOptions;
import weaver.fw.com.weaverlibrary.R;

/**
 * @Description 指纹认证
 **/
public class FingerConfirmDialogFragment extends BaseDialog {
    private TextView mMessageTv;
    private Button mCancelBtn;
    private FingerprintManagerCompat mFingerprintManagerCompat;
    private FingerprintCallBack mCallback;
    private CancellationSignal mCancellationSignal;
    /**
     * FingerprintCallBack reads this field directly; when it is null, outcomes only change the
     * message text.
     */
    private onConfirmLister mConfirmLister;


    public static FingerConfirmDialogFragment newInstance() {
        return new FingerConfirmDialogFragment();
    }

    @Override
    protected DialogOptions initDialogOptions() {
        return DialogOptions.normalDialogOptions();
    }

    @Override
    protected int injectLayoutDependency() {
        return R.layout.fragment_finger_dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mMessageTv = view.findViewById(R.id.tv_message_info);
        mCancelBtn = view.findViewById(R.id.btn_cancel);

        // Uses the application context rather than the fragment's, and skips authentication when
        // the manager is null.
        mFingerprintManagerCompat = FingerprintManagerCompat.from(WeaverApplication.application);
        mCancellationSignal = new CancellationSignal();
        mCallback = new FingerprintCallBack(this);
        if (mFingerprintManagerCompat != null) {
            // Passes no crypto object, flags 0 and a null handler; the signal created above is the
            // only handle used here to cancel this request.
            mFingerprintManagerCompat.authenticate(null, 0, mCancellationSignal, mCallback, null);
        }
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears earlier status text when the dialog comes back to the front; authentication is
        // not restarted.
        mMessageTv.setText("");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the request started in onViewCreated. The signal and the authenticate call exist
        // only there, so a stopped dialog does not authenticate again until its view is recreated.
        mCancellationSignal.cancel();
        mCallback = null;
    }

    public void clearInner() {
        mConfirmLister = null;
        mCallback = null;
    }

    public void setConfirmLister(onConfirmLister confirmLister) {
        mConfirmLister = confirmLister;
    }


    public static class FingerprintCallBack extends FingerprintManagerCompat.AuthenticationCallback {
        private static final String TAG = "FingerprintCallBack";


        /**
         * Held weakly so a pending system callback does not keep a dismissed fragment alive; each
         * handler checks get() for null before use.
         */
        private WeakReference<FingerConfirmDialogFragment> mFragment;

        public FingerprintCallBack(FingerConfirmDialogFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            Log.d(TAG, "onAuthenticationError: " + errString);
            if (mFragment.get() != null) {
                mFragment.get().mMessageTv.setText(errString);
                if (mFragment.get().mConfirmLister != null) {
                    mFragment.get().mConfirmLister.onFailed();
                }
            }
        }

        @Override
        public void onAuthenticationFailed() {

            Log.d(TAG, "onAuthenticationFailed: 验证失败");
            if (mFragment.get() != null) {
                mFragment.get().mMessageTv.setText(WeaverApplication.application.getString(R.string.verify_error));
                if (mFragment.get().mConfirmLister != null) {
                    mFragment.get().mConfirmLister.onFCount();

                }
            }
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            Log.d(TAG, "onAuthenticationHelp: " + helpString);
            if (mFragment.get() != null) {
                mFragment.get().mMessageTv.setText(helpString);
            }
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            if (mFragment.get() != null) {
                mFragment.get().mMessageTv.setText(WeaverApplication.application.getString(R.string.verify_success));
                Log.d(TAG, "onAuthenticationSucceeded: 验证成功");
                if (mFragment.get().mConfirmLister != null) {

                    mFragment.get().mConfirmLister.onSuccess();
                }
            }
        }
    }

    public interface onConfirmLister {
        public void onSuccess();

        public void onFailed();

        public void onFCount();
    }
}
