/*
 * Builds its layout in code: a title, a search field, and a list that fills the rest of the
 * screen. The contacts are read once in onCreate through GetSysContactHelper and handed to
 * PhoneContactsAdapter. Each change in the search field runs the adapter's filter. A tap takes the
 * row's contact from the adapter and passes its number to ActivityUtil.callTel, together with the
 * no_cellphone text for when there is none.
 */
package com.zalmevel.platform;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevel.platform.adapter.PhoneContactsAdapter;
import com.zalmevel.platform.bean.UserInfo;
import com.zalmevel.platform.util.ActivityUtil;
import com.zalmevel.platform.util.GetSysContactHelper;

import weaver.fw.com.weaverlibrary.R;

/**
 * The phone's own contacts, to call one: the "title" extra over a search box and the contacts
 * sorted by name; a tap dials the contact's number.
 */
public class SystemPhoneActivity extends BaseActivity {

    private PhoneContactsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // 12 dp converted to pixels for the screen's density, and used on all four sides of the
        // title.
        int padding = ActivityUtil.dip2px(this, 12);

        TextView title = new TextView(this);
        title.setPadding(padding, padding, padding, padding);
        title.setTextSize(17);
        String text = getIntent().getStringExtra("title");
        // A missing or empty title extra falls back to the platform_phone_contacts string.
        title.setText(TextUtils.isEmpty(text) ? getString(R.string.platform_phone_contacts) : text);
        root.addView(title);

        EditText search = new EditText(this);
        search.setHint(R.string.platform_search);
        root.addView(search);

        ListView list = new ListView(this);
        // The contacts are read on the main thread, before the screen is shown.
        adapter = new PhoneContactsAdapter().setData(GetSysContactHelper.getContacts(this));
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The contact is looked up by row position, so the adapter's getItem must index
                // the same list its rows show.
                UserInfo info = adapter.getItem(position);
                ActivityUtil.callTel(SystemPhoneActivity.this, info.getPhoneNumber(), getString(R.string.no_cellphone));
            }
        });
        // Height 0 with weight 1 gives the list all the space left under the title and the search
        // field.
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change runs the filter, deletions included. The Filter does its work off
                // the main thread and publishes the result back on it.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        setContentView(root);
    }
}
