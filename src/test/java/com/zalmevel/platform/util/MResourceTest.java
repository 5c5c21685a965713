/*
 * Checks that MResource.getIdByName finds a resource id by type and name, and that the id matches
 * the app's generated R class.
 */
package com.zalmevel.platform.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MResourceTest
{
    @Test
    public void findsAnIdByNameInTheProgramsRAndZeroForAnUnknownName()
    {
        Context context = RuntimeEnvironment.getApplication();
        int id = MResource.getIdByName(context, "string", "app_name");
        assertEquals(weaver.fw.com.R.string.app_name, id);
        assertEquals("Weaver", context.getString(id));
        // An unknown name yields 0 rather than throwing, so callers test the result against 0.
        assertEquals(0, MResource.getIdByName(context, "string", "no_such_string"));
    }
}
