/*
 * Robolectric tests of the seal photo list, the seal crop screen, the album's camera path, the
 * page image editor and the base fragment activity. A stub content provider under the "media"
 * authority answers photo queries. AsyncTask's executor is replaced so that background loading
 * either runs at once or never runs. Each test builds its screen with the extras its caller passes
 * ("fileDirectory", "photopath", "extra_uuid", "addseal"). It then checks titles, grid and pager
 * counts, the crop bitmap, the next started activity or the returned result.
 */
package com.nj.wellsign.young.wellsignsdk.addsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.GridView;
import android.widget.TextView;

import com.nj.wellsign.young.verticalScreen.hq.manager.plat.HqFragmentActivity;
import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.image.CropImageView;
import com.nj.wellsign.young.wellsignsdk.view.HqTitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The seal photo screens, opened with the intents their callers build.
 */
@RunWith(RobolectricTestRunner.class)
public class SealPhotoScreensTest {

    /** Answers the album query with two photos of the folder. */
    public static class MediaProvider extends ContentProvider {
        /**
         * This is static so a test can set it before the provider is created. Every row path is
         * built by appending a file name to it, so it must end with a slash.
         */
        static String folder;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The columns are whatever projection the caller asked for, so each row must have as
            // many values as the projection has columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            // A three-column projection marks the album query. Any other query is a folder
            // listing, answered only when its first argument is the folder plus "%", for example
            // "/sdcard/DCIM/Camera/%". Otherwise the cursor stays empty. The listing returns b.png
            // before a.png.
            if (projection.length == 3) {
                // The album query: folder name, number of photos, one photo.
                cursor.addRow(new Object[]{"Camera", "2", folder + "a.png"});
            } else if (args != null && args[0].equals(folder + "%")) {
                cursor.addRow(new Object[]{folder + "b.png"});
                cursor.addRow(new Object[]{folder + "a.png"});
            }
            return cursor;
        }

