package com.talrilia.imkit.utils;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.talrilia.imkit.model.Emoji;

import java.util.ArrayList;
import java.util.List;

import weaver.fw.com.weaverlibrary.R;

/**
 * The emoji of the emoji board (the faces, U+1F600 to U+1F64F). Emoji in text are shown by the
 * system's font, so ensure gives the text back as it is, ready to be shown.
 */
public class AndroidEmoji {
    private static final int FIRST = 0x1F600;
    private static final int LAST = 0x1F64F;
    private static List<Emoji> sEmojiList;

    public static synchronized List<Emoji> getEmojiList() {
        if (sEmojiList == null) {
            sEmojiList = new ArrayList<>();
            for (int code = FIRST; code <= LAST; code++) {
                sEmojiList.add(new Emoji(code, R.drawable.rc_emoji_item));
            }
        }
        return sEmojiList;
    }

    private static boolean isEmojiCode(int code) {
        return code >= FIRST && code <= LAST;
    }

    /** Whether text holds an emoji of the board. */
    public static boolean isEmoji(String text) {
        if (text == null) return false;
        for (int i = 0; i < text.length(); ) {
            int code = text.codePointAt(i);
            if (isEmojiCode(code)) return true;
            i += Character.charCount(code);
        }
        return false;
    }

    public static CharSequence ensure(String text) {
        return new SpannableStringBuilder(text == null ? "" : text);
    }

    public static Spannable ensure(Spannable spannable) {
        return spannable;
    }

    public static SpannableStringBuilder ensure(SpannableStringBuilder builder) {
        return builder;
    }
}
