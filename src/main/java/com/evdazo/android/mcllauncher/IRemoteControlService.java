package com.evdazo.android.mcllauncher;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of {@link RemoteScreenControlService}: tells whether the remote screen started by an intent is running.
 */
public interface IRemoteControlService extends IInterface {
    public static abstract class Stub extends Binder implements IRemoteControlService {
        private static final String DESCRIPTOR = "com.evdazo.android.mcllauncher.IRemoteControlService";
        static final int TRANSACTION_isHealthy = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IRemoteControlService interface,
         * generating a proxy if needed.
         */
        public static IRemoteControlService asInterface(IBinder iBinder) {
            if (iBinder == null)
                return null;

            IInterface iin = iBinder.queryLocalInterface(DESCRIPTOR);

            if ((iin != null) && (iin instanceof IRemoteControlService))
                return (IRemoteControlService) iin;
            else
                return new IRemoteControlService.Stub.Proxy(iBinder);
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
                case TRANSACTION_isHealthy: {
                    sourceData.enforceInterface(DESCRIPTOR);

                    Intent intent = sourceData.readInt() != 0 ? Intent.CREATOR.createFromParcel(sourceData) : null;

                    boolean _sr = this.isHealthy(intent);

                    targetData.writeNoException();
                    targetData.writeInt((_sr) ? 1 : 0);
                    return true;
                }
            }

            return super.onTransact(transactionCode, sourceData, targetData, flags);
        }

        private static class Proxy implements IRemoteControlService {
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
            public boolean isHealthy(Intent intent) throws RemoteException {
                Parcel targetData = Parcel.obtain();
                Parcel sourceData = Parcel.obtain();

                boolean _result;

                try {
                    targetData.writeInterfaceToken(DESCRIPTOR);

                    if (intent != null) {
                        targetData.writeInt(1);
                        intent.writeToParcel(targetData, 0);
                    } else {
                        targetData.writeInt(0);
                    }

                    this.mRemote.transact(Stub.TRANSACTION_isHealthy, targetData, sourceData, 0);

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

    boolean isHealthy(Intent intent) throws RemoteException;
}
