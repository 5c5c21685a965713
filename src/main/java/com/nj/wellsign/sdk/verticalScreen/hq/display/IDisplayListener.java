package com.nj.wellsign.sdk.verticalScreen.hq.display;

/**
 * Told when the display's state changes.
 */
public interface IDisplayListener {
    void onStateChanged(int oldState, int newState);
}
