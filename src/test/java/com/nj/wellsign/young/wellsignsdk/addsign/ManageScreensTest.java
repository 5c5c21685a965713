package com.nj.wellsign.young.wellsignsdk.addsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.GridView;

import com.nj.wellsign.young.wellsignsdk.R;
import com.nj.wellsign.young.wellsignsdk.Util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import weaver.fw.com.Journey;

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

    /** The saved seals follow the "add" tile; the tile (new seal) opens the album, which lists the phone's photo folders. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sealManagerListsTheSealsAndItsAlbumThePhotoFolders() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Journey.picture("DCIM/", "a.png", Color.RED);
        png(new File(Constant.addSealPath, "seal1.png"));
        SealManageActivity activity = Robolectric.buildActivity(SealManageActivity.class).setup().get();

        GridView grid = activity.findViewById(R.id.gv_seal);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity albums = Journey.next(activity);
        List<String> shown = Journey.until(albums, "1张");
        Journey.shot(albums, "seal-albums-young");
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("返回", "拍照", "DCIM", "1张")));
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
}
