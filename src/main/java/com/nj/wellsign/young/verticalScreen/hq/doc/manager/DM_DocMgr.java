/*
 * Carries out the document requests of one display through its DV_DocViewer, the root layout of
 * the display's doc viewer. Opening is passed straight on. Both kinds of close first check that
 * the viewer holds the document named, and otherwise report code 9 to the result.
 */
package com.nj.wellsign.young.verticalScreen.hq.doc.manager;

import com.nj.wellsign.young.verticalScreen.hq.display.IDisplay;
import com.nj.wellsign.young.verticalScreen.hq.doc.DM_FileDescriptor;
import com.nj.wellsign.young.verticalScreen.hq.doc.IDM_DocManager;
import com.nj.wellsign.young.verticalScreen.hq.doc.model.DM_Document;
import com.nj.wellsign.young.verticalScreen.hq.doc.viewer.DV_DocViewer;
import com.nj.wellsign.young.verticalScreen.hq.manager.common.IAppTaskResult;

/**
 * The document manager of one display: it opens documents through the display's viewer and
 * closes them, saving the page content first when asked to.
 */
public class DM_DocMgr implements IDM_DocManager {
    private final IDisplay mDisplay;

    public DM_DocMgr(IDisplay display) {
        mDisplay = display;
    }

    /**
     * The cast holds only when the root layout of the display's viewer is a DV_DocViewer.
     */
    private DV_DocViewer viewer() {
        return (DV_DocViewer) mDisplay.getDocViewer().getRootLayout();
    }

    /** True when document is the open one named by fileId (any when null); else result gets 9. */
    private static boolean isOpen(DM_Document document, String fileId,
                                  IAppTaskResult<DM_Document, Integer, Integer> result) {
        // A null fileId accepts whatever document is open. With no document, or with another file
        // open, the result gets false with code 9.
        if (document == null || (fileId != null && !fileId.equals(document.getFileId()))) {
            if (result != null) {
                result.onResult(false, document, 9, 0);
            }
            return false;
        }
        return true;
    }

    @Override
    public void openDocument(DM_FileDescriptor descriptor, IAppTaskResult<DM_Document, Integer, Integer> result) {
        viewer().openDocument(descriptor, result);
    }

    @Override
    public void closeDocument(String fileId, IAppTaskResult<DM_Document, Integer, Integer> result) {
        DV_DocViewer viewer = viewer();
        DM_Document document = viewer.getDocument();
        if (!isOpen(document, fileId, result)) {
            return;
        }
        // Closes without a file path or a book.
        viewer.mDocOpt.closeDocument(null, null, result);
    }

    @Override
    public void closeAndSaveDocument(String fileId, IAppTaskResult<DM_Document, Integer, Integer> result) {
        DV_DocViewer viewer = viewer();
        DM_Document document = viewer.getDocument();
        if (!isOpen(document, fileId, result)) {
            return;
        }
        // The save goes to the path the document was opened with, or null when the document has no
        // descriptor.
        DM_FileDescriptor descriptor = document.getFileDescriptor();
        viewer.saveAndCloseDocument(descriptor == null ? null : descriptor.mFilePath, result);
    }
}
