/*
 * Shows a sub-list of conversations, opened from an intent whose data URI carries a "type" query
 * parameter. The parameter picks the toolbar title: "custom_consult" gives the user-consultation
 * summary title and "other_team" gives the my-other-teams title. A SubConversationListFragment is
 * then committed into fragment_layout. With no data URI, neither the title nor the fragment is
 * set, so the container stays empty.
 */
package com.zalmevel.teams.im.ettalk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.zalmevel.teams.imkit.fragment.SubConversationListFragment;

public class CustomConsultSumActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            String type = uri.getQueryParameter("type");
            // An unknown or missing type keeps the default title but still shows the list.
            if ("custom_consult".equals(type)) {
                setTitle("用户咨询汇总");
            } else if ("other_team".equals(type)) {
                setTitle("我的其他团队");
            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            SubConversationListFragment subConversationListFragment = new SubConversationListFragment();
            fragmentManager.beginTransaction().replace(R.id.fragment_layout, subConversationListFragment).commit();
        }

    }
}
