/*
 * Keeps one process-wide SEService in static fields, so every SeHelper instance and each SeChannel
 * built on it share one service. connectService creates the service with this object as its
 * callback, and serviceConnected sets the flag when binding finishes. getService hands the service
 * out only while it reports connected. disconnectService shuts it down and resets the flag.
 */
package com.renlelio.base.se.seaccess;

import android.app.Application;
import android.util.Log;

import org.simalliance.openmobileapi.SEService;

public class SeHelper extends Application implements SEService.CallBack {

    public static final int LEVEL_ONE = 1;
    public static final int LEVEL_TWO = 2;
    public static final int LEVEL_THREE = 3;

    private static SEService service;
    private static boolean connected;

    private static final String TAG = "SEHelper-TAG";

    @Override
    public void serviceConnected(SEService seService) {
        Log.i(TAG, "seviceConnected()");
        // The flag is set only by this callback. disconnectService resets it.
        connected = true;
    }

    public boolean isServiceConnected() {
        return connected;
    }

    public void connectService() throws SeException {
        try {
            // An existing service is reused only if it is connected. A service that is still
            // binding is replaced by a new one.
            if (service != null && service.isConnected()) {
                Log.i(TAG, "SEService object is exist");
            } else {
                Log.i(TAG, "creating SEService object");
                service = new SEService(this, this);
                Log.i(TAG, "SEService object is connecting...");
                // Readers can be queried only once the service is connected; while the binding is
                // pending, serviceConnected sets the flag later. Having none is treated as a
                // connection failure.
                if (service.isConnected() && service.getReaders().length < 1) {
                    throw new Exception("SEservice Retrieve available readers failed!");
                }
            }
        } catch (SecurityException ex) {
            Log.e(TAG, "Binding not allowed, uses-permission org.simalliance.openmobileapi.SMARTCARD?");
            throw new SeException("SecurityException occured and connectService failed:" + ex.getMessage());
        } catch (Exception ex) {
            Log.e(TAG, "Exception: " + ex.getMessage());
            throw new SeException("Exception occured and connectService failed:" + ex.getMessage());
        }

    }

    public void disconnectService() {
        // Shutdown happens only for a connected service. An unconnected one stays in the field
        // while the flag is still reset.
        if (service != null && service.isConnected()) {
            service.shutdown();
            service = null;
        }
        connected = false;
    }

    public SEService getService() {
        // Returns null while binding is pending or after shutdown, and SeChannel.openChannel turns
        // that null into an SeException.
        if (service != null && service.isConnected()) {
            return service;
        } else {
            return null;
        }
    }

}
