package com.garsadex.sdk.base;

public interface SFRegetRandCodeListener {
    /**
     * @param success  true when a new picture code came
     * @param randCode the picture data
     * @param counts   error code or count reported with it
     */
    void onRegetRandCode(boolean success, byte[] randCode, int counts);
}
