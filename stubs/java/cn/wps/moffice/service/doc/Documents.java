// Stand-in for the office program's Documents (cn.wps.moffice.service.doc): the documents open in the office program.
package cn.wps.moffice.service.doc;

import android.content.Intent;
import android.os.RemoteException;

public interface Documents {
    Intent getDocumentIntent(String path, String password, Intent intent) throws RemoteException;

    Document waitForDocument(String path) throws RemoteException;
}
