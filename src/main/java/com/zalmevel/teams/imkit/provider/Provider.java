/*
 * Callback for an asynchronous result: onReturn delivers the value, and onCancel signals that none
 * will come.
 */
package com.zalmevel.teams.imkit.provider;

public interface Provider<T> {


    void onReturn(T value);


    void onCancel();
}
