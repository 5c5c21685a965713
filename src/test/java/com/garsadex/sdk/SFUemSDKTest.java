/*
 * Checks how the SDK reports password login results and spa config results through listeners when
 * no gateway can be reached. The shared listener records each failure in call order. It throws
 * from the success and progress callbacks, so any call that reaches them fails the test.
 */
package com.garsadex.sdk;

import static org.junit.Assert.assertEquals;

import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFSetSpaConfigListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SFUemSDKTest {
    /**
     * Filled in callback order: index 0 belongs to the first login call and index 1 to the second.
     */
    private final List<SFBaseMessage> failures = new ArrayList<SFBaseMessage>();
    private final SFAuthResultListener listener = new SFAuthResultListener() {
        @Override
        public void onAuthSuccess(SFBaseMessage message) {
            throw new AssertionError("no gateway, no success");
        }

        @Override
        public void onAuthFailed(SFBaseMessage message) {
            failures.add(message);
        }

        @Override
        public void onAuthProgress(SFAuthType authType, SFBaseMessage message) {
            throw new AssertionError("no gateway, no second step");
        }
    };

    @Test
    public void passwordLoginReportsTheGatewayUnreachableAndABadAddressAsSuch() {
        SFUemSDK.getInstance().setAuthResultListener(listener);
        // The size check expects both failures to have arrived before the listener is cleared, so
        // the callbacks must come back before startPasswordAuth returns; the second call passes an
        // empty address.
        SFUemSDK.getInstance().startPasswordAuth("vpn.example:443", "user", "secret");
        SFUemSDK.getInstance().startPasswordAuth("", "user", "secret");
        SFUemSDK.getInstance().setAuthResultListener(null);

        assertEquals(2, failures.size());
        assertEquals(SFSecuritySDK.ERROR_GATEWAY_UNREACHABLE, failures.get(0).mErrCode);
        // An empty address gives code 2007, not the unreachable-gateway code.
        assertEquals(2007L, failures.get(1).mErrCode);
        // With no completed login, starting the auto ticket returns false.
        assertEquals(false, SFUemSDK.getInstance().startAutoTicket());
    }

    @Test
    public void spaConfigNeedsTheAddressAndTheSecret() {
        final List<SFBaseMessage> results = new ArrayList<SFBaseMessage>();
        SFSetSpaConfigListener spaListener = new SFSetSpaConfigListener() {
            @Override
            public void onSetSpaConfig(String spaConfig, SFBaseMessage message) {
                results.add(message);
            }
        };
        // Results are kept in call order: the config with both loginAddress and spaSecret gives
        // code 0, and the one missing spaSecret gives the invalid-config code.
        SFUemSDK.setSpaConfig("{\"loginAddress\":\"vpn.example\",\"spaSecret\":\"abc\"}", spaListener);
        SFUemSDK.setSpaConfig("{\"loginAddress\":\"vpn.example\"}", spaListener);

        assertEquals(0L, results.get(0).mErrCode);
        assertEquals(SFSecuritySDK.ERROR_INVALID_SPA_CONFIG, results.get(1).mErrCode);
    }
}
