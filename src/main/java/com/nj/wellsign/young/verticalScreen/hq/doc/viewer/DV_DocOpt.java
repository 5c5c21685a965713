/*
 * Runs a viewer's document work as tasks on its DV_TaskServer. Opening builds a DV_Document,
 * queues an open task and marks the document opened or failed from the task's outcome. Closing
 * queues a close task for the viewer's current document. Both report to the caller's result from
 * the task callback, so the result arrives after the call has returned.
 */
package com.nj.wellsign.young.verticalScreen.hq.doc.viewer;

import com.foxit.gsdk.pdf.PDFDocument;
import com.nj.wellsign.young.quill.jtar.data.VerticalBook;
import com.nj.wellsign.young.verticalScreen.hq.doc.DM_FileDescriptor;
import com.nj.wellsign.young.verticalScreen.hq.doc.model.DM_Document;
import com.nj.wellsign.young.verticalScreen.hq.manager.common.IAppTaskResult;

/**
 * The document operations of one viewer: it holds the open PDF document, the task server that
 * runs the document tasks and the bitmap pool.
 */
public class DV_DocOpt {
    /**
     * The open PDF document; closeDocument refuses to run while it is null.
     */
    public PDFDocument mDoc;
    private final DV_DocViewer mDocViewer;
    private final DV_TaskServer mTaskServer;
    private final DV_Pool mPool;

    protected DV_DocOpt(DV_DocViewer docViewer) {
        mDocViewer = docViewer;
        mTaskServer = new DV_TaskServer(this);
        mPool = new DV_Pool();
    }

    protected DV_DocViewer getDocViewer() {
        return mDocViewer;
    }

    protected DV_Pool getPool() {
        return mPool;
    }

    protected void addTask(DV_Task task) {
        mTaskServer.addTask(task);
    }

    protected void cancelTask(DV_Task task) {
        mTaskServer.cancelTask(task);
    }

    protected boolean haveModifyTask(DV_Document doc) {
        return mTaskServer.haveModifyTask(doc);
    }

    protected boolean isAutoScrolling() {
        return mDocViewer.getPageContainer().isAutoScrolling();
    }

    /**
     * Opens the descriptor's file in a task; the result gets the document, or the error code.
     */
    protected DM_Document openDocument(final DM_FileDescriptor descriptor,
                                       final IAppTaskResult<DM_Document, Integer, Integer> result) {
        // The document is returned at once in the opening state and becomes usable only once the
        // callback calls setOpened.
        final DV_Document doc = new DV_Document(mDocViewer, this, descriptor.mFileId);
        doc.setFileDescriptor(descriptor);
        doc.setDocumentStatus(DV_Document.DOC_STATUS_OPENING);
        mTaskServer.enableAddTask();
        addTask(new DV_OpenDocumentTask(this, doc, descriptor, new DV_Task.ICallBack() {
            @Override
            public void result(DV_Task task) {
                if (task.exeSuccess()) {
                    doc.setOpened((DV_OpenDocumentTask) task);
                    if (result != null) {
                        // Success reports the same doc that this method returned, with code 0.
                        result.onResult(true, doc, 0, 0);
                    }
                } else {
                    // On failure the result gets a null document and the task's error code.
                    doc.setDocumentStatus(DV_Document.DOC_STATUS_OPENFAILED);
                    if (result != null) {
                        result.onResult(false, null, task.errorCode(), 0);
                    }
                }
            }
        }));
        return doc;
    }

    /**
     * Closes the viewer's document in a task (after the tasks already queued for it).
     */
    public void closeDocument(String filePath, VerticalBook book, final IAppTaskResult<DM_Document, Integer, Integer> result) {
        final DV_Document doc = mDocViewer.mDocument;
        // Both the viewer's document and the PDF document must be present. Otherwise the result
        // gets false, the viewer's document (possibly null) and code 9, and no task is queued.
        if (doc == null || mDoc == null) {
            if (result != null) {
                result.onResult(false, doc, 9, 0);
            }
            return;
        }
        // The status is set to closing before the task runs, so it already shows while earlier
        // tasks finish.
        doc.setDocumentStatus(DV_Document.DOC_STATUS_CLOSING);
        addTask(new DV_CloseDocumentTask(this, doc, filePath, book, new DV_Task.ICallBack() {
            @Override
            public void result(DV_Task task) {
                boolean success = task.exeSuccess();
                // Only a successful close calls setClosed; the result gets the task's error code
                // either way.
                if (success) {
                    doc.setClosed((DV_CloseDocumentTask) task);
                }
                if (result != null) {
                    result.onResult(success, doc, task.errorCode(), 0);
                }
            }
        }));
    }
}
