package com.nj.wellsign.sdk.verticalScreen.hq.manager.event;

/**
 * Told when the user has not touched the screen for a long time.
 */
public interface IWorkTimerEventListener {
    void onIdleForALongTime();
}
