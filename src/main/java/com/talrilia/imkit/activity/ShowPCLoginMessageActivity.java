/*
 * Builds a screen in code with a message, a notification switch and a logout button. The switch
 * reads and writes the shared "pushStatus" preference and posts an OnPCLoginMessageEvent carrying
 * the new value, which the conversation list handles by reading its rows again. The logout button
 * asks the XMPP client to close the computer session. On success it clears
 * Constants.hasPCLoginStatus, posts a refresh of the conversation list and closes the page. On
 * failure it shows a toast.
 */
package com.talrilia.imkit.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.Event;
import com.zalmevel.platform.util.Constants;
import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;

import weaver.fw.com.BaseActivity;
import weaver.fw.com.util.LanguageUtil;

/**
 * The user is logged in on a computer too (the row of the conversation list). The phone's
 * notifications while so ("pushStatus" "1" on, "0" off) may be switched, and the computer may be
 * logged out, which the messaging server is asked to do.
 */
public class ShowPCLoginMessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(this);
        message.setText(LanguageUtil.getText(this, "pc_login_message"));
        root.addView(message);
        Switch notify = new Switch(this);
        notify.setText(LanguageUtil.getText(this, "pc_login_has_notify"));
        // A stored value other than "0", or no stored value (the default is "1"), shows the switch
        // on.
        notify.setChecked(!"0".equals(RongContext.getInstance().sharedPreferences.getString("pushStatus", "1")));
        notify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String status = isChecked ? "1" : "0";
                // apply() stores the value asynchronously, and the event is posted right after.
                // The event carries "1" or "0", not the "true" or "false" that the list reads as
                // the computer's presence.
                RongContext.getInstance().sharedPreferences.edit().putString("pushStatus", status).apply();
                RongContext.getInstance().getEventBus().post(new Event.OnPCLoginMessageEvent(status));
            }
        });
        root.addView(notify);
        Button logout = new Button(this);
        logout.setText(LanguageUtil.getText(this, "pc_logout"));
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutPC();
            }
        });
        root.addView(logout);
        setContentView(root);
    }

    private void logoutPC() {
        XmppClient.getInstance().setPCloginstatus("close", new OnMessageSendStatueCallBack() {
            @Override
            public void onScuccess(String messageId, Object data) {
                // The callback's work is posted to the UI thread, so finish() and the toast run on
                // the main thread whatever thread the callback arrives on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is cleared before the refresh event, so the list sees the
                        // computer as logged out when it reads its rows again.
                        Constants.hasPCLoginStatus = false;
                        RongContext.getInstance().getEventBus().post(new Event.freshConversationEvent());
                        finish();
                    }
                });
            }

            @Override
            public void onFailed(String messageId, Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DisplayToast(LanguageUtil.getText(ShowPCLoginMessageActivity.this, "operation_failed"));
                    }
                });
            }
        });
    }
}
