/*
 * Defines connection-status callbacks and the Binder plumbing that carries them between processes.
 * A caller wraps an IBinder with Stub.asInterface: an object in the same process comes back
 * directly, and a remote one is wrapped in a Proxy. Each Proxy method writes the interface token
 * and its arguments into a Parcel, calls transact with a numbered code, then reads back any
 * exception. On the receiving side, Stub.onTransact checks the token, reads the arguments in the
 * same order and calls the implementation. The codes and parcel layouts on both sides must stay in
 * step.
 */
package com.zalmevel.teams.imlib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zalmevel.teams.imlib.callback.result.BeForceLogoutObject;

public interface IConnectionStatusListener extends IInterface {

    public void onChanged(int status) throws RemoteException;
    public void onKicked(BeForceLogoutObject forceLogoutObject) throws RemoteException;
    public void onBeKickOutTeam() throws RemoteException;

    /**
     * Subclasses supply the three callbacks. The constructor registers this object under
     * DESCRIPTOR so queryLocalInterface can find it within the same process.
     */
    abstract class Stub extends Binder implements IConnectionStatusListener
    {
        /**
         * Written as the interface token by every Proxy call and checked by enforceInterface on
         * receipt. If the two sides disagree on this value, calls fail with an exception.
         */
        private static final String DESCRIPTOR = "com.zalmevel.teams.imlib.IConnectionStatusListener";
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IConnectionStatusListener asInterface(IBinder obj){
            // A null binder gives a null listener rather than a Proxy.
            if((obj==null)){
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IConnectionStatusListener))) {
                return ((IConnectionStatusListener)iin);
            }
            // Reached when the binder is remote or holds another interface, so calls go through
            // Parcels.
            return new Proxy(obj);
        }
        @Override public android.os.IBinder asBinder()
        {
            return this;
        }

        /**
         * The codes are FIRST_CALL_TRANSACTION plus 0, 1 and 2. The Proxy sends these same
         * constants, so each method keeps its number on both sides.
         */
        static final int TRANSACTION_onChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_onKicked = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onBeKickOutTeam = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        @Override public boolean onTransact(int code,Parcel data,Parcel reply,int flags) throws RemoteException
        {
            switch (code)
            {
                // Answers a descriptor query with DESCRIPTOR.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onChanged:
                    data.enforceInterface(DESCRIPTOR);
                    int code0;
                    code0 = data.readInt();
                    this.onChanged(code0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onKicked:
                    data.enforceInterface(DESCRIPTOR);
                    BeForceLogoutObject obh;
                    // A leading int tells whether a BeForceLogoutObject follows: 0 means null, and
                    // anything else means the object's fields come next.
                    if (0!=data.readInt())
                    {
                        obh = BeForceLogoutObject.CREATOR.createFromParcel(data);
                    }
                    else
                    {
                        obh= null;
                    }
                    this.onKicked(obh);
                    reply.writeNoException();
                    // The object is written back into the reply with the same flag layout, using
                    // flag 1 (PARCELABLE_WRITE_RETURN_VALUE), so the Proxy can read it into its
                    // argument.
                    if((obh!=null))
                    {
                        reply.writeInt(1);
                        obh.writeToParcel(reply,1);
                    }
                    else
                    {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_onBeKickOutTeam:
                    data.enforceInterface(DESCRIPTOR);
                    this.onBeKickOutTeam();
                    reply.writeNoException();
                    return true;
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Stands in for a listener in another process and holds only the remote binder.
         */
        private static class Proxy implements IConnectionStatusListener {

            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public void onChanged(int status) throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                // Both parcels come from the pool through obtain, and the finally block recycles
                // them even when transact or readException throws.
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(status);
                    mRemote.transact(Stub.TRANSACTION_onChanged, _data, _reply, 0);
                    // Rethrows an exception that the remote side wrote into the reply. A normal
                    // return reads only the no-exception marker.
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onKicked(BeForceLogoutObject obh) throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((obh!=null))
                    {
                        _data.writeInt(1);
                        // Flag 0 marks this as an argument, not a return value.
                        obh.writeToParcel(_data, 0);
                    }
                    else
                    {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onKicked, _data, _reply, 0);
                    _reply.readException();
                    // Reads back the object the Stub wrote after the call, updating obh in place.
                    if ((0!=_reply.readInt()))
                    {
                        obh.readFromParcel(_reply);
                    }
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onBeKickOutTeam() throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onBeKickOutTeam, _data, _reply, 0);
                    _reply.readException();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
