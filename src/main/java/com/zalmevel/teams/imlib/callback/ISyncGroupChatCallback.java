/*
 * Declares a callback for a group chat sync, which ends in onSuccess with a SyncGroupChatResult or
 * onError with an ErrorMsg; implementations extend the abstract Binder Stub.
 */
package com.zalmevel.teams.imlib.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.zalmevel.teams.imlib.callback.result.SyncGroupChatResult;
import com.zalmevel.teams.imlib.module.ErrorMsg;

/**
 * Carries one call's answer back from the IM service: its result or the error.
 */
public interface ISyncGroupChatCallback extends IInterface {

    void onSuccess(SyncGroupChatResult result) throws RemoteException;

    void onError(ErrorMsg errorMsg) throws RemoteException;

    abstract class Stub extends Binder implements ISyncGroupChatCallback {
        private static final String DESCRIPTOR = "com.zalmevel.teams.imlib.callback.ISyncGroupChatCallback";

        public Stub() {
            // Registers this instance under DESCRIPTOR, so queryLocalInterface with that string
            // returns it.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
