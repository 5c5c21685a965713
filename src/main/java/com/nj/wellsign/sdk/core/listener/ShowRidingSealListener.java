/*
 * Single callback with no arguments; it passes no seal data to the receiver.
 */
package com.nj.wellsign.sdk.core.listener;

/**
 * 点击跨页章的“查看”按钮时回调
 */
public interface ShowRidingSealListener {
    void onShowRidingSeal();
}
