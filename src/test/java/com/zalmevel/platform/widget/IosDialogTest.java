/*
 * Builds an IosDialog as a sheet with a title and two rows, then shows it. Views are found by
 * their text in the shown window, and the test checks that tapping a row both dismisses the dialog
 * and hands that row's id to the listener.
 */
package com.zalmevel.platform.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrilia.imkit.model.SheetItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import weaver.fw.com.listener.OnSheetMyItemClickListner;

@RunWith(RobolectricTestRunner.class)
public class IosDialogTest {

    /**
     * Searches depth-first from view and returns the first TextView whose text equals text
     * exactly, or null when none does. Only ViewGroups are descended into, so a match deep in an
     * earlier child wins over a later sibling.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aTappedRowClosesTheSheetAndReportsItsId() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> picked = new ArrayList<>();
        IosDialog dialog = new IosDialog(activity).builder();
        dialog.setTitle("Clear the cache?");
        // The rows carry ids 2 and 1 in that order, so the value reported for "Album" is its id 1,
        // not its position. The second field is empty for one row and null for the other, so both
        // forms pass through the builder.
        dialog.setSheetItems(Arrays.asList(new SheetItem("Camera", "", 2), new SheetItem("Album", null, 1)),
                new OnSheetMyItemClickListner() {
                    @Override
                    public void onClickItem(int which) {
                        picked.add(which);
                    }
                });
        dialog.show();

        // The shown dialog is read from Robolectric's record of the latest dialog, not from
        // IosDialog itself.
        Dialog shown = ShadowDialog.getLatestDialog();
        View root = shown.getWindow().getDecorView();
        assertTrue(findText(root, "Clear the cache?").isShown());
        findText(root, "Album").performClick();

        // A list holding exactly one 1 shows that a single tap reports once, with the tapped row's
        // id.
        assertEquals(Arrays.asList(1), picked);
        assertFalse(shown.isShowing());
    }
}
