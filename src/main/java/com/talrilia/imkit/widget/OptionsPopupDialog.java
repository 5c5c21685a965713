/*
 * Shows a set of choices and reports the one picked, by position, to a single listener.
 * newInstance wraps an array of titles, the chained setter attaches the listener, and then show or
 * showNew is called. Both forms dismiss their window before calling the listener. With no
 * listener, a click only closes the menu.
 */
package com.talrilia.imkit.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrilia.imkit.RongContext;
import com.talrilia.imkit.model.UIMessage;

import java.util.List;

/**
 * The options of a long press on a message. show() lists the given titles in a dialog; showNew
 * lists the long-press entries of the message (MessageItemLongClickActionManager, in that order)
 * in a row over the pressed view. The listener gets the index of the option picked.
 */
public class OptionsPopupDialog {

    /**
     * Receives the zero-based position of the choice: in mItems for show, in the action list from
     * the manager for showNew.
     */
    public interface OnOptionsItemClickedListener {
        void onOptionsItemClicked(int which);
    }

    private final Context mContext;
    private final String[] mItems;
    /**
     * May stay null; both click paths check it before calling.
     */
    private OnOptionsItemClickedListener mListener;

    private OptionsPopupDialog(Context context, String[] items) {
        mContext = context;
        mItems = items;
    }

    public static OptionsPopupDialog newInstance(Context context) {
        // An empty array gives show nothing to list, so this form suits showNew, which never reads
        // mItems.
        return new OptionsPopupDialog(context, new String[0]);
    }

    public static OptionsPopupDialog newInstance(Context context, String[] items) {
        return new OptionsPopupDialog(context, items);
    }

    /**
     * Returns this, so the listener can be set in the same expression that creates the dialog.
     */
    public OptionsPopupDialog setOptionsPopupDialogListener(OnOptionsItemClickedListener listener) {
        mListener = listener;
        return this;
    }

    /** Lists the titles given to newInstance in a dialog. */
    public void show() {
        new android.app.AlertDialog.Builder(mContext)
                .setItems(mItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (mListener != null) {
                            // which is the row's index in mItems, in array order.
                            mListener.onOptionsItemClicked(which);
                        }
                    }
                })
                .show();
    }

    /** Lists the long-press entries of message in a row over anchor. */
    public void showNew(View anchor, UIMessage message) {
        List<MessageItemLongClickAction> actions = MessageItemLongClickActionManager.getInstance()
                .getMessageItemLongClickActions(message);
        // A message with no actions gets no popup at all, and the listener is never called.
        if (actions.isEmpty()) {
            return;
        }
        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setBackgroundColor(0xEE333333);
        // The final true makes the window focusable, so it takes touches and the back key; with
        // outside touch on, a tap elsewhere closes it.
        final PopupWindow window = new PopupWindow(row, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // PopupWindow needs a background drawable for outside taps to dismiss it on older platform
        // levels; a fully transparent one keeps the row's own colour.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setOutsideTouchable(true);
        // 10 dp in pixels; at density 3 this is 30 px on every side.
        int padding = (int) (10 * mContext.getResources().getDisplayMetrics().density);
        for (int i = 0; i < actions.size(); i++) {
            MessageItemLongClickAction action = actions.get(i);
            TextView option = new TextView(mContext);
            option.setText(action.getTitle(mContext));
            option.setTextColor(0xFFFFFFFF);
            option.setGravity(Gravity.CENTER);
            option.setPadding(padding, padding, padding, padding);
            // An id of 0 means the action has no icon; otherwise the icon sits above the title.
            if (action.getIconResId() != 0) {
                option.setCompoundDrawablesWithIntrinsicBounds(0, action.getIconResId(), 0, 0);
            }
            // A final copy of the loop index, because the anonymous listener can only capture
            // final locals.
            final int which = i;
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                    if (mListener != null) {
                        mListener.onOptionsItemClicked(which);
                    }
                }
            });
            row.addView(option);
        }
        RongContext.setDropMenu(window);
        // The negative offset of the anchor's height lifts the row so its top lines up with the
        // anchor's top, covering the pressed view instead of hanging below it.
        window.showAsDropDown(anchor, 0, -anchor.getHeight());
    }
}
