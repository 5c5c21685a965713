/*
 * Runs the offline OEM licence check under Robolectric with the application context, a system id
 * and an arbitrary key, and expects a non-zero return code with the SDK permission flag left
 * unset.
 */
package com.nj.wellsign.sdk.core.entrance;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WSAuthManagerTest {

    @Test
    public void theOfflineLicenceCheckRefusesAndGrantsNoAccess() {
        // As WellSignActivity calls it with the system id and the configured key.
        ReturnResult result = WSAuthManager.initOfflineOEMAuth(RuntimeEnvironment.getApplication(), "syscid", "any-key");
        assertNotEquals(0, result.getReturnCode());
        assertFalse(WSAuthManager.isSdkoPermissionAccessFlag());
    }
}
