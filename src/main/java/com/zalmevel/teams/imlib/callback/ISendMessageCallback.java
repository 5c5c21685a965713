/*
 * Declares a send callback: onMessageAction pairs a MessageAction with the Message it concerns,
 * and onError delivers an ErrorMsg; implementations extend the abstract Binder Stub.
 */
package com.zalmevel.teams.imlib.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.zalmevel.teams.imlib.module.ErrorMsg;
import com.zalmevel.teams.imlib.module.Message;
import com.zalmevel.teams.imlib.module.MessageAction;

/**
 * Reports each change of a message being sent, or the error that stopped it.
 */
public interface ISendMessageCallback extends IInterface {

    void onMessageAction(MessageAction action, Message message) throws RemoteException;

    void onError(ErrorMsg errorMsg) throws RemoteException;

    abstract class Stub extends Binder implements ISendMessageCallback {
        private static final String DESCRIPTOR = "com.zalmevel.teams.imlib.callback.ISendMessageCallback";

        public Stub() {
            // After this call, queryLocalInterface with DESCRIPTOR returns this object; with other
            // strings it returns null.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
