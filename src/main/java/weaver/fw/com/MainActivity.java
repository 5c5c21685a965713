/*
 * Builds four tabs in onCreate, each with a fragment whose arguments carry a Menu, the server and
 * the translated title. select switches between them, showing one fragment and hiding the others
 * within one transaction. Each tab's menu lists come from the cached server configuration for the
 * current server. The messaging connection starts on a background thread right after the first tab
 * shows. The screen registers on the RongContext event bus in onCreate and unregisters in
 * onDestroy; bus events and each resume refresh the unread badge.
 */
package weaver.fw.com;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.RongIM;
import com.talrilia.imkit.activity.ResendListActivity;
import com.talrilia.imkit.model.Event;
import com.talrilia.imkit.widget.RoundNumber;
import com.zalmevel.platform.sqlite.MessageDatabaseManager;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.ConnectCallBack;
import com.zalmevel.platform.xmpp.MessageService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import weaver.fw.com.bean.Menu;
import weaver.fw.com.fragment.AppFragment;
import weaver.fw.com.fragment.ContactsFragment;
import weaver.fw.com.fragment.MessageFragment;
import weaver.fw.com.fragment.MyFragment;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.WeaverUtil;
import weaver.fw.com.weaverlibrary.R;

/**
 * The main screen after login: a bar of tabs (messages, contacts, work, me), each showing its
 * fragment with its menu, the unread badge on the messages tab, and the connection of the
 * messaging service.
 */
public class MainActivity extends BaseActivity {
    /** Set while this screen is alive, so that a second start does not open another. */
    public boolean isOncreate;
    /**
     * The badge over the messages tab; it starts hidden and only refreshUnread changes it.
     */
    public RoundNumber main_unread;
    /** The kind of conversations the message list shows. */
    public Conversation.ShowGroupListType SHOW_GROUP_LIST_TYPE = Conversation.ShowGroupListType.DEFAULT_ALL_TYPE;

