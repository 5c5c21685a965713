/*
 * Builds a title, a status line and a list in code, then asks the XMPP client for the record's
 * messages by the id in the opening address. The callback hands the answer to show() on the UI
 * thread, and show() turns it into one line per message in mItems. The adapter wraps that same
 * list, so show() changes it in place and then notifies the adapter. The status line reads
 * "loading" until the answer comes, then shows empty text, the empty-list message or the failure
 * text.
 */
package com.talrilia.imkit.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevel.platform.xmpp.OnMessageSendStatueCallBack;
import com.zalmevel.platform.xmpp.XmppClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import weaver.fw.com.BaseActivity;
import weaver.fw.com.util.LanguageUtil;

/**
 * The messages forwarded together as one chat record, from the address
 * "rong://PACKAGE/uniteconversation?title=TITLE&uniteMsgId=ID": the record's title, then its
 * messages as the messaging server keeps them under the id (each "sender: content"). When the
 * server can't be asked, the screen says so.
 */
public class UniteMessageConversationActivity extends BaseActivity {
    /**
     * This is the adapter's backing list. It is cleared and refilled but never replaced, so the
     * adapter keeps seeing it.
     */
    private final List<String> mItems = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private TextView mState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        root.addView(title);
        mState = new TextView(this);
        mState.setText(LanguageUtil.getText(this, "loading"));
        root.addView(mState);
        ListView list = new ListView(this);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mItems);
        list.setAdapter(mAdapter);
        // Height 0 with weight 1 gives the list all the space left below the title and the status
        // line.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        Uri uri = getIntent().getData();
        String uniteMsgId = uri == null ? null : uri.getQueryParameter("uniteMsgId");
        title.setText(uri == null ? "" : uri.getQueryParameter("title"));
        // With no address or no "uniteMsgId" parameter, the page stops here with the failure text
        // and the server is not asked.
        if (uniteMsgId == null) {
            mState.setText(LanguageUtil.getText(this, "open_fail"));
            return;
        }
        XmppClient.getInstance().getUniteMessage(uniteMsgId, new OnMessageSendStatueCallBack() {
            @Override
            public void onScuccess(String messageId, final Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show(data);
                    }
                });
            }

            @Override
            public void onFailed(String messageId, Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mState.setText(LanguageUtil.getText(UniteMessageConversationActivity.this, "open_fail"));
                    }
                });
            }
        });
    }

    /** Shows the messages of the server's answer: the first list in it. */
    private void show(Object data) {
        mItems.clear();
        JSONArray messages = null;
        if (data instanceof JSONObject) {
            JSONObject json = (JSONObject) data;
            // An object answer is searched key by key in iteration order. The first value that is
            // an array is taken and the rest are ignored.
            Iterator<String> keys = json.keys();
            while (keys.hasNext() && messages == null) {
                messages = json.optJSONArray(keys.next());
            }
        } else if (data instanceof JSONArray) {
            messages = (JSONArray) data;
        }
        if (messages != null) {
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.optJSONObject(i);
                if (message == null) {
                    // An entry that is not an object is shown as its string form.
                    mItems.add(messages.optString(i));
                } else {
                    // The sender is "sender_name", else "sender", else empty. A missing "content"
                    // shows the whole object as JSON. For example, {"sender":"a","content":"hi"}
                    // gives "a: hi", and with no sender it gives just "hi".
                    String sender = message.optString("sender_name", message.optString("sender"));
                    String content = message.optString("content", message.toString());
                    mItems.add(sender.isEmpty() ? content : sender + ": " + content);
                }
            }
        }
        // Empty text clears the status line once there is something to show.
        mState.setText(mItems.isEmpty() ? LanguageUtil.getText(this, "empty_list_msg") : "");
        mAdapter.notifyDataSetChanged();
    }
}
