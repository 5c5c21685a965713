// Stand-in for the Foxit GSDK PDF renderer (com.foxit.gsdk): a plain stand-in that lets the code run. It opens a PDF
// file, counts its pages and reads their sizes, and renders blank (white) pages of the page size; it draws no content.
package com.foxit.gsdk.pdf;

import com.foxit.gsdk.PDFException;

/** A step-by-step job; each job of this stand-in is done in its first step. */
public class Progress {
    public static final int ERROR = -1;
    public static final int TOBECONTINUED = 1;
    public static final int FINISHED = 2;
    public static final int ROLLBACK = 3;

    private final Runnable job;
    private boolean done;

    Progress(Runnable job) {
        this.job = job;
    }

    /** Runs the job; returns FINISHED. */
    public int continueProgress(int step) throws PDFException {
        if (!done) {
            done = true;
            if (job != null) {
                job.run();
            }
        }
        return FINISHED;
    }

    public int getCurrentPercent() {
        return done ? 100 : 0;
    }

    public void release() {
    }
}