    /**
     * fragments and tabs run in parallel: position i in one belongs to position i in the other,
     * because addTab appends to both in the same call.
     */
    private final List<Fragment> fragments = new ArrayList<Fragment>();
    private final List<TextView> tabs = new ArrayList<TextView>();
    /**
     * -1 means nothing is shown yet, so the first select(0) always passes the guard in select.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab_layout);
        isOncreate = true;
        // The server falls back in two steps: a value already set is kept, else the intent's
        // "server" extra, else the application's stored address; each step runs only while the
        // value is still empty.
        if (TextUtils.isEmpty(server)) {
            server = getIntent().getStringExtra("server");
        }
        if (TextUtils.isEmpty(server)) {
            server = WeaverApplication.application.getServerAddress();
        }
        main_unread = (RoundNumber) findViewById(R.id.main_unread);
        main_unread.setVisibility(View.GONE);
        // After registration the onEventMainThread handlers below receive bus events; the
        // registration is undone in onDestroy.
        RongContext.getInstance().getEventBus().register(this);
        LinearLayout tabBar = (LinearLayout) findViewById(R.id.main_tab_bar);
        // The call order sets tab order and indices: message 0, contacts 1, work 2, mine 3;
        // select(0) therefore opens messages.
        addTab(tabBar, new MessageFragment(), "message");
        addTab(tabBar, new ContactsFragment(), "contacts");
        addTab(tabBar, new AppFragment(), "work");
        addTab(tabBar, new MyFragment(), "mine");
        select(0);
        // Runs only after the tabs exist, on its own thread, without error toasts.
        getMessageConfigDataWithThread();
        if (getIntent().hasExtra("share_form_brower")) {
            // what another app shared before the login goes on to the chat picker
            startActivity(new Intent(this, ResendListActivity.class)
                    .putExtra("share_form_brower", getIntent().getBundleExtra("share_form_brower")));
        }
    }

    private void addTab(LinearLayout tabBar, Fragment fragment, String titleKey) {
        // Read before the fragment is appended, so it equals this fragment's position; the click
        // listener captures it.
        final int index = fragments.size();
        String title = LanguageUtil.getText(this, titleKey);
        Menu menu = new Menu();
        menu.top_title = title;
        menu.nav_func = title;
        menu.top_txtcolor = "#FFFFFF";
        // The text colour is given as a hex string, while the background is a colour int read from
        // resources.
        menu.top_bgcolor = getResources().getColor(R.color.main_top_bg);
        // Matched on the untranslated key such as "work", not on the translated title assigned
        // just above.
        readMenu(menu, titleKey);
        Bundle args = new Bundle();
        args.putSerializable("menu", menu);
        args.putString("server", server);
        args.putString("title", title);
        fragment.setArguments(args);
        fragments.add(fragment);

        // Inflated without attaching, so the tab gets layout params suited to tabBar, then added
        // by hand on the next lines.
        TextView tab = (TextView) getLayoutInflater().inflate(R.layout.main_tab_item, tabBar, false);
        tab.setText(title);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(index);
            }
        });
        tabBar.addView(tab);
        tabs.add(tab);
    }

    /**
     * The items of the tab's menus as the server's theme settings give them (their "navlist" entry
     * of that nav_func, kept by WeaverUtil.cacheServerConfigData at login), where they give any.
     */
    private void readMenu(Menu menu, String navFunc) {
        // With no cached config or no "navlist" array, the menu keeps whatever lists Menu starts
        // with.
        JSONObject config = WeaverUtil.getServerConfigData(this, server);
        JSONArray navlist = config == null ? null : config.optJSONArray("navlist");
        // Every entry whose nav_func matches is read, so two matching entries add their items one
        // after the other.
        for (int i = 0; navlist != null && i < navlist.length(); i++) {
            JSONObject nav = navlist.optJSONObject(i);
            if (nav == null || !navFunc.equals(nav.optString("nav_func"))) {
                continue;
            }
            readItems(nav.optJSONArray("childMenu"), menu.childMenu);
            readItems(nav.optJSONArray("childContactsMenu"), menu.childContactsMenu);
            readItems(nav.optJSONArray("childportalMenu"), menu.childportalMenu);
        }
    }

