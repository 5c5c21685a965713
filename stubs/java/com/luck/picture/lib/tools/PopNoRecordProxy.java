// Stand-in for the PictureSelector library (com.luck.picture.lib), which the registry does not serve:
// it hands picking, taking and cropping pictures to the system's own screens.
package com.luck.picture.lib.tools;

import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/** Keeps pop-up windows out of screenshots and screen recordings. */
public final class PopNoRecordProxy {
    private static final PopNoRecordProxy INSTANCE = new PopNoRecordProxy();

    public static PopNoRecordProxy instance() {
        return INSTANCE;
    }

    /** Marks the pop-up's window secure once it is shown. */
    public void noScreenRecord(final PopupWindow popupWindow) {
        if (popupWindow == null) {
            return;
        }
        View content = popupWindow.getContentView();
        if (content == null) {
            return;
        }
        content.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                View root = v.getRootView();
                if (root.getLayoutParams() instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
                    lp.flags |= WindowManager.LayoutParams.FLAG_SECURE;
                    WindowManager wm = (WindowManager) v.getContext().getSystemService(android.content.Context.WINDOW_SERVICE);
                    try {
                        wm.updateViewLayout(root, lp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
