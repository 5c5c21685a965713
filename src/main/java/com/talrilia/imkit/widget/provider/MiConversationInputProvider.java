/*
 * Adds an input-panel plugin that opens a private conversation whose target id is the current
 * target id with "private_" in front (e.g. "abc" becomes "private_abc"). onPluginClick casts the
 * stored context to ConversationActivity, and that context is stored only by obtainPluginDrawable,
 * so the drawable must be requested before a click.
 */
package com.talrilia.imkit.widget.provider;

import android.content.Context;
import android.view.View;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;

import io.rong.imlib.model.Conversation;

import weaver.fw.com.ConversationActivity;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.weaverlibrary.R;

public class MiConversationInputProvider extends InputProvider.ExtendProvider {
    public MiConversationInputProvider(RongContext context) {
        super(context);
    }

    Context context;

    @Override
    public String obtainPluginDrawable(Context context) {
        this.context = context;
        // The drawable resource id is returned as its decimal string form.
        return "" + R.drawable.miliao_icon;
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return LanguageUtil.getText(context, "mi_liao_title");
    }

    @Override
    public void onPluginClick(View view) {
        ConversationActivity conversationActivity = (ConversationActivity) context;
        String id = conversationActivity.getTargetId();
        RongIM.getInstance().startConversation(RongContext.getInstance(),
                Conversation.ConversationType.PRIVATE, "private_" + id, LanguageUtil.getText(context, "mi_liao_title"));
    }

}
