/*
 * Declares a callback with two exits, onSuccess carrying a GroupMemberOperationResult and onError
 * carrying an ErrorMsg, both able to throw RemoteException; the nested Stub supplies the Binder
 * side.
 */
package com.zalmevel.teams.imlib.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.zalmevel.teams.imlib.callback.result.GroupMemberOperationResult;
import com.zalmevel.teams.imlib.module.ErrorMsg;

/**
 * Carries one call's answer back from the IM service: its result or the error.
 */
public interface IGroupMemberOperationCallback extends IInterface {

    void onSuccess(GroupMemberOperationResult result) throws RemoteException;

    void onError(ErrorMsg errorMsg) throws RemoteException;

    abstract class Stub extends Binder implements IGroupMemberOperationCallback {
        private static final String DESCRIPTOR = "com.zalmevel.teams.imlib.callback.IGroupMemberOperationCallback";

        public Stub() {
            // attachInterface binds this object to DESCRIPTOR, so a local queryLocalInterface
            // lookup with that string yields this object.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
