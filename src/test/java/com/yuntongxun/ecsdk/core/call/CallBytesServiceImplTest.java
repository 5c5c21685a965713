/*
 * Checks that the call bytes service passes byte payloads to the IBytesCallback it was created
 * with, choosing the callback method by the numeric type argument. For type 18, the callback fills
 * in the InnerCallBytes data and onBytesCallBack returns it. For 92100 and 92101, the command and
 * data are forwarded as a call and an event respectively, and null is returned.
 */
package com.yuntongxun.ecsdk.core.call;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.yuntongxun.ecsdk.core.InnerCallBytes;
import com.yuntongxun.ecsdk.core.ipc.IBytesCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallBytesServiceImplTest {

    @Test
    public void callBytesGoThroughTheCallbackAndForwardedEventsReachIt() {
        // Records each callback in order, so the final assertion checks both which methods ran and
        // their sequence.
        final List<String> seen = new ArrayList<String>();
        CallBytesServiceImpl service = CallBytesServiceImpl.create(RuntimeEnvironment.getApplication(), new IBytesCallback() {
            @Override
            public void onCallBytes(boolean needCallback, InnerCallBytes callBytes) {
                seen.add("bytes:" + needCallback);
                // Whatever the callback writes into callBytes.data is what the service returns for
                // type 18; here that is the single byte 9.
                callBytes.data = new byte[]{9};
            }

            @Override
            public void onForwardBytesCall(String cmd, byte[] data) {
                seen.add("call:" + cmd);
            }

            @Override
            public void onForwardBytesEvent(String cmd, byte[] data) {
                seen.add("event:" + cmd);
            }
        });

        // The type-18 call reaches the callback with needCallback true, which gives the
        // "bytes:true" entry.
        assertArrayEquals(new byte[]{9}, (byte[]) service.onBytesCallBack(18, null, new byte[]{1}, 1));
        assertNull(service.onBytesCallBack(92100, "dial", new byte[0], 0));
        assertNull(service.onBytesCallBack(92101, "ring", new byte[0], 0));
        assertEquals("[bytes:true, call:dial, event:ring]", seen.toString());
    }
}
