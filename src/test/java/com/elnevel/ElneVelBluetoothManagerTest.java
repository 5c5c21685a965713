/*
 * Checks the key scanner's reporting under Robolectric, where Bluetooth is unavailable. A scan
 * request is answered at once with an empty list. The device callbacks are then fed by hand, and
 * after they run the listener must receive only the first serial, once.
 */
package com.elnevel;

import static org.junit.Assert.assertEquals;

import com.elnevel.impl.QysScanResultListener;
import com.mividex.transmit.EsDeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ElneVelBluetoothManagerTest {

    @Test
    public void scanWithoutBluetoothFindsNoKeyAndOnlyKeySerialsAreReported() {
        // Each callback appends its list, so the index of a result shows how many reports came
        // before it.
        final List<List<String>> results = new ArrayList<List<String>>();
        QysScanResultListener listener = new QysScanResultListener() {
            @Override
            public void onScanResult(List<String> deviceSnList) {
                results.add(deviceSnList);
            }
        };
        // getInstance returns the manager shared by callers, so earlier state could carry into
        // this test.
        ElneVelBluetoothManager manager = ElneVelBluetoothManager.getInstance(RuntimeEnvironment.getApplication());
        // With no Bluetooth the scan must report synchronously, which is why the size can be
        // checked on the very next line.
        manager.startScan(listener);
        assertEquals(1, results.size());
        assertEquals(0, results.get(0).size());

        // The scanner's callbacks are invoked directly with a null source to simulate a scan the
        // test controls.
        manager.onScanStart(null);
        manager.onDeviceFound(null, new EsDeviceInfo("1200345", "00:11"));
        // A repeat of the same name and address must not produce a second entry.
        manager.onDeviceFound(null, new EsDeviceInfo("1200345", "00:11"));
        // Neither "Headset" nor "4200345" appears in the expected output, so both must be filtered
        // out.
        manager.onDeviceFound(null, new EsDeviceInfo("Headset", "00:22"));
        manager.onDeviceFound(null, new EsDeviceInfo("4200345", "00:33"));
        manager.onScanStop(null);
        // The stop callback delivers the second report; the expected "[1200345]" shows a single
        // entry after the duplicate and the other two devices were dropped.
        assertEquals("[1200345]", results.get(1).toString());
    }
}
