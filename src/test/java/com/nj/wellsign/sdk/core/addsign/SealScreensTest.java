package com.nj.wellsign.sdk.core.addsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nj.wellsign.sdk.core.R;
import com.nj.wellsign.sdk.core.Util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SealScreensTest {

    private static File sealDirWith(String... names) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "seals");
        dir.mkdirs();
        for (String name : names) {
            new File(dir, name).createNewFile();
        }
        AppConfig.sealTemplateDir = dir.getAbsolutePath();
        return dir;
    }

    private static SealManageActivity openSealManager() {
        // As WSPDFView.insertSeal starts it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SealManageActivity.class);
        intent.putExtra("extra_file_id", "file-1");
        return Robolectric.buildActivity(SealManageActivity.class, intent).setup().get();
    }

    @Test
    public void pickingASealReturnsItsFileAndTheFileId() throws Exception {
        File dir = sealDirWith("20200101.png", "20210101.png", "notes.txt");
        SealManageActivity activity = openSealManager();
        GridView grid = activity.findViewById(R.id.gv_seal);
        // the add tile, then the seals newest name first; other files are not listed
        assertEquals(3, grid.getAdapter().getCount());

        grid.performItemClick(null, 1, 1);
        TextView right = activity.findViewById(R.id.tv_right);
        assertEquals("确定", right.getText().toString());
        right.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(new File(dir, "20210101.png").getAbsolutePath(), result.getStringExtra("extra_file_uri"));
        assertEquals("file-1", result.getStringExtra("extra_file_id"));
    }

    @Test
    public void manageModeDeletesTheSelectedSealsAfterConfirming() throws Exception {
        File dir = sealDirWith("a.png", "b.png");
        SealManageActivity activity = openSealManager();
        GridView grid = activity.findViewById(R.id.gv_seal);
        activity.findViewById(R.id.tv_right).performClick();
        TextView delete = activity.findViewById(R.id.tv_delete_seal);
        delete.performClick();
        assertEquals("您未选择任何印章", ShadowToast.getTextOfLatestToast());

        grid.performItemClick(null, 2, 2);
        assertEquals("删除(1)", delete.getText().toString());
        delete.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(new File(dir, "a.png").exists());
        assertTrue(new File(dir, "b.png").exists());
        assertEquals("删除(0)", delete.getText().toString());
    }

    @Test
    public void theAddTileOpensTheAlbumsWhichCloseWithoutStoragePermission() throws Exception {
        sealDirWith();
        SealManageActivity manager = openSealManager();
        ((GridView) manager.findViewById(R.id.gv_seal)).performItemClick(null, 0, 0);
        Intent started = shadowOf(manager).getNextStartedActivity();
        assertEquals(PhotoAlbumForSealActivity.class.getName(), started.getComponent().getClassName());

        PhotoAlbumForSealActivity albums = Robolectric.buildActivity(PhotoAlbumForSealActivity.class, started).setup().get();
        assertEquals("授权驳回，请您在权限管理中授予权限", ShadowToast.getTextOfLatestToast());
        assertTrue(albums.isFinishing());
    }

    @Test
    public void withStoragePermissionTheAlbumsListThePhotoFolders() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "a.jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera/");
        android.net.Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        android.database.Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME}, null, null, null);
        cursor.moveToFirst();
        String path = cursor.getString(0);
        String bucket = cursor.getString(1);
        cursor.close();

        PhotoAlbumForSealActivity albums = Robolectric.buildActivity(PhotoAlbumForSealActivity.class).setup().get();
        RecyclerView list = albums.findViewById(R.id.rv_album_list);
        for (int i = 0; i < 500 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(bucket, albums.albumList.get(0).get("fileName"));
        assertEquals(path, albums.albumList.get(0).get("filePath"));
        assertEquals("1张", albums.albumList.get(0).get("fileNum"));
    }
}
