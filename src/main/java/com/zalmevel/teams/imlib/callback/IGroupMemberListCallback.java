/*
 * Declares a callback that delivers a GroupMemberListResult or an ErrorMsg; receivers subclass the
 * abstract Stub, which is itself the Binder handed to the service.
 */
package com.zalmevel.teams.imlib.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.zalmevel.teams.imlib.callback.result.GroupMemberListResult;
import com.zalmevel.teams.imlib.module.ErrorMsg;

/**
 * Carries one call's answer back from the IM service: its result or the error.
 */
public interface IGroupMemberListCallback extends IInterface {

    void onSuccess(GroupMemberListResult result) throws RemoteException;

    void onError(ErrorMsg errorMsg) throws RemoteException;

    abstract class Stub extends Binder implements IGroupMemberListCallback {
        private static final String DESCRIPTOR = "com.zalmevel.teams.imlib.callback.IGroupMemberListCallback";

        public Stub() {
            // queryLocalInterface returns this instance only for a descriptor equal to DESCRIPTOR,
            // and null for any other.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
