/*
 * Runs ResultActivity with a PersonTask from the liveness check and reads its result text or
 * Result's pay result. A failed check is shown without any request. A passed check is sent for
 * face comparison, and the tests cover an unreachable service, a back press while the comparison
 * runs, and a local HTTP server answering a request that has no best photo. The settings singleton
 * SharedPrefCfgInstance holds the service address, and InvokeSoLib's instance serves as the face
 * library's lock. Both are shared across tests, so the last test resets the settings.
 */
package com.dalvavex.szt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alderel.umplus.dao.Result;
import com.dalvavex.szt.instance.SharedPrefCfgInstance;
import com.dalvavex.szt.instance.UploadPhotoThread;
import com.dalvavex.szt.struct.PersonTask;
import com.drabetec.so.InvokeSoLib;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import net.sf.json.JSONObject;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import weaver.fw.com.R;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest
{
    /** The screen puts Spongy Castle first among the JVM's providers; later tests need the JVM's own key stores. */
    @After
    public void removeSpongyCastleProvider()
    {
        java.security.Security.removeProvider("SC");
    }

    @Test
    public void aFailedLivenessCheckShowsTheFailureWithoutAskingTheServer()
    {
        // The intent AuthActivity builds when the check has failed.
        PersonTask person = new PersonTask();
        person.setStrPersonName("张三");
        person.setStrPersonId("110101199001011234");
        // With the check failed, the screen shows the failure and makes no request to the
        // comparison service.
        person.setbBodySuccess(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class);
        intent.putExtra("person", person);
        intent.putExtra("certtype", "个人移动证书_ALDEREL");
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();

        assertEquals("认证失败", ((TextView) activity.findViewById(R.id.auth_result)).getText().toString());
        TextView description = activity.findViewById(R.id.auth_result_description);
        assertEquals("活体检测未通过", description.getText().toString());
    }

    @Test
    public void aPassedCheckIsSentForComparisonAndAnUnreachableServerEndsInTheTimeoutResult() throws Exception
    {
        PersonTask person = new PersonTask();
        person.setStrPersonName("张三");
        person.setStrPersonId("110101199001011234");
        person.setbBodySuccess(true);
        // The check screen before it has created the settings, which hold the service address.
        SharedPrefCfgInstance.getInstance(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class);
        intent.putExtra("person", person);
        ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
        TextView description = activity.findViewById(R.id.auth_result_description);

        // The loop polls up to 100 × 50 ms = 5 s, idling the main looper so the comparison
        // thread's posted result reaches the view.
        for (int i = 0; i < 100 && description.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("认证失败", ((TextView) activity.findViewById(R.id.auth_result)).getText().toString());
        assertEquals("比对超时", description.getText().toString());
    }

    @Test
    public void backWhileTheComparisonRunsLeavesTheCancelAsTheOnlyResult() throws Exception
    {
        PersonTask person = new PersonTask();
        person.setStrPersonName("张三");
        person.setStrPersonId("110101199001011234");
        person.setbBodySuccess(true);
        SharedPrefCfgInstance.getInstance(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class);
        intent.putExtra("person", person);
        // The comparison is held at its first step, the face library, until the screen is closed.
        synchronized (InvokeSoLib.getInstance()) {
            ActivityController<ResultActivity> controller = Robolectric.buildActivity(ResultActivity.class, intent).setup();
            controller.get().onBackPressed();
            controller.pause().stop().destroy();
        }
        // Leaving the synchronized block lets the held comparison thread run on. Each
        // UploadPhotoThread is joined for up to 5 s, so it has finished before the assertion.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof UploadPhotoThread) {
                thread.join(5000);
            }
        }
        // The main looper is idled so anything the comparison thread posted has run before the
        // answer is read.
        shadowOf(Looper.getMainLooper()).idle();

        // 10030, the cancel from the back press, must still be the pay result after the comparison
        // thread ends, so that thread's own result did not overwrite it.
        assertEquals(10030, JSONObject.fromObject(Result.getPayResult()).getInt("returnCode"));
    }

    @Test
    public void aCheckWithoutABestPhotoIsStillAskedOfTheServiceAndShowsItsAnswer() throws Exception
    {
        // The face library holds no frame of the check, so no best photo can be made.
        InvokeSoLib.getInstance().Release();
        final StringBuilder received = new StringBuilder();
        // Port 0 lets the system pick a free port, which is read back through getAddress when the
        // service address is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler records the request body and always answers with the returnCode -24 JSON,
        // whatever was sent.
        server.createContext("/", exchange -> {
            received.append(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            byte[] answer = "{\"returnCode\":\"-24\",\"returnMsg\":\"获取图片为空\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        try {
            // The settings of this run's application, where the check screen keeps the service address.
            ReflectionHelpers.setStaticField(SharedPrefCfgInstance.class, "sInstance", null);
            SharedPrefCfgInstance.getInstance(RuntimeEnvironment.getApplication());
            RuntimeEnvironment.getApplication().getSharedPreferences("szt_config", Context.MODE_PRIVATE).edit()
                    .putString("faceRecognitionUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
            PersonTask person = new PersonTask();
            person.setStrPersonName("张三");
            person.setStrPersonId("110101199001011234");
            person.setbBodySuccess(true);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class);
            intent.putExtra("person", person);
            ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
            TextView description = activity.findViewById(R.id.auth_result_description);

            for (int i = 0; i < 100 && description.getText().length() == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            // The request still carries the facePhoto field, empty and followed by more fields.
            assertTrue(description.getText().toString(), received.toString().contains("&facePhoto=&"));
            // The screen turns the service's -24 answer into this message.
            assertEquals("服务获取最佳图片失败", description.getText().toString());
        } finally {
            // stop(0) closes the server at once, without waiting for open exchanges to finish.
            server.stop(0);
        }
    }
}
