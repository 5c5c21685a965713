package com.nj.wellsign.young.verticalScreen.hq.manager;

/**
 * What the user may do with documents.
 */
public class AppRights {
    private boolean mSaveToPersonalAllowed = true;

    public boolean isSaveToPersonalAllowed() {
        return mSaveToPersonalAllowed;
    }

    public void setSaveToPersonalAllowed(boolean allowed) {
        mSaveToPersonalAllowed = allowed;
    }
}
