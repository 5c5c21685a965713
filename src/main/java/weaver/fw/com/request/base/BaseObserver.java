package weaver.fw.com.request.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An RxJava observer that hands the value to onSuccess and the error to onFail. Built with a
 * context and a message, it shows a progress dialog until the work ends.
 */
public abstract class BaseObserver<T> implements Observer<T> {
    private Context context;
    private String message;
    private ProgressDialog dialog;

    public BaseObserver() {
    }

    public BaseObserver(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    public abstract void onSuccess(T t);

    public void onFail(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onSubscribe(Disposable d) {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog = new ProgressDialog(context);
            dialog.setMessage(message);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        dismiss();
        onFail(e);
    }

    @Override
    public void onComplete() {
        dismiss();
    }

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dialog = null;
    }
}
