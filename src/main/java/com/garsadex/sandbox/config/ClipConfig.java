package com.garsadex.sandbox.config;

/**
 * Clipboard isolation: the mode bits say which ways copy and paste may cross between the system
 * and the secure clipboard; the level is how strictly it is enforced.
 */
public class ClipConfig extends Config {
    private int mLevel;

    public void setLevel(int level) {
        mLevel = level;
    }

    @Override
    public String toString() {
        return super.toString() + "{level=" + mLevel + "}";
    }
}
