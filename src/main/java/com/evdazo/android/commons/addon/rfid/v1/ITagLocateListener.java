/*
 * Delivers one callback, onTagLocated with an int distance and a long seen count, across an
 * Android Binder connection. Stub.asInterface hands back the local Stub subclass within one
 * process and a Proxy otherwise. The Proxy writes the token, distance and count into a Parcel and
 * transacts. Stub.onTransact verifies the token, reads the two values in the same order and calls
 * onTagLocated. A process-wide fallback set once with setDefaultImpl receives calls whose transact
 * returns false.
 */
package com.evdazo.android.commons.addon.rfid.v1;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITagLocateListener extends IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements ITagLocateListener {
        /**
         * Sent at the head of every request and checked by enforceInterface, so both ends must
         * hold the same string.
         */
        private static final String DESCRIPTOR = "com.evdazo.android.commons.addon.rfid.v1.ITagLocateListener";

        /**
         * The single call code, shared by the proxy's transact and the stub's switch.
         */
        static final int TRANSACTION_onTagLocated = (IBinder.FIRST_CALL_TRANSACTION + 0);

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Makes queryLocalInterface return this object, so asInterface needs no proxy in the
            // same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ITagLocateListener interface,
         * generating a proxy if needed.
         */
        public static ITagLocateListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ITagLocateListener))) {
                return ((ITagLocateListener) iin);
            }
            return new ITagLocateListener.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * The fallback is set only if none exists and impl is non-null; the return value reports
         * whether it was stored.
         */
        public static boolean setDefaultImpl(ITagLocateListener impl) {
            // Only the first default implementation is kept.
            if ((ITagLocateListener.Stub.Proxy.sDefaultImpl != null)) {
                return false;
            }
            if ((impl != null)) {
                ITagLocateListener.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ITagLocateListener getDefaultImpl() {
            return ITagLocateListener.Stub.Proxy.sDefaultImpl;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onTagLocated:{
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the int and then the long, the same order the proxy writes them;
                    // swapping the order would mix up the two values.
                    this.onTagLocated(data.readInt(),data.readLong());
                    // Only a status is written back, since onTagLocated returns nothing.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Proxy definition.
         */
        private static class Proxy implements ITagLocateListener {
            private IBinder mRemote;

            /**
             * Shared by all proxies of this interface in the process; assigned only through
             * Stub.setDefaultImpl.
             */
            public static ITagLocateListener sDefaultImpl;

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
            public void onTagLocated(int distance, long seenCount) throws RemoteException {
                // Pooled parcels are returned in the finally block on every path, including the
                // fallback return.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(distance);
                    _data.writeLong(seenCount);
                    // If transact returns false and a fallback exists, the same distance and count
                    // go to that fallback instead.
                    if ((!this.mRemote.transact(Stub.TRANSACTION_onTagLocated, _data, _reply, 0) && ITagLocateListener.Stub.getDefaultImpl() != null)) {
                        ITagLocateListener.Stub.getDefaultImpl().onTagLocated(distance, seenCount);
                        return;
                    }
                    // Rethrows an exception the receiving side wrote; with no exception nothing
                    // else is read.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    void onTagLocated(int distance, long seenCount) throws RemoteException;


    /**
     * Fallback that ignores locate updates and has no Binder.
     */
    class Default implements ITagLocateListener {

        @Override
        public void onTagLocated(int distance, long seenCount) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
