package com.alderel.umplus.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UniTrustTest
{
    @Test
    public void loadLicenseIsRefusedWhenTheLicenceServerCannotBeReached() throws Exception
    {
        // As BaseActivity does at the program's start: the call blocks on a worker thread while
        // MainActivity asks the licence server.
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicReference<String> answer = new AtomicReference<>();
        Thread caller = new Thread(() -> answer.set(new UniTrust(host, false).loadLicense(
                "appID=app1&authKeyID=key1&appPackageName=weaver.fw.com&sigAlg=SHA1withRSA&signature=c2ln")));
        caller.start();

        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            started = shadowOf(host).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("20", started.getStringExtra("OperateState"));

        Robolectric.buildActivity(MainActivity.class, started).setup();
        for (int i = 0; i < 200 && caller.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            caller.join(50);
        }
        JSONObject json = JSONObject.fromObject(answer.get());
        assertEquals(10025, json.getInt("returnCode"));
        assertTrue(json.getString("returnMsg"), json.getString("returnMsg").startsWith("初始化应用失败"));
    }

    @Test
    public void aMissingParameterIsAnsweredAtOnceWithoutOpeningAScreen()
    {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String answer = new UniTrust(host, false).loadLicense("appID=app1&authKeyID=&appPackageName=weaver.fw.com");

        assertEquals(10001, JSONObject.fromObject(answer).getInt("returnCode"));
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
