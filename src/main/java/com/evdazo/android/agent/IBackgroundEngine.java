/*
 * Defines a Binder IPC contract with ten operations and the two ends that carry it across
 * processes. Clients call Stub.asInterface on an IBinder, which returns a same-process
 * implementation directly and otherwise wraps the binder in a Proxy. The Proxy writes the
 * interface token and arguments into a Parcel and calls transact with the method's code. On the
 * service side, a Stub subclass receives onTransact, checks the token, reads the arguments in the
 * same order, runs the matching method and writes a no-exception marker plus any result. A
 * process-wide default implementation, set once through setDefaultImpl, answers calls whose
 * transact returns false.
 */
package com.evdazo.android.agent;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBackgroundEngine extends IInterface
{
    /**
     * Service-side base class: extending it and implementing the interface methods gives a Binder
     * that onTransact dispatches into.
     */
    public static abstract class Stub extends Binder implements IBackgroundEngine
    {
        private static final String DESCRIPTOR = "com.evdazo.android.agent.IBackgroundEngine";
        /**
         * Transaction codes shared by Proxy and onTransact, and the two sides must agree on each
         * number. onTransact and the proxies match the literal values rather than these names.
         */
        static final int TRANSACTION_executeSilentInstall = 5;
        static final int TRANSACTION_executeSilentUninstall = 6;
        static final int TRANSACTION_getSharableUri = 10;
        static final int TRANSACTION_lockDevice = 3;
        static final int TRANSACTION_logIt = 1;
        static final int TRANSACTION_readESNFromManufacturerApi = 8;
        static final int TRANSACTION_readIMEIFromManufacturerApi = 9;
        static final int TRANSACTION_reboot = 7;
        static final int TRANSACTION_setDeviceDateTime = 4;
        static final int TRANSACTION_writeSharedVariable = 2;

        public Stub()
        {
            // Registering this object under the descriptor lets queryLocalInterface in asInterface
            // return it directly when the caller is in the same process.
            this.attachInterface(this, "com.evdazo.android.agent.IBackgroundEngine");
        }

        /**
         * A null binder yields null, and a local object of the right type is used without
         * marshalling. Anything else, such as a binder from another process, is wrapped in a new
         * Proxy on every call.
         */
        public static IBackgroundEngine asInterface(IBinder binder)
        {
            if (binder == null)
                return null;
            IInterface localInterface = binder.queryLocalInterface("com.evdazo.android.agent.IBackgroundEngine");
            if ((localInterface != null) && ((localInterface instanceof IBackgroundEngine)))
                return (IBackgroundEngine)localInterface;
            return new IBackgroundEngine.Stub.Proxy(binder);
        }

        /**
         * Stub is itself the Binder, so the object handed to a client is this instance.
         */
        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Only the first non-null implementation is stored; later calls, or a null argument, leave
         * the stored value unchanged and return false. The value lives in a static field of Proxy
         * and so is shared by every proxy in the process.
         */
        public static boolean setDefaultImpl(IBackgroundEngine impl)
        {
            if ((IBackgroundEngine.Stub.Proxy.sDefaultImpl == null) && (impl != null))
            {
                IBackgroundEngine.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IBackgroundEngine getDefaultImpl()
        {
            return IBackgroundEngine.Stub.Proxy.sDefaultImpl;
        }

        /**
         * Argument reads must follow the order in which Proxy wrote them, because a Parcel is read
         * sequentially. Each handled case returns true, and unknown codes go to Binder's own
         * handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                default:
                    return super.onTransact(code, data, reply, flags);
                // The platform's interface-descriptor query (IBinder.INTERFACE_TRANSACTION) is
                // answered with the descriptor string and, unlike the other cases, without
                // checking a token.
                case 1598968902:
                    reply.writeString("com.evdazo.android.agent.IBackgroundEngine");
                    return true;
                case 10:
                    // enforceInterface throws if the caller's token names a different descriptor,
                    // so a parcel built for another interface is rejected before any argument is
                    // read.
                    data.enforceInterface("com.evdazo.android.agent.IBackgroundEngine");
                    Uri sharableUri = getSharableUri(data.readString());
                    reply.writeNoException();
                    // A null Uri is sent as a single 0; otherwise 1 is written and the Uri
                    // follows, which is the layout the proxy's getSharableUri reads back.
                    if (sharableUri != null)
                    {
                        reply.writeInt(1);
                        sharableUri.writeToParcel(reply, 1);
                    }
                    else
                    {
                        reply.writeInt(0);
                    }
                    return true;
                case 9:
                    data.enforceInterface("com.evdazo.android.agent.IBackgroundEngine");
                    String imei = readIMEIFromManufacturerApi();
                    reply.writeNoException();
                    // Strings go out with writeString, so a null IMEI from the implementation
                    // arrives at the proxy as null.
                    reply.writeString(imei);
                    return true;
                case 8:
                    data.enforceInterface("com.evdazo.android.agent.IBackgroundEngine");
                    String esn = readESNFromManufacturerApi();
                    reply.writeNoException();
                    reply.writeString(esn);
                    return true;
                case 7:
                    data.enforceInterface("com.evdazo.android.agent.IBackgroundEngine");
                    reboot();
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface("com.evdazo.android.agent.IBackgroundEngine");
                    // Reads the string and then the long, in that order, and replies with the int
                    // result after the no-exception marker.
                    int uninstallResult = executeSilentUninstall(data.readString(), data.readLong());
                    reply.writeNoException();
                    reply.writeInt(uninstallResult);
                    return true;
                case 5:
                    data.enforceInterface("com.evdazo.android.agent.IBackgroundEngine");
                    String apkPath = data.readString();
                    long sizeInBytes = data.readLong();
                    // The boolean travels as an int, and any non-zero value, not just 1, means
                    // true.
                    boolean checkAndReplace = false;
                    if (data.readInt() != 0)
                        checkAndReplace = true;
                    int installResult = executeSilentInstall(apkPath, sizeInBytes, checkAndReplace);
                    reply.writeNoException();
                    reply.writeInt(installResult);
                    return true;
                case 4:
                    data.enforceInterface("com.evdazo.android.agent.IBackgroundEngine");
                    boolean dateTimeSet = setDeviceDateTime(data.readString());
                    reply.writeNoException();
                    // Booleans are replied as 1 or 0, and Proxy.setDeviceDateTime turns them back
                    // by testing for non-zero.
                    reply.writeInt(dateTimeSet ? 1 : 0);
                    return true;
                case 3:
                    data.enforceInterface("com.evdazo.android.agent.IBackgroundEngine");
                    lockDevice();
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.evdazo.android.agent.IBackgroundEngine");
                    writeSharedVariable(data.readLong(), data.readString());
                    reply.writeNoException();
                    return true;
                // Code 1 has no body here, so control leaves the switch and the logIt handling
                // after it runs. No other case reaches that code because each one returns.
                case 1:
            }
            data.enforceInterface("com.evdazo.android.agent.IBackgroundEngine");
            logIt(data.readString());
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IBackgroundEngine
        {
            /**
             * Fallback used only when transact returns false; it is set through
             * Stub.setDefaultImpl and stays null until then.
             */
            public static IBackgroundEngine sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                this.mRemote = remote;
            }

            /**
             * Returns the wrapped remote binder, not the proxy, so passing it on keeps pointing at
             * the service.
             */
            public IBinder asBinder()
            {
                return this.mRemote;
            }

            public int executeSilentInstall(String apkPath, long sizeInBytes, boolean checkAndReplace)
                    throws RemoteException
            {
                // Both parcels come from the platform pool and are recycled in the finally block,
                // so they are returned even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.evdazo.android.agent.IBackgroundEngine");
                    data.writeString(apkPath);
                    data.writeLong(sizeInBytes);
                    data.writeInt(checkAndReplace ? 1 : 0);
                    // If transact returns false and a default implementation is set, the default's
                    // answer is returned instead. If transact returns false with no default, the
                    // code still goes on to readException and readInt on the reply.
                    if ((!this.mRemote.transact(5, data, reply, 0)) && (IBackgroundEngine.Stub.getDefaultImpl() != null))
                    {
                        int defaultResult = IBackgroundEngine.Stub.getDefaultImpl().executeSilentInstall(apkPath, sizeInBytes, checkAndReplace);
                        return defaultResult;
                    }
                    // readException rethrows any exception the service wrote in place of the
                    // no-exception marker, so the result int is read only after a successful call.
                    reply.readException();
                    int result = reply.readInt();
                    return result;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int executeSilentUninstall(String pkgName, long versionCode)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.evdazo.android.agent.IBackgroundEngine");
                    data.writeString(pkgName);
                    data.writeLong(versionCode);
                    // Uses the same order as onTransact's case 6: the package name, then the
                    // version code, then an int result in the reply.
                    if ((!this.mRemote.transact(6, data, reply, 0)) && (IBackgroundEngine.Stub.getDefaultImpl() != null))
                    {
                        int defaultResult = IBackgroundEngine.Stub.getDefaultImpl().executeSilentUninstall(pkgName, versionCode);
                        return defaultResult;
                    }
                    reply.readException();
                    int result = reply.readInt();
                    return result;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public Uri getSharableUri(String fileUri)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.evdazo.android.agent.IBackgroundEngine");
                    data.writeString(fileUri);
                    // When transact returns false and a default is set, the default's Uri is
                    // returned, and it may be null.
                    if ((!this.mRemote.transact(10, data, reply, 0)) && (IBackgroundEngine.Stub.getDefaultImpl() != null))
                    {
                        return IBackgroundEngine.Stub.getDefaultImpl().getSharableUri(fileUri);
                    }
                    reply.readException();
                    // a non-zero marker means a Uri follows in the reply
                    return reply.readInt() != 0 ? Uri.CREATOR.createFromParcel(reply) : null;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Not called by the Stub's onTransact, which answers the descriptor query itself.
             */
            public String getInterfaceDescriptor()
            {
                return "com.evdazo.android.agent.IBackgroundEngine";
            }

            public String readESNFromManufacturerApi()
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.evdazo.android.agent.IBackgroundEngine");
                    // No arguments follow the token; the reply carries only the exception marker
                    // and a string, which may be null.
                    if ((!this.mRemote.transact(8, data, reply, 0)) && (IBackgroundEngine.Stub.getDefaultImpl() != null))
                    {
                        return IBackgroundEngine.Stub.getDefaultImpl().readESNFromManufacturerApi();
                    }
                    reply.readException();
                    String esn = reply.readString();
                    return esn;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String readIMEIFromManufacturerApi()
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.evdazo.android.agent.IBackgroundEngine");
                    if ((!this.mRemote.transact(9, data, reply, 0)) && (IBackgroundEngine.Stub.getDefaultImpl() != null))
                    {
                        return IBackgroundEngine.Stub.getDefaultImpl().readIMEIFromManufacturerApi();
                    }
                    reply.readException();
                    String imei = reply.readString();
                    return imei;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void reboot()
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.evdazo.android.agent.IBackgroundEngine");
                    // Void methods only need readException on the reply, which still surfaces a
                    // failure the service reported.
                    if ((!this.mRemote.transact(7, data, reply, 0)) && (IBackgroundEngine.Stub.getDefaultImpl() != null))
                        IBackgroundEngine.Stub.getDefaultImpl().reboot();
                    else
                        reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean setDeviceDateTime(String timeString)
                    throws RemoteException
            {
                // Starts false so that a reply of 0 leaves the result false; any non-zero reply
                // int sets it true.
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.evdazo.android.agent.IBackgroundEngine");
                    data.writeString(timeString);
                    if ((!this.mRemote.transact(4, data, reply, 0)) && (IBackgroundEngine.Stub.getDefaultImpl() != null))
                    {
                        boolean defaultResult = IBackgroundEngine.Stub.getDefaultImpl().setDeviceDateTime(timeString);
                        result = defaultResult;
                        return result;
                    }
                    reply.readException();
                    int resultFlag = reply.readInt();
                    if (resultFlag != 0)
                        result = true;
                    return result;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void lockDevice()
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.evdazo.android.agent.IBackgroundEngine");
                    // lockDevice sends only the token and takes no reply value beyond the
                    // exception marker.
                    if ((!this.mRemote.transact(3, data, reply, 0)) && (IBackgroundEngine.Stub.getDefaultImpl() != null))
                        IBackgroundEngine.Stub.getDefaultImpl().lockDevice();
                    else
                        reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void writeSharedVariable(long varId, String varValue)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.evdazo.android.agent.IBackgroundEngine");
                    // varId goes before varValue, the order in which case 2 of onTransact reads
                    // them.
                    data.writeLong(varId);
                    data.writeString(varValue);
                    if ((!this.mRemote.transact(2, data, reply, 0)) && (IBackgroundEngine.Stub.getDefaultImpl() != null))
                        IBackgroundEngine.Stub.getDefaultImpl().writeSharedVariable(varId, varValue);
                    else
                        reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void logIt(String msg)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.evdazo.android.agent.IBackgroundEngine");
                    data.writeString(msg);
                    // The message is sent as code 1, which onTransact handles after its switch.
                    if ((!this.mRemote.transact(1, data, reply, 0)) && (IBackgroundEngine.Stub.getDefaultImpl() != null))
                        IBackgroundEngine.Stub.getDefaultImpl().logIt(msg);
                    else
                        reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation: every method returns 0, false or null or does nothing, and asBinder
     * returns null. It suits setDefaultImpl when unanswered calls should yield empty results.
     */
    class Default implements IBackgroundEngine
    {
        public IBinder asBinder()
        {
            return null;
        }

        public int executeSilentInstall(String apkPath, long sizeInBytes, boolean checkAndReplace)
                throws RemoteException
        {
            return 0;
        }

        public int executeSilentUninstall(String pkgName, long versionCode)
                throws RemoteException
        {
            return 0;
        }

        public Uri getSharableUri(String fileUri)
                throws RemoteException
        {
            return null;
        }

        public void lockDevice()
                throws RemoteException
        {
        }

        public void logIt(String msg)
                throws RemoteException
        {
        }

        public String readESNFromManufacturerApi()
                throws RemoteException
        {
            return null;
        }

        public String readIMEIFromManufacturerApi()
                throws RemoteException
        {
            return null;
        }

        public void reboot()
                throws RemoteException
        {
        }

        public boolean setDeviceDateTime(String timeString)
                throws RemoteException
        {
            return false;
        }

        public void writeSharedVariable(long varId, String varValue)
                throws RemoteException
        {
        }
    }

    /**
     * The result int is passed through unchanged from the service, and its meaning is set by the
     * implementing Stub subclass.
     */
    int executeSilentInstall(String apkPath, long sizeInBytes, boolean checkAndReplace)
            throws RemoteException;

    /**
     * Arguments are sent as a string and then a long, in this order, and an int result comes back.
     */
    int executeSilentUninstall(String apkPath, long sizeInBytes)
            throws RemoteException;

    /**
     * Returns null when the service had no Uri to give or when a default implementation answered
     * with null.
     */
    Uri getSharableUri(String fileUri)
            throws RemoteException;

    void lockDevice()
            throws RemoteException;

    void logIt(String msg)
            throws RemoteException;

    String readESNFromManufacturerApi()
            throws RemoteException;

    String readIMEIFromManufacturerApi()
            throws RemoteException;

    void reboot()
            throws RemoteException;

    /**
     * True only if the service replied with a non-zero int, or a default implementation returned
     * true.
     */
    boolean setDeviceDateTime(String timeString)
            throws RemoteException;

    void writeSharedVariable(long varId, String varValue)
            throws RemoteException;
}
