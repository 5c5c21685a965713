/*
 * Binder contract through which one process reports the success or failure of local-data
 * initialisation to another. Proxy packs an interface token, a presence flag and the argument into
 * a Parcel and sends it under a transaction code. Stub.onTransact checks the token, rebuilds the
 * argument, calls the implementation and writes the argument back. Both ends must agree on the
 * descriptor, the codes and this layout.
 */
package com.zalmevel.teams.imlib.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zalmevel.teams.imlib.callback.result.InitLocalDataResult;
import com.zalmevel.teams.imlib.module.ErrorMsg;

public interface InitLocalDataResultCallback extends IInterface {

    abstract class Stub extends Binder implements InitLocalDataResultCallback {

        /**
         * Interface token: Proxy writes it at the start of each request and Stub checks it with
         * enforceInterface, so both ends must use the identical string.
         */
        private static final java.lang.String DESCRIPTOR = "com.zalmevel.teams.imlib.callback.InitLocalDataResultCallback";
        /**
         * Transaction codes shared by Proxy and onTransact; 1 equals
         * IBinder.FIRST_CALL_TRANSACTION, so neither code collides with system codes such as
         * INTERFACE_TRANSACTION.
         */
        static final int TRANSACTION_onSuccess = 1;
        static final int TRANSACTION_onError = 2;

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface on this binder return the stub
            // itself within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static InitLocalDataResultCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Inside the owning process this yields the stub, so calls become plain Java calls
            // with no parceling; otherwise the binder is remote and gets wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof InitLocalDataResultCallback))) {
                return ((InitLocalDataResultCallback) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onSuccess: {
                    // Rejects the call if the leading token is not DESCRIPTOR; the read also moves
                    // past the token to the presence flag.
                    data.enforceInterface(DESCRIPTOR);
                    InitLocalDataResult _result = null;
                    // Flag 0 means the caller passed null, so onSuccess receives null instead of a
                    // parsed object.
                    if (0 != data.readInt()) {
                        _result = com.zalmevel.teams.imlib.callback.result.InitLocalDataResult.CREATOR.createFromParcel(data);
                    }
                    this.onSuccess(_result);
                    // The status must come before the payload because Proxy calls readException
                    // before it reads the flag.
                    reply.writeNoException();
                    // Writing the argument back makes it an in-out parameter: changes made in
                    // onSuccess travel back and are copied into the caller's object.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    ErrorMsg _arg0 = null;
                    if (0 != data.readInt()) {
                        _arg0 = ErrorMsg.CREATOR.createFromParcel(data);
                    }
                    this.onError(_arg0);
                    reply.writeNoException();
                    if ((_arg0 != null)) {
                        reply.writeInt(1);
                        _arg0.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements InitLocalDataResultCallback {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onSuccess(InitLocalDataResult initLocalDataResult) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token goes first because Stub's enforceInterface reads it before
                    // anything else.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((initLocalDataResult != null)) {
                        _data.writeInt(1);
                        initLocalDataResult.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 makes this a blocking call that returns once the stub has written
                    // its reply.
                    mRemote.transact(Stub.TRANSACTION_onSuccess, _data, _reply, 0);
                    _reply.readException();
                    // Flag 1 only comes back when a non-null object was sent, so readFromParcel
                    // here overwrites the caller's own argument with the stub's copy.
                    if (0 != _reply.readInt()) {
                        initLocalDataResult.readFromParcel(_reply);
                    }
                } finally {
                    // Recycling in finally returns both parcels even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onError(ErrorMsg errorMsg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((errorMsg != null)) {
                        _data.writeInt(1);
                        errorMsg.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Same request layout as onSuccess under code 2; a reply flag of 1 copies the
                    // stub's ErrorMsg back into errorMsg.
                    mRemote.transact(Stub.TRANSACTION_onError, _data, _reply, 0);
                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        errorMsg.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    void onSuccess(InitLocalDataResult initLocalDataResult) throws RemoteException;

    void onError(ErrorMsg errorMsg) throws RemoteException;
}
