package com.lorsalia.sdk.net.model;

/**
 * Orders that the seal device takes.
 */
public enum ZhanginOrderType {
    OPEN_LID, SEAL_USE_WITH_WARNING, STICK_SEAL, SEAL_USE, CONNECT, SEAL_ACROSS, READ_POWER
}
