package com.nj.wellsign.sdk.verticalScreen.hq.doc;

import com.nj.wellsign.sdk.verticalScreen.hq.display.IDisplay;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.manager.DM_DocMgr;
import com.nj.wellsign.sdk.verticalScreen.hq.doc.model.DM_Document;
import com.nj.wellsign.young.verticalScreen.hq.doc.DM_FileDescriptor;
import com.nj.wellsign.young.verticalScreen.hq.manager.common.IAppTaskResult;

/**
 * Opens and closes the documents of a display; results come back through the callback with the
 * document and an error code (0 for success).
 */
public interface IDM_DocManager {

    void openDocument(DM_FileDescriptor descriptor, IAppTaskResult<DM_Document, Integer, Integer> result);

    void closeDocument(String fileId, IAppTaskResult<DM_Document, Integer, Integer> result);

    void closeAndSaveDocument(String fileId, IAppTaskResult<DM_Document, Integer, Integer> result);

    class Factory {
        public static IDM_DocManager newInstance(IDisplay display) {
            return new DM_DocMgr(display);
        }
    }
}
