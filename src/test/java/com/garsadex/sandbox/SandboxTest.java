/*
 * Exercises three singletons of the sandbox SDK under Robolectric. One test checks the storage
 * manager's setters and its defaults. One checks that parsed policy fills a file config looked up
 * by key. One checks that a data folder is moved from shared storage into the app's files dir, as
 * the Android 11 conversion does.
 */
package com.garsadex.sandbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.garsadex.sandbox.business.ConfigManager;
import com.garsadex.sandbox.config.FileConfig;
import com.garsadex.sandbox.policy.PolicyParser;
import com.garsadex.sdk.MobileSecuritySdkCore;
import com.garsadex.sdk.base.SFAuthStatus;
import com.garsadex.sdk.storage.DataStorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SandboxTest {
    @Test
    public void storedValuesComeBackAndTheGatewaysSessionValuesStayEmpty() {
        DataStorageManager storage = DataStorageManager.getInstance();
        // Values written here are read straight back; the auth status, the version flag and the
        // selected host are never set, so those assertions check their defaults.
        storage.setMDMRegistered(true);
        storage.setGesturePasscode("1235789");
        storage.setGestureUnLockErrTimes(2);

        assertTrue(storage.isMDMRegistered());
        assertEquals("1235789", storage.getGesturePasscode());
        assertEquals(2, storage.getGestureUnLockErrTimes());
        assertEquals(SFAuthStatus.AuthStatusNone, storage.getAuthStatus());
        assertFalse(storage.isM72Version());
        assertEquals("", storage.getSelectedLineHost());
    }

    @Test
    public void thePolicysFileIsolationSetsTheFileConfig() {
        // The policy is JSON nested android, settings, fileIsolation. With mode 1 the config must
        // be enabled, each cryptoRules entry must appear among the crypto paths, and domainFile 1
        // must leave domain files enabled.
        PolicyParser.getInstance().parse("{\"android\":{\"settings\":{\"fileIsolation\":{\"mode\":1,"
                + "\"cryptoRules\":[\"/sdcard/Docs\"],\"domainFile\":1}}}}", true);

        // The config is fetched by the key file_operation and cast, so the parse must have stored
        // a FileConfig under that key.
        FileConfig config = (FileConfig) ConfigManager.getConfig("file_operation");
        assertTrue(config.isEnabled());
        assertTrue(config.getCryptoPaths().contains("/sdcard/Docs"));
        assertFalse(config.isDisableDomainFile());
    }

    @Test
    public void sandboxDataOnSharedStorageMovesIntoTheAppOnAndroid11() {
        Context context = RuntimeEnvironment.getApplication();
        File old = new File(Environment.getExternalStorageDirectory(), ".garsadex/jsonDir");
        // mkdirs returns false when the directory already exists, so this assertion needs it to be
        // created fresh.
        assertTrue(old.mkdirs());

        // The conversion check must be true before the migration and false after it, and the
        // folder must then exist under the app's files dir.
        assertTrue(MobileSecuritySdkCore.getInstance().isNeedConversionDataOnAndroid11(context));
        MobileSecuritySdkCore.getInstance().migrateAndroid11Data(context);

        assertTrue(new File(context.getFilesDir(), ".garsadex/jsonDir").isDirectory());
        assertFalse(MobileSecuritySdkCore.getInstance().isNeedConversionDataOnAndroid11(context));
    }
}
