package com.nj.wellsign.sdk.core.addsign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.nj.wellsign.sdk.core.R;
import com.nj.wellsign.sdk.core.image.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class EditImageScreensTest {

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
        shadowOf(Looper.getMainLooper()).idle();
        Activity activity = controller.get();
        TextView insert = findText(activity.findViewById(R.id.title), "插入图片");
        assertNotNull(insert);
    }

    @Test
    public void editImageForSealCropsAndSwitchesToBackgroundRemoval() throws Exception {
        // As PhotoListForSealActivity starts it in the seal flow: only the photo path.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditImageForSealActivity.class);
        intent.putExtra("photopath", "file:///" + writePhoto(40, 30));
        EditImageForSealActivity activity = Robolectric.buildActivity(EditImageForSealActivity.class, intent).setup().get();
        CropImageView photo = activity.findViewById(R.id.img_photo);
        assertEquals(40, photo.getCropRect().width());
        assertEquals(30, photo.getCropRect().height());

        activity.findViewById(R.id.img_cut).performClick();
        assertEquals(40, photo.getDrawable().getIntrinsicWidth());

        activity.findViewById(R.id.tv_remove_background).performClick();
        assertEquals("抠图", ((TextView) activity.findViewById(R.id.img_cut)).getText().toString());
        assertEquals(activity.getResources().getColor(R.color.red_selected),
                ((TextView) activity.findViewById(R.id.tv_remove_background)).getCurrentTextColor());
    }

    @Test
    public void editImageForSealClearsTheWhiteBackgroundAndSavesTheSeal() throws Exception {
        File sealDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "seals");
        sealDir.mkdirs();
        com.nj.wellsign.sdk.core.Util.AppConfig.sealTemplateDir = sealDir.getAbsolutePath();
        Bitmap photo = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        photo.setPixel(0, 0, Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "seal-photo.png");
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditImageForSealActivity.class);
        intent.putExtra("photopath", file.getAbsolutePath());
        EditImageForSealActivity activity = Robolectric.buildActivity(EditImageForSealActivity.class, intent).setup().get();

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
        assertEquals(0, Color.alpha(seal.getPixel(3, 1)));
    }

    private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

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
