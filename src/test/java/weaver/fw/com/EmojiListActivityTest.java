/*
 * Starts the emoji picker with an empty "server" extra and clicks the grid's item at position 1.
 * It checks that the picker finishes with result code 102 and returns 0x1F601 under "emojicode".
 * Robolectric's shadow exposes the result code and intent that setResult stored.
 */
package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import weaver.fw.com.weaverlibrary.R;

@RunWith(RobolectricTestRunner.class)
public class EmojiListActivityTest {
    @Test
    public void choosingAnEmojiReturnsItsCodeWithResult102() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmojiListActivity.class);
        intent.putExtra("server", "");
        EmojiListActivity activity = Robolectric.buildActivity(EmojiListActivity.class, intent).setup().get();
        GridView grid = (GridView) activity.findViewById(R.id.emoji_list_grid);
        // The clicked view is null, so only the position (1) and id (1) reach the grid's
        // item-click listener.
        grid.performItemClick(null, 1, 1);

        assertEquals(102, shadowOf(activity).getResultCode());
        assertEquals(0x1F601, shadowOf(activity).getResultIntent().getIntExtra("emojicode", 0));
        assertEquals(true, activity.isFinishing());
    }
}
