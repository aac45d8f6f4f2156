/*
 * Carries one call, SetLanguage, which sends a language string and gets a boolean back across an
 * Android Binder connection. Callers go through Stub.asInterface. In the same process it returns
 * the implementing Stub subclass itself; otherwise it returns a Proxy that parcels the string and
 * transacts. On the receiving side, Stub.onTransact checks the token, calls SetLanguage and writes
 * a status and the result. A single process-wide fallback, registered once, answers proxy calls
 * whose transact returns false.
 */
package com.evdazo.android.commons.addon.common.v1;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMclVoiceSite extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IMclVoiceSite {
        /**
         * The proxy writes this first into every request and enforceInterface checks it on the
         * receiving side, so both ends must share this exact string.
         */
        private static final String DESCRIPTOR = "com.evdazo.android.commons.addon.common.v1.IMclVoiceSite";

        /**
         * Code of the only call; the proxy sends it and onTransact matches on it.
         */
        static final int TRANSACTION_SetLanguage = (IBinder.FIRST_CALL_TRANSACTION + 0);

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object, which is how
            // asInterface avoids a proxy within one process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IMclVoiceSite interface,
         * generating a proxy if needed.
         */
        public static IMclVoiceSite asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IMclVoiceSite))) {
                return ((IMclVoiceSite) iin);
            }
            return new IMclVoiceSite.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns true only when no fallback was set and impl is non-null; a second call returns
         * false and keeps the first.
         */
        public static boolean setDefaultImpl(IMclVoiceSite impl) {
            // Only the first default implementation is kept.
            if ((IMclVoiceSite.Stub.Proxy.sDefaultImpl != null)) {
                return false;
            }
            if ((impl != null)) {
                IMclVoiceSite.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IMclVoiceSite getDefaultImpl() {
            return IMclVoiceSite.Stub.Proxy.sDefaultImpl;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_SetLanguage:{
                    // The token is the first item in the request, so it must be checked before the
                    // string is read.
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.SetLanguage(data.readString());
                    reply.writeNoException();
                    // The boolean travels as 1 or 0; the proxy treats any non-zero int as true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Proxy definition.
         */
        private static class Proxy implements IMclVoiceSite {
            private IBinder mRemote;

            /**
             * Shared by every proxy of this interface in the process and written only through
             * Stub.setDefaultImpl.
             */
            public static IMclVoiceSite sDefaultImpl;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean SetLanguage(String lang) throws RemoteException {
                // Both parcels come from Android's pool and are recycled in the finally block,
                // even after an early return or an exception.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(lang);
                    if ((!this.mRemote.transact(Stub.TRANSACTION_SetLanguage, _data, _reply, 0) && IMclVoiceSite.Stub.getDefaultImpl() != null)) {
                        return IMclVoiceSite.Stub.getDefaultImpl().SetLanguage(lang);
                    }
                    // Rethrows any exception the receiving side recorded; the stub writes this
                    // status before the result, so it is read first.
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    boolean SetLanguage(String lang) throws RemoteException;


    /**
     * Fallback that answers every request with false and has no Binder of its own.
     */
    class Default implements IMclVoiceSite {
        @Override
        public boolean SetLanguage(String lang) throws RemoteException {
            return false;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
