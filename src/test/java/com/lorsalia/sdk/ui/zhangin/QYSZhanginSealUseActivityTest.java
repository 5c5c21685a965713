/*
 * Runs the seal-use screen with Robolectric for use type 1, with a QYSUsingInfo built from JSON,
 * and for type 2 without one. With the RxJava IO scheduler set to trampoline, the test taps the
 * stamp button with no seal device present. It then checks that going back returns RESULT_OK with
 * the left count unchanged and an empty photo list. A left count of 0 is refused with a toast. The
 * @After method resets the scheduler hooks.
 */
package com.lorsalia.sdk.ui.zhangin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.google.gson.Gson;
import com.lorsalia.sdk.R;
import com.lorsalia.sdk.net.model.SealAuthResponse;
import com.lorsalia.sdk.ui.QYSPhotoUploadBean;
import com.lorsalia.sdk.ui.QYSUsingInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import io.reactivex.Scheduler;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class QYSZhanginSealUseActivityTest {

    /**
     * Clears the IO scheduler hook set in a test, so later tests are not affected.
     */
    @After
    public void resetSchedulers() {
        RxJavaPlugins.reset();
    }

    /**
     * Parses a SealAuthResponse with auth id "auth-1" and junctionSealOnceTime 5, then sets the
     * same auth id and the given left count.
     */
    private static QYSUsingInfo usingInfo(int leftCount) {
        QYSUsingInfo info = new QYSUsingInfo();
        info.setResponse(new Gson().fromJson("{\"auth\":{\"id\":\"auth-1\"},\"seal\":{\"junctionSealOnceTime\":5}}",
                SealAuthResponse.class));
        info.setAuthId("auth-1");
        info.setLeftCount(leftCount);
        return info;
    }

    /**
     * Starts the screen with use type 1 and the usage info built above.
     */
    private static QYSZhanginSealUseActivity open(int leftCount) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QYSZhanginSealUseActivity.class);
        intent.putExtra(QYSZhanginSealUseActivity.ARGS_USE_TYPE, 1);
        intent.putExtra(QYSZhanginSealUseActivity.ARGS_USE_INFO, usingInfo(leftCount));
        return Robolectric.buildActivity(QYSZhanginSealUseActivity.class, intent).setup().get();
    }

    @Test
    public void withoutTheSealDeviceAStampUsesNoCountAndBackReturnsNothingTaken() {
        // Runs IO work on the calling thread, so anything the stamp starts finishes before the
        // looper is idled.
        RxJavaPlugins.setIoSchedulerHandler(new Function<Scheduler, Scheduler>() {
            @Override
            public Scheduler apply(Scheduler scheduler) {
                return Schedulers.trampoline();
            }
        });
        QYSZhanginSealUseActivity activity = open(2);
        Button seal = activity.findViewById(R.id.zhangin_operator_button);
        assertEquals("用印", seal.getText().toString());
        // No seal device is present in the test, so the stamp uses no count, as the left count of
        // 2 checked below shows.
        seal.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Going back finishes the screen with RESULT_OK and returns the usage info and the photo
        // list.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, ((QYSUsingInfo) result.getSerializableExtra(QYSZhanginSealUseActivity.ARGS_USE_INFO)).getLeftCount());
        // No stamp was taken, so the returned photo list is empty.
        assertEquals(0, ((ArrayList<QYSPhotoUploadBean>) result.getSerializableExtra(QYSZhanginSealUseActivity.RETURN_DATAS)).size());
    }

    @Test
    public void aUseWithNoCountLeftIsRefused() {
        // With a left count of 0, the button shows the refusal toast and does not go on.
        QYSZhanginSealUseActivity activity = open(0);
        ((Button) activity.findViewById(R.id.zhangin_operator_button)).performClick();
        assertEquals("当前用印可用次数已结束", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCrossSealScreenOpensAndClosesWithoutUsageInfo() {
        // Type 2 with no usage info is run through the whole lifecycle up to destroy. The test
        // passes if nothing throws.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QYSZhanginSealUseActivity.class);
        intent.putExtra(QYSZhanginSealUseActivity.ARGS_USE_TYPE, 2);
        Robolectric.buildActivity(QYSZhanginSealUseActivity.class, intent).setup().pause().stop().destroy();
    }
}
