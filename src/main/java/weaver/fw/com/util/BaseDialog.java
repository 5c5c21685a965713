/*
 * Base for dialogs built from a layout. onCreateView drops the window title and inflates the
 * subclass's layout. onStart then applies the subclass's DialogOptions, or the normal ones when it
 * gives null, to cancelability and window placement. Options are requested on every start.
 */
package weaver.fw.com.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

/** A dialog made of a layout (injectLayoutDependency) and placed as its DialogOptions say. */
public abstract class BaseDialog extends DialogFragment {

    protected abstract DialogOptions initDialogOptions();

    /** The layout of the dialog. */
    protected abstract int injectLayoutDependency();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Window features must be requested before the dialog gets its content, which
            // DialogFragment sets after onCreateView returns.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // attachToRoot is false because DialogFragment adds the returned view to the dialog
        // itself.
        return inflater.inflate(injectLayoutDependency(), container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        DialogOptions options = initDialogOptions();
        if (options == null) {
            options = DialogOptions.normalDialogOptions();
        }
        // Cancelability is set before the window check, so it applies even when there is no window
        // to place.
        setCancelable(options.cancelable);
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        // A transparent window background lets only the layout's own background show.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = options.gravity;
        // For a 1080-pixel-wide screen and a widthRatio of 0.8, the width is 864 pixels. The cast
        // truncates any fraction.
        params.width = (int) (getResources().getDisplayMetrics().widthPixels * options.widthRatio);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (!options.dimBehind) {
            // Only the dim flag is cleared. When dimBehind is true, the window's existing flags
            // stay as they are.
            params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        }
        window.setAttributes(params);
    }
}
