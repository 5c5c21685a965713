/*
 * Wraps a Callable in an AsyncTask. The overloads fill in the defaults, construct the task and
 * start it on the shared thread pool. onPreExecute may show a progress dialog. doInBackground runs
 * the Callable and keeps any thrown exception. onPostExecute closes the dialog and calls exactly
 * one callback: the exception callback if an exception was kept, else the result callback. A
 * cancelled task only closes its dialog and calls neither callback.
 */
package com.ecology.view.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.concurrent.Callable;

/**
 * The program's helper for work off the main thread: runs a Callable in the background, shows a
 * progress dialog with the given title and message meanwhile (unless told not to), then hands the
 * result to the callback, or the exception to the exception callback, on the main thread.
 */
public class EMobileTask<T> extends AsyncTask<Void, Void, T> {
    private final Context context;
    private final CharSequence title;
    private final CharSequence message;
    private final Callable<T> callable;
    private final Callback<T> callback;
    private final Callback<Exception> exceptionCallback;
    private final boolean cancelable;
    private final boolean showDialog;
    private ProgressDialog dialog;
    /**
     * Written on the worker thread and read in onPostExecute. AsyncTask makes writes from
     * doInBackground visible to onPostExecute.
     */
    private Exception exception;

    private EMobileTask(Context context, CharSequence title, CharSequence message, Callable<T> callable,
                        Callback<T> callback, Callback<Exception> exceptionCallback, boolean cancelable, boolean showDialog) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.callable = callable;
        this.callback = callback;
        this.exceptionCallback = exceptionCallback;
        this.cancelable = cancelable;
        this.showDialog = showDialog;
    }

    public static <T> void doAsync(Context context, CharSequence title, CharSequence message, Callable<T> callable,
                                   Callback<T> callback) {
        doAsync(context, title, message, callable, callback, null);
    }

    public static <T> void doAsync(Context context, CharSequence title, CharSequence message, Callable<T> callable,
                                   Callback<T> callback, Callback<Exception> exceptionCallback) {
        // By default the dialog cannot be cancelled, and it is shown only when a title or a
        // message is given.
        doAsync(context, title, message, callable, callback, exceptionCallback, false, title != null || message != null);
    }

    public static <T> void doAsync(Context context, CharSequence title, CharSequence message, Callable<T> callable,
                                   Callback<T> callback, Callback<Exception> exceptionCallback, boolean cancelable,
                                   boolean showDialog) {
        // The started task is not returned, so callers of these overloads cannot cancel it.
        doAsyncReturnAsyTask(context, title, message, callable, callback, exceptionCallback, cancelable, showDialog);
    }

    /** As doAsync; the dialog shows the message even where no title is given. */
    public static <T> void doAsyncWithMessage(Context context, CharSequence title, CharSequence message,
                                              Callable<T> callable, Callback<T> callback,
                                              Callback<Exception> exceptionCallback, boolean cancelable,
                                              boolean showDialog) {
        doAsync(context, title, message, callable, callback, exceptionCallback, cancelable, showDialog);
    }

    public static <T> AsyncTask<Void, Void, T> doAsyncReturnAsyTask(Context context, CharSequence title,
                                                                  CharSequence message, Callable<T> callable,
                                                                  Callback<T> callback,
                                                                  Callback<Exception> exceptionCallback) {
        return doAsyncReturnAsyTask(context, title, message, callable, callback, exceptionCallback, false,
                title != null || message != null);
    }

    public static <T> AsyncTask<Void, Void, T> doAsyncReturnAsyTask(Context context, CharSequence title,
                                                                  CharSequence message, Callable<T> callable,
                                                                  Callback<T> callback,
                                                                  Callback<Exception> exceptionCallback,
                                                                  boolean cancelable, boolean showDialog) {
        EMobileTask<T> task = new EMobileTask<T>(context, title, message, callable, callback, exceptionCallback,
                cancelable, showDialog);
        // The thread pool executor lets several such tasks run at once instead of queuing one
        // after another.
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPreExecute() {
        // A context that is not an Activity, or an Activity already finishing, gets no dialog, but
        // the work still runs.
        if (showDialog && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog = new ProgressDialog(context);
            if (title != null) {
                dialog.setTitle(title);
            }
            // A null message is shown as an empty string.
            dialog.setMessage(message == null ? "" : message);
            dialog.setCancelable(cancelable);
            dialog.show();
        }
    }

    @Override
    protected T doInBackground(Void... params) {
        try {
            return callable.call();
        } catch (Exception e) {
            // Returning null here means the result callback is skipped. onPostExecute sees the
            // exception first.
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(T result) {
        // The dialog is closed before any callback runs, so a callback may open its own dialog.
        dismiss();
        if (exception != null) {
            if (exceptionCallback != null) {
                exceptionCallback.onCallback(exception);
            } else {
                // With no exception callback the failure is only printed. The result callback is
                // not called with null.
                exception.printStackTrace();
            }
        } else if (callback != null) {
            callback.onCallback(result);
        }
    }

    @Override
    protected void onCancelled() {
        // A cancelled task closes its dialog. Neither callback is called.
        dismiss();
    }

    private void dismiss() {
        // A dismiss that throws is printed instead of being rethrown. The field is cleared either
        // way, so a second call does nothing.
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
