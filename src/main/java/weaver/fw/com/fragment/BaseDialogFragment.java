/*
 * Base for dialog fragments: it inflates the layout a subclass names, hands that view to initView,
 * and sets the dialog to have no title and sit centered. Subclasses supply getLayoutResId and
 * initView. The back key is always consumed, so only a touch outside the dialog (when cancelable)
 * or code can close it. Screenshots are blocked when the app config asks for it.
 */
package weaver.fw.com.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import weaver.fw.com.WeaverApplication;

public abstract class BaseDialogFragment extends DialogFragment{
    public Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set from getActivity() on attach so that subclasses can reach the host activity.
        mActivity=getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =inflater.inflate(getLayoutResId(),container,false);
        Dialog dialog = getDialog();
        if (dialog != null) {
            // requestWindowFeature must run before the dialog's content is set, and DialogFragment
            // sets that content only after onCreateView returns.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(isCancelable());
            dialog.setCanceledOnTouchOutside(isCancelable());
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            dialog.getWindow().setGravity(Gravity.CENTER);
        }
        initView(view);
        // FLAG_SECURE hides the window content from screenshots and screen recording. It is
        // skipped when there is no dialog, as when the fragment is embedded in a layout.
        if(WeaverApplication.config!=null){
            if (WeaverApplication.config.and_no_screenshot && dialog != null) {
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
        return view;
    }

    protected abstract void initView(View view);

    protected abstract int getLayoutResId();
}
