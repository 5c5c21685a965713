package com.nj.wellsign.sdk.verticalScreen.hq.doc.manager;

import com.nj.wellsign.sdk.verticalScreen.hq.display.IDisplay;
import com.nj.wellsign.young.verticalScreen.hq.doc.DM_FileDescriptor;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.IDM_DocManager;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.model.DM_Document;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_DocViewer;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.viewer.DV_Document;
import com.nj.wellsign.young.verticalScreen.hq.manager.common.IAppTaskResult;

import java.util.HashMap;
import java.util.Map;

/**
 * The documents a display has open, by file id. Documents are opened through the display's viewer,
 * which renders them.
 */
public class DM_DocMgr implements IDM_DocManager {
    /** The file can't be opened (missing, unreadable or not a PDF). */
    public static final int ERR_FILE = 1;
    /** The file needs a password and the one given is wrong. */
    public static final int ERR_PASSWORD = 3;
    /** No document is open under the file id. */
    public static final int ERR_NOT_OPEN = 4;

    private final IDisplay mDisplay;
    private final Map<String, DV_Document> mDocuments = new HashMap<>();

    public DM_DocMgr(IDisplay display) {
        mDisplay = display;
    }

    @Override
    public void openDocument(final DM_FileDescriptor descriptor,
                             final IAppTaskResult<DM_Document, Integer, Integer> result) {
        DV_DocViewer viewer = (DV_DocViewer) mDisplay.getDocViewer();
        int[] error = new int[1];
        DV_Document document = viewer.mDocOpt.openDocument(descriptor, error);
        if (document != null) {
            DV_Document previous = mDocuments.put(descriptor.mFileId, document);
            if (previous != null && previous != document) {
                previous.close();
            }
        }
        if (result != null) {
            result.onResult(document != null, document, error[0], 0);
        }
    }

    @Override
    public void closeDocument(String fileId, IAppTaskResult<DM_Document, Integer, Integer> result) {
        close(fileId, false, result);
    }

    @Override
    public void closeAndSaveDocument(String fileId, IAppTaskResult<DM_Document, Integer, Integer> result) {
        close(fileId, true, result);
    }

    /** Closes the document, saving its changes first when asked and it may be saved. */
    private void close(String fileId, boolean save, IAppTaskResult<DM_Document, Integer, Integer> result) {
        DV_Document document = mDocuments.get(fileId);
        if (document == null) {
            if (result != null) {
                result.onResult(false, null, ERR_NOT_OPEN, 0);
            }
            return;
        }
        boolean saved = true;
        if (save && document.isModified()
                && document.getFileDescriptor().mDocSaveOp != DM_FileDescriptor.OP_DISCARD) {
            saved = document.save();
        }
        if (saved) {
            mDocuments.remove(fileId);
            document.close();
        }
        if (result != null) {
            result.onResult(saved, document, saved ? 0 : ERR_FILE, 0);
        }
    }
}
