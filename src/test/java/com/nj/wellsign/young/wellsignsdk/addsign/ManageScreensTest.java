/*
 * Robolectric tests of the seal manager, the signature manager and the album opened from the seal
 * manager. Each test writes small PNGs into the seal or signature folder with a helper, builds the
 * activity and works its grid. Tile 0 is the add tile and saved images follow from index 1. Some
 * tests pause and resume the activity to check that a pick, or manage mode, survives it.
 */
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
import org.robolectric.android.controller.ActivityController;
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

    /**
     * Writes a blank 20x10 ARGB PNG, creating the parent folders first, so the managers find a
     * decodable image at the given path.
     */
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
        // Storage permissions are granted so that the album can read the device's pictures.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Journey.picture is called with the DCIM/ folder, the name a.png and red; the album is
        // then expected to list a DCIM folder that holds one photo.
        Journey.picture("DCIM/", "a.png", Color.RED);
        png(new File(Constant.addSealPath, "seal1.png"));
        SealManageActivity activity = Robolectric.buildActivity(SealManageActivity.class).setup().get();

        GridView grid = activity.findViewById(R.id.gv_seal);
        // One saved seal plus the add tile gives a count of 2.
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The album is taken from the activity the manager started, and its shown texts are
        // collected once the one-photo count label appears.
        Activity albums = Journey.next(activity);
        List<String> shown = Journey.until(albums, "1张");
        Journey.shot(albums, "seal-albums-young");
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("返回", "拍照", "DCIM", "1张")));
    }

    /** A seal picked before a newer seal is added (which sorts first) is still the one confirmed. */
    @Test
    public void sealManagerKeepsThePickAfterANewSeal() throws Exception {
        // The seal folder is emptied first so the picked file is the only seal and sits at grid
        // index 1. A missing folder makes listFiles return null, which is treated as empty.
        File[] left = new File(Constant.addSealPath).listFiles();
        for (File file : left == null ? new File[0] : left) {
            file.delete();
        }
        // The added seal's name is a later timestamp, so after the reload it comes first and the
        // picked seal moves down. The pick must follow the file, not the grid position.
        File picked = new File(Constant.addSealPath, "20200101000000000.png");
        File added = new File(Constant.addSealPath, "20300101000000000.png");
        png(picked);
        try {
            ActivityController<SealManageActivity> controller = Robolectric.buildActivity(SealManageActivity.class).setup();
            SealManageActivity activity = controller.get();
            GridView grid = activity.findViewById(R.id.gv_seal);
            grid.performItemClick(grid.getChildAt(1), 1, 1);
            png(added);
            // The pause and resume happen after the new file exists, so the grid read on resume
            // includes both seals.
            controller.pause().resume();
            activity.findViewById(R.id.tv_right).performClick();
            // Confirming returns the picked file's absolute path in "extra_file_uri".
            assertEquals(picked.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("extra_file_uri"));
        } finally {
            picked.delete();
            added.delete();
        }
    }

    /** A picked seal deleted while the screen is away is no longer confirmed: the button manages again. */
    @Test
    public void sealManagerForgetsAPickThatIsGone() throws Exception {
        File picked = new File(Constant.addSealPath, "20200101000000000.png");
        png(picked);
        ActivityController<SealManageActivity> controller = Robolectric.buildActivity(SealManageActivity.class).setup();
        SealManageActivity activity = controller.get();
        GridView grid = activity.findViewById(R.id.gv_seal);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // The picked file is deleted while the screen is paused. With no pick left, the right
        // button acts as the manage toggle, so after the click it shows its manage-mode text.
        picked.delete();
        controller.pause().resume();
        activity.findViewById(R.id.tv_right).performClick();
        assertEquals("取消", ((android.widget.TextView) activity.findViewById(R.id.tv_right)).getText().toString());
    }

    /** The saved signatures follow the "add" tile; the tile opens the signing pad with a UUID. */
    @Test
    public void signManagerListsTheSignaturesAndOpensThePad() throws Exception {
        // Signatures are read from ROOT_PATH + "/addsigndata", not from the seal folder.
        png(new File(Constant.ROOT_PATH + "/addsigndata", "sign1.png"));
        SignManageActivity activity = Robolectric.buildActivity(SignManageActivity.class).setup().get();

        GridView grid = activity.findViewById(R.id.gv_sign);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // UUID.fromString throws on a malformed value, so this also fails if "extra_uuid" is
        // missing or not a UUID.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddSignActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(java.util.UUID.fromString(next.getStringExtra("extra_uuid")));
    }

    /** The screen going off and on while managing keeps manage mode: a tapped signature counts for deletion. */
    @Test
    public void signManagerStaysInManageModeAfterAPause() throws Exception {
        File sign = new File(Constant.ROOT_PATH + "/addsigndata", "sign2.png");
        png(sign);
        try {
            ActivityController<SignManageActivity> controller = Robolectric.buildActivity(SignManageActivity.class).setup();
            SignManageActivity activity = controller.get();
            // Manage mode is entered before the pause, so the later tap is read in manage mode
            // only if the mode survives the pause.
            activity.findViewById(R.id.tv_right).performClick();
            controller.pause().resume();
            GridView grid = activity.findViewById(R.id.gv_sign);
            grid.performItemClick(grid.getChildAt(1), 1, 1);
            // The tap at index 1 marks the saved signature, so the delete label counts 1.
            assertEquals("删除(1)", ((android.widget.TextView) activity.findViewById(R.id.tv_delete)).getText().toString());
        } finally {
            sign.delete();
        }
    }
}
