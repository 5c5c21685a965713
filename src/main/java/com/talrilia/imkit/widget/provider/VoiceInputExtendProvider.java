/*
 * Adds a voice-input entry to the chat input's plugin panel, with an icon and a localized title. A
 * click first checks the RECORD_AUDIO permission and, if it is missing, shows a dialog that can
 * request it. Once the permission is granted, a click makes the primary text input provider's
 * voice-to-text layout visible.
 */
package com.talrilia.imkit.widget.provider;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.widget.AlertDialog;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class VoiceInputExtendProvider extends InputProvider.ExtendProvider {
    public VoiceInputExtendProvider(RongContext context) {
        super(context);
    }

    @Override
    public String obtainPluginDrawable(Context context) {
        // The drawable resource id is returned as its decimal string.
        return ""+R.drawable.voice_input_icon;
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return LanguageUtil.getText(context,"voice_input");
    }

    @Override
    public void onPluginClick(View view) {
        // The clicked view's context must be an Activity, or this cast throws ClassCastException.
        final Activity mActivity = (Activity) view.getContext();
        if(mActivity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
            AlertDialog dialog = new AlertDialog(mActivity);
            dialog.builder();
            dialog.setMsg(LanguageUtil.getText(mActivity,"record_audio_tip"));
            dialog.setTitle(LanguageUtil.getText(mActivity,"tip"));
            dialog.setCancelable(false);
            dialog.setNegativeButton(LanguageUtil.getText(mActivity,"app_cancel"), new View.OnClickListener(){
                @Override
                public void onClick(View view) {

                }
            });
            dialog.setPositiveButton(LanguageUtil.getText(mActivity,"sure"), new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // The grant result goes to the Activity with request code 100. Nothing here
                    // reopens the layout, so the user must click again after granting.
                    mActivity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},100);
                }
            });
            dialog.show();
            return;
        }
        // The cast assumes the primary input provider is a TextInputProvider.
        TextInputProvider inputProvider =  (TextInputProvider) RongContext.getInstance().getPrimaryInputProvider();
        inputProvider.setVoice2TextLayoutVisiable(View.VISIBLE);
    }

}
