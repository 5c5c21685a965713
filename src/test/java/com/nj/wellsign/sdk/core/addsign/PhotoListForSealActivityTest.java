/*
 * Starts the photo list screen with a folder and a title, as the album screen does. Checks that it
 * shows the folder's one photo and that it refuses to finish when Done is tapped with nothing
 * picked.
 */
package com.nj.wellsign.sdk.core.addsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.nj.wellsign.sdk.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoListForSealActivityTest {

    @Test
    public void listsTheAlbumsPhotosAndAsksForAPickBeforeDone() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "a.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera/");
        // The MediaStore row supplies the path the list should show; the test writes no image
        // file.
        Uri photo = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Cursor cursor = resolver.query(photo, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        String path = cursor.getString(0);
        cursor.close();

        // As PhotoAlbumForSealActivity starts it when an album is tapped.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoListForSealActivity.class);
        // The folder part of that path, ending in a slash.
        intent.putExtra("fileDirectory", path.substring(0, path.lastIndexOf("/") + 1));
        intent.putExtra("fileName", "Camera");
        PhotoListForSealActivity activity = Robolectric.buildActivity(PhotoListForSealActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.gv_photo_list);
        // The grid gets its adapter after setup, so the test polls up to 100 times, 20 ms apart,
        // idling the main looper each time.
        for (int i = 0; i < 100 && grid.getAdapter() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertEquals("Camera", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(1, grid.getAdapter().getCount());
        // The grid's item is the photo's full path.
        assertEquals(path, grid.getAdapter().getItem(0));

        activity.findViewById(R.id.tv_done).performClick();
        // With no photo picked, Done shows the toast 您还未选择任何图片 and the screen stays open.
        assertEquals("您还未选择任何图片", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
