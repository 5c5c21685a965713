/*
 * Tests the seal manager screen: picking a seal and returning its file, keeping a pick across a
 * reload, deleting in manage mode, and the add tile leading to the album screen. Each test fills a
 * seals folder with empty files through sealDirWith, which also points AppConfig.sealTemplateDir
 * at that folder. The test then opens the manager with a file id, as the signing view does. Grid
 * position 0 is the add tile and the seals follow by file name, newest first, so the positions
 * clicked below depend on the names created.
 */
package com.nj.wellsign.sdk.core.addsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.GridView;
import android.widget.TextView;

import com.nj.wellsign.sdk.core.R;
import com.nj.wellsign.sdk.core.Util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import weaver.fw.com.Journey;

@RunWith(RobolectricTestRunner.class)
public class SealScreensTest {

    /**
     * Creates each named file, empty, in a seals folder under the app's files directory and makes
     * that folder the seal folder; with no names it only sets the folder.
     */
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
        // The .txt file shows that only the PNGs are listed.
        File dir = sealDirWith("20200101.png", "20210101.png", "notes.txt");
        SealManageActivity activity = openSealManager();
        GridView grid = activity.findViewById(R.id.gv_seal);
        // the add tile, then the seals newest name first; other files are not listed
        assertEquals(3, grid.getAdapter().getCount());

        // Position 1 is the first seal after the add tile, 20210101.png.
        grid.performItemClick(null, 1, 1);
        TextView right = activity.findViewById(R.id.tv_right);
        // After a pick, the right-hand button reads 确定.
        assertEquals("确定", right.getText().toString());
        right.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The result holds the picked seal's absolute path and passes the file id through
        // unchanged.
        assertEquals(new File(dir, "20210101.png").getAbsolutePath(), result.getStringExtra("extra_file_uri"));
        assertEquals("file-1", result.getStringExtra("extra_file_id"));
    }

    @Test
    public void aSealAddedWhileOneIsPickedLeavesThePickOnTheSameFile() throws Exception {
        File dir = sealDirWith("20200101.png", "20210101.png");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SealManageActivity.class);
        start.putExtra("extra_file_id", "file-1");
        ActivityController<SealManageActivity> controller = Robolectric.buildActivity(SealManageActivity.class, start).setup();
        SealManageActivity activity = controller.get();
        ((GridView) activity.findViewById(R.id.gv_seal)).performItemClick(null, 2, 2);

        // The add tile's flow saves a newer seal, then this screen comes back.
        controller.pause().stop();
        // Position 2 picked the older seal, 20200101.png. A newer file appears while the screen is
        // stopped, so once it is listed that seal moves to position 3.
        new File(dir, "20220101.png").createNewFile();
        controller.restart().start().resume();
        activity.findViewById(R.id.tv_right).performClick();

        // The pick must follow the file, not its old grid position.
        assertEquals(new File(dir, "20200101.png").getAbsolutePath(),
                shadowOf(activity).getResultIntent().getStringExtra("extra_file_uri"));
    }

    @Test
    public void manageModeDeletesTheSelectedSealsAfterConfirming() throws Exception {
        File dir = sealDirWith("a.png", "b.png");
        SealManageActivity activity = openSealManager();
        GridView grid = activity.findViewById(R.id.gv_seal);
        // The right-hand button switches the manager into manage mode.
        activity.findViewById(R.id.tv_right).performClick();
        TextView delete = activity.findViewById(R.id.tv_delete_seal);
        delete.performClick();
        // Deleting with nothing selected only shows a toast.
        assertEquals("您未选择任何印章", ShadowToast.getTextOfLatestToast());

        // Names sort newest first, so b.png sits at position 1 and a.png at position 2.
        grid.performItemClick(null, 2, 2);
        // The delete button counts the selection, so one pick shows 删除(1).
        assertEquals("删除(1)", delete.getText().toString());
        delete.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Confirming the dialog deletes; idling the looper lets any work it posted finish.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(new File(dir, "a.png").exists());
        assertTrue(new File(dir, "b.png").exists());
        // Only the selected seal is gone, and the counter drops back to 0.
        assertEquals("删除(0)", delete.getText().toString());
    }

    @Test
    public void theAddTileOpensTheAlbumsWhichCloseWithoutStoragePermission() throws Exception {
        // An empty seal folder, so the grid holds only the add tile.
        sealDirWith();
        SealManageActivity manager = openSealManager();
        ((GridView) manager.findViewById(R.id.gv_seal)).performItemClick(null, 0, 0);
        Intent started = shadowOf(manager).getNextStartedActivity();
        assertEquals(PhotoAlbumForSealActivity.class.getName(), started.getComponent().getClassName());

        PhotoAlbumForSealActivity albums = Robolectric.buildActivity(PhotoAlbumForSealActivity.class, started).setup().get();
        // No storage permission was granted, so the album screen shows a denial toast and
        // finishes.
        assertEquals("授权驳回，请您在权限管理中授予权限", ShadowToast.getTextOfLatestToast());
        assertTrue(albums.isFinishing());
    }

    /** Signature manager → the add tile (new seal) → the albums list the folders of the phone's pictures. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNewSealsAlbumListsThePhotoFolders() throws Exception {
        // With permissions granted and a red picture placed under DCIM, the album screen is
        // expected to list that folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Journey.picture("DCIM/", "a.png", Color.RED);
        sealDirWith();
        SealManageActivity manager = openSealManager();
        ((GridView) manager.findViewById(R.id.gv_seal)).performItemClick(null, 0, 0);

        Activity albums = Journey.next(manager);
        // Journey.until is given 1张, the count label for one photo, and returns the texts checked
        // below; they form the failure message, so a miss shows what was on screen.
        List<String> shown = Journey.until(albums, "1张");
        Journey.shot(albums, "seal-albums-sdk");
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("返回", "拍照", "DCIM", "1张")));
    }
}
