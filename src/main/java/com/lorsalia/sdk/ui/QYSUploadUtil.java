/*
 * Uploads a passback image file through QYSRouter.sendSealPhotoBack and reports the result to an
 * optional OnUploadListener. A lazily created singleton shares one static CompositeDisposable:
 * each upload's subscription is added when it starts and removed by release when the request
 * succeeds, fails or errors, and onDestory clears whatever is left. Invalid files are rejected
 * through the listener before any request is made.
 */
package com.lorsalia.sdk.ui;

import android.util.Log;

import com.lorsalia.sdk.net.QYSRouter;
import com.lorsalia.sdk.net.retrofit.constant.Body;
import com.lorsalia.sdk.net.retrofit.util.ConsumerWrapper;
import com.lorsalia.sdk.net.retrofit.util.ProgressRequestBody;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;

/**
 * Process-wide uploader. It keeps each request's subscription until it ends so that onDestory can cancel
 * requests still in flight.
 */
class QYSUploadUtil {

    private static CompositeDisposable mCompositeDisposable;
    /**
     * volatile so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private static volatile QYSUploadUtil sInstance;

    public static QYSUploadUtil getInstance() {
        if (sInstance == null) {
            synchronized (QYSUploadUtil.class) {
                if (sInstance == null) {
                    // Created before the instance is published, so any instance method finds the
                    // container non-null.
                    mCompositeDisposable = new CompositeDisposable();
                    sInstance = new QYSUploadUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * A missing path, a directory or a zero-length file fails fast with "File is empty" and no
     * network call; the listener may be null in every branch.
     */
    public void uploadImage(final QYSPassbackBean bean, final OnUploadListener listener) {
        final File file = new File(bean.getFilePath());
        Log.e("QYSPassBackHelper","uploadImage start");
        if (!file.exists() || file.isDirectory() || file.length() == 0) {
            Log.e("QYSPassBackHelper","uploadImage empty");
            if (listener != null) {
                listener.onUploadFaild("File is empty");
            }
            return;
        }
        final ProgressRequestBody progressRequestBody = new ProgressRequestBody(file,
                "image/*", new ProgressRequestBody.UploadCallbacks() {
            @Override
            public void onProgressUpdate(int percent) {

            }
        });
        // The callbacks are built before subscribe returns, so this one-slot array lets them reach
        // the Disposable later; if a callback runs before assignment, holder[0] is still null and
        // release skips it.
        final Disposable[] holder = new Disposable[1];
        Disposable disposable = QYSRouter.getInstance().sendSealPhotoBack(bean.getAuthId(), file,
                progressRequestBody).subscribe(new ConsumerWrapper<Body>() {
            @Override
            public void onSuccess(Body body) {
                release(holder[0]);
                if (listener != null) {
                    listener.onUploadSuccess(bean);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                release(holder[0]);
                if (listener != null) {
                    listener.onUploadFaild(msg);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                release(holder[0]);
                if (listener != null) {
                    listener.onUploadFaild(throwable.getMessage());
                }
            }
        });
        // A stream that ended before subscribe returned is already disposed and is not added,
        // since release could no longer remove it from the container.
        holder[0] = disposable;
        if (!disposable.isDisposed()) {
            mCompositeDisposable.add(disposable);
        }
    }

    /**
     * delete only takes the subscription out of the container without disposing it, which is
     * enough because its stream has already ended.
     */
    private static void release(Disposable disposable) {
        if (disposable != null) {
            mCompositeDisposable.delete(disposable);
        }
    }

    /**
     * clear disposes every upload still tracked, so their listeners are no longer called, while
     * the container stays usable for later uploads.
     */
    public void onDestory() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
    }

    public interface OnUploadListener {

        void onUploadSuccess(QYSPassbackBean bean);

        void onUploadFaild(String msg);
    }
}
