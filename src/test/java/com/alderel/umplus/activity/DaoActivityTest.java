package com.alderel.umplus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DaoActivityTest
{
    /** The screen puts Spongy Castle first among the JVM's providers; later tests need the JVM's own key stores. */
    @After
    public void removeSpongyCastleProvider()
    {
        java.security.Security.removeProvider("SC");
    }

    @Test
    public void anAppThatIsNotInTheAppListIsRefused()
    {
        // A host asks for a signature (OperateState 2) in the name of an app the list doesn't hold.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DaoActivity.class);
        intent.putExtra("OperateState", "2");
        intent.putExtra("AppName", "UnknownApp");
        intent.putExtra("OriginInfo", "text to sign");
        intent.putExtra("ServiecNo", "1");
        DaoActivity activity = Robolectric.buildActivity(DaoActivity.class, intent).create().get();

        assertEquals("非法应用", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
