/*
 * Reads the phone's contacts once in onCreate with readContacts and hands them to
 * PhoneContactsAdapter, together with a letter list and the side bar. Tapping a letter on the side
 * bar jumps the list to the first contact under that letter. Typing in the search box filters the
 * adapter, and tapping a contact with a number opens the dialer. readContacts returns an empty
 * list when the contacts permission is not granted, so the screen then shows an empty list.
 */
package weaver.fw.com;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.base.PBaseActivity;
import com.talrilia.imkit.widget.LetterIndexView;
import com.talrilia.imkit.widget.WaveSideBarView;
import com.zalmevel.platform.adapter.PhoneContactsAdapter;
import com.zalmevel.platform.bean.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import weaver.fw.com.bean.Menu;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.PinyinUtils;
import weaver.fw.com.weaverlibrary.R;

/**
 * 手机通讯录：按首字母列出手机里的联系人，可搜索，点击拨号
 */
public class PhoneContactsActivity extends PBaseActivity {
    /**
     * Kept as a field because the listeners set in onCreate use it after onCreate returns.
     */
    private PhoneContactsAdapter adapter;
    private ListView listView;

    public static void enter(Context context, Menu menu) {
        Intent intent = new Intent(context, PhoneContactsActivity.class);
        intent.putExtra("menu", menu);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, or the start throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_contacts);
        ((TextView) findViewById(R.id.phone_contacts_title)).setText(LanguageUtil.getText(this, "phone_contacts"));
        EditText search = (EditText) findViewById(R.id.phone_contacts_search);
        search.setHint(LanguageUtil.getText(this, "search"));
        listView = (ListView) findViewById(R.id.phone_contacts_list);
        WaveSideBarView sideBar = (WaveSideBarView) findViewById(R.id.phone_contacts_letters);

        List<String> letters = new ArrayList<String>();
        // The same letters list instance goes to setLetter and then to the side bar, so both use
        // one list.
        adapter = new PhoneContactsAdapter().setData(readContacts()).setLetter(letters, sideBar);
        sideBar.setLetters(letters);
        listView.setAdapter(adapter);
        sideBar.setUpdateListViewListener(new LetterIndexView.UpdateListView() {
            @Override
            public void updateListView(String letter) {
                // -1 means no contact sits under that letter, and the list is left where it is.
                int position = adapter.getPositionForSection(letter.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String phone = adapter.getItem(position).getPhoneNumber();
                if (!TextUtils.isEmpty(phone)) {
                    // ACTION_DIAL only opens the dialer with the number filled in; it does not
                    // place the call, and rows with an empty number do nothing.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
                }
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change filters the full list again with the whole current text, not just
                // the typed characters.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 读取手机联系人（没有通讯录权限时为空），按拼音排序
     */
    private List<UserInfo> readContacts() {
        List<UserInfo> list = new ArrayList<UserInfo>();
        // No permission request is made here; without the grant the list is simply empty.
        if (checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return list;
        }
        Cursor cursor = null;
        try {
            // Queries phone rows, not contacts, so a contact with two numbers shows up twice;
            // column 0 is the name and column 1 the number.
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(0);
                String phone = cursor.getString(1);
                UserInfo info = new UserInfo();
                info.setUsername(name == null ? "" : name);
                // Spaces are removed from the number, so "12 34" becomes "1234"; a null number
                // becomes "".
                info.setPhoneNumber(phone == null ? "" : phone.replace(" ", ""));
                String pinyin = PinyinUtils.getPingYin(info.getUsername());
                info.setPinyin(pinyin == null ? "" : pinyin);
                String first = info.getPinyin().length() > 0 ? info.getPinyin().substring(0, 1).toUpperCase() : "#";
                // The first pinyin character is upper-cased and kept only if it is A to Z, so
                // "zhang" gives "Z", while an empty pinyin or one starting with "1" gives "#".
                info.setFirstLetter(first.matches("[A-Z]") ? first : "#");
                list.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Collections.sort(list, new Comparator<UserInfo>() {
            @Override
            public int compare(UserInfo o1, UserInfo o2) {
                // Contacts filed under "#" always sort after lettered ones; within each group,
                // order is by pinyin ignoring case, so "li" comes before "Wang".
                if ("#".equals(o1.getFirstLetter()) != "#".equals(o2.getFirstLetter())) {
                    return "#".equals(o1.getFirstLetter()) ? 1 : -1;
                }
                return o1.getPinyin().compareToIgnoreCase(o2.getPinyin());
            }
        });
        return list;
    }
}
