package com.evdazo.android.commons.addon.common.v1;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMclLicenseServiceProxy extends IInterface {
    public static abstract class Stub extends Binder implements IMclLicenseServiceProxy {
        private static final String DESCRIPTOR = "com.evdazo.android.commons.addon.common.v1.IMclLicenseServiceProxy";
        static final int TRANSACTION_GetValue = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_GetLongValue = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_GetBoolValue = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_GetRawData = (IBinder.FIRST_CALL_TRANSACTION + 3);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IMclLicenseServiceProxy interface,
         * generating a proxy if needed.
         */
        public static IMclLicenseServiceProxy asInterface(IBinder iBinder) {
            if (iBinder == null)
                return null;

            IInterface iin = iBinder.queryLocalInterface(DESCRIPTOR);

            if ((iin != null) && (iin instanceof IMclLicenseServiceProxy))
                return (IMclLicenseServiceProxy) iin;
            else
                return new IMclLicenseServiceProxy.Stub.Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static boolean setDefaultImpl(IMclLicenseServiceProxy impl) {
            if (IMclLicenseServiceProxy.Stub.Proxy.sDefaultImpl != null) {
                return false;
            }
            if (impl != null) {
                IMclLicenseServiceProxy.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IMclLicenseServiceProxy getDefaultImpl() {
            return IMclLicenseServiceProxy.Stub.Proxy.sDefaultImpl;
        }

        @Override
        public boolean onTransact(int transactionCode, Parcel sourceData, Parcel targetData, int flags) throws RemoteException {
            switch (transactionCode) {
                case INTERFACE_TRANSACTION: {
                    targetData.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_GetValue: {
                    sourceData.enforceInterface(DESCRIPTOR);

                    String s = sourceData.readString();
                    String k = sourceData.readString();

                    String _sr = this.GetValue(s, k);

                    targetData.writeNoException();
                    targetData.writeString(_sr);
                    return true;
                }
                case TRANSACTION_GetLongValue: {
                    sourceData.enforceInterface(DESCRIPTOR);

                    String s = sourceData.readString();
                    String k = sourceData.readString();
                    long v = sourceData.readLong();

                    long _sr = this.GetLongValue(s, k, v);

                    targetData.writeNoException();
                    targetData.writeLong(_sr);
                    return true;
                }
                case TRANSACTION_GetBoolValue: {
                    sourceData.enforceInterface(DESCRIPTOR);

                    String s = sourceData.readString();
                    String k = sourceData.readString();
                    boolean v = sourceData.readInt() != 0;

                    boolean _sr = this.GetBoolValue(s, k, v);

                    targetData.writeNoException();
                    targetData.writeInt((_sr) ? 1 : 0);
                    return true;
                }
                case TRANSACTION_GetRawData: {
                    sourceData.enforceInterface(DESCRIPTOR);

                    byte[] _sr = this.GetRawData();

                    targetData.writeNoException();
                    targetData.writeByteArray(_sr);
                    return true;
                }
            }

            return super.onTransact(transactionCode, sourceData, targetData, flags);
        }

        private static class Proxy implements IMclLicenseServiceProxy {
            public static IMclLicenseServiceProxy sDefaultImpl;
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
            public String GetValue(String s, String k) throws RemoteException {
                Parcel targetData = Parcel.obtain();
                Parcel sourceData = Parcel.obtain();

                String _result;

                try {
                    targetData.writeInterfaceToken(DESCRIPTOR);

                    targetData.writeString(s);
                    targetData.writeString(k);

                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_GetValue, targetData, sourceData, 0);

                    if (!_status && IMclLicenseServiceProxy.Stub.getDefaultImpl() != null) {
                        return IMclLicenseServiceProxy.Stub.getDefaultImpl().GetValue(s, k);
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
            public long GetLongValue(String s, String k, long v) throws RemoteException {
                Parcel targetData = Parcel.obtain();
                Parcel sourceData = Parcel.obtain();

                long _result;

                try {
                    targetData.writeInterfaceToken(DESCRIPTOR);

                    targetData.writeString(s);
                    targetData.writeString(k);
                    targetData.writeLong(v);

                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_GetLongValue, targetData, sourceData, 0);

                    if (!_status && IMclLicenseServiceProxy.Stub.getDefaultImpl() != null) {
                        return IMclLicenseServiceProxy.Stub.getDefaultImpl().GetLongValue(s, k, v);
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
            public boolean GetBoolValue(String s, String k, boolean v) throws RemoteException {
                Parcel targetData = Parcel.obtain();
                Parcel sourceData = Parcel.obtain();

                boolean _result;

                try {
                    targetData.writeInterfaceToken(DESCRIPTOR);

                    targetData.writeString(s);
                    targetData.writeString(k);
                    targetData.writeInt(v ? 1 : 0);

                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_GetBoolValue, targetData, sourceData, 0);

                    if (!_status && IMclLicenseServiceProxy.Stub.getDefaultImpl() != null) {
                        return IMclLicenseServiceProxy.Stub.getDefaultImpl().GetBoolValue(s, k, v);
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
            public byte[] GetRawData() throws RemoteException {
                Parcel targetData = Parcel.obtain();
                Parcel sourceData = Parcel.obtain();

                byte[] _result;

                try {
                    targetData.writeInterfaceToken(DESCRIPTOR);

                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_GetRawData, targetData, sourceData, 0);

                    if (!_status && IMclLicenseServiceProxy.Stub.getDefaultImpl() != null) {
                        return IMclLicenseServiceProxy.Stub.getDefaultImpl().GetRawData();
                    }

                    sourceData.readException();

                    _result = sourceData.createByteArray();
                } finally {
                    sourceData.recycle();
                    targetData.recycle();
                }

                return _result;
            }
        }
    }

    /**
     * Get a licence value.
     * @param s Section name.
     * @param k Key name.
     * @return The value, or null.
     * @throws RemoteException
     */
    String GetValue(String s, String k) throws RemoteException;

    /**
     * Get a licence value as a long, with default value.
     * @throws RemoteException
     */
    long GetLongValue(String s, String k, long v) throws RemoteException;

    /**
     * Get a licence value as a boolean, with default value.
     * @throws RemoteException
     */
    boolean GetBoolValue(String s, String k, boolean v) throws RemoteException;

    /**
     * Get the raw licence data.
     * @throws RemoteException
     */
    byte[] GetRawData() throws RemoteException;

    /**
     * Default implementation returning null, false or zero for every call.
     */
    class Default implements IMclLicenseServiceProxy {
        @Override
        public String GetValue(String s, String k) throws RemoteException {
            return null;
        }

        @Override
        public long GetLongValue(String s, String k, long v) throws RemoteException {
            return 0L;
        }

        @Override
        public boolean GetBoolValue(String s, String k, boolean v) throws RemoteException {
            return false;
        }

        @Override
        public byte[] GetRawData() throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
