package com.nj.wellsign.sdk.verticalScreen.hq.manager.common;

/**
 * Told the outcome of an asynchronous step, with its data and two values (an error code and a
 * parameter for the document steps).
 */
public interface IAppTaskResult<T1, T2, T3> {
    void onResult(boolean success, T1 data, T2 value1, T3 value2);
}