    /**
     * Turns each item object into a map of its keys to string values; optString makes numbers
     * text, so 5 becomes "5". A non-object entry still adds an empty map, keeping positions in
     * line with the array, and a null array adds nothing.
     */
    private static void readItems(JSONArray items, List<HashMap<String, String>> into) {
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            HashMap<String, String> map = new HashMap<String, String>();
            for (Iterator<String> keys = item == null ? null : item.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, item.optString(key));
            }
            into.add(map);
        }
    }

    /** Shows the tab's fragment (added the first time) and hides the others. */
    private void select(int index) {
        // Tapping the tab already shown does nothing.
        if (index == current) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            if (i == index) {
                if (!f.isAdded()) {
                    // Fragments are added lazily, with their index as tag; the contacts fragment,
                    // for example, is added with tag "1" the first time it is chosen.
                    ft.add(R.id.main_fragment_container, f, String.valueOf(i));
                }
                ft.show(f);
            } else if (f.isAdded()) {
                ft.hide(f);
            }
            // The chosen tab's text takes the main_top_bg colour, and the others turn gray.
            tabs.get(i).setTextColor(i == index ? getResources().getColor(R.color.main_top_bg) : Color.GRAY);
        }
        // Allowing state loss keeps a tab switch made after onSaveInstanceState from throwing.
        ft.commitAllowingStateLoss();
        Fragment shown = fragments.get(index);
        shown.setUserVisibleHint(true);
        current = index;
    }

    /**
     * Connects the messaging service with the token of the login, where messaging is on.
     * With showError, a failure is told to the user.
     */
    public void getMessageConfigData(final boolean showError) {
        // When config info is missing or enable_msg is false, it returns without any message, even
        // with showError.
        if (WeaverApplication.application.configInfo == null || !WeaverApplication.application.configInfo.enable_msg) {
            return;
        }
        final String token = WeaverApplication.config == null ? null : WeaverApplication.config.msg_token;
        if (TextUtils.isEmpty(token)) {
            if (showError) {
                // runOnUiThread is needed because this may run on getMessageConfigDataWithThread's
                // background thread, where a toast can't be shown directly.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityUtil.DisplayToast(MainActivity.this, LanguageUtil.getText(MainActivity.this, "wei_xin_no_connected"));
                    }
                });
            }
            return;
        }
        // The token is saved under "msg_token" with a synchronous commit before connecting.
        WeaverApplication.mPref.edit().putString("msg_token", token).commit();
        // Of the connect outcomes, only the failures are reported, and only when showError is set.
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                if (showError) {
                    ActivityUtil.DisplayToast(MainActivity.this, LanguageUtil.getText(MainActivity.this, "wei_xin_no_connected"));
                }
            }

            @Override
            public void onSuccess(String userId) {
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (showError) {
                    ActivityUtil.DisplayToast(MainActivity.this, LanguageUtil.getText(MainActivity.this, "wei_xin_no_connected"));
                }
            }
        });
        // The message server is logged in as "user id|device id" with the login's token.
        String udid = WeaverUtil.getDeviceId(this);
        final String imUserId = WeaverApplication.config.contacts.userId + "|" + udid;
        // For example, user id "42" on device "abc" gives "42|abc".
        RongIM.getInstance().setMessageConfig(udid, imUserId);
        MessageService.getInstance().setConnectCallBack(new ConnectCallBack() {
            @Override
            public void onSuccess(String userId) {
            }

            @Override
            public void onFail(RongIMClient.ErrorCode errorCode) {
                // MessageService reports failure through this callback, so the toast is sent to
                // the UI thread as well.
                if (showError) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ActivityUtil.DisplayToast(MainActivity.this, LanguageUtil.getText(MainActivity.this, "wei_xin_no_connected"));
                        }
                    });
                }
            }
        });
        // Started after its callback is set, so an early failure still reaches it.
        MessageService.getInstance().start(imUserId, token);
    }

    /** getMessageConfigData off the main thread, quietly. */
    public void getMessageConfigDataWithThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getMessageConfigData(false);
            }
        }).start();
    }

    /**
     * The messages tab shows the unread count of the listed conversations that notify
     * (MessageDatabaseManager.getTotalUnreadCount, which stops counting above 99: "99+"), none at 0.
     * It is read once the events' other subscribers, the list among them, have run.
     */
    private void refreshUnread() {
        // Posting puts the count read at the end of the current main-thread work instead of
        // running it within the caller.
        main_unread.post(new Runnable() {
            @Override
            public void run() {
                int count = MessageDatabaseManager.getInstance().getTotalUnreadCount();
                // A count of 100 or more shows "99+", 7 shows "7", and 0 hides the badge on the
                // next line.
                main_unread.setMessage(count > 99 ? "99+" : String.valueOf(count));
                main_unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on each return to this screen covers changes made while another screen was on
        // top.
        refreshUnread();
    }

    /**
     * Each of these handlers ignores its event's contents and just refreshes the badge.
     */
    public void onEventMainThread(Event.OnReceiveMessageEvent event) {
        refreshUnread();
    }

    public void onEventMainThread(Event.ConversationUnreadEvent event) {
        refreshUnread();
    }

    public void onEventMainThread(Event.OnClearAllUnreadMessageEvent event) {
        refreshUnread();
    }

    public void onEventMainThread(Event.ClearSomeConversationUnreadEvent event) {
        refreshUnread();
    }

    public void onEventMainThread(Event.refreshTotalUnreadEvent event) {
        refreshUnread();
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, so the bus stops calling the handlers, which touch main_unread, once
        // the screen is destroyed.
        RongContext.getInstance().getEventBus().unregister(this);
        isOncreate = false;
        super.onDestroy();
    }
}
