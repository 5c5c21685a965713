/*
 * Adds a drawing-board entry to the conversation's extension panel that opens HandWritingActivity
 * with "IsConversationTag" set to true. Before opening, it calls clearHishtory and removeAll on
 * the shared HandSighManager. The context captured in obtainPluginDrawable starts the activity, so
 * the icon must be requested before a click.
 */
package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zalmevel.platform.HandWritingActivity;
import com.zalmevel.platform.util.HandSighManager;
import com.talrilia.imkit.RongContext;

import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class PenPaintInputProvider extends InputProvider.ExtendProvider {
    private Context context;
    public PenPaintInputProvider(RongContext context)
    {
        super(context);
    }

    @Override
    public String obtainPluginDrawable(Context context) {
        // Saved for onPluginClick, which has no context of its own.
        this.context = context;
        return "" + R.drawable.rc_ic_drawing_board;
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {

        return LanguageUtil.getText(context,"drawing_board");
    }

    @Override
    public void onPluginClick(View view) {

        // Both manager calls run before the activity starts, so it opens after clearHishtory and
        // removeAll have run on the manager.
        HandSighManager.getInstance().clearHishtory();
        HandSighManager.getInstance().removeAll();
        Intent intent = new Intent(this.context, HandWritingActivity.class);
        intent.putExtra("IsConversationTag", true);
        this.context.startActivity(intent);
    }
}
