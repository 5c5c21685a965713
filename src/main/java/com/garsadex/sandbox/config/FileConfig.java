/*
 * Holds the file policy fields behind plain setters. Each set setter turns null into a new empty
 * set, so the sets are never null. Sets passed in are stored as given, not copied, so later
 * changes made by the caller show through.
 */
package com.garsadex.sandbox.config;

import java.util.HashSet;
import java.util.Set;

/**
 * File isolation: whether files are kept encrypted in the sandbox, the packages allowed to open
 * them, the paths to encrypt (empty: the default rules) and to leave alone, and whether the
 * personal (non-sandbox) files are shut off.
 */
public class FileConfig extends Config {
    private boolean mForbidden;
    private Set<String> mWhitePackages = new HashSet<String>();
    private Set<String> mInvisibleWhitePackages = new HashSet<String>();
    private Set<String> mCryptoPaths = new HashSet<String>();
    private Set<String> mWhitePaths = new HashSet<String>();
    /**
     * Starts true while mForbidden starts false, so isDisableDomainFile() reports true until
     * setDisableDomainFile(false) is called.
     */
    private boolean mDisableDomainFile = true;

    public FileConfig(boolean enabled) {
        super(enabled);
    }

    public void setForbidden(boolean forbidden) {
        mForbidden = forbidden;
    }

    public void setWhitePackages(Set<String> packages) {
        mWhitePackages = packages == null ? new HashSet<String>() : packages;
    }

    public void setInvisibleWhitePackages(Set<String> packages) {
        mInvisibleWhitePackages = packages == null ? new HashSet<String>() : packages;
    }

    /**
     * Returns the stored set itself, so edits made by the caller change this config.
     */
    public Set<String> getCryptoPaths() {
        return mCryptoPaths;
    }

    public void setCryptoPaths(Set<String> paths) {
        mCryptoPaths = paths == null ? new HashSet<String>() : paths;
    }

    public Set<String> getWhitePaths() {
        return mWhitePaths;
    }

    public void setWhitePaths(Set<String> paths) {
        mWhitePaths = paths == null ? new HashSet<String>() : paths;
    }

    public boolean isDisableDomainFile() {
        return mDisableDomainFile;
    }

    public void setDisableDomainFile(boolean disable) {
        mDisableDomainFile = disable;
    }

    @Override
    public String toString() {
        // Appends the file fields after Config's text; for example, a fresh enabled config gives
        // FileConfig{enabled=true, mode=0, entries=[]}{forbidden=false, white=[], ...}.
        return super.toString() + "{forbidden=" + mForbidden + ", white=" + mWhitePackages + ", invisibleWhite="
                + mInvisibleWhitePackages + ", cryptoPaths=" + mCryptoPaths + ", whitePaths=" + mWhitePaths
                + ", disableDomainFile=" + mDisableDomainFile + "}";
    }
}
