package weaver.fw.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ecology.view.task.Callback;
import com.ecology.view.task.EMobileTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import weaver.fw.com.bean.Config;
import weaver.fw.com.util.LanguageUtil;
import weaver.fw.com.util.ObjectToFile;

@RunWith(RobolectricTestRunner.class)
public class WeaverApplicationTest {

    @Test
    public void theManifestsApplicationKeepsTheServerAndTheConfigBetweenRuns() {
        WeaverApplication app = (WeaverApplication) RuntimeEnvironment.getApplication();
        assertSame(app, WeaverApplication.application);
        app.setServerAddress("http://127.0.0.1:9/emp");
        assertEquals("http://127.0.0.1:9", app.getServerAddressNoEmp());
        // the login screen of the messaging kit reads the same preference
        assertEquals("http://127.0.0.1:9/emp",
                app.getSharedPreferences("mPref", 0).getString("mobileServerAddr", ""));

        Config config = new Config();
        config.msg_token = "token";
        ObjectToFile.writeObject(app, config, "config", null);
        assertEquals("token", ((Config) ObjectToFile.readObject(app, "config", null)).msg_token);
        assertNull(ObjectToFile.readObject(app, "no_such_object", null));
    }

    @Test
    public void textsComeFromTheChosenLanguageThenFromTheResources() {
        WeaverApplication app = (WeaverApplication) RuntimeEnvironment.getApplication();
        assertEquals("Weaver", LanguageUtil.getText(app, "app_name"));
        assertEquals("no_such_text", LanguageUtil.getText(app, "no_such_text"));
        LanguageUtil.getMultiLanguageHashMap().putAll(LanguageUtil.getMapForJson("{\"app_name\":\"Weaver EN\"}"));
        try {
            assertEquals("Weaver EN", LanguageUtil.getText(app, "app_name"));
        } finally {
            LanguageUtil.getMultiLanguageHashMap().clear();
        }
    }

    @Test
    public void aFailingTaskReachesTheExceptionCallbackOnTheMainThread() throws Exception {
        final Exception[] failure = new Exception[1];
        final Boolean[] result = new Boolean[1];
        final Thread[] thread = new Thread[1];
        EMobileTask.doAsync(RuntimeEnvironment.getApplication(), null, null, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                throw new java.io.IOException("unreachable");
            }
        }, new Callback<Boolean>() {
            @Override
            public void onCallback(Boolean r) {
                result[0] = r;
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception e) {
                failure[0] = e;
                thread[0] = Thread.currentThread();
            }
        });
        for (int i = 0; i < 100 && failure[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("unreachable", failure[0].getMessage());
        assertSame(Looper.getMainLooper().getThread(), thread[0]);
        assertNull(result[0]);
    }
}
