/*
 * Checks that AvoidOnResult delivers the result of a screen it starts, both to a Callback and to a
 * subscriber of its observable form. Both instances are created on the same activity. The shadow's
 * receiveResult plays the part of the started screen returning its result.
 */
package com.zalmevel.platform.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

@RunWith(RobolectricTestRunner.class)
public class AvoidOnResultTest {

    @Test
    public void theStartedScreensResultReachesTheCallbackAndTheObservable() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> results = new ArrayList<>();

        // The callback form takes the request code 100 and hands it back with the result code and
        // data.
        new AvoidOnResult(activity).startForResult(new Intent("pick.one"), 100, new AvoidOnResult.Callback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                results.add(requestCode + ":" + resultCode + ":" + data.getStringExtra("picked"));
            }
        });
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Robolectric routes the result to whatever started this intent, so the callback sees 100,
        // RESULT_OK (which is -1) and "a", giving "100:-1:a".
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("picked", "a"));

        // The observable form takes no request code. Its ActivityResultInfo reaches the subscriber
        // when the result arrives, after subscribe.
        new AvoidOnResult(activity).startForResult(new Intent("pick.two")).subscribe(new Consumer<ActivityResultInfo>() {
            @Override
            public void accept(ActivityResultInfo info) {
                results.add(info.getResultCode() + ":" + info.getData().getStringExtra("picked"));
            }
        });
        started = shadowOf(activity).getNextStartedActivity();
        // RESULT_CANCELED is 0, so the subscriber records "0:b".
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, new Intent().putExtra("picked", "b"));

        assertEquals("100:-1:a", results.get(0));
        assertEquals("0:b", results.get(1));
    }
}
