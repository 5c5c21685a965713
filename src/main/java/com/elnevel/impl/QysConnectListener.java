/*
 * Callbacks for whether connecting to the key device succeeded.
 */
package com.elnevel.impl;

public interface QysConnectListener {
    void onConnected();

    void onConnectFaild(String message);
}
