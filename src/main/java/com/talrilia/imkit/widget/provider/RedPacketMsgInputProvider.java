/*
 * Extension-panel plugin for the chat input that offers a red-packet entry. The panel asks it for
 * an icon and a localized title, and a tap only shows a fixed long toast notice instead of
 * starting any flow.
 */
package com.talrilia.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.talrilia.imkit.RongContext;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class RedPacketMsgInputProvider extends InputProvider.ExtendProvider {

    private Activity context;

    public RedPacketMsgInputProvider(RongContext context) {
        super(context);
    }

    @Override
    public String obtainPluginDrawable(Context context) {
        // The context cast here is the one onPluginClick uses for its toast, so the icon must be
        // requested before any click. A non-Activity context throws ClassCastException.
        this.context = (Activity) context;
        // The drawable resource id is returned as its decimal string form.
        return "" + R.drawable.hongbao_add;
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return LanguageUtil.getText(context, "red_packet");
    }

    @Override
    public void onPluginClick(View view) {
        Toast.makeText(context, "红包功能停止服务", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
