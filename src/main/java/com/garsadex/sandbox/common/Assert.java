package com.garsadex.sandbox.common;

/**
 * Checks of the SDK's own state and arguments; a failed check is a programming error.
 */
public class Assert {
    public static void state(boolean expression) {
        if (!expression) {
            throw new IllegalStateException("state check failed");
        }
    }

    public static void notNull(Object object, String message) {
        if (object == null) {
            throw new IllegalArgumentException(message);
        }
    }
}
