/*
 * Binder callback delivering a List of SysGroup on success or an ErrorMsg on failure;
 * implementations extend Stub, and both handlers are declared to throw RemoteException.
 */
package com.zalmevel.teams.imlib.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.zalmevel.teams.imlib.module.ErrorMsg;
import com.zalmevel.teams.imlib.module.SysGroup;

import java.util.List;

/**
 * Carries one call's answer back from the IM service: its result or the error.
 */
public interface IGetSysMsgGroupListCallback extends IInterface {

    void onSuccess(List<SysGroup> result) throws RemoteException;

    void onError(ErrorMsg errorMsg) throws RemoteException;

    abstract class Stub extends Binder implements IGetSysMsgGroupListCallback {
        private static final String DESCRIPTOR = "com.zalmevel.teams.imlib.callback.IGetSysMsgGroupListCallback";

        public Stub() {
            // attachInterface ties DESCRIPTOR to this object, so a same-process lookup with that
            // descriptor resolves to this Stub itself.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
