/*
 * Delivers one callback, onTagRead with an int id and an optional TagDataParcelable, across an
 * Android Binder connection. Stub.asInterface returns the local Stub subclass in the same process
 * or a Proxy otherwise. The Proxy writes the interface token, the id, a presence flag and, when
 * present, the tag data into a Parcel and transacts. Stub.onTransact reads them back in the same
 * order and calls onTagRead on the subclass. When transact returns false, the call is redirected
 * to a fallback registered once through setDefaultImpl.
 */
package com.evdazo.android.commons.addon.rfid.v1;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IInventoryTagReadListener extends IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IInventoryTagReadListener {
        /**
         * Written first by the proxy and verified by enforceInterface, so sender and receiver must
         * use this identical string.
         */
        private static final String DESCRIPTOR = "com.evdazo.android.commons.addon.rfid.v1.IInventoryTagReadListener";

        static final int TRANSACTION_onTagRead = (IBinder.FIRST_CALL_TRANSACTION + 0);

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Lets queryLocalInterface find this object so asInterface can skip the proxy for
            // same-process callers.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IInventoryTagReadListener interface,
         * generating a proxy if needed.
         */
        public static IInventoryTagReadListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IInventoryTagReadListener))) {
                return ((IInventoryTagReadListener) iin);
            }
            // Only reached when the binder holds no local object for this descriptor, so every
            // call will be parceled.
            return new IInventoryTagReadListener.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Accepts a fallback only once: returns false if one is already set or if impl is null.
         */
        public static boolean setDefaultImpl(IInventoryTagReadListener impl) {
            // Only the first default implementation is kept.
            if ((IInventoryTagReadListener.Stub.Proxy.sDefaultImpl != null)) {
                return false;
            }
            if ((impl != null)) {
                IInventoryTagReadListener.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IInventoryTagReadListener getDefaultImpl() {
            return IInventoryTagReadListener.Stub.Proxy.sDefaultImpl;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onTagRead:{
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are evaluated left to right, so the id is read before the flag. A
                    // flag of 0 yields a null tagData; any other value makes
                    // TagDataParcelable.CREATOR read the record that follows.
                    this.onTagRead(data.readInt(),(0 != data.readInt()) ? TagDataParcelable.CREATOR.createFromParcel(data) : null);
                    // The reply carries only the no-exception status, since onTagRead returns
                    // nothing.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Proxy definition.
         */
        private static class Proxy implements IInventoryTagReadListener {
            private IBinder mRemote;

            /**
             * One fallback for all proxies of this interface in the process, set through
             * Stub.setDefaultImpl.
             */
            public static IInventoryTagReadListener sDefaultImpl;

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
            public void onTagRead(int id, TagDataParcelable tagData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    // A leading 1 or 0 marks whether a tag record follows. For example, a null
                    // tagData with id 7 sends 7 then 0 and nothing more.
                    if (tagData != null) {
                        _data.writeInt(1);
                        tagData.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    // A false transact with a fallback registered passes the original arguments to
                    // that fallback and skips reading the reply.
                    if ((!this.mRemote.transact(Stub.TRANSACTION_onTagRead, _data, _reply, 0) && IInventoryTagReadListener.Stub.getDefaultImpl() != null)) {
                        IInventoryTagReadListener.Stub.getDefaultImpl().onTagRead(id, tagData);
                        return;
                    }
                    // Rethrows an exception recorded by the receiving side; otherwise the call
                    // completes with nothing to read.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    void onTagRead(int id, TagDataParcelable tagData) throws RemoteException;


    /**
     * Fallback that ignores every tag read and has no Binder.
     */
    class Default implements IInventoryTagReadListener {
        @Override
        public void onTagRead(int id, TagDataParcelable tagDataParcelable) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
