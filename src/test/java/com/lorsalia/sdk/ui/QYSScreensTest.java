/*
 * Starts two of the SDK's activities with Robolectric and reads the text they show. The web view
 * screen gets a QysSealRecordUrl extra under the class's simple name and shows the record title
 * and the detail button. The photo preview screen gets real PNG files written to temp files and a
 * start position, and it finishes at once when no image list is given.
 */
package com.lorsalia.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.lorsalia.sdk.R;
import com.lorsalia.sdk.net.model.QysSealRecordUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class QYSScreensTest {

    @Test
    public void sealRecordPageShowsTheRecordTitleAndTheDetailButton() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QYSWebviewActivity.class);
        // The extra is keyed by the class's simple name and holds the record URL and the detail
        // URL.
        intent.putExtra(QysSealRecordUrl.class.getSimpleName(),
                new QysSealRecordUrl("https://seal.example/record", "https://seal.example/detail"));
        QYSWebviewActivity activity = Robolectric.buildActivity(QYSWebviewActivity.class, intent).setup().get();

        assertEquals("用印记录", ((TextView) activity.findViewById(R.id.qiyuesuo_default_action_title)).getText().toString());
        assertEquals("用印详情", ((TextView) activity.findViewById(R.id.qiyuesuo_default_action_function)).getText().toString());
    }

    @Test
    public void photoPreviewCountsFromTheStartImageAndClosesWithoutImages() throws Exception {
        // Writes two 4×4 ARGB PNG files to temp storage, so the preview has real images to load.
        ArrayList<String> images = new ArrayList<String>();
        for (int i = 0; i < 2; i++) {
            File file = File.createTempFile("seal", ".png");
            Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            images.add(file.getAbsolutePath());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QYSPhotoPreviewActivity.class);
        intent.putStringArrayListExtra(QYSPhotoPreviewActivity.EXTRAS_IMAGES, images);
        // The position is zero-based: index 1 of 2 images is shown as "2/2".
        intent.putExtra(QYSPhotoPreviewActivity.EXTRAS_POSITIN, 1);
        QYSPhotoPreviewActivity activity = Robolectric.buildActivity(QYSPhotoPreviewActivity.class, intent).setup().get();
        assertEquals("2/2", ((TextView) activity.findViewById(R.id.tv_position)).getText().toString());

        Intent empty = new Intent(RuntimeEnvironment.getApplication(), QYSPhotoPreviewActivity.class);
        // With no image list in the intent, the activity is already finishing after setup.
        assertTrue(Robolectric.buildActivity(QYSPhotoPreviewActivity.class, empty).setup().get().isFinishing());
    }
}
