/*
 * Binder callback whose success answer is a List of DisturbSession and whose failure is an
 * ErrorMsg; implementations extend Stub and fill in both handlers.
 */
package com.zalmevel.teams.imlib.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.zalmevel.teams.imlib.module.DisturbSession;
import com.zalmevel.teams.imlib.module.ErrorMsg;

import java.util.List;

/**
 * Carries one call's answer back from the IM service: its result or the error.
 */
public interface IGetMsgRemindCfgCallback extends IInterface {

    void onSuccess(List<DisturbSession> result) throws RemoteException;

    void onError(ErrorMsg errorMsg) throws RemoteException;

    abstract class Stub extends Binder implements IGetMsgRemindCfgCallback {
        /**
         * Descriptor string the constructor registers; a queryLocalInterface call must pass this
         * exact value to get the Stub back.
         */
        private static final String DESCRIPTOR = "com.zalmevel.teams.imlib.callback.IGetMsgRemindCfgCallback";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
