/*
 * Checks CollectionLivenessActivity with Robolectric, with and without a front camera registered
 * in ShadowCamera. Two tests start it the way ActivityUtil.openConectionFaceVertify does, by
 * capturing the intent it starts from a host activity. A user name is set on the shared
 * WeaverApplication config first. The third test calls onDetectionSuccess once for each step on
 * the detector read by reflection, with AsyncTask work run inline. It expects the no-server-data
 * toast and an unsuccessful result.
 */
package com.megvii.livenesslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.TextView;

import com.megvii.livenesslib.util.IDetection;
import com.megvii.livenesslib.util.Screen;
import com.zalmevel.platform.util.ActivityUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import weaver.fw.com.WeaverApplication;
import weaver.fw.com.bean.Contacts;
import weaver.fw.com.weaverlibrary.R;

@RunWith(RobolectricTestRunner.class)
public class CollectionLivenessActivityTest {

    @Test
    public void faceCollectionWithoutAFrontCameraSaysSoAndPausingEndsItUnsuccessful() {
        // as the pattern lock settings of a signed-in user open it to enrol a face (request 7246)
        WeaverApplication.config.contacts = new Contacts();
        // The shared config's user name is what the screen shows in person_msg.
        WeaverApplication.config.contacts.userName = "王小明";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The real launcher builds the intent, so the activity gets the same extras it would get
        // in the app. 7246 is passed as the request code.
        ActivityUtil.openConectionFaceVertify(host, 7246, null, 0, 0);
        Intent intent = shadowOf(host).getNextStartedActivity();
        // No camera is registered, so opening the front camera fails. Pausing then sets the
        // result.
        CollectionLivenessActivity activity = Robolectric.buildActivity(CollectionLivenessActivity.class, intent).setup().pause().get();
        assertEquals(activity.getString(R.string.open_cammer_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("王小明", ((TextView) activity.findViewById(R.id.person_msg)).getText().toString());
        // The result is RESULT_OK, but its isSuccess extra is false.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("isSuccess", true));
    }

    @Test
    public void aSingleFrontCameraIsOpenedForTheCollection() {
        // Registers one front-facing camera with id 0 for the activity to open.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        WeaverApplication.config.contacts = new Contacts();
        WeaverApplication.config.contacts.userName = "王小明";
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityUtil.openConectionFaceVertify(host, 7246, null, 0, 0);
        Intent intent = shadowOf(host).getNextStartedActivity();
        CollectionLivenessActivity activity = Robolectric.buildActivity(CollectionLivenessActivity.class, intent).setup().get();
        // The preview is laid out for the opened camera.
        assertEquals(Screen.mWidth, activity.findViewById(R.id.liveness_layout_textureview).getLayoutParams().width);
    }

    @Test
    public void passedLivenessStepsAreNotReportedAsAnImageUploadFailure() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        // AsyncTask work runs at once on the calling thread, so the work started by the steps is
        // done before the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The intent is built directly, with 2 as vertifyFailedCount.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollectionLivenessActivity.class)
                .putExtra("vertifyFailedCount", 2);
        CollectionLivenessActivity activity = Robolectric.buildActivity(CollectionLivenessActivity.class, intent).setup().get();
        // The detector passes each step of the session; each pass names the best and the environment image.
        IDetection detection = ReflectionHelpers.getField(activity, "mIDetection");
        // The detector is set up before any step is reported.
        detection.detectionTypeInit();
        // Reports one success for each of the STEP_COUNT steps, with null frames.
        for (int i = 0; i < IDetection.STEP_COUNT; i++) {
            activity.onDetectionSuccess(null);
        }
        // Runs the results posted to the main looper before the toast is read.
        ShadowLooper.idleMainLooper();
        // No server answer is held here, so verification says so instead of an image upload failure.
        assertEquals(activity.getString(R.string.failed_to_get_data_form_server), ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("isSuccess", true));
    }
}
