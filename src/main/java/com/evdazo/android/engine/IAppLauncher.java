package com.evdazo.android.engine;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.evdazo.android.engine.dto.IAppStatus;

/**
 * Binder interface of the engine's AppLauncherService (com.evdazo.android.engine.AppLauncherService, in the engine package).
 */
public interface IAppLauncher extends IInterface {
    public static abstract class Stub extends Binder implements IAppLauncher {
        private static final String DESCRIPTOR = "com.evdazo.android.engine.IAppLauncher";
        static final int TRANSACTION_getInfo = 1;
        static final int TRANSACTION_getStatus = 2;
        static final int TRANSACTION_isAppLauncherUIStarted = 3;
        static final int TRANSACTION_killApp = 4;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IAppLauncher interface,
         * generating a proxy if needed.
         */
        public static IAppLauncher asInterface(IBinder iBinder) {
            if (iBinder == null)
                return null;

            IInterface iin = iBinder.queryLocalInterface(DESCRIPTOR);

            if ((iin != null) && (iin instanceof IAppLauncher))
                return (IAppLauncher) iin;
            else
                return new IAppLauncher.Stub.Proxy(iBinder);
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
                case TRANSACTION_getInfo: {
                    sourceData.enforceInterface(DESCRIPTOR);

                    String k = sourceData.readString();

                    String _sr = this.getInfo(k);

                    targetData.writeNoException();
                    targetData.writeString(_sr);
                    return true;
                }
                case TRANSACTION_getStatus: {
                    sourceData.enforceInterface(DESCRIPTOR);

                    String app = sourceData.readString();
                    IAppStatus status = new IAppStatus();

                    this.getStatus(app, status);

                    targetData.writeNoException();
                    targetData.writeInt(1);
                    status.writeToParcel(targetData, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_isAppLauncherUIStarted: {
                    sourceData.enforceInterface(DESCRIPTOR);

                    boolean _sr = this.isAppLauncherUIStarted();

                    targetData.writeNoException();
                    targetData.writeInt((_sr) ? 1 : 0);
                    return true;
                }
                case TRANSACTION_killApp: {
                    sourceData.enforceInterface(DESCRIPTOR);

                    this.killApp();

                    targetData.writeNoException();
                    return true;
                }
            }

            return super.onTransact(transactionCode, sourceData, targetData, flags);
        }

        private static class Proxy implements IAppLauncher {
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
            public String getInfo(String k) throws RemoteException {
                Parcel targetData = Parcel.obtain();
                Parcel sourceData = Parcel.obtain();

                String _result;

                try {
                    targetData.writeInterfaceToken(DESCRIPTOR);

                    targetData.writeString(k);

                    this.mRemote.transact(Stub.TRANSACTION_getInfo, targetData, sourceData, 0);

                    sourceData.readException();

                    _result = sourceData.readString();
                } finally {
                    sourceData.recycle();
                    targetData.recycle();
                }

                return _result;
            }

            @Override
            public void getStatus(String app, IAppStatus status) throws RemoteException {
                Parcel targetData = Parcel.obtain();
                Parcel sourceData = Parcel.obtain();

                try {
                    targetData.writeInterfaceToken(DESCRIPTOR);

                    targetData.writeString(app);

                    this.mRemote.transact(Stub.TRANSACTION_getStatus, targetData, sourceData, 0);

                    sourceData.readException();

                    if (sourceData.readInt() != 0) {
                        status.readFromParcel(sourceData);
                    }
                } finally {
                    sourceData.recycle();
                    targetData.recycle();
                }
            }

            @Override
            public boolean isAppLauncherUIStarted() throws RemoteException {
                Parcel targetData = Parcel.obtain();
                Parcel sourceData = Parcel.obtain();

                boolean _result;

                try {
                    targetData.writeInterfaceToken(DESCRIPTOR);

                    this.mRemote.transact(Stub.TRANSACTION_isAppLauncherUIStarted, targetData, sourceData, 0);

                    sourceData.readException();

                    _result = sourceData.readInt() != 0;
                } finally {
                    sourceData.recycle();
                    targetData.recycle();
                }

                return _result;
            }

            @Override
            public void killApp() throws RemoteException {
                Parcel targetData = Parcel.obtain();
                Parcel sourceData = Parcel.obtain();

                try {
                    targetData.writeInterfaceToken(DESCRIPTOR);

                    this.mRemote.transact(Stub.TRANSACTION_killApp, targetData, sourceData, 0);

                    sourceData.readException();
                } finally {
                    sourceData.recycle();
                    targetData.recycle();
                }
            }
        }
    }

    /**
     * @return the value of the engine information named by the key
     */
    String getInfo(String key) throws RemoteException;

    /**
     * Fills in the status of an application.
     */
    void getStatus(String app, IAppStatus status) throws RemoteException;

    boolean isAppLauncherUIStarted() throws RemoteException;

    void killApp() throws RemoteException;
}
