/*
 * Checks that PictureActivity's next button, pressed before any photo is taken, shows a prompt and
 * opens no further screen. The @Before hook prepares the activity thread for the package manager
 * shadow that the @Config annotation installs.
 */
package com.dalvavex.szt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import weaver.fw.com.R;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
// LocalActivityManager embeds the camera screen; on SDK 35 starting it asks the package manager for the
// SDK sandbox package, which Robolectric's does not know.
@org.robolectric.annotation.Config(shadows = SdkSandboxAwarePackageManagerShadow.class)
public class PictureActivityTest
{
    @Before
    public void giveTheActivityThreadItsSystemContext()
    {
        SdkSandboxAwarePackageManagerShadow.giveTheActivityThreadItsSystemContext();
    }

    @Test
    public void nextWithoutAPhotoAsksForOneAndStays()
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureActivity.class);
        intent.putExtra("certtype", "个人移动证书_ALDEREL");
        PictureActivity activity = Robolectric.buildActivity(PictureActivity.class, intent).setup().get();

        Button next = activity.findViewById(R.id.login_btn_next);
        next.setClickable(true);
        next.performClick();

        // The prompt toast is the only effect. No intent is started, so the person stays on the
        // photo screen.
        assertEquals("请先拍照", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
