package com.garsadex.sandbox.business.file.model;

import java.util.List;

/**
 * ClearDataList.json: the packages of the secure apps whose sandbox data is to be wiped at their
 * next start; each app takes itself off the list when it has wiped its data.
 */
public class ClearDataList {
    private List<String> safeapps;

    public List<String> getSafeapps() {
        return safeapps;
    }

    public void setSafeapps(List<String> safeapps) {
        this.safeapps = safeapps;
    }
}
