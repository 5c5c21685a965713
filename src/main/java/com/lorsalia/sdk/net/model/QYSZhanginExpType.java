package com.lorsalia.sdk.net.model;

/**
 * Exceptions of a seal device use reported to the seal server.
 */
public enum QYSZhanginExpType {
    ZHANGIN_MOTION_DETECTION
}
