/*
 * Drives the image-editing screens under Robolectric with native graphics, so bitmaps are really
 * drawn, encoded and decoded. Most tests start EditImageActivity or EditImageForSealActivity
 * directly, with a photopath extra naming a PNG written to disk. They then click views and check
 * the photo, the labels or the saved file. One test walks the whole insert-picture path from the
 * signing view through the album, photo list and edit screens, handing each result back by hand.
 * The helpers write test PNGs, wait on the main looper for a bounded time, capture a screen to a
 * PNG and search a view tree for a label.
 */
package com.nj.wellsign.sdk.core.addsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nj.wellsign.sdk.core.R;
import com.nj.wellsign.sdk.core.entrance.WellSign;
import com.nj.wellsign.sdk.core.image.CropImageView;
import com.nj.wellsign.sdk.verticalScreen.hq.display.WSPDFView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditImageScreensTest {

    /**
     * Writes an all-white PNG of the given size to photo.png in the cache folder and returns its
     * path; each call overwrites the previous one.
     */
    private static String writePhoto(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    @Test
    public void editImageOpensThePickedPhotoWithTheInsertAction() throws Exception {
        // As PhotoListForSealActivity starts it when a photo is edited outside the seal flow.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditImageActivity.class);
        intent.putExtra("photopath", writePhoto(40, 30));
        intent.putExtra("extra_uuid", UUID.randomUUID().toString());
        ActivityController<EditImageActivity> controller = Robolectric.buildActivity(EditImageActivity.class, intent).setup();
        // Runs the work queued on the main looper during setup, so the screen's views are in place
        // before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = controller.get();
        // When the screen is started this way, its title bar must contain a text view reading
        // 插入图片, the insert-picture label.
        TextView insert = findText(activity.findViewById(R.id.title), "插入图片");
        assertNotNull(insert);
    }

    @Test
    public void aPictureInsertedFromTheAlbumThroughTheEditScreenIsAtTheReturnedPath() throws Exception {
        // The album screens close at once without storage permission, as SealScreensTest shows, so
        // both permissions are granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "pic.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera/");
        // Inserting a MediaStore row yields a file path through the DATA column; the test writes
        // the image file itself below.
        android.database.Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values),
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        cursor.moveToFirst();
        File picture = new File(cursor.getString(0));
        cursor.close();
        // The path's folder may not exist yet, so it is made before the PNG is written.
        picture.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        android.graphics.Paint blue = new android.graphics.Paint();
        blue.setColor(Color.BLUE);
        // The left half is red and the right half, from x 30 to 60, is blue, so the pixels checked
        // at the end show whether the picture came back unscaled and unflipped.
        new android.graphics.Canvas(bitmap).drawRect(30, 0, 60, 40, blue);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The signing view in its screen, as WellSignActivity hosts it; the user inserts a picture.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WellSign.setHqSignerInfo("1001", "alice", "");
        WSPDFView view = new WSPDFView(host);
        host.setContentView(view);
        view.insertPictureFromAlbum();
        // Keeps both the intent and the request code the view used: the intent starts the album
        // screen and the code is checked at the end.
        IntentForResult toAlbums = shadowOf(host).getNextStartedActivityForResult();
        PhotoAlbumForSealActivity albums = Robolectric.buildActivity(PhotoAlbumForSealActivity.class, toAlbums.intent).setup().visible().get();
        RecyclerView albumList = albums.findViewById(R.id.rv_album_list);
        // The album list fills after setup, so the test waits for a first row before tapping it.
        waitUntil(() -> albumList.getChildCount() > 0);
        albumList.getChildAt(0).performClick();

        IntentForResult toList = shadowOf(albums).getNextStartedActivityForResult();
        PhotoListForSealActivity list = Robolectric.buildActivity(PhotoListForSealActivity.class, toList.intent).setup().visible().get();
        GridView grid = list.findViewById(R.id.gv_photo_list);
        waitUntil(() -> grid.getChildCount() > 0);
        // Selects the first photo, then asks to edit it, which starts the edit screen for a
        // result.
        grid.getChildAt(0).performClick();
        list.findViewById(R.id.tv_edit).performClick();

        IntentForResult toEdit = shadowOf(list).getNextStartedActivityForResult();
        EditImageActivity edit = Robolectric.buildActivity(EditImageActivity.class, toEdit.intent).setup().visible().get();
        // The condition never holds, so this always waits the full 200 rounds, giving the edit
        // screen time to load the picture before the screenshot.
        waitUntil(() -> false);
        screenshot(edit, "edit-image.png");
        // Tapping the insert label should end the edit screen with its result.
        findText(edit.findViewById(R.id.title), "插入图片").performClick();
        waitUntil(edit::isFinishing);

        // The result travels back through the list and the albums to the signing view's screen.
        shadowOf(list).receiveResult(toEdit.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        shadowOf(albums).receiveResult(toList.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // The signing view asks the album screen for its result under request code 1002.
        assertEquals(1002, toAlbums.requestCode);
        assertEquals(Activity.RESULT_OK, shadowOf(albums).getResultCode());
        // The album screen's result carries a file path under extra_file_uri. That path must
        // decode to the 60-pixel-wide picture, red on the left and blue on the right.
        String returned = shadowOf(albums).getResultIntent().getStringExtra("extra_file_uri");
        Bitmap saved = android.graphics.BitmapFactory.decodeFile(returned);
        assertEquals(60, saved.getWidth());
        assertEquals(Color.RED, saved.getPixel(5, 20));
        assertEquals(Color.BLUE, saved.getPixel(55, 20));
    }

    @Test
    public void editImageForSealCropsAndSwitchesToBackgroundRemoval() throws Exception {
        // As PhotoListForSealActivity starts it in the seal flow: only the photo path.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditImageForSealActivity.class);
        intent.putExtra("photopath", "file:///" + writePhoto(40, 30));
        EditImageForSealActivity activity = Robolectric.buildActivity(EditImageForSealActivity.class, intent).setup().get();
        CropImageView photo = activity.findViewById(R.id.img_photo);
        // Before any cut, the crop rectangle covers the whole 40x30 photo.
        assertEquals(40, photo.getCropRect().width());
        assertEquals(30, photo.getCropRect().height());

        activity.findViewById(R.id.img_cut).performClick();
        // Cutting with the full rectangle leaves the image 40 pixels wide.
        assertEquals(40, photo.getDrawable().getIntrinsicWidth());

        activity.findViewById(R.id.tv_remove_background).performClick();
        // Switching to background removal changes the cut button's label to 抠图 and shows the
        // remove-background tab in the red_selected colour.
        assertEquals("抠图", ((TextView) activity.findViewById(R.id.img_cut)).getText().toString());
        assertEquals(activity.getResources().getColor(R.color.red_selected),
                ((TextView) activity.findViewById(R.id.tv_remove_background)).getCurrentTextColor());
    }

    @Test
    public void editImageForSealTurnsNothingWhenThePhotoCannotBeRead() throws Exception {
        // Text bytes saved under a .png name, so decoding the file fails.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "not-a-photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("text".getBytes());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditImageForSealActivity.class);
        intent.putExtra("photopath", file.getAbsolutePath());
        EditImageForSealActivity activity = Robolectric.buildActivity(EditImageForSealActivity.class, intent).setup().get();

        // After the ll_right_handed view is clicked, the photo view still has no drawable and
        // nothing throws.
        activity.findViewById(R.id.ll_right_handed).performClick();

        assertNull(((CropImageView) activity.findViewById(R.id.img_photo)).getDrawable());
    }

    @Test
    public void editImageForSealClearsTheWhiteBackgroundAndSavesTheSeal() throws Exception {
        File sealDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "seals");
        sealDir.mkdirs();
        // The seal is saved into sealTemplateDir, so pointing it at an empty folder lets the test
        // find exactly the new file.
        com.nj.wellsign.sdk.core.Util.AppConfig.sealTemplateDir = sealDir.getAbsolutePath();
        Bitmap photo = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        // A 4x2 white photo with one red pixel at the top-left corner.
        photo.setPixel(0, 0, Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "seal-photo.png");
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditImageForSealActivity.class);
        intent.putExtra("photopath", file.getAbsolutePath());
        EditImageForSealActivity activity = Robolectric.buildActivity(EditImageForSealActivity.class, intent).setup().get();

        // Background removal is chosen first, then the cut processes the image. The cut button is
        // enabled again once the processing is done.
        activity.findViewById(R.id.tv_remove_background).performClick();
        activity.findViewById(R.id.img_cut).performClick();
        waitUntil(() -> activity.findViewById(R.id.img_cut).isEnabled());
        activity.findViewById(R.id.img_complete).performClick();
        waitUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        File[] saved = sealDir.listFiles();
        assertEquals(1, saved.length);
        Bitmap seal = android.graphics.BitmapFactory.decodeFile(saved[0].getAbsolutePath());
        assertEquals(Color.RED, seal.getPixel(0, 0));
        // The red pixel survives, and the white pixel at (3, 1) becomes fully transparent.
        assertEquals(0, Color.alpha(seal.getPixel(3, 1)));
    }

    /**
     * Draws the activity's whole window into a bitmap the size of its decor view and writes it as
     * a PNG. The folder is the build.dir system property, or target when that is unset. The decor
     * view must already be laid out, or its size is zero.
     */
    private static void screenshot(Activity activity, String name) throws Exception {
        android.view.View decor = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(shot));
        try (FileOutputStream out = new FileOutputStream(new File(System.getProperty("build.dir", "target"), name))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Checks the condition up to 200 times. Each round sleeps 10 ms and advances the main looper
     * clock by 10 ms, so background threads get real time and delayed main-thread work runs. On
     * timeout it returns quietly and leaves the failure to the caller's assertions.
     */
    private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
    }

    /**
     * Depth-first search, in child order, for the first text view whose whole text equals the
     * given string; returns null when none matches.
     */
    private static TextView findText(android.view.View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
