package com.zalmevel.teams.imlib.callback;

/**
 * Handle of one pending call. Once cancelled, its result is dropped instead of reaching the caller.
 */
public class CallbackWrapper {
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
