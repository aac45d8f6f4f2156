/*
 * Carries a key/value parameter service across Android Binder. Callers get an
 * IMclParameterServiceProxy from asInterface, which returns the Stub itself when the binder lives
 * in the same process and otherwise wraps the binder in a Proxy. Each Proxy method writes the
 * interface token and its arguments into a request Parcel, sends them under a transaction code,
 * then reads back an exception marker and the result. Stub.onTransact reads the same fields in the
 * same order and calls the subclass's own implementation. When the remote side does not handle a
 * transaction, the Proxy passes the call to a process-wide default implementation, if one has been
 * registered.
 */
package com.evdazo.android.commons.addon.common.v1;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Ten calls make up the contract: four typed setters that return a flag, a reset, and five string
 * or typed getters. All but Get and Reset take a second value that is sent as is to the
 * implementation.
 */
public interface IMclParameterServiceProxy extends IInterface {
    /**
     * Service side. A subclass implements the ten interface methods, and this class turns incoming
     * Binder transactions into calls on them. asBinder returns the object itself, so it can be
     * handed out as an IBinder.
     */
    public static abstract class Stub extends Binder implements IMclParameterServiceProxy {
        /**
         * Written by every Proxy call as the interface token and checked by enforceInterface in
         * onTransact. The INTERFACE_TRANSACTION case also returns it, so both sides must agree on
         * this exact string.
         */
        private static final String DESCRIPTOR = "com.evdazo.android.commons.addon.common.v1.IMclParameterServiceProxy";
        /**
         * The codes 1 to 10 are shared by onTransact and the Proxy methods. A code tells the
         * receiver which method to call and how to read the rest of the Parcel, so renumbering
         * must keep both sides in step.
         */
        static final int TRANSACTION_Reset = 1;
        static final int TRANSACTION_SetString = 2;
        static final int TRANSACTION_SetLong = 3;
        static final int TRANSACTION_SetBool = 4;
        static final int TRANSACTION_SetDouble = 5;
        static final int TRANSACTION_Get = 6;
        static final int TRANSACTION_GetEx = 7;
        static final int TRANSACTION_GetAsLong = 8;
        static final int TRANSACTION_GetAsBool = 9;
        static final int TRANSACTION_GetAsDouble = 10;

