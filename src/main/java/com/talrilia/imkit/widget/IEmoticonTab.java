package com.talrilia.imkit.widget;

import android.content.Context;
import android.view.View;

/**
 * One tab of the emoji board: the title of its button and the page it shows.
 */
public interface IEmoticonTab {
    CharSequence obtainTabTitle(Context context);

    View obtainTabPager(Context context);
}
