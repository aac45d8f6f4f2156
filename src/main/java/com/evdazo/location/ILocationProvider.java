package com.evdazo.location;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the BestLocationProvider service (in the style of the generated ones).
 */
public interface ILocationProvider extends IInterface {
    void requestLocationUpdates(ILocationListener listener, LocationProviderConfigParcelable config) throws RemoteException;

    void removeLocationUpdates(ILocationListener listener) throws RemoteException;

    int getSatCount() throws RemoteException;


    abstract class Stub extends Binder implements ILocationProvider {
        private static final String DESCRIPTOR = "com.evdazo.location.ILocationProvider";
        static final int TRANSACTION_requestLocationUpdates = 1;
        static final int TRANSACTION_removeLocationUpdates = 2;
        static final int TRANSACTION_getSatCount = 3;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ILocationProvider asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
                return (iin != null && iin instanceof ILocationProvider ? (ILocationProvider) iin : new Proxy(binder));
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_requestLocationUpdates:
                    data.enforceInterface(DESCRIPTOR);
                    ILocationListener _listener = ILocationListener.Stub.asInterface(data.readStrongBinder());
                    LocationProviderConfigParcelable _config = data.readInt() != 0 ? LocationProviderConfigParcelable.CREATOR.createFromParcel(data) : null;
                    requestLocationUpdates(_listener, _config);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_removeLocationUpdates:
                    data.enforceInterface(DESCRIPTOR);
                    removeLocationUpdates(ILocationListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getSatCount:
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getSatCount();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ILocationProvider {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void requestLocationUpdates(ILocationListener listener, LocationProviderConfigParcelable config) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (config != null) {
                        _data.writeInt(1);
                        config.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_requestLocationUpdates, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeLocationUpdates(ILocationListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_removeLocationUpdates, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getSatCount() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getSatCount, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
