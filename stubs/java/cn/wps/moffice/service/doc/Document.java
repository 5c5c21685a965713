// Stand-in for the office program's Document (cn.wps.moffice.service.doc): a document open in the office program.
package cn.wps.moffice.service.doc;

import android.os.RemoteException;

public interface Document {
    boolean isLoadOK() throws RemoteException;

    void unprotect(String password) throws RemoteException;

    Window getActiveWindow() throws RemoteException;

    /** The window a document is shown in. */
    interface Window {
        View getView() throws RemoteException;
    }

    /** How a document's window shows it. */
    interface View {
        void putShowRevisionsAndComments(boolean show) throws RemoteException;
    }
}
