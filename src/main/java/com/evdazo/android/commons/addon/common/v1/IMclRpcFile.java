/*
 * Exposes a remote file handle over Android Binder. A caller can ask for its length, read a block
 * of bytes into its own array, and close it. asInterface gives either the local Stub or a Proxy
 * around a remote binder. The Proxy sends only the size of the caller's buffer. The Stub allocates
 * a fresh array of that size, lets the implementation fill it, and sends back the count followed
 * by the whole array, which the Proxy copies into the caller's buffer. Calls the remote side does
 * not handle go to a registered default implementation, if there is one.
 */
package com.evdazo.android.commons.addon.common.v1;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMclRpcFile extends IInterface {
    public static abstract class Stub extends Binder implements IMclRpcFile {
        /**
         * Token checked by enforceInterface on every transaction; Stub and Proxy must use the same
         * string.
         */
        private static final String DESCRIPTOR = "com.evdazo.android.commons.addon.common.v1.IMclRpcFile";
        /**
         * Codes 1 to 3 choose the method and the Parcel layout, and must match between onTransact
         * and the Proxy methods.
         */
        static final int TRANSACTION_length = 1;
        static final int TRANSACTION_read = 2;
        static final int TRANSACTION_close = 3;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IMclRpcFile interface,
         * generating a proxy if needed.
         */
        public static IMclRpcFile asInterface(IBinder iBinder) {
            if (iBinder == null)
                return null;

            // Finds the Stub when it is in this process; otherwise a Proxy wraps the binder.
            IInterface iin = iBinder.queryLocalInterface(DESCRIPTOR);

            if ((iin != null) && (iin instanceof IMclRpcFile))
                return (IMclRpcFile) iin;
            else
                return new IMclRpcFile.Stub.Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int transactionCode, Parcel sourceData, Parcel targetData, int flags) throws RemoteException {
            switch (transactionCode) {
                case INTERFACE_TRANSACTION: {
                    targetData.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_length: {
                    sourceData.enforceInterface(DESCRIPTOR);

                    long _result = this.length();

                    targetData.writeNoException();
                    targetData.writeLong(_result);
                    return true;
                }

                case TRANSACTION_read: {
                    sourceData.enforceInterface(DESCRIPTOR);

                    // A size of -1 means the caller passed null, and read then gets null.
                    // Otherwise the implementation receives a new zero-filled array of the size
                    // the caller sent, not the caller's own array.
                    int sz = sourceData.readInt();
                    byte[] buffer = (sz < 0) ? null : new byte[sz];
                    int _result = this.read(buffer);

                    targetData.writeNoException();
                    targetData.writeInt(_result);
                    // The whole array is sent back, not only the bytes counted by _result. With a
                    // 4096-byte buffer and a result of 100, all 4096 bytes travel. The Proxy reads
                    // the int first, so this order must stay.
                    targetData.writeByteArray(buffer);
                    return true;
                }

                case TRANSACTION_close: {
                    sourceData.enforceInterface(DESCRIPTOR);

                    this.close();

                    targetData.writeNoException();
                    return true;
                }
            }

            return super.onTransact(transactionCode, sourceData, targetData, flags);
        }

        private static class Proxy implements IMclRpcFile {
            /**
             * Static fallback shared by every Proxy of this interface, set once through
             * Stub.setDefaultImpl.
             */
            public static IMclRpcFile sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public long length() throws RemoteException {
                // targetData is the request and sourceData the reply, the other way round from the
                // onTransact names.
                Parcel targetData = Parcel.obtain();
                Parcel sourceData = Parcel.obtain();

                long _result;
                boolean _status;

                try {
                    targetData.writeInterfaceToken(DESCRIPTOR);

                    _status = this.mRemote.transact(Stub.TRANSACTION_length, targetData, sourceData, 0);

                    if (!_status && IMclRpcFile.Stub.getDefaultImpl() != null) {
                        return IMclRpcFile.Stub.getDefaultImpl().length();
                    }

                    sourceData.readException();

                    _result = sourceData.readLong();
                } finally {
                    sourceData.recycle();
                    targetData.recycle();
                }

                return _result;
            }

            @Override
            public int read(byte[] buffer) throws RemoteException {
                Parcel targetData = Parcel.obtain();
                Parcel sourceData = Parcel.obtain();

                int _result;
                boolean _status;

                try {
                    targetData.writeInterfaceToken(DESCRIPTOR);

                    // Only the length is sent, never the contents, so the service always starts
                    // from a zeroed array of that size.
                    if (buffer == null) {
                        targetData.writeInt(-1);
                    } else {
                        targetData.writeInt(buffer.length);
                    }

                    _status = this.mRemote.transact(Stub.TRANSACTION_read, targetData, sourceData, 0);

                    if (!_status && IMclRpcFile.Stub.getDefaultImpl() != null) {
                        return IMclRpcFile.Stub.getDefaultImpl().read(buffer);
                    }

                    sourceData.readException();

                    _result = sourceData.readInt();
                    // Copies the returned bytes into the caller's array, which is how read fills
                    // buffer in place; it must follow readInt to keep the reply order.
                    sourceData.readByteArray(buffer);
                } finally {
                    sourceData.recycle();
                    targetData.recycle();
                }

                return _result;
            }

            @Override
            public void close() throws RemoteException {
                Parcel targetData = Parcel.obtain();
                Parcel sourceData = Parcel.obtain();

                boolean _status;

                try {
                    targetData.writeInterfaceToken(DESCRIPTOR);

                    _status = this.mRemote.transact(Stub.TRANSACTION_close, targetData, sourceData, 0);

                    if (!_status && IMclRpcFile.Stub.getDefaultImpl() != null) {
                        // Falls back when the remote did not handle close; the finally block still
                        // recycles both parcels.
                        IMclRpcFile.Stub.getDefaultImpl().close();
                        return;
                    }

                    sourceData.readException();
                } finally {
                    sourceData.recycle();
                    targetData.recycle();
                }
            }
        }

        /**
         * Set the default implementation of IMclRpcFile. It is only set if
         * @a impl is not null and no default has been set yet.
         *
         * The default implementation is used to dispatch calls when the remote
         * transaction is not handled.
         *
         * @param impl IMclRpcFile implementation to be used as the default.
         * @return True if the default implementation was set.
         */
        public static boolean setDefaultImpl(IMclRpcFile impl) {
            // Only the first non-null impl is kept; later calls return false.
            if ((Proxy.sDefaultImpl == null) && (impl != null)) {
                Proxy.sDefaultImpl = impl;
                return true;
            }

            return false;
        }

        /**
         * Get the current implementation of IMclRpcFile, or null if it hasn't
         * been set.
         *
         * @return Default implementation of IMclRpcFile, or null.
         */
        public static IMclRpcFile getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * Get the file length.
     * @return file length
     * @throws RemoteException
     */
    long length() throws RemoteException;

    /**
     * Read file contents.
     * @param buffer
     * @return Number of bytes read
     * @throws RemoteException
     */
    int read(byte[] buffer) throws RemoteException;

    /**
     * Close file handle.
     * @throws RemoteException
     */
    void close() throws RemoteException;

    /**
     * Default implementation returning zero for every call.
     */
    class Default implements IMclRpcFile {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void close() throws RemoteException {
        }

        @Override
        public long length() throws RemoteException {
            return 0L;
        }

        @Override
        public int read(byte[] buffer) throws RemoteException {
            // Returns 0 and leaves buffer unchanged.
            return 0;
        }
    }
}
