/*
 * Checks QYSManager.init and one network call made through QYSRouter. The RxJava IO scheduler and
 * the RxAndroid main-thread schedulers are replaced by trampoline, so the request and its
 * callbacks run on the test thread before subscribe returns. The test reads the id, host and
 * headers back from QYSHostConfig. It then expects the seal request to end in the Throwable
 * consumer with an IOException. The @After method puts the schedulers back for other tests.
 */
package com.lorsalia.sdk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorsalia.sdk.net.QYSRouter;
import com.lorsalia.sdk.net.retrofit.constant.Body;
import com.lorsalia.sdk.net.retrofit.util.ConsumerWrapper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import io.reactivex.Scheduler;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class QYSManagerTest {

    /**
     * The plugin hooks are static, so leaving them set would change the schedulers in every later
     * test.
     */
    @After
    public void resetSchedulers() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    @Test
    public void initInjectsHostAndHeaderAndAnUnreachableSealServerEndsInTheErrorPath() {
        // Runs IO work on the calling thread, so the request finishes inside subscribe.
        RxJavaPlugins.setIoSchedulerHandler(new Function<Scheduler, Scheduler>() {
            @Override
            public Scheduler apply(Scheduler scheduler) {
                return Schedulers.trampoline();
            }
        });
        // The init handler covers the main scheduler when it is first created, and the handler
        // below covers each later lookup of it.
        RxAndroidPlugins.setInitMainThreadSchedulerHandler(new Function<Callable<Scheduler>, Scheduler>() {
            @Override
            public Scheduler apply(Callable<Scheduler> callable) {
                return Schedulers.trampoline();
            }
        });
        RxAndroidPlugins.setMainThreadSchedulerHandler(new Function<Scheduler, Scheduler>() {
            @Override
            public Scheduler apply(Scheduler scheduler) {
                return Schedulers.trampoline();
            }
        });

        QYSManager.init(RuntimeEnvironment.getApplication(), "user-1", "http://localhost:1/", "q-1");

        assertEquals("user-1", QYSManager.getUniqueId());
        assertEquals("http://localhost:1", QYSHostConfig.getInstance().getHost());
        // The last init argument is sent as the X-QID header. init sets no X-AUTH-QID header.
        assertEquals("q-1", QYSHostConfig.getInstance().getHeaders().get("X-QID"));
        assertNull(QYSHostConfig.getInstance().getHeaders().get("X-AUTH-QID"));

        // A one-element array lets the anonymous consumer store the error.
        final Throwable[] error = new Throwable[1];
        // Both ConsumerWrapper callbacks throw an AssertionError, so only the Throwable consumer
        // may be reached.
        QYSRouter.getInstance().sendSealLongPress("seal-1").subscribe(new ConsumerWrapper<Body>() {
            @Override
            public void onSuccess(Body response) {
                throw new AssertionError("no seal server here");
            }

            @Override
            public void onFailure(int errcord, String errmsg) {
                throw new AssertionError("no seal server here");
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                error[0] = throwable;
            }
        });
        // Because of trampoline, the error is already stored when subscribe returns.
        assertNotNull(error[0]);
        assertTrue(error[0] instanceof java.io.IOException);
    }
}
