// Stand-in for the rich text library (com.zzhoujay.richtext): a renderer of markdown and HTML into a TextView.
// This plain stand-in shows the source text, with the markdown links "[text](url)" (or the HTML ones) as tappable
// text; other markup is shown as written.
package com.zzhoujay.richtext;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.zzhoujay.richtext.callback.OnUrlClickListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichText {
    private static final Pattern MARKDOWN_LINK = Pattern.compile("\\[([^\\]]*)\\]\\(([^)\\s]+)\\)");

    private final String source;
    private RichType type = RichType.html;
    private OnUrlClickListener urlClickListener;

    private RichText(String source) {
        this.source = source == null ? "" : source;
    }

    public static RichText from(String source) {
        return new RichText(source);
    }

    public static RichText fromMarkdown(String source) {
        return new RichText(source).type(RichType.markdown);
    }

    public RichText type(RichType type) {
        this.type = type;
        return this;
    }

    public RichText urlClick(OnUrlClickListener listener) {
        this.urlClickListener = listener;
        return this;
    }

    private ClickableSpan link(final String url) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The listener's boolean answer is ignored here, whereas the library falls back to
                // its default handling, opening the link, when the listener answers false.
                if (urlClickListener != null) urlClickListener.urlClicked(url);
            }
        };
    }

    public void into(TextView textView) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (type == RichType.markdown) {
            Matcher m = MARKDOWN_LINK.matcher(source);
            int last = 0;
            while (m.find()) {
                text.append(source, last, m.start());
                int start = text.length();
                text.append(m.group(1));
                text.setSpan(link(m.group(2)), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                last = m.end();
            }
            text.append(source.substring(last));
        } else {
            text.append(Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY));
            for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                text.removeSpan(span);
                text.setSpan(link(span.getURL()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
