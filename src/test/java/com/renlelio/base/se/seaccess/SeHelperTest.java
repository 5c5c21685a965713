/*
 * Checks SeHelper and SeChannel on a device with no secure element, where connectService throws an
 * SeException about failed readers. After that failure the helper still reports itself connected
 * until disconnectService runs. Once disconnected, getService is null and isServiceConnected is
 * false. A channel built on that helper then refuses to open for lack of a service, and refuses to
 * transmit for lack of a logical channel.
 */
package com.renlelio.base.se.seaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeHelperTest {

    @Test
    public void withoutASecureElementConnectingFailsAndNoChannelOpens() {
        SeHelper helper = new SeHelper();
        try {
            helper.connectService();
            fail("a device without a secure element has no reader");
        } catch (SeException e) {
            assertTrue(e.getMessage().contains("readers failed"));
        }
        // The connected flag stays set even though no reader was found, so it alone does not show
        // that a channel can be opened.
        assertTrue(helper.isServiceConnected());
        helper.disconnectService();
        assertNull(helper.getService());

        SeChannel channel = new SeChannel(helper);
        try {
            // a SELECT command: the AID is taken from it before the service is asked
            channel.openChannel("00A4040008A000000003000000");
            fail("no service, no channel");
        } catch (SeException e) {
            assertEquals("SEservice is null,you need restart application!", e.getMessage());
        }
        try {
            // openChannel threw before storing any logical channel, so transmit fails on that
            // missing channel.
            channel.transmit("0084000008");
            fail("no channel is open");
        } catch (SeException e) {
            assertEquals("logical channel is null!", e.getMessage());
        }
    }

    @Test
    public void afterDisconnectingTheServiceIsNoLongerReportedConnected() {
        SeHelper helper = new SeHelper();
        // The missing-reader exception is swallowed because this test only looks at the flag after
        // disconnectService.
        try {
            helper.connectService();
        } catch (SeException noReader) {
        }
        helper.disconnectService();
        assertFalse(helper.isServiceConnected());
    }
}
