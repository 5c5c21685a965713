package com.zalmevel.platform.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.zalmevel.platform.bean.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Reads the phone's contacts (name and number) for the dial screen and keeps them until the
 * phone's address book changes; registerDataChange starts watching for such changes.
 */
public class GetSysContactHelper {

    private static List<UserInfo> contacts;
    private static ContentObserver observer;

    /** Watches the address book; a change drops the kept contacts. Registers once. */
    public static synchronized void registerDataChange(Context context) {
        if (observer != null || context == null) {
            return;
        }
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                synchronized (GetSysContactHelper.class) {
                    contacts = null;
                }
            }
        };
        try {
            context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, observer);
        } catch (SecurityException e) {
            observer = null;
        }
    }

    /**
     * The phone's contacts with a number, sorted by the pinyin of their names; each has its
     * name, number, pinyin and first letter ("#" for names that don't start with a letter).
     */
    public static synchronized List<UserInfo> getContacts(Context context) {
        if (contacts != null) {
            return contacts;
        }
        List<UserInfo> list = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        try (Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                if (TextUtils.isEmpty(name)) {
                    name = number;
                }
                UserInfo info = new UserInfo();
                info.setUsername(name);
                info.setPhoneNumber(number.replace(" ", ""));
                String pinyin = ChineseToPinyinHelper.getInstance().getPinyin(name);
                info.setPinyin(pinyin);
                String letter = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase(Locale.ROOT);
                info.setFirstLetter(letter.matches("[A-Z]") ? letter : "#");
                list.add(info);
            }
        } catch (SecurityException e) {
            return list;
        }
        Collections.sort(list, new Comparator<UserInfo>() {
            @Override
            public int compare(UserInfo o1, UserInfo o2) {
                if ("#".equals(o1.getFirstLetter()) != "#".equals(o2.getFirstLetter())) {
                    return "#".equals(o1.getFirstLetter()) ? 1 : -1;
                }
                return o1.getPinyin().compareToIgnoreCase(o2.getPinyin());
            }
        });
        contacts = list;
        return list;
    }
}
