package com.garsadex.lifecyclemonitor;

/**
 * Whether the app has a started activity (foreground) or none (background).
 */
public class Foreground {
    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }
}
