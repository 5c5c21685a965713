/*
 * Receives the events of a document in the reader: opening or failing to open, closing, changes,
 * saves, flattening and page moves. Open, close and flatten results also carry an error code and a
 * parameter.
 */
package com.nj.wellsign.young.verticalScreen.hq.manager.event;

import com.nj.wellsign.young.verticalScreen.hq.doc.DM_FileDescriptor;
import com.nj.wellsign.young.verticalScreen.hq.doc.model.DM_Document;

public interface IReadEventListener {
    void onDocumentOpened(DM_Document document, int errCode, int param);

    void onDocumentOpenFailed(DM_FileDescriptor descriptor, int errCode, int param);

    void onDocumentClosed(DM_Document document, int errCode, int param);

    void onDocumentModified(DM_Document document);

    void onDocumentSaved(DM_Document document);

    void onDocumentSaveAsed(DM_Document document);

    void onDocumentFlattened(DM_Document document, int errCode, int param);

    void onCurrentPageChanged(DM_Document document, int oldIndex, int newIndex);
}
