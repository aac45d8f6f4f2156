package com.evdazo.android.commons.addon.common.v1;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMclFileLocationProxy extends IInterface {
    public static abstract class Stub extends Binder implements IMclFileLocationProxy {
        private static final String DESCRIPTOR = "com.evdazo.android.commons.addon.common.v1.IMclFileLocationProxy";
        static final int TRANSACTION_setAliasLocation = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getFileLocation = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_listFilesInFolder = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getFile = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_deleteFile = (IBinder.FIRST_CALL_TRANSACTION + 4);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IMclFileLocationProxy interface,
         * generating a proxy if needed.
         */
        public static IMclFileLocationProxy asInterface(IBinder iBinder) {
            if (iBinder == null)
                return null;

            IInterface iin = iBinder.queryLocalInterface(DESCRIPTOR);

            if ((iin != null) && (iin instanceof IMclFileLocationProxy))
                return (IMclFileLocationProxy) iin;
            else
                return new IMclFileLocationProxy.Stub.Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static boolean setDefaultImpl(IMclFileLocationProxy impl) {
            if (IMclFileLocationProxy.Stub.Proxy.sDefaultImpl != null) {
                return false;
            }
            if (impl != null) {
                IMclFileLocationProxy.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IMclFileLocationProxy getDefaultImpl() {
            return IMclFileLocationProxy.Stub.Proxy.sDefaultImpl;
        }

        @Override
        public boolean onTransact(int transactionCode, Parcel sourceData, Parcel targetData, int flags) throws RemoteException {
            switch (transactionCode) {
                case INTERFACE_TRANSACTION: {
                    targetData.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_setAliasLocation: {
                    sourceData.enforceInterface(DESCRIPTOR);

                    String a = sourceData.readString();
                    String p = sourceData.readString();

                    boolean _sr = this.setAliasLocation(a, p);

                    targetData.writeNoException();
                    targetData.writeInt((_sr) ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getFileLocation: {
                    sourceData.enforceInterface(DESCRIPTOR);

                    String n = sourceData.readString();

                    String _sr = this.getFileLocation(n);

                    targetData.writeNoException();
                    targetData.writeString(_sr);
                    return true;
                }
                case TRANSACTION_listFilesInFolder: {
                    sourceData.enforceInterface(DESCRIPTOR);

                    String f = sourceData.readString();

                    String[] _sr = this.listFilesInFolder(f);

                    targetData.writeNoException();
                    targetData.writeStringArray(_sr);
                    return true;
                }
                case TRANSACTION_getFile: {
                    sourceData.enforceInterface(DESCRIPTOR);

                    String f = sourceData.readString();

                    IMclRpcFile _sr = this.getFile(f);

                    targetData.writeNoException();
                    targetData.writeStrongBinder((_sr != null) ? _sr.asBinder() : null);
                    return true;
                }
                case TRANSACTION_deleteFile: {
                    sourceData.enforceInterface(DESCRIPTOR);

                    String f = sourceData.readString();

                    boolean _sr = this.deleteFile(f);

                    targetData.writeNoException();
                    targetData.writeInt((_sr) ? 1 : 0);
                    return true;
                }
            }

            return super.onTransact(transactionCode, sourceData, targetData, flags);
        }

        private static class Proxy implements IMclFileLocationProxy {
            public static IMclFileLocationProxy sDefaultImpl;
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
            public boolean setAliasLocation(String a, String p) throws RemoteException {
                Parcel targetData = Parcel.obtain();
                Parcel sourceData = Parcel.obtain();

                boolean _result;

                try {
                    targetData.writeInterfaceToken(DESCRIPTOR);

                    targetData.writeString(a);
                    targetData.writeString(p);

                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_setAliasLocation, targetData, sourceData, 0);

                    if (!_status && IMclFileLocationProxy.Stub.getDefaultImpl() != null) {
                        return IMclFileLocationProxy.Stub.getDefaultImpl().setAliasLocation(a, p);
                    }

                    sourceData.readException();

                    _result = sourceData.readInt() != 0;
                } finally {
                    sourceData.recycle();
                    targetData.recycle();
                }

                return _result;
            }

            @Override
            public String getFileLocation(String n) throws RemoteException {
                Parcel targetData = Parcel.obtain();
                Parcel sourceData = Parcel.obtain();

                String _result;

                try {
                    targetData.writeInterfaceToken(DESCRIPTOR);

                    targetData.writeString(n);

                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_getFileLocation, targetData, sourceData, 0);

                    if (!_status && IMclFileLocationProxy.Stub.getDefaultImpl() != null) {
                        return IMclFileLocationProxy.Stub.getDefaultImpl().getFileLocation(n);
                    }

                    sourceData.readException();

                    _result = sourceData.readString();
                } finally {
                    sourceData.recycle();
                    targetData.recycle();
                }

                return _result;
            }

            @Override
            public String[] listFilesInFolder(String f) throws RemoteException {
                Parcel targetData = Parcel.obtain();
                Parcel sourceData = Parcel.obtain();

                String[] _result;

                try {
                    targetData.writeInterfaceToken(DESCRIPTOR);

                    targetData.writeString(f);

                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_listFilesInFolder, targetData, sourceData, 0);

                    if (!_status && IMclFileLocationProxy.Stub.getDefaultImpl() != null) {
                        return IMclFileLocationProxy.Stub.getDefaultImpl().listFilesInFolder(f);
                    }

                    sourceData.readException();

                    _result = sourceData.createStringArray();
                } finally {
                    sourceData.recycle();
                    targetData.recycle();
                }

                return _result;
            }

            @Override
            public IMclRpcFile getFile(String f) throws RemoteException {
                Parcel targetData = Parcel.obtain();
                Parcel sourceData = Parcel.obtain();

                IMclRpcFile _result;

                try {
                    targetData.writeInterfaceToken(DESCRIPTOR);

                    targetData.writeString(f);

                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_getFile, targetData, sourceData, 0);

                    if (!_status && IMclFileLocationProxy.Stub.getDefaultImpl() != null) {
                        return IMclFileLocationProxy.Stub.getDefaultImpl().getFile(f);
                    }

                    sourceData.readException();

                    _result = IMclRpcFile.Stub.asInterface(sourceData.readStrongBinder());
                } finally {
                    sourceData.recycle();
                    targetData.recycle();
                }

                return _result;
            }

            @Override
            public boolean deleteFile(String f) throws RemoteException {
                Parcel targetData = Parcel.obtain();
                Parcel sourceData = Parcel.obtain();

                boolean _result;

                try {
                    targetData.writeInterfaceToken(DESCRIPTOR);

                    targetData.writeString(f);

                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_deleteFile, targetData, sourceData, 0);

                    if (!_status && IMclFileLocationProxy.Stub.getDefaultImpl() != null) {
                        return IMclFileLocationProxy.Stub.getDefaultImpl().deleteFile(f);
                    }

                    sourceData.readException();

                    _result = sourceData.readInt() != 0;
                } finally {
                    sourceData.recycle();
                    targetData.recycle();
                }

                return _result;
            }
        }
    }

    /**
     * Set the location of an alias.
     * @param a Alias name.
     * @param p Location.
     * @throws RemoteException
     */
    boolean setAliasLocation(String a, String p) throws RemoteException;

    /**
     * Resolve a file name (with its aliases) into a path.
     * @throws RemoteException
     */
    String getFileLocation(String n) throws RemoteException;

    /**
     * List the files of a folder (with its aliases).
     * @throws RemoteException
     */
    String[] listFilesInFolder(String f) throws RemoteException;

    /**
     * Open a file (with its aliases) for the remote process.
     * @throws RemoteException
     */
    IMclRpcFile getFile(String f) throws RemoteException;

    /**
     * Delete a file (with its aliases).
     * @throws RemoteException
     */
    boolean deleteFile(String f) throws RemoteException;

    /**
     * Default implementation returning null or false for every call.
     */
    class Default implements IMclFileLocationProxy {
        @Override
        public boolean setAliasLocation(String a, String p) throws RemoteException {
            return false;
        }

        @Override
        public String getFileLocation(String n) throws RemoteException {
            return null;
        }

        @Override
        public String[] listFilesInFolder(String f) throws RemoteException {
            return null;
        }

        @Override
        public IMclRpcFile getFile(String f) throws RemoteException {
            return null;
        }

        @Override
        public boolean deleteFile(String f) throws RemoteException {
            return false;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
