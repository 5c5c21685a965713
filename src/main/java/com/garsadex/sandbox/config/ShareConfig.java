package com.garsadex.sandbox.config;

import java.util.HashSet;
import java.util.Set;

/**
 * Share restriction: the packages content may be shared from and to while the restriction is on.
 */
public class ShareConfig extends Config {
    private final Set<String> mAllowShareFrom = new HashSet<String>();
    private final Set<String> mAllowShareTo = new HashSet<String>();

    public ShareConfig(boolean enabled) {
        super(enabled);
    }

    public void addAllowShareFromPackages(Set<String> packages) {
        mAllowShareFrom.addAll(packages);
    }

    public void addAllowShareToPackages(Set<String> packages) {
        mAllowShareTo.addAll(packages);
    }

    @Override
    public String toString() {
        return super.toString() + "{from=" + mAllowShareFrom + ", to=" + mAllowShareTo + "}";
    }
}
