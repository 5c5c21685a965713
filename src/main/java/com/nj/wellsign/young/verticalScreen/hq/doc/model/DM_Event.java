package com.nj.wellsign.young.verticalScreen.hq.doc.model;

/**
 * Document model events.
 */
public class DM_Event {
    /** Told when an asynchronous step has finished. */
    public interface ICallback {
        void result(DM_Event event, boolean success, DM_Page page);
    }
}
