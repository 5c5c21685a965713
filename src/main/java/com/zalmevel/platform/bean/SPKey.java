package com.zalmevel.platform.bean;

/**
 * Preference keys shared by several screens.
 */
public class SPKey {

    /** Draft of the Ding being written, kept when its screen is left unsent. */
    public static final String ADD_DING_WORK_KEY = "add_ding_work_draft";
}
