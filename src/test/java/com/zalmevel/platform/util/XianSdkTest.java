/*
 * Checks XianSdk's user registration and its token codes. The base user id is set on the
 * WeaverApplication singleton before the SDK instance is fetched. Calling getUser twice for one
 * host must give the same serial number, so the second call reuses the first registration.
 */
package com.zalmevel.platform.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import weaver.fw.com.WeaverApplication;

@RunWith(RobolectricTestRunner.class)
public class XianSdkTest {

    @Test
    public void registersTheUserOnceAndGivesSixDigitCodes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WeaverApplication.application.setBaseUserId("u1");
        XianSdk sdk = XianSdk.getInstance(context);

        JSONObject first = sdk.getUser("example.invalid");
        JSONObject again = sdk.getUser("example.invalid");
        assertEquals(0, first.getInt("errCode"));
        assertEquals(first.getString("serialNo"), again.getString("serialNo"));
        // This assert fixes the activation code at 40 characters.
        assertEquals(40, first.getString("activeCode").length());

        String token = sdk.createToken("example.invalid");
        // The token is passed as the message so a failing value is printed; it must be exactly six
        // digits and nothing else.
        assertTrue(token, token.matches("\\d{6}"));
    }
}
