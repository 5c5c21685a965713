package com.garsadex.sandbox.config;

import java.util.ArrayList;
import java.util.List;

/**
 * One sandbox feature's settings: on or off, its mode bits, and the hook entries (the framework
 * calls the feature watches) that it was created with.
 */
public class Config {
    /**
     * A hook entry: the name of a watched call and whether it is watched.
     */
    public static class Entry {
        private final boolean enabled;
        private final String name;

        public Entry(boolean enabled, String name) {
            this.enabled = enabled;
            this.name = name;
        }

        @Override
        public String toString() {
            return name + (enabled ? "" : "(off)");
        }
    }

    private boolean mEnabled;
    private int mMode;
    private final List<Entry> mEntries = new ArrayList<Entry>();

    public Config() {
        this(false);
    }

    public Config(boolean enabled) {
        mEnabled = enabled;
    }

    public void addEntry(Entry entry) {
        mEntries.add(entry);
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{enabled=" + mEnabled + ", mode=" + mMode + ", entries=" + mEntries + "}";
    }
}
