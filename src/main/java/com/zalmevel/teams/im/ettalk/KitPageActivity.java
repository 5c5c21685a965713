package com.zalmevel.teams.im.ettalk;

import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zalmevel.teams.imkit.TalriLia;
import com.zalmevel.teams.imkit.fragment.MsgReadStatusFragment;
import com.zalmevel.teams.imkit.fragment.SearchChatHistoryFragment;
import com.zalmevel.teams.imkit.fragment.SearchImTypeFragment;

/**
 * Shows the kit's search and read-status pages that TalriLia opens by link
 * (imkit://{package}/{page}...; the manifest declares this screen for those pages): the link's page
 * names the fragment, which reads its arguments from the link.
 */
public class KitPageActivity extends ToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        String page = uri.getPathSegments().get(0);
        Fragment fragment;
        if (TalriLia.PAGE_SEARCH_CHAT_HISTORY.equals(page)) {
            setTitle("搜索消息记录");
            fragment = new SearchChatHistoryFragment();
        } else if (TalriLia.PAGE_SEARCH_IM_TYPE.equals(page)) {
            setTitle("搜索");
            fragment = new SearchImTypeFragment();
        } else {
            setTitle("消息阅读状态");
            fragment = new MsgReadStatusFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout, fragment).commit();
    }
}
