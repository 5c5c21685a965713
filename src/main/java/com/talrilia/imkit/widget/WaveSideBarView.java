package com.talrilia.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

/**
 * The index letters beside the phone contacts list; the same column as LetterIndexView,
 * set from a list.
 */
public class WaveSideBarView extends LetterIndexView {

    public WaveSideBarView(Context context) {
        super(context);
    }

    public WaveSideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLetters(List<String> letters) {
        setLetters(letters.toArray(new String[0]));
    }
}
