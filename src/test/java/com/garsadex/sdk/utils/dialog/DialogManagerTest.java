/*
 * Checks the ordering rules of the dialog manager with fake dialogs that only log show and dismiss
 * calls into a shared list, so each test compares the manager's calls with an expected string.
 * When checkShowEnable returns true, the manager itself logs no show for that dialog. A refused
 * dialog is shown later by the manager once dismissDialog is called on the active one.
 */
package com.garsadex.sdk.utils.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogManagerTest {
    private final List<String> events = new ArrayList<String>();

    /**
     * Each fake reports its fixed weight and writes "show name" or "dismiss name" to events.
     */
    private IDialog dialog(final String name, final DialogWeight weight) {
        return new IDialog() {
            @Override
            public DialogWeight getWeight() {
                return weight;
            }

            @Override
            public void showIDialog() {
                events.add("show " + name);
            }

            @Override
            public void dismiss() {
                events.add("dismiss " + name);
            }
        };
    }

    @Test
    public void aHeavierDialogReplacesALighterOneAndWaitingOnesFollowByWeight() {
        DialogManager manager = DialogManager.getInstance();
        manager.init();
        IDialog low = dialog("low", DialogWeight.LOW);
        IDialog high = dialog("high", DialogWeight.HIGH);
        IDialog media = dialog("media", DialogWeight.MEDIA);

        assertTrue(manager.checkShowEnable(low));
        // HIGH arriving over LOW is accepted and LOW is dismissed; MEDIA is then refused while
        // HIGH is active, and it is shown once HIGH is dismissed. HIGH itself logs no dismiss,
        // because the test calls dismissDialog on it directly.
        assertTrue(manager.checkShowEnable(high));
        assertFalse(manager.checkShowEnable(media));
        manager.dismissDialog(high);

        assertEquals("[dismiss low, show media]", events.toString());
    }

    @Test
    public void dialogsOfOneWeightAreShownOneAfterAnother() {
        DialogManager manager = DialogManager.getInstance();
        manager.init();
        IDialog first = dialog("first", DialogWeight.HIGH);
        IDialog second = dialog("second", DialogWeight.HIGH);
        IDialog third = dialog("third", DialogWeight.HIGH);

        // Dialogs of equal weight wait their turn: dismissing first shows second, dismissing
        // second shows third, and dismissing third shows nothing more.
        assertTrue(manager.checkShowEnable(first));
        assertFalse(manager.checkShowEnable(second));
        assertFalse(manager.checkShowEnable(third));
        manager.dismissDialog(first);
        manager.dismissDialog(second);
        manager.dismissDialog(third);

        assertEquals("[show second, show third]", events.toString());
    }
}
