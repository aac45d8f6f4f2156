package com.evdazo.location;

import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Listener of the BestLocationProvider service (binder interface, in the style of the generated ones).
 */
public interface ILocationListener extends IInterface {
    String getName() throws RemoteException;

    void onBestLocationUpdate(Location location) throws RemoteException;

    void onLastLocationUpdate(Location location) throws RemoteException;


    abstract class Stub extends Binder implements ILocationListener {
        private static final String DESCRIPTOR = "com.evdazo.location.ILocationListener";
        static final int TRANSACTION_getName = 1;
        static final int TRANSACTION_onBestLocationUpdate = 2;
        static final int TRANSACTION_onLastLocationUpdate = 3;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ILocationListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
                return (iin != null && iin instanceof ILocationListener ? (ILocationListener) iin : new Proxy(binder));
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_getName:
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getName();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                case TRANSACTION_onBestLocationUpdate:
                    data.enforceInterface(DESCRIPTOR);
                    onBestLocationUpdate(data.readInt() != 0 ? Location.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onLastLocationUpdate:
                    data.enforceInterface(DESCRIPTOR);
                    onLastLocationUpdate(data.readInt() != 0 ? Location.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ILocationListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public String getName() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getName, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onBestLocationUpdate(Location location) throws RemoteException {
                send(Stub.TRANSACTION_onBestLocationUpdate, location);
            }

            @Override
            public void onLastLocationUpdate(Location location) throws RemoteException {
                send(Stub.TRANSACTION_onLastLocationUpdate, location);
            }

            private void send(int transaction, Location location) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (location != null) {
                        _data.writeInt(1);
                        location.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(transaction, _data, _reply, 0);
                    _reply.readException();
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
