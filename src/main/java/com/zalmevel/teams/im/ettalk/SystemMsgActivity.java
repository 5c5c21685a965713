/*
 * Shows system messages in SystemMsgFragment, with SysMessageFilterFragment inside a side drawer.
 * The menu either marks every message read after a yes/no dialog, or toggles the filter drawer.
 * The filter callbacks forward the time range, and optionally a type, to the list fragment and
 * then close the drawer. Tapping a message opens its URL, completed with the host and the stored
 * session id, in WebViewActivity. Back first closes an open drawer before leaving the activity.
 */
package com.zalmevel.teams.im.ettalk;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalmevel.teams.domain.UISysMessage;
import com.zalmevel.teams.im.ettalk.network.RetrofitHelper;
import com.zalmevel.teams.im.ettalk.utils.SharePreferenceUtils;
import com.zalmevel.teams.imkit.fragment.SysMessageFilterFragment;
import com.zalmevel.teams.imkit.fragment.SystemMsgFragment;
import com.zalmevel.teams.imkit.listener.ISysMsgListHost;

public class SystemMsgActivity extends AppCompatActivity implements ISysMsgListHost, SystemMsgFragment.SystemMsgListener
{

    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private View filterContainer;

    /**
     * Kept as a field because the menu, the filter callbacks and the listener all call into it.
     */
    private SystemMsgFragment systemMsgFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_msg);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        filterContainer = findViewById(R.id.filter_container);

        systemMsgFragment = new SystemMsgFragment();
        SysMessageFilterFragment sysMessageFilterFragment = new SysMessageFilterFragment();
        // Both fragments are placed in one transaction: the list in the main container and the
        // filter inside the drawer view.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, systemMsgFragment)
                .replace(R.id.filter_container, sysMessageFilterFragment).commit();

        // Registered so that message, avatar and button taps arrive at the on...Click methods
        // below.
        systemMsgFragment.registerSystemMsgListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_sys_msg_list, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.menu_mark_read) {
            // Only the positive button marks everything read; the negative button just dismisses
            // the dialog.
            new MaterialDialog.Builder(this)
                    .content("是否全部标记已读")
                    .positiveText("是")
                    .onPositive(new MaterialDialog.SingleButtonCallback()
                    {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                        {
                            systemMsgFragment.markRead();
                        }
                    })
                    .negativeText("否")
                    .onNegative(new MaterialDialog.SingleButtonCallback()
                    {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                        {
                            dialog.dismiss();
                        }
                    }).show();
        } else if (item.getItemId() == R.id.menu_filter) {
            // The same menu item opens or closes the drawer, depending on its current state.
            if (drawerLayout.isDrawerOpen(filterContainer)) {
                drawerLayout.closeDrawer(filterContainer);
            } else {
                drawerLayout.openDrawer(filterContainer);
            }
        }
        // Every item is reported as handled, including ones not matched above.
        return true;
    }

    @Override
    public void setTitle(String title)
    {
        // Writes straight to the toolbar, so the list fragment can change the heading.
        toolbar.setTitle(title);
    }

    @Override
    public void filterSysMsg(long startTime, long endTime)
    {
        systemMsgFragment.filterSysMsg(startTime, endTime);
        drawerLayout.closeDrawer(filterContainer);
    }

    @Override
    public void filterSysMsg(long startTime, long endTime, int type)
    {
        systemMsgFragment.filterSysMsgByType(startTime, endTime, type);
        drawerLayout.closeDrawer(filterContainer);
    }

    @Override
    public void onSysMsgClick(View view, UISysMessage sysMessage)
    {
        // A message without a module name or target id opens nothing; the url itself is not
        // checked here.
        if (TextUtils.isEmpty(sysMessage.moduleName) || TextUtils.isEmpty(sysMessage.targetId)) {
            return;
        }

        // The placeholder is replaced in the message's own url field, then the url is resolved
        // against the API host. For example, "/p?jsessionid=:jsessionid:" becomes host +
        // "/p?jsessionid=" + the stored id, and no second parameter is added.
        sysMessage.url = sysMessage.url.replace(":jsessionid:", SharePreferenceUtils.getSessionId());
        Uri uri = Uri.parse(RetrofitHelper.getHost() + sysMessage.url);
        // A url without a jsessionid parameter gets one appended, e.g. "/p" becomes host +
        // "/p?jsessionid=" + the stored id.
        if (!uri.getQueryParameterNames().contains("jsessionid")) {
            uri = uri.buildUpon().appendQueryParameter("jsessionid", SharePreferenceUtils.getSessionId())
                    .build();

        }

        WebViewActivity.launch(this, uri.toString());

    }

    @Override
    public void onAgreeClick(View view, UISysMessage sysMessage)
    {

    }

    @Override
    public void onRefuseClick(View view, UISysMessage sysMessage)
    {

    }

    @Override
    public void onAvatarClick(View view, UISysMessage sysMessage)
    {

    }

    @Override
    public void onBackPressed()
    {
        // An open filter drawer takes the back press first, so back only leaves the activity once
        // the drawer is closed.
        if (drawerLayout.isDrawerOpen(filterContainer)) {
            drawerLayout.closeDrawer(filterContainer);
        } else {
            super.onBackPressed();
        }
    }
}