        public Stub() {
            // Registering the object under DESCRIPTOR lets queryLocalInterface find it, so
            // asInterface in the same process returns this object and skips parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IMclParameterServiceProxy interface,
         * generating a proxy if needed.
         */
        public static IMclParameterServiceProxy asInterface(IBinder iBinder) {
            // A null binder gives a null interface rather than a Proxy around nothing.
            if (iBinder == null)
                return null;

            // In the same process this returns the attached Stub. For a binder from another
            // process it returns null, and the code below builds a Proxy instead.
            IInterface iin = iBinder.queryLocalInterface(DESCRIPTOR);

            if ((iin != null) && (iin instanceof IMclParameterServiceProxy))
                return (IMclParameterServiceProxy) iin;
            else
                return new IMclParameterServiceProxy.Stub.Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int transactionCode, Parcel sourceData, Parcel targetData, int flags) throws RemoteException {
            // Here sourceData is the incoming request and targetData is the reply. Each case
            // checks the token, reads the arguments in the order the Proxy wrote them, calls the
            // method, then writes the no-exception marker followed by the result.
            switch (transactionCode) {
                // A built-in Binder query for the interface name. It is answered without any token
                // check.
                case INTERFACE_TRANSACTION: {
                    targetData.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_Reset: {
                    // Throws if the request does not start with the DESCRIPTOR token that
                    // writeInterfaceToken put there, so no arguments are read from a request meant
                    // for another interface.
                    sourceData.enforceInterface(DESCRIPTOR);

                    this.Reset();

                    targetData.writeNoException();
                    return true;
                }
                case TRANSACTION_SetString: {
                    sourceData.enforceInterface(DESCRIPTOR);

                    // Reads happen in write order. For SetString("a", "b") the request holds the
                    // token, then "a", then "b", so the first readString gives the key and the
                    // second gives the value.
                    String k = sourceData.readString();
                    String v = sourceData.readString();

                    boolean _sr = this.SetString(k, v);

                    targetData.writeNoException();
                    // Booleans travel as an int, 1 for true and 0 for false. The Proxy turns the
                    // int back into a boolean by testing it against zero.
                    targetData.writeInt((_sr) ? 1 : 0);
                    return true;
                }
                case TRANSACTION_SetLong: {
                    sourceData.enforceInterface(DESCRIPTOR);

                    String k = sourceData.readString();
                    long v = sourceData.readLong();

                    boolean _sr = this.SetLong(k, v);

                    targetData.writeNoException();
                    targetData.writeInt((_sr) ? 1 : 0);
                    return true;
                }
                case TRANSACTION_SetBool: {
                    sourceData.enforceInterface(DESCRIPTOR);

                    String k = sourceData.readString();
                    // The Proxy writes 1 or 0. Any nonzero int is taken as true here.
                    boolean v = sourceData.readInt() != 0;

                    boolean _sr = this.SetBool(k, v);

                    targetData.writeNoException();
                    targetData.writeInt((_sr) ? 1 : 0);
                    return true;
                }
                case TRANSACTION_SetDouble: {
                    sourceData.enforceInterface(DESCRIPTOR);

                    String k = sourceData.readString();
                    double v = sourceData.readDouble();

                    boolean _sr = this.SetDouble(k, v);

                    targetData.writeNoException();
                    targetData.writeInt((_sr) ? 1 : 0);
                    return true;
                }
                case TRANSACTION_Get: {
                    sourceData.enforceInterface(DESCRIPTOR);

                    String k = sourceData.readString();

                    // Get may return null. writeString can carry null, and the Proxy's readString
                    // then returns null too.
                    String _sr = this.Get(k);

                    targetData.writeNoException();
                    targetData.writeString(_sr);
                    return true;
                }
                case TRANSACTION_GetEx: {
                    sourceData.enforceInterface(DESCRIPTOR);

                    String k = sourceData.readString();
                    // The second string is passed as is to GetEx. It is never looked at here.
                    String v = sourceData.readString();

                    String _sr = this.GetEx(k, v);

                    targetData.writeNoException();
                    targetData.writeString(_sr);
                    return true;
                }
                case TRANSACTION_GetAsLong: {
                    sourceData.enforceInterface(DESCRIPTOR);

                    String k = sourceData.readString();
                    // The incoming long is passed as is to GetAsLong. What it means is up to the
                    // implementation.
                    long v = sourceData.readLong();

                    long _sr = this.GetAsLong(k, v);

                    targetData.writeNoException();
                    targetData.writeLong(_sr);
                    return true;
                }
                case TRANSACTION_GetAsBool: {
                    sourceData.enforceInterface(DESCRIPTOR);

                    String k = sourceData.readString();
                    boolean v = sourceData.readInt() != 0;

                    boolean _sr = this.GetAsBool(k, v);

                    targetData.writeNoException();
                    targetData.writeInt((_sr) ? 1 : 0);
                    return true;
                }
                case TRANSACTION_GetAsDouble: {
                    sourceData.enforceInterface(DESCRIPTOR);

                    String k = sourceData.readString();
                    double v = sourceData.readDouble();

                    double _sr = this.GetAsDouble(k, v);

                    targetData.writeNoException();
                    targetData.writeDouble(_sr);
                    return true;
                }
            }

            // Codes not listed above go to Binder's own handling. The calling Proxy can then see a
            // false status and fall back to the default implementation.
            return super.onTransact(transactionCode, sourceData, targetData, flags);
        }

        /**
         * Client side. Every method here packs its arguments, makes a blocking transact call on
         * mRemote, and unpacks the reply. The parcel names are the other way round from
         * onTransact: targetData is the outgoing request and sourceData is the reply.
         */
        private static class Proxy implements IMclParameterServiceProxy {
            /**
             * Static, so a single fallback is shared by all Proxy instances of this interface in
             * the process. It is set once through Stub.setDefaultImpl and read through
             * getDefaultImpl.
             */
            public static IMclParameterServiceProxy sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Returns the same token that every call writes first.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void Reset() throws RemoteException {
                // Both parcels come from Android's Parcel pool and go back to it in the finally
                // block below.
                Parcel targetData = Parcel.obtain();
                Parcel sourceData = Parcel.obtain();

                try {
                    targetData.writeInterfaceToken(DESCRIPTOR);

                    // Flags 0 makes this a two-way call that waits for the reply. A false status
                    // means the remote Binder did not handle the code.
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_Reset, targetData, sourceData, 0);

                    // When the call is unhandled and a default exists, the call goes to the
                    // default instead. The finally block still recycles both parcels. When no
                    // default is set, the code goes on to read the reply.
                    if (!_status && IMclParameterServiceProxy.Stub.getDefaultImpl() != null) {
                        IMclParameterServiceProxy.Stub.getDefaultImpl().Reset();
                        return;
                    }

                    // Rethrows any exception the service wrote in place of writeNoException. It
                    // must come before any result is read, because that marker is the first thing
                    // in the reply.
                    sourceData.readException();
                } finally {
                    // Runs on return, on fallback and on exception alike, so the pooled parcels
                    // are never leaked.
                    sourceData.recycle();
                    targetData.recycle();
                }
            }

            @Override
            public boolean SetString(String k, String v) throws RemoteException {
                Parcel targetData = Parcel.obtain();
                Parcel sourceData = Parcel.obtain();

                boolean _result;
                boolean _status;

                try {
                    targetData.writeInterfaceToken(DESCRIPTOR);

                    // The key must be written before the value, matching the two readString calls
                    // in the SetString case of onTransact.
                    targetData.writeString(k);
                    targetData.writeString(v);

                    _status = this.mRemote.transact(Stub.TRANSACTION_SetString, targetData, sourceData, 0);

                    if (!_status && IMclParameterServiceProxy.Stub.getDefaultImpl() != null) {
                        return IMclParameterServiceProxy.Stub.getDefaultImpl().SetString(k, v);
                    }

                    sourceData.readException();

                    // Reads the 1 or 0 the Stub wrote for the success flag.
                    _result = sourceData.readInt() != 0;
                } finally {
                    sourceData.recycle();
                    targetData.recycle();
                }

                return _result;
            }

            @Override
            public boolean SetLong(String k, long v) throws RemoteException {
                Parcel targetData = Parcel.obtain();
                Parcel sourceData = Parcel.obtain();

                boolean _result;
                boolean _status;

                try {
                    targetData.writeInterfaceToken(DESCRIPTOR);

                    targetData.writeString(k);
                    // A long is written with writeLong, and the Stub must read it with readLong; a
                    // different read width would shift every later field.
                    targetData.writeLong(v);

                    _status = this.mRemote.transact(Stub.TRANSACTION_SetLong, targetData, sourceData, 0);

                    if (!_status && IMclParameterServiceProxy.Stub.getDefaultImpl() != null) {
                        return IMclParameterServiceProxy.Stub.getDefaultImpl().SetLong(k, v);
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
            public boolean SetBool(String k, boolean v) throws RemoteException {
                Parcel targetData = Parcel.obtain();
                Parcel sourceData = Parcel.obtain();

                boolean _result;
                boolean _status;

                try {
                    targetData.writeInterfaceToken(DESCRIPTOR);

                    targetData.writeString(k);
                    // Encodes the boolean as 1 or 0, the form the SetBool case decodes.
                    targetData.writeInt(v ? 1 : 0);

                    _status = this.mRemote.transact(Stub.TRANSACTION_SetBool, targetData, sourceData, 0);

                    if (!_status && IMclParameterServiceProxy.Stub.getDefaultImpl() != null) {
                        return IMclParameterServiceProxy.Stub.getDefaultImpl().SetBool(k, v);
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
            public boolean SetDouble(String k, double v) throws RemoteException {
                Parcel targetData = Parcel.obtain();
                Parcel sourceData = Parcel.obtain();

                boolean _result;
                boolean _status;

                try {
                    targetData.writeInterfaceToken(DESCRIPTOR);

                    targetData.writeString(k);
                    // Written as a double, to match readDouble in the SetDouble case.
                    targetData.writeDouble(v);

                    _status = this.mRemote.transact(Stub.TRANSACTION_SetDouble, targetData, sourceData, 0);

                    if (!_status && IMclParameterServiceProxy.Stub.getDefaultImpl() != null) {
                        return IMclParameterServiceProxy.Stub.getDefaultImpl().SetDouble(k, v);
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
            public String Get(String k) throws RemoteException {
                Parcel targetData = Parcel.obtain();
                Parcel sourceData = Parcel.obtain();

                String _result;
                boolean _status;

                try {
                    targetData.writeInterfaceToken(DESCRIPTOR);

                    targetData.writeString(k);

                    _status = this.mRemote.transact(Stub.TRANSACTION_Get, targetData, sourceData, 0);

                    if (!_status && IMclParameterServiceProxy.Stub.getDefaultImpl() != null) {
                        return IMclParameterServiceProxy.Stub.getDefaultImpl().Get(k);
                    }

                    sourceData.readException();

                    // May be null when the service returned null.
                    _result = sourceData.readString();
                } finally {
                    sourceData.recycle();
                    targetData.recycle();
                }

                return _result;
            }

            @Override
            public String GetEx(String k, String v) throws RemoteException {
                Parcel targetData = Parcel.obtain();
                Parcel sourceData = Parcel.obtain();

                String _result;
                boolean _status;

                try {
                    targetData.writeInterfaceToken(DESCRIPTOR);

                    targetData.writeString(k);
                    // Key first, then the second string, which the Stub passes to GetEx.
                    targetData.writeString(v);

                    _status = this.mRemote.transact(Stub.TRANSACTION_GetEx, targetData, sourceData, 0);

                    if (!_status && IMclParameterServiceProxy.Stub.getDefaultImpl() != null) {
                        return IMclParameterServiceProxy.Stub.getDefaultImpl().GetEx(k, v);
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
            public long GetAsLong(String k, long v) throws RemoteException {
                Parcel targetData = Parcel.obtain();
                Parcel sourceData = Parcel.obtain();

                long _result;
                boolean _status;

                try {
                    targetData.writeInterfaceToken(DESCRIPTOR);

                    targetData.writeString(k);
                    // The long sent here comes back to the service as GetAsLong's second argument.
                    targetData.writeLong(v);

                    _status = this.mRemote.transact(Stub.TRANSACTION_GetAsLong, targetData, sourceData, 0);

                    if (!_status && IMclParameterServiceProxy.Stub.getDefaultImpl() != null) {
                        return IMclParameterServiceProxy.Stub.getDefaultImpl().GetAsLong(k, v);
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
            public boolean GetAsBool(String k, boolean v) throws RemoteException {
                Parcel targetData = Parcel.obtain();
                Parcel sourceData = Parcel.obtain();

                boolean _result;
                boolean _status;

                try {
                    targetData.writeInterfaceToken(DESCRIPTOR);

                    targetData.writeString(k);
                    // Same 1 or 0 encoding as SetBool.
                    targetData.writeInt(v ? 1 : 0);

                    _status = this.mRemote.transact(Stub.TRANSACTION_GetAsBool, targetData, sourceData, 0);

                    if (!_status && IMclParameterServiceProxy.Stub.getDefaultImpl() != null) {
                        return IMclParameterServiceProxy.Stub.getDefaultImpl().GetAsBool(k, v);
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
            public double GetAsDouble(String k, double v) throws RemoteException {
                Parcel targetData = Parcel.obtain();
                Parcel sourceData = Parcel.obtain();

                double _result;
                boolean _status;

                try {
                    targetData.writeInterfaceToken(DESCRIPTOR);

                    targetData.writeString(k);
                    // Written as a double to match readDouble in the GetAsDouble case.
                    targetData.writeDouble(v);

                    _status = this.mRemote.transact(Stub.TRANSACTION_GetAsDouble, targetData, sourceData, 0);

                    if (!_status && IMclParameterServiceProxy.Stub.getDefaultImpl() != null) {
                        return IMclParameterServiceProxy.Stub.getDefaultImpl().GetAsDouble(k, v);
                    }

                    sourceData.readException();

                    // The reply holds only the marker and this double.
                    _result = sourceData.readDouble();
                } finally {
                    sourceData.recycle();
                    targetData.recycle();
                }

                return _result;
            }
        }

        /**
         * Set the default implementation of IMclParameterServiceProxy. It is only
         * set if @a impl is not null and no default has been set yet.
         *
         * The default implementation is used to dispatch calls when the remote
         * transaction is not handled.
         *
         * @param impl IMclParameterServiceProxy implementation to be used as the default.
         * @return True if the default implementation was set.
         */
        public static boolean setDefaultImpl(IMclParameterServiceProxy impl) {
            // Set-once rule: the first non-null impl wins, and later calls, or a null impl, leave
            // it unchanged and return false.
            if ((Proxy.sDefaultImpl == null) && (impl != null)) {
                Proxy.sDefaultImpl = impl;
                return true;
            }

            return false;
        }

        /**
         * Get the current implementation of IMclParameterServiceProxy, or null if it hasn't
         * been set.
         *
         * @return Default implementation of IMclParameterServiceProxy, or null.
         */
        public static IMclParameterServiceProxy getDefaultImpl() {
            // Null until setDefaultImpl succeeds.
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * Reset the parameter service
     * @throws RemoteException
     */
    void Reset() throws RemoteException;

    /**
     * Set a string parameter.
     * @param k Parameter name.
     * @param v Parameter value.
     * @return true for success
     * @throws RemoteException
     */
    boolean SetString(String k, String v) throws RemoteException;

    /**
     * Set a long parameter.
     * @param k Parameter name.
     * @param v Parameter value.
     * @return true for success
     * @throws RemoteException
     */
    boolean SetLong(String k, long v) throws RemoteException;

    /**
     * Set a bool parameter.
     * @param k Parameter name.
     * @param v Parameter value.
     * @return true for success
     * @throws RemoteException
     */
    boolean SetBool(String k, boolean v) throws RemoteException;

    /**
     * Set a double parameter.
     * @param k Parameter name.
     * @param v Parameter value.
     * @return true for success
     * @throws RemoteException
     */
    boolean SetDouble(String k, double v) throws RemoteException;

    /**
     * Get a string parameter.
     * @param k
     * @return The string parameter or null if it does not exist
     * @throws RemoteException
     */
    String Get(String k) throws RemoteException;

    /**
     * Get a string parameter with default value.
     * @param k Parameter name.
     * @param v Parameter default value.
     * @return The string parameter or the provided default value.
     * @throws RemoteException
     */
    String GetEx(String k, String v) throws RemoteException;

    /**
     * Get a long parameter with default value.
     * @param k Parameter name.
     * @param v Parameter default value.
     * @return The long parameter or the provided default value.
     * @throws RemoteException
     */
    long GetAsLong(String k, long v) throws RemoteException;

    /**
     * Get a bool parameter with default value.
     * @param k Parameter name.
     * @param v Parameter default value.
     * @return The bool parameter or the provided default value.
     * @throws RemoteException
     */
    boolean GetAsBool(String k, boolean v) throws RemoteException;

    /**
     * Get a double parameter with default value.
     * @param k Parameter name.
     * @param v Parameter default value.
     * @return The double parameter or the provided default value.
     * @throws RemoteException
     */
    double GetAsDouble(String k, double v) throws RemoteException;

    /**
     * Default implementation returning null, false or zero for every call.
     */
    class Default implements IMclParameterServiceProxy {
        /**
         * Every method returns a fixed value whatever its arguments, so GetAsLong("k", 7) returns
         * 0, not 7. An instance can be given to setDefaultImpl as the fallback.
         */
        @Override
        public String Get(String k) throws RemoteException {
            return null;
        }

        @Override
        public boolean GetAsBool(String k, boolean v) throws RemoteException {
            return false;
        }

        @Override
        public double GetAsDouble(String k, double v) throws RemoteException {
            return 0.0;
        }

        @Override
        public long GetAsLong(String k, long v) throws RemoteException {
            return 0L;
        }

        @Override
        public String GetEx(String k, String v) throws RemoteException {
            return null;
        }

        @Override
        public void Reset() throws RemoteException {
        }

        @Override
        public boolean SetBool(String k, boolean v) throws RemoteException {
            return false;
        }

        @Override
        public boolean SetDouble(String k, double v) throws RemoteException {
            return false;
        }

        @Override
        public boolean SetLong(String k, long v) throws RemoteException {
            return false;
        }

        @Override
        public boolean SetString(String k, String v) throws RemoteException {
            return false;
        }

        @Override
        public IBinder asBinder() {
            // With no Binder behind this object, the null result stands for that absence.
            return null;
        }
    }
}
