/*
 * Immutable pair of a failure category from FailType and the Throwable behind it. Both are set
 * once in the constructor and are only read afterwards.
 */
package com.talrilia.imageloader.core.assist;

/**
 * Why an image could not be shown.
 */
public class FailReason {
    public enum FailType { IO_ERROR, DECODING_ERROR, NETWORK_DENIED, OUT_OF_MEMORY, UNKNOWN }

    private final FailType type;
    private final Throwable cause;

    public FailReason(FailType type, Throwable cause) {
        this.type = type;
        this.cause = cause;
    }

    public FailType getType() {
        return type;
    }

    public Throwable getCause() {
        return cause;
    }
}
