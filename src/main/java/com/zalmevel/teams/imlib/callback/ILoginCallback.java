/*
 * Declares the three ways a login can end: onSuccess with the User, onFail with an ErrorMsg paired
 * with a BeForceLogoutObject, or onError with only an ErrorMsg; receivers extend the abstract
 * Binder Stub.
 */
package com.zalmevel.teams.imlib.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.zalmevel.teams.imlib.callback.result.BeForceLogoutObject;
import com.zalmevel.teams.imlib.module.ErrorMsg;
import com.zalmevel.teams.imlib.module.User;

/**
 * The answer to a login: the user, a warning with the force-logout details, or an error.
 */
public interface ILoginCallback extends IInterface {

    void onSuccess(User user) throws RemoteException;

    void onFail(ErrorMsg errorMsg, BeForceLogoutObject beForceLogoutObject) throws RemoteException;

    void onError(ErrorMsg errorMsg) throws RemoteException;

    abstract class Stub extends Binder implements ILoginCallback {
        private static final String DESCRIPTOR = "com.zalmevel.teams.imlib.callback.ILoginCallback";

        public Stub() {
            // Makes queryLocalInterface(DESCRIPTOR) hand back this very callback object, while
            // other descriptor strings get null.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
