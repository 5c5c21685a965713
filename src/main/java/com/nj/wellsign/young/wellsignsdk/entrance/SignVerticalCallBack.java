package com.nj.wellsign.young.wellsignsdk.entrance;

/**
 * Told when the signing screen has saved (success) or failed, with the step's code.
 */
public interface SignVerticalCallBack {
    void signOut(boolean success, int code);
}
