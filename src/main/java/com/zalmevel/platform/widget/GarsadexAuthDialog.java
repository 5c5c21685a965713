package com.zalmevel.platform.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/**
 * The dialog of the personal VPN's extra checks (a picture code, a message code): a title over
 * the check's own input view, with the buttons the caller sets.
 */
public class GarsadexAuthDialog extends AlertDialog.Builder {

    public GarsadexAuthDialog(Context context) {
        super(context);
    }

    /** Sets the title and the input view; the dialog can only be left through its buttons. */
    public GarsadexAuthDialog createDialog(String title, View content) {
        setTitle(title);
        setView(content);
        setCancelable(false);
        return this;
    }
}
