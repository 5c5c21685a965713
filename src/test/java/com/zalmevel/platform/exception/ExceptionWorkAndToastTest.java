/*
 * Checks which toast text ExceptionToast picks for a failed request. A ServerMessageException
 * shows its own message, a ConnectException shows the network error string, and any other
 * exception shows the generic request-failed string. Each call replaces the latest toast, so every
 * assertion reads the text from the call just before it.
 */
package com.zalmevel.platform.exception;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ConnectException;

@RunWith(RobolectricTestRunner.class)
public class ExceptionWorkAndToastTest {

    @Test
    public void showsTheServersTextOrANetworkMessageForAFailedRequest() {
        Context context = RuntimeEnvironment.getApplication();
        ExceptionWorkAndToast.ExceptionToast(context, new ServerMessageException("xmpp is not connected"));
        assertEquals("xmpp is not connected", ShadowToast.getTextOfLatestToast());

        ExceptionWorkAndToast.ExceptionToast(context, new ConnectException("refused"));
        assertEquals(context.getString(weaver.fw.com.R.string.platform_network_error), ShadowToast.getTextOfLatestToast());

        ExceptionWorkAndToast.ExceptionToast(context, new IllegalStateException("x"));
        assertEquals(context.getString(weaver.fw.com.R.string.platform_request_failed), ShadowToast.getTextOfLatestToast());
    }
}
