/*
 * Defines a Binder callback interface that reports reader connect and disconnect events across
 * processes. Stub is the receiving side: onTransact checks the interface token and passes
 * transaction codes 1 and 2 to the abstract onConnect and onDisconnect. Proxy is the calling side:
 * it writes the same token, sends the matching code and reads any reported exception from the
 * reply. asInterface picks between a local object and a Proxy. A process-wide fallback
 * implementation can be registered once and is used when the remote does not handle a call.
 */
package com.evdazo.android.commons.addon.rfid.v3;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IReaderConnectionListener extends IInterface {
    void onConnect() throws RemoteException;

    void onDisconnect() throws RemoteException;


    /**
     * Subclass and implement both callbacks; attachInterface in the constructor lets
     * queryLocalInterface find this object when caller and callee share a process.
     */
    abstract class Stub extends Binder implements IReaderConnectionListener {
        /**
         * Both sides use the descriptor as the interface token, so enforceInterface rejects a
         * parcel written for a different interface.
         */
        private static final String DESCRIPTOR = "com.evdazo.android.commons.addon.rfid.v3.IReaderConnectionListener";
        /**
         * Proxy and onTransact must agree on these codes; changing one side alone sends calls to
         * the wrong method or to the default branch.
         */
        static final int TRANSACTION_onConnect = 1;
        static final int TRANSACTION_onDisconnect = 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a local object of this type is returned as is, so calls skip
         * parceling; any other binder is wrapped in a new Proxy.
         */
        public static IReaderConnectionListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
                return (iin != null && iin instanceof IReaderConnectionListener ? (IReaderConnectionListener) iin : new Proxy(binder));
            }
        }

        /**
         * Each known code checks the token, calls the method and then writes a no-exception
         * marker, which lets the caller's readException return normally.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onConnect:
                    data.enforceInterface(DESCRIPTOR);
                    onConnect();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onDisconnect:
                    data.enforceInterface(DESCRIPTOR);
                    onDisconnect();
                    reply.writeNoException();
                    return true;
                // The descriptor query is answered without a token check because it carries no
                // arguments.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Unknown codes are handed to Binder, which decides how to answer them.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IReaderConnectionListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onConnect() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The fallback runs only if transact reports the code was not handled and a
                    // default implementation is set; otherwise the reply is checked for a remote
                    // exception.
                    if (mRemote.transact(Stub.TRANSACTION_onConnect, _data, _reply, 0)
                            || getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        getDefaultImpl().onConnect();
                    }
                } finally {
                    // Both parcels are recycled in finally, so they go back to the pool even when
                    // readException or the fallback throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onDisconnect() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (mRemote.transact(Stub.TRANSACTION_onDisconnect, _data, _reply, 0)
                            || getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        getDefaultImpl().onDisconnect();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Static, so one fallback is shared by every Proxy in the process.
             */
            public static IReaderConnectionListener sDefaultImpl;

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }

        /**
         * Sets the fallback only once: a later call, or a null argument, returns false and leaves
         * the current value in place.
         */
        public static boolean setDefaultImpl(IReaderConnectionListener impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IReaderConnectionListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /**
     * No-op implementation whose asBinder returns null, usable as a fallback or base class.
     */
    class Default implements IReaderConnectionListener {
        @Override
        public void onConnect() throws RemoteException {
        }

        @Override
        public void onDisconnect() throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
