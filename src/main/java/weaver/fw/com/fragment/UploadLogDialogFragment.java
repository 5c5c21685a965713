/*
 * Uploads a zipped log file and then reports it to the server, showing progress in a modal dialog.
 * The caller sets the path with setFilePath before showing the dialog. onViewCreated starts the
 * upload, which runs on an RxJava io thread: first the file upload, then a report post carrying
 * the returned media id. Results arrive on the main thread, where a toast is shown and the dialog
 * is dismissed. Progress callbacks come from the upload thread and are moved to the main thread
 * through updateView. The two volatile flags are written from the upload side and from the cancel
 * button, and are read across those threads.
 */
package weaver.fw.com.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevel.platform.OkHttp.OkHttpHelper;
import com.zalmevel.platform.exception.ServerMessageException;
import com.zalmevel.platform.listener.DownLoadListener;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.LogUtils;
import com.talrilia.imkit.RongContext;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import org.json.JSONObject;

import weaver.fw.com.Rx2Utils.RxThreadUtils;
import weaver.fw.com.WeaverApplication;
import weaver.fw.com.request.base.BaseObserver;
import weaver.fw.com.request.base.BaseSubscriber;
import weaver.fw.com.task.TaskInfoUtil;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class UploadLogDialogFragment extends DialogFragment {

    /**
     * Kept from onAttach; the upload callbacks use it for OkHttpHelper and for localized text.
     */
    private Activity mActivity;
    private TextView tev_upload_progress;
    private ProgressBar bar_upload;
    private String zipPath;
    /**
     * Set once the file itself has uploaded, before the report post; after that, cancelling no
     * longer aborts the HTTP upload.
     */
    private volatile boolean isUploadCompleted = false;
    /**
     * Set by the cancel button, so the failure caused by aborting the upload shows no error toast.
     */
    private volatile boolean isSelfCancelled = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
        // The path lives in the arguments, so a fragment recreated after a configuration change
        // still has it.
        zipPath = getArguments().getString("zipPath");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.upload_log_dialog, container, false);

        TextView tev_upload_log_hint = (TextView) rootView.findViewById(R.id.tev_upload_log_hint);
        tev_upload_log_hint.setText(LanguageUtil.getText(mActivity, "uploading_log_to_server"));

        tev_upload_progress = (TextView) rootView.findViewById(R.id.tev_upload_progress);
        bar_upload = (ProgressBar) rootView.findViewById(R.id.bar_upload);
        TextView tev_cancle = (TextView) rootView.findViewById(R.id.tev_cancle);
        tev_cancle.setText(LanguageUtil.getText(mActivity, "rc_cancel"));
        // cancelUploadFile runs before dismiss, so the flag is already set when the aborted upload
        // reports its failure.
        tev_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelUploadFile();
                dismiss();
            }
        });
        Dialog dialog = getDialog();
        // getDialog() is null when the fragment is embedded rather than shown as a dialog. The
        // title feature is requested here, before the dialog's content view is set.
        if(dialog != null){
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // Returning true consumes Back, and the dialog is not cancelable, so the cancel button
            // is the only way to close it by hand.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                        return true;
                    else
                        return false;
                }
            });
            dialog.getWindow().setGravity(Gravity.CENTER);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Every view creation starts an upload, including the one after the activity is recreated.
        startUploadFile();
    }

    /**
     * Storing the path in the arguments lets onCreate read it back after recreation; call this
     * before the fragment is shown.
     */
    public UploadLogDialogFragment setFilePath(String zipPath) {
        this.zipPath = zipPath;
        Bundle arguments = new Bundle();
        arguments.putString("zipPath", zipPath);
        setArguments(arguments);
        return this;
    }

    /**
     * Builds an Observable that does the upload work on Schedulers.io() and delivers the result on
     * the Android main thread. Success emits once and completes; any failure ends in onFail.
     */
    public UploadLogDialogFragment startUploadFile() {
        isUploadCompleted = false;
        Observable
                .create(new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(final @NonNull ObservableEmitter<Object> emitter) throws Exception {

                        String url = RongContext.getInstance().getCurrentServiceUrl() + "/api/media/upload?type=file&from=clientlog";
                        try {
                            OkHttpHelper.getInstance(mActivity).uploadFile(url, new File(zipPath), new DownLoadListener() {
                                @Override
                                public void success(Object o) {
                                    try {
                                        LogUtils.showErrorLog("startUploadFile", "success");
                                        isUploadCompleted = true;
                                        String uploadReportUrl = RongContext.getInstance().getCurrentServiceUrl() + "/api/log/client/report";
                                        // The report holds client info, the user id and name, the
                                        // uploaded file's media_id (empty when the reply lacks it)
                                        // and the device IP.
                                        JSONObject params = TaskInfoUtil.setClient_info();
                                        params.put("baseUserId", WeaverApplication.application.getBaseUserId());
                                        params.put("baseUserName", WeaverApplication.config.contacts.userName);
                                        params.put("logFileId", ((JSONObject) o).optString("media_id", ""));
                                        params.put("ip", ActivityUtil.getIPAddress());
                                        JSONObject reportResult = OkHttpHelper.getInstance(mActivity).postJsonObjectAndGetJson(uploadReportUrl, params);
                                        if (reportResult != null) {
                                            // A reply without errcode counts as success, because
                                            // the default is "0".
                                            String errcode = reportResult.optString("errcode", "0");
                                            LogUtils.showErrorLog("reportResult", reportResult.toString());
                                            if("0".equals(errcode)) {
                                                emitter.onNext(new Object());
                                                emitter.onComplete();
                                            } else{
                                                String errmsg = reportResult.optString("errmsg", "");
                                                // Carries the server's errmsg so onFail can put it
                                                // into the toast.
                                                ServerMessageException e = new ServerMessageException(errmsg);
                                                emitter.onError(e);
                                            }
                                        } else {
                                            // With no report reply, a plain Exception leads to the
                                            // generic failure text.
                                            emitter.onError(new Exception());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        emitter.onError(e);
                                    }
                                }

                                @Override
                                public void failed(Exception e) {
                                    emitter.onError(e);
                                }

                                @Override
                                public void onDownLoading(long progress) {
                                    // Called on the upload thread with a value that updateView
                                    // treats as a percentage.
                                    updateView(progress);
                                    LogUtils.showErrorLog("startUploadFile", "progress" + progress);
                                }
                            }, null, null);
                        } catch (Exception e) {
                            // After an error reply, uploadFile throws the exception it has just
                            // passed to failed. tryOnError delivers an error only once, where
                            // onError would hand the second to RxJavaPlugins as undeliverable,
                            // which ends the app.
                            emitter.tryOnError(e);
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        Log.d("onSuccess", "success");
                        // A fragment destroyed meanwhile (its activity recreated) has no manager
                        // to dismiss through; the recreated dialog shows its own upload's end.
                        if (!isAdded()) {
                            return;
                        }
                        ActivityUtil.DisplayShortToast(mActivity, LanguageUtil.getText(mActivity, "upload_log_success"));
                        // Allowing state loss avoids an exception when the result arrives after
                        // the activity has saved its state.
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public void onFail(Throwable e) {
                        Log.d("onFail", "fail");
                        if (!isAdded()) {
                            return;
                        }
                        // A user cancel closes the dialog silently. Otherwise a
                        // ServerMessageException's message goes into the upload_log_fail text, and
                        // other errors use the generic file_upload_fail text in its place.
                        if (!isSelfCancelled) {
                            if (e instanceof ServerMessageException) {
                                String msg = String.format(LanguageUtil.getText(mActivity, "upload_log_fail"), e.getMessage());
                                ActivityUtil.DisplayShortToast(mActivity, msg);
                            } else {
                                String msg = String.format(LanguageUtil.getText(mActivity, "upload_log_fail"), LanguageUtil.getText(mActivity, "file_upload_fail"));
                                ActivityUtil.DisplayShortToast(mActivity, msg);
                            }
                        }
                        dismissAllowingStateLoss();
                    }
                });


        return this;
    }

    private void updateView(long progress) {
        // Wraps one progress value so that it reaches the views on the main thread.
        Flowable.just(progress)
                .compose(RxThreadUtils.<Long>flowableToMain())
                .subscribe(new BaseSubscriber<Long>() {
                    @Override
                    public void onSuccess(Long aLong) {
                        LogUtils.showErrorLog("updateView", "" + aLong);
                        // For example, a progress of 42 fills complete_progress with "42%" and
                        // moves the bar to 42.
                        tev_upload_progress.setText(String.format(LanguageUtil.getText(mActivity, "complete_progress"), aLong.intValue() + "%"));
                        bar_upload.setProgress(aLong.intValue());
                    }

                    @Override
                    public void onFail(Throwable throwable) {

                    }
                });
    }

    /**
     * The flag is set first so the failure toast is suppressed. Once the file has uploaded, only
     * the flag is set and the report post goes on.
     */
    public UploadLogDialogFragment cancelUploadFile() {
        isSelfCancelled = true;
        if (!isUploadCompleted) {
            OkHttpHelper.getInstance(mActivity).cancelUploadFile();
        }
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
