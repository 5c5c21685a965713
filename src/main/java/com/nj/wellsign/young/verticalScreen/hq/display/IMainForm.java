package com.nj.wellsign.young.verticalScreen.hq.display;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The frame that holds the document view of a display.
 */
public interface IMainForm {
    RelativeLayout getContentView();

    Activity getAttachedActivity();

    Context getContext();
}
