package com.ecology.view.task;

/** Receives the result (or the exception) of an {@link EMobileTask} on the main thread. */
public interface Callback<T> {
    void onCallback(T result);
}
