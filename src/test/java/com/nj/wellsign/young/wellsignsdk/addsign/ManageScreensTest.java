package com.nj.wellsign.young.wellsignsdk.addsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.Util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The signature and seal managers and the photo album, opened as their callers open them.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageScreensTest {

    private static void png(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The saved seals follow the "add" tile; the tile opens the photo album. */
    @Test
    public void sealManagerListsTheSealsAndOpensTheAlbum() throws Exception {
        png(new File(Constant.addSealPath, "seal1.png"));
        SealManageActivity activity = Robolectric.buildActivity(SealManageActivity.class).setup().get();

        GridView grid = activity.findViewById(R.id.gv_seal);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoAlbumForSealActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The saved signatures follow the "add" tile; the tile opens the signing pad with a UUID. */
    @Test
    public void signManagerListsTheSignaturesAndOpensThePad() throws Exception {
        png(new File(Constant.ROOT_PATH + "/addsigndata", "sign1.png"));
        SignManageActivity activity = Robolectric.buildActivity(SignManageActivity.class).setup().get();

        GridView grid = activity.findViewById(R.id.gv_sign);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddSignActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(java.util.UUID.fromString(next.getStringExtra("extra_uuid")));
    }

    /** With storage granted, the album lists the photo folders of the media store. */
    @Test
    public void photoAlbumListsThePhotoFolders() throws Exception {
        SealPhotoScreensTest.MediaProvider.folder = "/sdcard/DCIM/Camera/";
        Robolectric.setupContentProvider(SealPhotoScreensTest.MediaProvider.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhotoAlbumForSealActivity activity = Robolectric.buildActivity(PhotoAlbumForSealActivity.class).setup().get();
        for (int i = 0; i < 50 && activity.photoDirectorys.isEmpty(); i++) {
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();

        RecyclerView list = activity.findViewById(R.id.rv_album_list);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Camera", activity.photoDirectorys.get(0).get("fileName"));
    }
}
