/*
 * Carries one text in three languages and picks the one that matches the shared static
 * IMUtils.currentLanguage. As a Parcelable it can pass between Android components, and it writes
 * and reads its three strings in one fixed order.
 */
package com.zalmevel.teams.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmevel.teams.constant.IMLanguage;
import com.zalmevel.teams.imlib.common.IMUtils;

public class I18NKeyValues implements Parcelable {
    public String en_us;
    public String zh_cn;
    public String zh_tw;

    /**
     * Any language other than zh_tw or en_us, including an unset one, falls back to zh_cn.
     */
    public String getCurrent() {
        if (IMUtils.currentLanguage == IMLanguage.zh_tw) {
            return zh_tw;
        } else if (IMUtils.currentLanguage == IMLanguage.en_us) {
            return en_us;
        } else {
            return zh_cn;
        }
    }
    /**
     * Unlike getCurrent, this returns null when the current language matches none of the three, so
     * callers can tell "no language" apart from the zh_cn text.
     */
    public String getCurrentNullable() {
        if (IMUtils.currentLanguage == IMLanguage.zh_tw) {
            return zh_tw;
        } else if (IMUtils.currentLanguage == IMLanguage.en_us) {
            return en_us;
        } else if (IMUtils.currentLanguage == IMLanguage.zh_cn) {
            return zh_cn;
        }else {
            return null;
        }
    }
    /**
     * Static form of getCurrent for callers holding separate strings. The argument order is cn,
     * tw, us, which differs from the field order.
     */
    public static String getCurrent(String cn,String tw,String us) {
        if (IMUtils.currentLanguage == IMLanguage.zh_tw) {
            return tw;
        } else if (IMUtils.currentLanguage == IMLanguage.en_us) {
            return us;
        } else {
            return cn;
        }
    }


    public I18NKeyValues() {
    }

    protected I18NKeyValues(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.en_us);
        dest.writeString(this.zh_cn);
        dest.writeString(this.zh_tw);
    }

    /**
     * Reads en_us, zh_cn, zh_tw in the same order writeToParcel writes them; if the order differs,
     * the strings land in the wrong fields.
     */
    public void readFromParcel(Parcel in) {
        this.en_us = in.readString();
        this.zh_cn = in.readString();
        this.zh_tw = in.readString();
    }

    public static final Creator<I18NKeyValues> CREATOR = new Creator<I18NKeyValues>() {
        @Override
        public I18NKeyValues createFromParcel(Parcel source) {
            return new I18NKeyValues(source);
        }

        @Override
        public I18NKeyValues[] newArray(int size) {
            return new I18NKeyValues[size];
        }
    };
}
