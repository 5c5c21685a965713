// Stand-in for the office program's service interface (cn.wps.moffice.service): the remote service of another
// program, reached through bindService. Without that program installed there is no binder, and asInterface gives
// only a service that lives in this process (none here).
package cn.wps.moffice.service;

import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import cn.wps.moffice.service.doc.Document;
import cn.wps.moffice.service.doc.Documents;

public interface OfficeService extends IInterface {
    String DESCRIPTOR = "cn.wps.moffice.service.OfficeService";

    Documents getDocuments() throws RemoteException;

    Document openWordDocument(String path, String password, Intent intent) throws RemoteException;

    abstract class Stub {
        public static OfficeService asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof OfficeService ? (OfficeService) local : null;
        }
    }
}
