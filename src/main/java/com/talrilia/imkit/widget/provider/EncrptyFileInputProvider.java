/*
 * Adds an input-panel plugin that opens a file picker from a conversation screen, asking for
 * storage access first. On API 30 and above it checks all-files access. If that access is missing,
 * it shows a dialog that can send the user to the system settings page, then checks again on
 * return. Below API 30 it requests read and write storage permissions at runtime. Each granted
 * path starts the FileUtils.startFileManage intent for a result on the ConversationActivity with
 * request code EncrptyFileInputProvider_Open_req.
 */
package com.talrilia.imkit.widget.provider;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;

import com.blankj.utilcode.util.ActivityUtils;
import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.tools.ToastUtils;
import com.zalmevel.platform.fragment.AvoidOnResult;
import com.talrilia.common.FileUtils;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.widget.AlertDialog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import weaver.fw.com.ConversationActivity;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class EncrptyFileInputProvider extends InputProvider.ExtendProvider {

    /**
     * Assigned only in obtainPluginDrawable and cast to ConversationActivity during clicks, so the
     * icon must be requested by that activity before the plugin is clicked.
     */
    Context context;

    /**
     * Request code passed to startActivityForResult; the hosting activity's result handling must
     * check for this value to receive the chosen file.
     */
    public static int EncrptyFileInputProvider_Open_req = 1014;

    public EncrptyFileInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public String obtainPluginDrawable(Context context) {
        this.context = context;
        // The drawable resource id is returned as its decimal string rather than as a drawable.
        return "" + R.drawable.encrpty_file_icon;
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return LanguageUtil.getText(context,"encryption_file");
    }

    @Override
    public void onPluginClick(View view) {
        // From API 30, broad file access is governed by the all-files access permission rather
        // than the runtime storage permissions, hence the split.
        if(Build.VERSION.SDK_INT>=30)
        {
            if (Environment.isExternalStorageManager()) {
                ((ConversationActivity) context).startActivityForResult(FileUtils.startFileManage(view.getContext(), false, null, true, null,0),EncrptyFileInputProvider_Open_req);
            }else{
                final AlertDialog dialog= new AlertDialog(context).builder();

                dialog.setTitle(weaver.fw.com.util.LanguageUtil.getText(context,"tip"));
                dialog.setMsg(weaver.fw.com.util.LanguageUtil.getText(context,"request_file_persimisson"));
                dialog.setCancelable(true);
                dialog.setNegativeButton(weaver.fw.com.util.LanguageUtil.getText(context,"cancel"), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Cancelling only shows a toast saying storage access is missing; the
                        // picker is not opened.
                        ToastUtils.s(mContext,weaver.fw.com.util.LanguageUtil.getText((ConversationActivity) context,"no_storage_permission"));
                    }
                });

                dialog.setPositiveButton(weaver.fw.com.util.LanguageUtil.getText(context,"action_settings"), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                        Intent intent = null;
                        try {
                            // Opens the system page where this package can be granted all-files
                            // access; the package name comes from the current top activity.
                            intent= new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                            intent.setData(Uri.parse("package:" + ActivityUtils.getTopActivity().getPackageName()));

                            // AvoidOnResult delivers the settings screen's result to the callback
                            // below instead of to an activity's onActivityResult.
                            AvoidOnResult mAvoidOnResult = new AvoidOnResult(ActivityUtils.getTopActivity());
                            mAvoidOnResult.startForResult(intent, new AvoidOnResult.Callback() {
                                @Override
                                public void onActivityResult(int resultCode, int resultCode1, Intent data) {
                                    // The result codes are not used; access is checked again
                                    // directly on return to decide between opening the picker and
                                    // showing the toast.
                                    if (Environment.isExternalStorageManager()) {
                                        ((ConversationActivity) context).startActivityForResult(FileUtils.startFileManage(view.getContext(), false, null, true, null, 0), EncrptyFileInputProvider_Open_req);
                                    } else {
                                        ToastUtils.s(mContext, weaver.fw.com.util.LanguageUtil.getText((ConversationActivity) context, "no_storage_permission"));
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                dialog.show();
            }

        }else{
            RxPermissions rxPermissions = new RxPermissions((ConversationActivity) context);

            // RxPermissions emits true only when every requested permission is granted, so denying
            // either one leads to the toast.
            rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Observer<Boolean>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Boolean aBoolean) {
                    if(aBoolean) {
                        ((ConversationActivity) context).startActivityForResult(FileUtils.startFileManage(view.getContext(), false, null, true, null,0),EncrptyFileInputProvider_Open_req);
                    }else{
                        ToastUtils.s(mContext,weaver.fw.com.util.LanguageUtil.getText((ConversationActivity) context,"no_storage_permission"));
                    }
                }

                // Errors from the permission request are ignored, so neither the picker nor the
                // toast appears in that case.
                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });

        }



    }
}
