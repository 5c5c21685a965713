package com.nj.wellsign.young.verticalScreen.hq.manager.event;

public interface IWorkTimerEventListener {
    /** Called on each tick while the user has not touched the screen for a while. */
    void onIdleForALongTime();
}
