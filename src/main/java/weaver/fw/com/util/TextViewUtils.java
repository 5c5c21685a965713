package weaver.fw.com.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Locale;

/** Sets one text colour on several text views; colours a key inside a text. */
public class TextViewUtils {

    public static void setTextColor(int color, TextView... views) {
        for (TextView view : views) {
            if (view != null) {
                view.setTextColor(color);
            }
        }
    }

    /** The text with each place of key (in any case) drawn in the colour resource colorRes. */
    public static CharSequence getSpannable(Context context, String text, String key, int colorRes) {
        if (text == null) {
            return "";
        }
        SpannableString span = new SpannableString(text);
        if (TextUtils.isEmpty(key)) {
            return span;
        }
        int color = ContextCompat.getColor(context, colorRes);
        String lowerText = text.toLowerCase(Locale.getDefault());
        String lowerKey = key.toLowerCase(Locale.getDefault());
        int start = lowerText.indexOf(lowerKey);
        while (start >= 0) {
            span.setSpan(new ForegroundColorSpan(color), start, start + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = lowerText.indexOf(lowerKey, start + key.length());
        }
        return span;
    }
}
