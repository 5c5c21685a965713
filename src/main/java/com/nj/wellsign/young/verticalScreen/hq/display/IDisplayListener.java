package com.nj.wellsign.young.verticalScreen.hq.display;

public interface IDisplayListener {
    void onStateChanged(int newState, int oldState);
}
