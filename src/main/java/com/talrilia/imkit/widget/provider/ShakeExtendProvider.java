/*
 * Extension-panel plugin that starts a shake conversation with the chat partner, limited per
 * target. The activity is captured when the panel asks for the icon. Each click reads the targetId
 * query parameter from that activity's intent data URI. The firstclick map keeps the last accepted
 * click time for each target, so a repeat within ten seconds shows a notice instead.
 */
package com.talrilia.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.zalmevel.platform.util.ActivityUtil;
import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;

import java.util.HashMap;
import java.util.Map;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class ShakeExtendProvider extends InputProvider.ExtendProvider {

    Activity activity;

    private Map<String,Long> firstclick = new HashMap();

    public ShakeExtendProvider(RongContext context) {
        super(context);
    }

    @Override
    public String obtainPluginDrawable(Context context) {
        this.activity = (Activity) context;
        return "" + R.drawable.shake_msg_icon;
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return LanguageUtil.getText(context, "shake");
    }

    @Override
    public void onPluginClick(View view) {
        try {
            String targetId = activity.getIntent().getData().getQueryParameter("targetId");
            // Clicking in a conversation with yourself does nothing and leaves the map untouched.
            if (RongIM.getInstance().getCurrentUserId().equals(targetId)) {
                return;
            }
            long date = System.currentTimeMillis();//10秒内只能点击一次

            // With a click accepted at t=0, one at 9999 ms is refused and one at 10000 ms is
            // accepted. Refused clicks don't reset the timer.
            if(firstclick.containsKey(targetId)&&date-firstclick.get(targetId)<10000){
                Toast.makeText(activity, LanguageUtil.getText(activity, "have_rest"),Toast.LENGTH_SHORT).show();
                return;
            }
            if (firstclick.containsKey(targetId)) {
                firstclick.remove(targetId);
            }

            firstclick.put(targetId,System.currentTimeMillis());
            ActivityUtil.startShakeConversation(activity, targetId);

        }catch(Exception e){
            // Any failure, such as a null data URI or an activity not yet captured, is only
            // printed, so the click silently does nothing.
            e.printStackTrace();
        }
    }
}
