/*
 * Runs AuthActivity, the liveness check screen, under Robolectric with the intent it receives
 * after the self photo. The tests check the first prompted action and the embedded camera view,
 * the timeout that opens ResultActivity with a failed person, and the hint shown for a frame
 * without a face. The controller is kept in a field so the @After hook can destroy each screen,
 * and every test must assign it before that hook runs. The @Before hook prepares the activity
 * thread for the package manager shadow that the @Config annotation installs.
 */
package com.dalvavex.szt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalvavex.szt.instance.BodyCheckFlowInstance;
import com.dalvavex.szt.struct.PersonTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import weaver.fw.com.R;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
// LocalActivityManager embeds the camera screen; on SDK 35 starting it asks the package manager for the
// SDK sandbox package, which Robolectric's does not know.
@org.robolectric.annotation.Config(shadows = SdkSandboxAwarePackageManagerShadow.class)
public class AuthActivityTest
{
    private ActivityController<AuthActivity> controller;

    @Before
    public void giveTheActivityThreadItsSystemContext()
    {
        SdkSandboxAwarePackageManagerShadow.giveTheActivityThreadItsSystemContext();
    }

    @After
    public void closeTheCheck()
    {
        // The check's shared instances are released in onDestroy, as when the screen closes.
        controller.pause().stop().destroy();
    }

    private Intent checkIntent()
    {
        // The intent PictureActivity passes on once the self photo is taken.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthActivity.class);
        intent.putExtra("loginAccount", "张三");
        intent.putExtra("loginId", "110101199001011234");
        intent.putExtra("certtype", "个人移动证书_ALDEREL");
        intent.putExtra("validity", "1");
        intent.putExtra("certpwd", "123456");
        PersonTask person = new PersonTask();
        person.setStrPersonName("张三");
        // PersonTask goes into the intent as a Serializable, and ResultActivity reads it back the
        // same way.
        intent.putExtra("person", person);
        return intent;
    }

    @Test
    public void showsTheFirstActionWithTheCameraInside()
    {
        controller = Robolectric.buildActivity(AuthActivity.class, checkIntent()).setup();
        AuthActivity activity = controller.get();

        TextView count = activity.findViewById(R.id.operation_count);
        assertEquals("第一个动作", count.getText().toString());
        String action = ((TextView) activity.findViewById(R.id.operation_action)).getText().toString();
        assertTrue(action, action.startsWith("请"));
        // The camera screen is embedded as the single child of this frame.
        assertEquals(1, ((FrameLayout) activity.findViewById(R.id.CameraActivity_TakeInfo)).getChildCount());
    }

    @Test
    public void anActionNotDoneInTimeFailsTheCheckAndOpensTheResult()
    {
        controller = Robolectric.buildActivity(AuthActivity.class, checkIntent()).setup();
        AuthActivity activity = controller.get();

        // idleFor moves the paused main looper's clock forward 6 s and runs everything due in that
        // time, so the action's time limit expires without real waiting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        assertEquals("动作验证超时", ((TextView) activity.findViewById(R.id.hint_msg)).getText().toString());
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        PersonTask person = (PersonTask) result.getSerializableExtra("person");
        // The person passed on carries the failed check, and the certificate type is passed
        // through unchanged for the next screen.
        assertEquals(false, person.isbBodySuccess());
        assertEquals("个人移动证书_ALDEREL", result.getStringExtra("certtype"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCameraFrameWithoutAFaceIsToldToThePerson()
    {
        controller = Robolectric.buildActivity(AuthActivity.class, checkIntent()).setup();
        AuthActivity activity = controller.get();

        // An evenly grey NV21 frame, as a camera pointed at a wall gives.
        byte[] frame = new byte[64 * 48 * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 0x80);
        // The frame goes straight to the shared flow instance, the same path a camera preview
        // callback takes.
        BodyCheckFlowInstance.getInstance().onPreviewFrame(frame, 64, 48);
        // The hint is updated through the main looper, so it is idled before the text is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("未检测到人脸", ((TextView) activity.findViewById(R.id.hint_msg)).getText().toString());
    }
}
