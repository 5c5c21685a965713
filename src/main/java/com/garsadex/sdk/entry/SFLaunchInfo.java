package com.garsadex.sdk.entry;

/**
 * The app launch that the gateway asked for: the package to open and the data passed to it.
 */
public class SFLaunchInfo {
    public final String packageName;
    public final String data;

    public SFLaunchInfo(String packageName, String data) {
        this.packageName = packageName;
        this.data = data;
    }
}