        /**
         * The remaining ContentProvider operations are required overrides and answer with null or
         * 0; the tests only query.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Writes a blank PNG of the given size into the app cache directory and returns its file, e.g.
     * 120x80 for the crop test.
     */
    private static File photo(String name, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** As PhotoAlbumForSealActivity opens it: the folder's photos, the folder name as title. */
    @Test
    public void photoListShowsTheFolderPhotos() {
        MediaProvider.folder = "/sdcard/DCIM/Camera/";
        // Registers the stub for the "media" authority that MediaStore URIs use, so the activity's
        // queries reach it.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Runs AsyncTask work on the calling thread, so the photos load during setup; idling the
        // looper then delivers any posted results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoListForSealActivity.class);
        intent.putExtra("fileDirectory", "/sdcard/DCIM/Camera/");
        intent.putExtra("fileName", "Camera");
        PhotoListForSealActivity activity = Robolectric.buildActivity(PhotoListForSealActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals("Camera", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // The two rows from the stub's folder listing give two grid items.
        assertEquals(2, ((GridView) activity.findViewById(R.id.gv_photo_list)).getAdapter().getCount());

        // Editing with no photo chosen only tells the user to choose one.
        activity.findViewById(R.id.tv_edit).performClick();
        // The edit button with no photo chosen only shows this toast.
        assertEquals("您还未选择任何图片", ShadowToast.getTextOfLatestToast());
    }

    /** "完成" tapped while the folder's photos are still loading only asks for a choice. */
    @Test
    public void photoListDoneBeforeThePhotosLoad() {
        // This executor drops every task, so the photos never load and "done" is tapped while the
        // list is still empty.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoListForSealActivity.class);
        intent.putExtra("fileDirectory", "/sdcard/DCIM/Camera/");
        PhotoListForSealActivity activity = Robolectric.buildActivity(PhotoListForSealActivity.class, intent).setup().get();

        activity.findViewById(R.id.tv_done).performClick();
        assertEquals("您还未选择任何图片", ShadowToast.getTextOfLatestToast());
    }

    /** As PhotoListForSealActivity opens it for a seal: the photo under a crop frame. */
    @Test
    public void editImageForSealShowsThePhotoToCrop() throws Exception {
        // A 120x80 photo; the crop frame is expected to start at the full image size.
        File file = photo("seal.png", 120, 80);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditImageForSealActivity.class);
        intent.putExtra("photopath", file.getPath());
        EditImageForSealActivity activity = Robolectric.buildActivity(EditImageForSealActivity.class, intent).setup().get();

        CropImageView preview = activity.findViewById(R.id.img_photo);
        assertNotNull(preview.getBitmap());
        assertEquals(120, preview.getCropRect().width());
        assertEquals(80, preview.getCropRect().height());
    }

    /** A photo that does not decode shows nothing to crop; turning it does nothing either. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void editImageForSealTurnsNoUnreadablePhoto() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.png");
        // These bytes are not an image; native graphics mode decodes them for real, so no bitmap
        // results.
        java.nio.file.Files.write(file.toPath(), "no image".getBytes());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditImageForSealActivity.class);
        intent.putExtra("photopath", file.getPath());
        EditImageForSealActivity activity = Robolectric.buildActivity(EditImageForSealActivity.class, intent).setup().get();

        // Rotating with nothing loaded must leave the crop view's bitmap null.
        activity.findViewById(R.id.ll_right_handed).performClick();
        assertEquals(null, ((CropImageView) activity.findViewById(R.id.img_photo)).getBitmap());
    }

    /** Not for a seal, a camera photo goes to the page editor with a new image UUID. */
    @Test
    public void albumSendsACameraPhotoToThePageEditor() throws Exception {
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers an app for ACTION_IMAGE_CAPTURE so that the package manager reports a camera;
        // the package and class names are made up for the test.
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Take";
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // The static provider authority is swapped for the test and restored in the finally block,
        // because other tests share the static.
        String provider = com.nj.wellsign.young.wellsignsdk.Util.Constant.HQ_FILE_PROVIDER;
        com.nj.wellsign.young.wellsignsdk.Util.Constant.HQ_FILE_PROVIDER = "weaver.fw.com.fileProvider";
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoAlbumForSealActivity.class);
            // With "addseal" false the album takes the page-image path, which ends in
            // EditImageActivity rather than the seal crop screen.
            intent.putExtra("addseal", false);
            PhotoAlbumForSealActivity activity = Robolectric.buildActivity(PhotoAlbumForSealActivity.class, intent).setup().get();
            activity.findViewById(R.id.tv_right).performClick();
            Intent take = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
            // The photo is moved to the external storage root as seal.png before the result
            // arrives, where the activity is expected to read the captured picture.
            photo("seal.png", 20, 10).renameTo(new File(android.os.Environment.getExternalStorageDirectory(), "seal.png"));
            // The camera's result is delivered as RESULT_OK with an empty intent.
            org.robolectric.Shadows.shadowOf(activity).receiveResult(take, android.app.Activity.RESULT_OK, new Intent());

            Intent edit = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
            assertEquals(EditImageActivity.class.getName(), edit.getComponent().getClassName());
            // UUID.fromString throws on a missing or malformed value, so this checks that a real
            // UUID was passed.
            assertNotNull(java.util.UUID.fromString(edit.getStringExtra("extra_uuid")));
        } finally {
            com.nj.wellsign.young.wellsignsdk.Util.Constant.HQ_FILE_PROVIDER = provider;
        }
    }

    /** As PhotoListForSealActivity opens it for a page image: one page, saved on "插入图片". */
    @Test
    public void editImageShowsOnePageToStraighten() throws Exception {
        File file = photo("page.png", 60, 90);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditImageActivity.class);
        intent.putExtra("photopath", file.getPath());
        // This is a fixed, well-formed UUID string, so the editor has a name to save the page
        // under.
        intent.putExtra("extra_uuid", "123e4567-e89b-12d3-a456-426614174000");
        EditImageActivity activity = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();

        HqTitleBar title = activity.findViewById(R.id.title);
        assertEquals("插入图片", ((TextView) title.findViewById(R.id.tv_toolbar_right)).getText().toString());
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.vp_preview_rectify))
                .getAdapter().getCount());

        // "插入图片" saves the page as a picture and hands its path back.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        title.findViewById(R.id.ll_toolbar_right).performClick();
        // Polls up to 100 times at 20 ms until the save finishes the activity.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        Intent result = org.robolectric.Shadows.shadowOf(activity).getResultIntent();
        // The result's "extra_file_uri" must name a file that exists.
        assertTrue(new File(result.getStringExtra("extra_file_uri")).isFile());
    }

    /** The base of the signing screen routes its lifecycle through the onHq hooks. */
    @Test
    public void hqFragmentActivityRunsItsLifecycle() {
        // setup() takes the activity through create, start and resume; pause, stop and destroy
        // then finish the cycle.
        ActivityController<HqFragmentActivity> controller = Robolectric.buildActivity(HqFragmentActivity.class).setup();
        assertTrue(controller.get().getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED));
        controller.pause().stop().destroy();
        assertTrue(controller.get().isDestroyed());
    }
}
