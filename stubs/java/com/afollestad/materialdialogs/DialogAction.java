// Stand-in for Material Dialogs (com.afollestad.materialdialogs): the served 0.9.6.0 build uses the
// old support library, which this androidx program does not carry. The buttons of a dialog.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
