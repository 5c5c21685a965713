package com.dalvavex.szt.activity;

import android.app.ActivityThread;
import android.app.ApplicationPackageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * Robolectric's package manager with the one answer it lacks on SDK 35: the SDK sandbox package name.
 * ActivityThread.performLaunchActivity asks for it (SdkSandboxActivityAuthority.isSdkSandboxActivityIntent)
 * whenever LocalActivityManager starts an embedded activity; a device's package manager always answers,
 * Robolectric's IPackageManager throws UnsupportedOperationException. The name is AOSP's sandbox package,
 * so the app's own intents are, as on a device, not sandbox intents.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class SdkSandboxAwarePackageManagerShadow extends ShadowApplicationPackageManager
{
    @Implementation(minSdk = 33)
    protected String getSdkSandboxPackageName()
    {
        return "com.android.sdksandbox";
    }

    /**
     * The same launch check first reads the ActivityThread's system context. A device process has one;
     * Robolectric's ActivityThread leaves it unset, so the framework creates it here. Call before the
     * screen that embeds an activity starts.
     */
    static void giveTheActivityThreadItsSystemContext()
    {
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext();
    }
}
