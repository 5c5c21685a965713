package com.zalmevel.teams.imkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zalmevel.teams.im.ettalk.EtTalkApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The kit's camera screen: a picture taken (the dark frame of the camera stand-in) is saved and
 * shown in the quick preview; accepting it returns its path to the caller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EtTalkApplication.class)
public class CameraActivityTest {

    @Test
    public void takenPictureIsPreviewedAndReturned() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CameraActivity.launch(host, 7);
        Intent intent = shadowOf(host).getNextStartedActivity();

        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        camera.takePictures();
        Intent preview = shadowOf(camera).getNextStartedActivity();
        assertEquals(QuickPreviewActivity.class.getName(), preview.getComponent().getClassName());
        String path = preview.getStringExtra(QuickPreviewActivity.EXTRA_PATH);
        assertTrue(new File(path).length() > 0);

        assertNotNull(Robolectric.buildActivity(QuickPreviewActivity.class, preview).setup().get());
        shadowOf(camera).receiveResult(preview, Activity.RESULT_OK, new Intent());
        assertTrue(camera.isFinishing());
        assertEquals(path, shadowOf(camera).getResultIntent().getStringExtra(CameraActivity.EXTRA_MEDIA_PATH));
    }
}
