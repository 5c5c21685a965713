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

    /** WeChat's bracket names of faces and the board's faces they stand for. */
    private static final String[][] WEICHAT_NAMES = {
            {"[微笑]", "\uD83D\uDE42"}, {"[呲牙]", "\uD83D\uDE01"}, {"[偷笑]", "\uD83D\uDE0F"},
            {"[色]", "\uD83D\uDE0D"}, {"[害羞]", "\uD83D\uDE0A"}, {"[调皮]", "\uD83D\uDE1C"},
            {"[流泪]", "\uD83D\uDE22"}, {"[大哭]", "\uD83D\uDE2D"}, {"[发怒]", "\uD83D\uDE21"},
            {"[惊讶]", "\uD83D\uDE32"}, {"[难过]", "\uD83D\uDE1E"}, {"[睡]", "\uD83D\uDE34"},
    };

    /**
     * Text copied from WeChat names its faces in brackets ("[微笑]"): the text on the clipboard gets
     * the board's faces in their place, so that it is pasted with them.
     */
    public static void transfromWeiChatEmojiToEmEmoji(android.content.Context context) {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        if (clipboard == null || !clipboard.hasPrimaryClip() || clipboard.getPrimaryClip().getItemCount() == 0) return;
        CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
        if (text == null) return;
        String converted = text.toString();
        for (String[] pair : WEICHAT_NAMES) {
            converted = converted.replace(pair[0], pair[1]);
        }
        if (!converted.contentEquals(text)) {
            clipboard.setPrimaryClip(android.content.ClipData.newPlainText(null, converted));
        }
    }
}
