package com.nj.wellsign.young.wellsignsdk.entrance;

/**
 * Told whether a document opened, with the error code when it did not.
 */
public interface OpenFileCallBack {
    void result(boolean success, int errorCode);
}
