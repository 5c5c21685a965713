package com.talrilia.imkit.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import weaver.fw.com.BaseActivity;
import weaver.fw.com.fragment.MessageCollectFragment;

/**
 * The user's collected messages (opened from the "mine" page): the collection list fragment
 * on its own screen.
 */
public class MessageCollectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setId(View.generateViewId());
        setContentView(root);
        setTitle(weaver.fw.com.util.LanguageUtil.getText(this, "favorites1"));
        if (savedInstanceState == null) {
            // No type and no conversation: every collected message.
            MessageCollectFragment fragment = new MessageCollectFragment();
            fragment.setArguments(new Bundle());
            getSupportFragmentManager().beginTransaction()
                    .replace(root.getId(), fragment, "collect")
                    .commit();
        }
    }
}
