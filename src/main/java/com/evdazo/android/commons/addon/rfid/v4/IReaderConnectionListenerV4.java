/*
 * Defines a Binder callback interface for reader connect and disconnect events that also carries
 * whether the reader is built in. Stub is the receiving side: onTransact checks the interface
 * token, decodes the flag from an int and calls onConnect or onDisconnect for codes 1 and 2. Proxy
 * is the calling side: it writes the token and the flag, sends the code and reads any reported
 * exception from the reply. asInterface returns a local object or a Proxy. A process-wide fallback
 * can be registered once and is used when the remote does not handle a call.
 */
package com.evdazo.android.commons.addon.rfid.v4;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IReaderConnectionListenerV4 extends IInterface {
    void onConnect(boolean isBuiltIn) throws RemoteException;

    void onDisconnect(boolean isBuiltIn) throws RemoteException;


    /**
     * Subclass and implement both callbacks; attachInterface lets queryLocalInterface find this
     * object when caller and callee share a process.
     */
    abstract class Stub extends Binder implements IReaderConnectionListenerV4 {
        /**
         * The descriptor differs from the version without the flag, so a parcel meant for one
         * interface fails enforceInterface on the other.
         */
        private static final String DESCRIPTOR = "com.evdazo.android.commons.addon.rfid.v4.IReaderConnectionListenerV4";
        /**
         * Proxy and onTransact must use the same codes and the same argument layout for each code.
         */
        static final int TRANSACTION_onConnect = 1;
        static final int TRANSACTION_onDisconnect = 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null; a local object of this type is returned directly; any other binder is
         * wrapped in a Proxy.
         */
        public static IReaderConnectionListenerV4 asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
                return (iin != null && iin instanceof IReaderConnectionListenerV4 ? (IReaderConnectionListenerV4) iin : new Proxy(binder));
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The token must be read before the flag, because Proxy writes the token first.
            switch (code) {
                case TRANSACTION_onConnect:
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int decodes as true: Proxy writes 1 for true, which reads back
                    // as true, and 0 for false.
                    boolean onConnectBuiltIn = 0 != data.readInt();
                    onConnect(onConnectBuiltIn);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onDisconnect:
                    data.enforceInterface(DESCRIPTOR);
                    boolean onDisconnectBuiltIn = 0 != data.readInt();
                    onDisconnect(onDisconnectBuiltIn);
                    reply.writeNoException();
                    return true;
                // The descriptor query carries no arguments, so it is answered without a token
                // check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Codes other than these are handed to Binder.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IReaderConnectionListenerV4 {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onConnect(boolean isBuiltIn) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The flag travels as an int, 1 or 0, matching the decode in onTransact.
                    _data.writeInt(isBuiltIn ? 1 : 0);
                    // The fallback is called with the same flag only if the code was not handled
                    // and a default is set; otherwise the reply is checked for a remote exception.
                    if (mRemote.transact(Stub.TRANSACTION_onConnect, _data, _reply, 0) || getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        getDefaultImpl().onConnect(isBuiltIn);
                    }
                } finally {
                    // Both parcels are recycled in finally, even when an exception is rethrown or
                    // the fallback throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onDisconnect(boolean isBuiltIn) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(isBuiltIn ? 1 : 0);
                    if (mRemote.transact(Stub.TRANSACTION_onDisconnect, _data, _reply, 0) || getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        getDefaultImpl().onDisconnect(isBuiltIn);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Static, so a single fallback is shared by every Proxy of this interface in the
             * process.
             */
            public static IReaderConnectionListenerV4 sDefaultImpl;

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }

        /**
         * The first non-null implementation wins; later calls return false and do not replace it.
         */
        public static boolean setDefaultImpl(IReaderConnectionListenerV4 impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IReaderConnectionListenerV4 getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /**
     * Ignores both events and has no binder, so it can serve as a fallback.
     */
    class Default implements IReaderConnectionListenerV4 {
        @Override
        public void onConnect(boolean isBuiltIn) throws RemoteException {

        }

        @Override
        public void onDisconnect(boolean isBuiltIn) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
