package com.talrilia.imkit.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import weaver.fw.com.BaseActivity;
import weaver.fw.com.fragment.MessageCollectFragment;
import weaver.fw.com.weaverlibrary.R;

/**
 * The user's collected messages (opened from the "mine" page): the collection list fragment
 * on its own screen.
 */
public class MessageCollectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setId(R.id.fragment_container);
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
