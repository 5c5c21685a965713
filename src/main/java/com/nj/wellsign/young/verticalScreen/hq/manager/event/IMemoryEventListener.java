/*
 * Receives a single callback when the system reports that memory is running low.
 */
package com.nj.wellsign.young.verticalScreen.hq.manager.event;

public interface IMemoryEventListener {
    void onLowMemory();
}
