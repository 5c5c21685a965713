/*
 * Puts OtherLoginClientFragment into the toolbar activity's fragment container, replacing any
 * fragment there, under a fixed toolbar title.
 */
package com.zalmevel.teams.im.ettalk;

import android.os.Bundle;

import com.zalmevel.teams.imkit.fragment.OtherLoginClientFragment;

public class OtherLoginClientActivity extends ToolbarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitle("其他端登陆");
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_layout, new OtherLoginClientFragment())
                .commit();
    }
}
