/*
 * Tests UniTrust's blocking calls. They start MainActivity from a host activity and wait on
 * UniTrust.sLock until the screen has put its answer in Result's pay result. The licence test runs
 * loadLicense on its own thread against a ReplacementServer on port 8080. It catches the intent
 * the call starts, runs MainActivity with it, and idles the main looper until the caller thread
 * returns the server's refusal. The other tests check that a missing parameter is answered at
 * once, and that an answer given before the caller begins to wait still reaches it.
 */
package com.alderel.umplus.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import net.sf.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import server.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UniTrustTest
{
    @Test
    public void loadLicenseAsksTheLicenceServerAndIsRefused() throws Exception
    {
        // the licence server's address (UMSP_Service_GetAppLicence): the server replacement on 8080
        ReplacementServer server = new ReplacementServer(ReplacementServer.defaultDataFile());
        server.start(8080, 0);
        // As BaseActivity does at the program's start: the call blocks on a worker thread while
        // MainActivity asks the licence server.
        final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Android's part: the running task, whose top activity names the calling package
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = host.getComponentName();
        // Without this task list, Robolectric's ActivityManager would report no top activity for
        // UniTrust to read the calling package from.
        shadowOf((ActivityManager) host.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        final AtomicReference<String> answer = new AtomicReference<>();
        // The call runs on a thread of its own because it blocks until the screen answers.
        // Blocking the test thread would stop the main looper that the screen needs.
        Thread caller = new Thread(() -> answer.set(new UniTrust(host, false).loadLicense(
                "appID=app1&authKeyID=key1&appPackageName=weaver.fw.com&sigAlg=SHA1withRSA&signature=c2ln")));
        caller.start();

        Intent started = null;
        // The loop polls up to 100 × 50 ms = 5 s for the intent that loadLicense starts from its
        // thread.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            started = shadowOf(host).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // 20 is the OperateState that loadLicense puts in its intent.
        assertEquals("20", started.getStringExtra("OperateState"));

        // The caught intent is handed to a real MainActivity, which is what contacts the server
        // and writes the answer.
        Robolectric.buildActivity(MainActivity.class, started).setup();
        // The loop allows up to 200 × 50 ms = 10 s. Each pass idles the main looper so the
        // screen's posted work runs, and join(50) both waits and ends the loop as soon as the
        // caller returns.
        for (int i = 0; i < 200 && caller.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            caller.join(50);
        }
        server.stop();
        JSONObject json = JSONObject.fromObject(answer.get());
        // 10025 is the code for a failed initialisation. The message ends with the text the server
        // sent back.
        assertEquals(10025, json.getInt("returnCode"));
        assertEquals("初始化应用失败:licence refused", json.getString("returnMsg"));
    }

    @Test
    public void aMissingParameterIsAnsweredAtOnceWithoutOpeningAScreen()
    {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty authKeyID is enough to get 10001 back straight away.
        String answer = new UniTrust(host, false).loadLicense("appID=app1&authKeyID=&appPackageName=weaver.fw.com");

        assertEquals(10001, JSONObject.fromObject(answer).getInt("returnCode"));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    /** A host whose started screen answers at once, from its own thread, as a quick screen may. */
    public static class QuickHost extends Activity
    {
        @Override
        public void startActivity(Intent intent)
        {
            // The screen's part runs on another thread, as a real screen's worker would. It takes
            // sLock because notify throws IllegalMonitorStateException unless the monitor is held.
            Thread screen = new Thread(() -> {
                synchronized (UniTrust.sLock) {
                    Result.setPayResult("{\"returnCode\":0}");
                    UniTrust.sLock.notify();
                }
            });
            screen.start();
            try {
                // The join makes startActivity return only after the answer is set and notify has
                // already fired. UniTrust therefore has to see the answer without relying on that
                // notify.
                screen.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Test
    public void anAnswerThatComesAtOnceStillReachesTheCaller() throws Exception
    {
        Activity host = Robolectric.buildActivity(QuickHost.class).setup().get();
        AtomicReference<String> answer = new AtomicReference<>();
        Thread caller = new Thread(() -> answer.set(new UniTrust(host, false).getLoginRequest("accountUID=u1")));
        caller.start();
        // If UniTrust waited for a notify that had already come, the caller would still be blocked
        // after 3 s, answer would stay null, and the assertion would fail.
        caller.join(3000);

        assertEquals("{\"returnCode\":0}", answer.get());
    }
}
