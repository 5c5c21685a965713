// Stand-in for the float window library's IFloatWindow (com.yhao.floatwindow): a built floating window.
package com.yhao.floatwindow;

import android.view.View;

public abstract class IFloatWindow {
    public abstract void show();

    public abstract void hide();

    public abstract boolean isShowing();

    public abstract View getView();
}
