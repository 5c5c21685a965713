package com.talrilia.imkit.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text of a few lines that ends with "..." when it does not fit (a quoted message's text).
 */
public class EllipsizeTextView extends AppCompatTextView {

    public EllipsizeTextView(Context context) {
        this(context, null);
    }

    public EllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getMaxLines() == Integer.MAX_VALUE) {
            setMaxLines(2);
        }
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
