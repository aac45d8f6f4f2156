/*
 * Defines a Binder remote-call contract for driving an RFID reader: tag memory read, write, lock,
 * kill and block operations, inventory and locate sessions that take callback listeners, reader
 * identity and battery queries, radio settings, and connection control. Stub is the receiving
 * side: onTransact maps an integer code to one method, unpacks its arguments from the incoming
 * Parcel in a fixed order, calls the implementation and writes a no-exception header followed by
 * the result. Proxy is the calling side: each method writes the interface token and its arguments
 * in that same order, calls transact with the matching code, then reads the header and the result.
 * Both sides must agree on every code number and on argument order, or values land in the wrong
 * parameters. If transact returns false and a process-wide fallback was registered through
 * setDefaultImpl, Proxy hands the call to that fallback instead. Default supplies do-nothing
 * bodies that return null, false or zero.
 */
package com.evdazo.android.commons.addon.rfid.v5;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.evdazo.android.commons.addon.rfid.v1.AccessOperationParcelable;
import com.evdazo.android.commons.addon.rfid.v1.IInventoryTagReadListener;
import com.evdazo.android.commons.addon.rfid.v1.ITagLocateListener;
import com.evdazo.android.commons.addon.rfid.v1.TagDataParcelable;
import com.evdazo.android.commons.addon.rfid.v2.AccessFilterParcelable;
import com.evdazo.android.commons.addon.rfid.v3.VisibleReaderParcelable;
import com.evdazo.android.commons.addon.rfid.v4.IReaderConnectionListenerV4;

/**
 * Methods declared here are what a service implements by extending Stub and what a client calls
 * through the object returned by Stub.asInterface. Every method declares RemoteException because a
 * call may cross a process boundary, where the remote process can die or the transaction can fail.
 */
public interface IRfidServiceV5 extends IInterface {
    /**
     * Carried by code 1 with no arguments; the result crosses as one int, and Default returns 0.
     */
    int getVersion() throws RemoteException;

    /**
     * Carried by code 2: the two strings go first, then the five ints in declaration order. The
     * TagDataParcelable result is preceded by a 1/0 presence flag, so a null return reaches the
     * caller as null.
     */
    TagDataParcelable read(String accessPassword, String targetTagEPC, int targetMemBank, int startWord, int totalWords, int targetTagEPCLength, int file) throws RemoteException;

    /**
     * Carried by code 3: two strings, two ints, then dataToWrite as a third string. The wire
     * layout is the same as blockWrite's, so only the code number tells the two calls apart.
     */
    TagDataParcelable write(String accessPassword, String targetTagEPC, int targetMemBank, int startWord, String dataToWrite) throws RemoteException;

    /**
     * Carried by code 4. Note the order targetPrivilege, memoryBank, apField, which differs from
     * read's membank-first layout; swapping two of these ints on one side only would go unnoticed,
     * since every field is an int.
     */
    TagDataParcelable lock(String accessPassword, String targetTagEPC, int targetPrivilege, int memoryBank, int apField, int targetTagEPCLength, int file) throws RemoteException;

    /**
     * Carried by code 5 with only the two strings; its result uses the same presence-flag encoding
     * as the other tag operations.
     */
    TagDataParcelable kill(String accessPassword, String targetTagEPC) throws RemoteException;

    /**
     * Carried by code 6 with the same five-field layout as write.
     */
    TagDataParcelable blockWrite(String accessPassword, String targetTagEPC, int targetMemBank, int startWord, String dataToWrite) throws RemoteException;

    /**
     * Carried by code 7: two strings followed by three ints, with totalWords in place of the data
     * string that write and blockWrite send.
     */
    TagDataParcelable blockErase(String accessPassword, String targetTagEPC, int targetMemBank, int startWord, int totalWords) throws RemoteException;

    /**
     * Carried by code 8; only the interface token is sent, so the receiving side gets no per-call
     * input for this operation.
     */
    TagDataParcelable blockPermaLock() throws RemoteException;

    /**
     * Carried by code 9. The listener crosses as a strong binder reference ahead of the five ints.
     * The call returns nothing, so any output from the receiving side can reach the caller only
     * through the listener it calls back into.
     */
    void startInventory(IInventoryTagReadListener listener, int memoryBank, int startOffset, int data, int length, int operationFlag) throws RemoteException;

    /**
     * Carried by code 10. The wire order is listener binder, three ints, the typed array of access
     * operations, a presence flag with the optional filter, and then length and operationFlag.
     * That order matches the parameter list, and onTransact reads it back the same way.
     */
    void startInventoryWithAccessOperations(IInventoryTagReadListener listener, int memoryBank, int startOffset, int data, AccessOperationParcelable[] accessOperations, AccessFilterParcelable accessFilter, int length, int operationFlag) throws RemoteException;

    /**
     * Carried by code 11 with no arguments. The caller still waits for the reply and rethrows any
     * exception the service reports.
     */
    void stopInventory() throws RemoteException;

    /**
     * Carried by code 12. Here the string is written before the listener binder, the reverse of
     * startInventory, where the binder comes first.
     */
    void startLocate(String epc, ITagLocateListener listener) throws RemoteException;

    /**
     * Carried by code 13 with no arguments.
     */
    void stopLocate() throws RemoteException;

    /**
     * Carried by code 14 with no arguments; activateBeep and deactivateBeep are separate codes,
     * not one call with a flag.
     */
    void activateBeep() throws RemoteException;

    void deactivateBeep() throws RemoteException;

    /**
     * Carried by code 16. Booleans in this contract cross as ints, 1 for true and 0 for false, and
     * the caller treats any nonzero int as true.
     */
    boolean isReaderConnected() throws RemoteException;

    /**
     * Carried by code 17. String results are written with writeString, which can encode null, so a
     * null from the service reaches the caller as null.
     */
    String getSerialNumber() throws RemoteException;

    String getModelName() throws RemoteException;

    String getFirmwareVersion() throws RemoteException;

    String getBluetoothAddress() throws RemoteException;

    /**
     * Carried by code 21 as a plain int; Default returns 0, so a caller using that fallback cannot
     * tell it apart from a real zero reading.
     */
    int getBatteryLevel() throws RemoteException;

    boolean isCharging() throws RemoteException;

    /**
     * Carried by code 23: one string, then a string array. Parcel encodes a null array as length
     * -1, and createStringArray turns that back into null on the receiving side.
     */
    boolean setRegulatoryRegionAndChannels(String regulatoryRegionCode, String[] channelList) throws RemoteException;

    String getConfiguredRegulatoryRegion() throws RemoteException;

    /**
     * Carried by code 25; the array is rebuilt on the caller's side with createStringArray, so an
     * empty array and a null array stay distinct.
     */
    String[] getConfiguredChannels() throws RemoteException;

    boolean getAntennaPowerState() throws RemoteException;

    /**
     * Carried by code 27. powerState is written as 1 or 0, and the receiving side maps any nonzero
     * int to true.
     */
    boolean setAntennaPowerState(boolean powerState) throws RemoteException;

    /**
     * Carried by code 28 as an int array through writeIntArray and createIntArray.
     */
    int[] getAntennaTransmitPowerValues() throws RemoteException;

    int getAntennaTransmitPower() throws RemoteException;

    boolean setAntennaTransmitPower(int power) throws RemoteException;

    int getReceiveSensitivity() throws RemoteException;

    boolean setReceiveSensitivity(int sensitivity) throws RemoteException;

    /**
     * Carried by code 33. The same client object crosses as the same binder reference each time,
     * so a receiver can pair this call with a later unregister by comparing asBinder() results.
     */
    void registerReaderConnectionListener(IReaderConnectionListenerV4 readerConnectionListener) throws RemoteException;

    /**
     * Carried by code 34 with the same single-binder layout as register.
     */
    void unregisterReaderConnectionListener(IReaderConnectionListenerV4 readerConnectionListener) throws RemoteException;

    /**
     * Carried by code 35 with one string argument and a boolean result.
     */
    boolean connect(String address) throws RemoteException;

    boolean disconnect() throws RemoteException;

    boolean isReconnectAvailable() throws RemoteException;

    boolean reconnect() throws RemoteException;

    /**
     * Carried by code 39. The array is written with writeTypedArray and rebuilt with
     * createTypedArray using the CREATOR of the element type.
     */
    VisibleReaderParcelable[] getReaderList() throws RemoteException;

    /**
     * Carried by code 40; the call returns nothing, and the mode value is read back through
     * getExternalTriggerMode on code 41.
     */
    void setExternalTriggerMode(int externalTriggerMode) throws RemoteException;

    int getExternalTriggerMode() throws RemoteException;

    /**
     * Receiving half of the contract. A service subclasses it and implements the interface
     * methods, and Binder delivers each incoming transaction to onTransact on a binder thread.
     */
    public static abstract class Stub extends Binder implements IRfidServiceV5 {
        /**
         * Interface token for this contract. Proxy writes the same text first into every outgoing
         * Parcel, and enforceInterface on this side checks it.
         */
        private static final String DESCRIPTOR = "com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5";
        /**
         * Transaction codes, one per method, running from 1 to 41 and listed here out of numeric
         * order. onTransact's case labels and Proxy's transact calls use the numeric literals
         * rather than these names, so renumbering a method means editing all three places
         * together.
         */
        static final int TRANSACTION_connect = 35;
        static final int TRANSACTION_activateBeep = 14;
        static final int TRANSACTION_blockErase = 7;
        static final int TRANSACTION_blockPermaLock = 8;
        static final int TRANSACTION_blockWrite = 6;
        static final int TRANSACTION_deactivateBeep = 15;
        static final int TRANSACTION_disconnect = 36;
        static final int TRANSACTION_getAntennaPowerState = 26;
        static final int TRANSACTION_getAntennaTransmitPower = 29;
        static final int TRANSACTION_getAntennaTransmitPowerValues = 28;
        static final int TRANSACTION_getBatteryLevel = 21;
        static final int TRANSACTION_getBluetoothAddress = 20;
        static final int TRANSACTION_getConfiguredRegulatoryRegion = 24;
        static final int TRANSACTION_getFirmwareVersion = 19;
        static final int TRANSACTION_getModelName = 18;
        static final int TRANSACTION_getReceiveSensitivity = 31;
        static final int TRANSACTION_getSerialNumber = 17;
        static final int TRANSACTION_getVersion = 1;
        static final int TRANSACTION_isCharging = 22;
        static final int TRANSACTION_isReaderConnected = 16;
        static final int TRANSACTION_kill = 5;
        static final int TRANSACTION_getConfiguredChannels = 25;
        static final int TRANSACTION_isReconnectAvailable = 37;
        static final int TRANSACTION_reconnect = 38;
        static final int TRANSACTION_lock = 4;
        static final int TRANSACTION_getExternalTriggerMode = 41;
        static final int TRANSACTION_read = 2;
        static final int TRANSACTION_getReaderList = 39;
        static final int TRANSACTION_write = 3;
        static final int TRANSACTION_registerReaderConnectionListener = 33;
        static final int TRANSACTION_setAntennaPowerState = 27;
        static final int TRANSACTION_setAntennaTransmitPower = 30;
        static final int TRANSACTION_setExternalTriggerMode = 40;
        static final int TRANSACTION_setReceiveSensitivity = 32;
        static final int TRANSACTION_unregisterReaderConnectionListener = 34;
        static final int TRANSACTION_setRegulatoryRegionAndChannels = 23;
        static final int TRANSACTION_startLocate = 12;
        static final int TRANSACTION_stopInventory = 11;
        static final int TRANSACTION_stopLocate = 13;
        static final int TRANSACTION_startInventoryWithAccessOperations = 10;
        static final int TRANSACTION_startInventory = 9;

        /**
         * attachInterface links this Binder to the descriptor so that queryLocalInterface, called
         * from asInterface in the same process, finds this object and skips parceling altogether.
         */
        public Stub() {
            this.attachInterface(this, "com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
        }

        /**
         * Turns a raw IBinder into something callable through this interface. A null binder gives
         * null. If the binder lives in this process and was registered under the descriptor, the
         * implementation object itself is returned and calls become direct Java calls. Otherwise a
         * new Proxy wraps the binder, and each call is marshalled through transact.
         */
        public static IRfidServiceV5 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iIn = obj.queryLocalInterface("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                // queryLocalInterface can return an object registered under the descriptor that
                // does not implement this interface; the instanceof check sends that case to a
                // Proxy instead of risking a ClassCastException.
                return (iIn != null && iIn instanceof IRfidServiceV5) ? (IRfidServiceV5) iIn : new Proxy(obj);
            }
        }

        /**
         * The Stub is itself the Binder, so it returns itself; Proxy instead returns the remote
         * binder it wraps.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches one incoming call. Each numbered case first calls enforceInterface, which
         * throws if the caller's token does not match the descriptor. It then reads the arguments
         * in exactly the order Proxy wrote them, calls the implementation, writes
         * writeNoException, and then any result. Returning true marks the code as handled. A case
         * that read fields in a different order would not fail outright; it would hand shifted or
         * garbled values to the implementation.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Code 1 has no arguments; the int result follows the no-exception header, and
                // Proxy reads both in that order.
                case 1:
                    data.enforceInterface("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    int _result1 = this.getVersion();
                    reply.writeNoException();
                    reply.writeInt(_result1);
                    return true;
                // Code 2: for example, a caller passing ("p", "e", 3, 0, 6, 96, 0) produces two
                // strings and five ints, which are read back here as _arg0 through _arg6 in the
                // same order before read is called.
                case 2: {
                    data.enforceInterface("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    int _arg2 = data.readInt();
                    int _arg3 = data.readInt();
                    int _arg4 = data.readInt();
                    int _arg5 = data.readInt();
                    int _arg6 = data.readInt();
                    TagDataParcelable _result2 = this.read(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6);
                    reply.writeNoException();
                    // A nullable Parcelable is sent as a flag int: 1 followed by the object's own
                    // fields, or just 0. Proxy checks this flag before calling
                    // CREATOR.createFromParcel.
                    if (_result2 != null) {
                        reply.writeInt(1);
                        // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which tells
                        // writeToParcel the object is being written as a return value.
                        _result2.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                }
                // Code 3: two strings, two ints, then the data string, matching the write method's
                // parameters in order.
                case 3: {
                    data.enforceInterface("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    String _arg0x = data.readString();
                    String _arg1x = data.readString();
                    int _arg2x = data.readInt();
                    int _arg3x = data.readInt();
                    String _arg4x = data.readString();
                    TagDataParcelable _result3 = this.write(_arg0x, _arg1x, _arg2x, _arg3x, _arg4x);
                    reply.writeNoException();
                    if (_result3 != null) {
                        reply.writeInt(1);
                        _result3.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                }
                // Code 4: the five ints are read in lock's parameter order, targetPrivilege first
                // and file last.
                case 4: {
                    data.enforceInterface("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    String _arg0x = data.readString();
                    String _arg1x = data.readString();
                    int _arg2x = data.readInt();
                    int _arg3x = data.readInt();
                    int _arg4x = data.readInt();
                    int _arg5x = data.readInt();
                    int _arg6x = data.readInt();
                    TagDataParcelable _result4 = this.lock(_arg0x, _arg1x, _arg2x, _arg3x, _arg4x, _arg5x, _arg6x);
                    reply.writeNoException();
                    if (_result4 != null) {
                        reply.writeInt(1);
                        _result4.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                }
                // Code 5: only the password and the EPC string follow the token.
                case 5: {
                    data.enforceInterface("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    String _arg0x = data.readString();
                    String _arg1x = data.readString();
                    TagDataParcelable _result5 = this.kill(_arg0x, _arg1x);
                    reply.writeNoException();
                    if (_result5 != null) {
                        reply.writeInt(1);
                        _result5.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                }
                // Code 6 mirrors code 3 field for field but dispatches to blockWrite.
                case 6: {
                    data.enforceInterface("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    String _arg0x = data.readString();
                    String _arg1x = data.readString();
                    int _arg2x = data.readInt();
                    int _arg3x = data.readInt();
                    String _arg4x = data.readString();
                    TagDataParcelable _result6 = this.blockWrite(_arg0x, _arg1x, _arg2x, _arg3x, _arg4x);
                    reply.writeNoException();
                    if (_result6 != null) {
                        reply.writeInt(1);
                        _result6.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                }
                // Code 7: after the two strings, the third int is totalWords, not a data string as
                // in codes 3 and 6.
                case 7: {
                    data.enforceInterface("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    String _arg0x = data.readString();
                    String _arg1x = data.readString();
                    int _arg2x = data.readInt();
                    int _arg3x = data.readInt();
                    int _arg4x = data.readInt();
                    TagDataParcelable _result7 = this.blockErase(_arg0x, _arg1x, _arg2x, _arg3x, _arg4x);
                    reply.writeNoException();
                    if (_result7 != null) {
                        reply.writeInt(1);
                        _result7.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                }
                // Code 8 reads nothing after the token.
                case 8:
                    data.enforceInterface("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    TagDataParcelable _result8 = this.blockPermaLock();
                    reply.writeNoException();
                    if (_result8 != null) {
                        reply.writeInt(1);
                        _result8.writeToParcel(reply, 1);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;
                // Code 9: the listener binder is read first and wrapped by the listener type's own
                // asInterface, so callbacks reach the client through that wrapper; the five ints
                // follow.
                case 9: {
                    data.enforceInterface("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    IInventoryTagReadListener _arg0x = IInventoryTagReadListener.Stub.asInterface(data.readStrongBinder());
                    int _arg1x = data.readInt();
                    int _arg2x = data.readInt();
                    int _arg3x = data.readInt();
                    int _arg4x = data.readInt();
                    int _arg5x = data.readInt();
                    this.startInventory(_arg0x, _arg1x, _arg2x, _arg3x, _arg4x, _arg5x);
                    reply.writeNoException();
                    return true;
                }
                // Code 10 has the longest layout in this contract; each read below must stay in
                // step with the writes in Proxy.startInventoryWithAccessOperations.
                case 10: {
                    data.enforceInterface("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    IInventoryTagReadListener _arg0x = IInventoryTagReadListener.Stub.asInterface(data.readStrongBinder());
                    int _arg1x = data.readInt();
                    int _arg2x = data.readInt();
                    int _arg3x = data.readInt();
                    // createTypedArray reads a length and then that many elements through the
                    // CREATOR; a length of -1 yields a null array.
                    AccessOperationParcelable[] _arg4x = data.createTypedArray(AccessOperationParcelable.CREATOR);
                    AccessFilterParcelable _arg5x;
                    // A zero flag means the caller passed no filter, and the implementation
                    // receives null.
                    if (0 != data.readInt()) {
                        _arg5x = AccessFilterParcelable.CREATOR.createFromParcel(data);
                    } else {
                        _arg5x = null;
                    }

                    // length and operationFlag sit after the optional filter block, so they can be
                    // read only once the flag has been read and any filter consumed.
                    int _arg6x = data.readInt();
                    int _arg7 = data.readInt();
                    this.startInventoryWithAccessOperations(_arg0x, _arg1x, _arg2x, _arg3x, _arg4x, _arg5x, _arg6x, _arg7);
                    reply.writeNoException();
                    return true;
                }
                // Code 11 carries no arguments, and the reply holds only the exception header.
                case 11:
                    data.enforceInterface("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    this.stopInventory();
                    reply.writeNoException();
                    return true;
                // Code 12 reads the EPC string before the listener binder, the reverse of the
                // listener-first layout in codes 9 and 10.
                case 12: {
                    data.enforceInterface("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    String _arg0x = data.readString();
                    ITagLocateListener _arg1x = ITagLocateListener.Stub.asInterface(data.readStrongBinder());
                    this.startLocate(_arg0x, _arg1x);
                    reply.writeNoException();
                    return true;
                }
                case 13:
                    data.enforceInterface("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    this.stopLocate();
                    reply.writeNoException();
                    return true;
                case 14:
                    data.enforceInterface("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    this.activateBeep();
                    reply.writeNoException();
                    return true;
                case 15:
                    data.enforceInterface("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    this.deactivateBeep();
                    reply.writeNoException();
                    return true;
                // Code 16: the boolean result is written as 1 or 0.
                case 16:
                    data.enforceInterface("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    boolean _result9 = this.isReaderConnected();
                    reply.writeNoException();
                    reply.writeInt(_result9 ? 1 : 0);
                    return true;
                // Codes 17 to 20 each return one string; writeString also encodes null, so these
                // cases need no presence flag.
                case 17:
                    data.enforceInterface("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    String _result10 = this.getSerialNumber();
                    reply.writeNoException();
                    reply.writeString(_result10);
                    return true;
                case 18:
                    data.enforceInterface("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    String _result11 = this.getModelName();
                    reply.writeNoException();
                    reply.writeString(_result11);
                    return true;
                case 19:
                    data.enforceInterface("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    String _result12 = this.getFirmwareVersion();
                    reply.writeNoException();
                    reply.writeString(_result12);
                    return true;
                case 20:
                    data.enforceInterface("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    String _result13 = this.getBluetoothAddress();
                    reply.writeNoException();
                    reply.writeString(_result13);
                    return true;
                case 21:
                    data.enforceInterface("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    int _result14 = this.getBatteryLevel();
                    reply.writeNoException();
                    reply.writeInt(_result14);
                    return true;
                case 22:
                    data.enforceInterface("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    boolean _result15 = this.isCharging();
                    reply.writeNoException();
                    reply.writeInt(_result15 ? 1 : 0);
                    return true;
                // Code 23: createStringArray returns null when the caller passed a null array, and
                // the implementation must allow for that.
                case 23: {
                    data.enforceInterface("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    String _arg0x = data.readString();
                    String[] _arg1x = data.createStringArray();
                    boolean _result16 = this.setRegulatoryRegionAndChannels(_arg0x, _arg1x);
                    reply.writeNoException();
                    reply.writeInt(_result16 ? 1 : 0);
                    return true;
                }
                case 24:
                    data.enforceInterface("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    String _result17 = this.getConfiguredRegulatoryRegion();
                    reply.writeNoException();
                    reply.writeString(_result17);
                    return true;
                case 25:
                    data.enforceInterface("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    String[] _result18 = this.getConfiguredChannels();
                    reply.writeNoException();
                    reply.writeStringArray(_result18);
                    return true;
                case 26:
                    data.enforceInterface("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    boolean _result19 = this.getAntennaPowerState();
                    reply.writeNoException();
                    reply.writeInt(_result19 ? 1 : 0);
                    return true;
                // Code 27 maps the incoming int to a boolean by treating anything nonzero as true;
                // for example, 1 and 2 both become true, and only 0 becomes false.
                case 27: {
                    data.enforceInterface("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    boolean _arg0x = false;
                    if (0 != data.readInt()) {
                        _arg0x = true;
                    }

                    boolean _result20 = this.setAntennaPowerState(_arg0x);
                    reply.writeNoException();
                    reply.writeInt(_result20 ? 1 : 0);
                    return true;
                }
                // Code 28: writeIntArray writes a length then the values, with -1 standing for
                // null.
                case 28:
                    data.enforceInterface("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    int[] _result21 = this.getAntennaTransmitPowerValues();
                    reply.writeNoException();
                    reply.writeIntArray(_result21);
                    return true;
                case 29:
                    data.enforceInterface("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    int _result22 = this.getAntennaTransmitPower();
                    reply.writeNoException();
                    reply.writeInt(_result22);
                    return true;
                case 30: {
                    data.enforceInterface("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    int _arg0x = data.readInt();
                    boolean _result23 = this.setAntennaTransmitPower(_arg0x);
                    reply.writeNoException();
                    reply.writeInt(_result23 ? 1 : 0);
                    return true;
                }
                case 31:
                    data.enforceInterface("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    int _result24 = this.getReceiveSensitivity();
                    reply.writeNoException();
                    reply.writeInt(_result24);
                    return true;
                case 32: {
                    data.enforceInterface("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    int _arg0x = data.readInt();
                    boolean _result25 = this.setReceiveSensitivity(_arg0x);
                    reply.writeNoException();
                    reply.writeInt(_result25 ? 1 : 0);
                    return true;
                }
                // Code 33: the connection listener arrives as a binder and is wrapped by its own
                // type's asInterface before it is passed on.
                case 33: {
                    data.enforceInterface("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    IReaderConnectionListenerV4 _arg0x = IReaderConnectionListenerV4.Stub.asInterface(data.readStrongBinder());
                    this.registerReaderConnectionListener(_arg0x);
                    reply.writeNoException();
                    return true;
                }
                case 34: {
                    data.enforceInterface("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    IReaderConnectionListenerV4 _arg0x = IReaderConnectionListenerV4.Stub.asInterface(data.readStrongBinder());
                    this.unregisterReaderConnectionListener(_arg0x);
                    reply.writeNoException();
                    return true;
                }
                // Code 35: the single string argument is handed unchanged to connect.
                case 35: {
                    data.enforceInterface("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    String _arg0x = data.readString();
                    boolean _result26 = this.connect(_arg0x);
                    reply.writeNoException();
                    reply.writeInt(_result26 ? 1 : 0);
                    return true;
                }
                case 36:
                    data.enforceInterface("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    boolean _result27 = this.disconnect();
                    reply.writeNoException();
                    reply.writeInt(_result27 ? 1 : 0);
                    return true;
                case 37:
                    data.enforceInterface("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    boolean _result28 = this.isReconnectAvailable();
                    reply.writeNoException();
                    reply.writeInt(_result28 ? 1 : 0);
                    return true;
                case 38:
                    data.enforceInterface("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    boolean _result29 = this.reconnect();
                    reply.writeNoException();
                    reply.writeInt(_result29 ? 1 : 0);
                    return true;
                // Code 39: writeTypedArray with flag 1 writes a length and then each element,
                // marking each element as a return value.
                case 39:
                    data.enforceInterface("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    VisibleReaderParcelable[] _result30 = this.getReaderList();
                    reply.writeNoException();
                    reply.writeTypedArray(_result30, 1);
                    return true;
                // Code 40 has one int argument and no result beyond the exception header.
                case 40: {
                    data.enforceInterface("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    int _arg0x = data.readInt();
                    this.setExternalTriggerMode(_arg0x);
                    reply.writeNoException();
                    return true;
                }
                case 41:
                    data.enforceInterface("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    int _result31 = this.getExternalTriggerMode();
                    reply.writeNoException();
                    reply.writeInt(_result31);
                    return true;
                // This code is answered by writing the descriptor string alone. It is handled
                // without enforceInterface and without calling into the implementation, so a
                // caller can ask which interface this binder serves.
                case 1598968902:
                    reply.writeString("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    return true;
                // Unknown codes fall through to Binder's own handling. For codes Binder does not
                // recognize it returns false, and that false becomes the status Proxy checks
                // before using the fallback.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Registers a process-wide fallback used by every Proxy when transact returns false. Only
         * the first non-null value is kept: for example, setDefaultImpl(a) returns true, a later
         * setDefaultImpl(b) returns false and a stays in place, and setDefaultImpl(null) returns
         * false. No method here clears the field, so the fallback stays for the rest of the
         * process.
         */
        public static boolean setDefaultImpl(IRfidServiceV5 impl) {
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Returns the registered fallback or null; Proxy calls it on each failed transact, not
         * once at construction.
         */
        public static IRfidServiceV5 getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Calling half of the contract, created by asInterface for binders in another process. It
         * holds no state other than the binder, and each call obtains fresh Parcels and recycles
         * them before returning.
         */
        private static class Proxy implements IRfidServiceV5 {
            /**
             * Remote binder that every transact call goes through; it is fixed at construction.
             */
            private IBinder mRemote;
            /**
             * Static, so one fallback is shared by every Proxy instance in the process; it is
             * written only by Stub.setDefaultImpl.
             */
            public static IRfidServiceV5 sDefaultImpl;

            /**
             * Wraps the given binder without checking it; asInterface passes only non-null binders
             * here.
             */
            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            /**
             * Returns the remote binder rather than this object, so two Proxy objects for the same
             * remote compare equal by binder.
             */
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Returns the same token that each method writes with writeInterfaceToken.
             */
            public String getInterfaceDescriptor() {
                return "com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5";
            }

            /**
             * Pattern shared by every Proxy method: obtain request and reply Parcels from the
             * pool, write the token and the arguments, transact synchronously, and on a false
             * status with a fallback present return the fallback's answer. Otherwise rethrow any
             * remote exception and read the result. The finally block recycles both Parcels,
             * including on the early fallback return and when an exception is thrown.
             */
            public int getVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    // Flag 0 requests a two-way call: this thread blocks until the remote side
                    // finishes and fills _reply.
                    boolean _status = this.mRemote.transact(1, _data, _reply, 0);
                    // Both conditions are needed: a true status means the remote side handled the
                    // code, and without a registered fallback the code goes on to read _reply as
                    // usual.
                    if (!_status && getDefaultImpl() != null) {
                        _result = getDefaultImpl().getVersion();
                        return _result;
                    }

                    // readException reads the header that writeNoException produced. If the remote
                    // side reported an exception instead, it is rethrown here before any result is
                    // read.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Arguments are written in parameter order to match the reads in case 2. The result is
             * decoded only when the presence flag is nonzero.
             */
            public TagDataParcelable read(String accessPassword, String targetTagEPC, int targetMemBank, int startWord, int totalWords, int targetTagEPCLength, int file) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                TagDataParcelable _result;
                try {
                    _data.writeInterfaceToken("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    _data.writeString(accessPassword);
                    _data.writeString(targetTagEPC);
                    _data.writeInt(targetMemBank);
                    _data.writeInt(startWord);
                    _data.writeInt(totalWords);
                    _data.writeInt(targetTagEPCLength);
                    _data.writeInt(file);
                    // Code 2 must match the case label that reads this layout; sending another
                    // code would make the remote side parse these fields as a different method's
                    // arguments.
                    boolean _status = this.mRemote.transact(2, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        _result = getDefaultImpl().read(accessPassword, targetTagEPC, targetMemBank, startWord, totalWords, targetTagEPCLength, file);
                        return _result;
                    }

                    _reply.readException();
                    // Mirrors the flag the Stub writes: 0 means the service returned null, and
                    // nonzero means the object's fields follow.
                    if (0 != _reply.readInt()) {
                        _result = TagDataParcelable.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Same wire layout as blockWrite, but with code 3; the fallback, if used, receives the
             * original arguments rather than anything read from a Parcel.
             */
            public TagDataParcelable write(String accessPassword, String targetTagEPC, int targetMemBank, int startWord, String dataToWrite) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                TagDataParcelable _result;
                try {
                    _data.writeInterfaceToken("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    _data.writeString(accessPassword);
                    _data.writeString(targetTagEPC);
                    _data.writeInt(targetMemBank);
                    _data.writeInt(startWord);
                    _data.writeString(dataToWrite);
                    boolean _status = this.mRemote.transact(3, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        _result = getDefaultImpl().write(accessPassword, targetTagEPC, targetMemBank, startWord, dataToWrite);
                        return _result;
                    }

                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        _result = TagDataParcelable.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * The five ints go out in lock's parameter order, matching the reads for code 4.
             */
            public TagDataParcelable lock(String accessPassword, String targetTagEPC, int targetPrivilege, int memoryBank, int apField, int targetTagEPCLength, int file) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                TagDataParcelable _result;
                try {
                    _data.writeInterfaceToken("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    _data.writeString(accessPassword);
                    _data.writeString(targetTagEPC);
                    _data.writeInt(targetPrivilege);
                    _data.writeInt(memoryBank);
                    _data.writeInt(apField);
                    _data.writeInt(targetTagEPCLength);
                    _data.writeInt(file);
                    boolean _status = this.mRemote.transact(4, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        _result = getDefaultImpl().lock(accessPassword, targetTagEPC, targetPrivilege, memoryBank, apField, targetTagEPCLength, file);
                        return _result;
                    }

                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        _result = TagDataParcelable.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Only the two strings follow the token; the result is decoded through the same
             * presence flag as the other tag operations.
             */
            public TagDataParcelable kill(String accessPassword, String targetTagEPC) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                TagDataParcelable _result;
                try {
                    _data.writeInterfaceToken("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    _data.writeString(accessPassword);
                    _data.writeString(targetTagEPC);
                    boolean _status = this.mRemote.transact(5, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        _result = getDefaultImpl().kill(accessPassword, targetTagEPC);
                        return _result;
                    }

                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        _result = TagDataParcelable.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Code 6; its writes are identical to write's, so mixing up the two codes would run
             * the wrong tag operation without any parse error.
             */
            public TagDataParcelable blockWrite(String accessPassword, String targetTagEPC, int targetMemBank, int startWord, String dataToWrite) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                TagDataParcelable _result;
                try {
                    _data.writeInterfaceToken("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    _data.writeString(accessPassword);
                    _data.writeString(targetTagEPC);
                    _data.writeInt(targetMemBank);
                    _data.writeInt(startWord);
                    _data.writeString(dataToWrite);
                    boolean _status = this.mRemote.transact(6, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        _result = getDefaultImpl().blockWrite(accessPassword, targetTagEPC, targetMemBank, startWord, dataToWrite);
                        return _result;
                    }

                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        _result = TagDataParcelable.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Code 7: totalWords goes in the position where write and blockWrite put their data
             * string.
             */
            public TagDataParcelable blockErase(String accessPassword, String targetTagEPC, int targetMemBank, int startWord, int totalWords) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                TagDataParcelable _result;
                try {
                    _data.writeInterfaceToken("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    _data.writeString(accessPassword);
                    _data.writeString(targetTagEPC);
                    _data.writeInt(targetMemBank);
                    _data.writeInt(startWord);
                    _data.writeInt(totalWords);
                    boolean _status = this.mRemote.transact(7, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        _result = getDefaultImpl().blockErase(accessPassword, targetTagEPC, targetMemBank, startWord, totalWords);
                        return _result;
                    }

                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        _result = TagDataParcelable.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * No arguments follow the token for code 8.
             */
            public TagDataParcelable blockPermaLock() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                TagDataParcelable _result;
                try {
                    _data.writeInterfaceToken("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    boolean _status = this.mRemote.transact(8, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        _result = getDefaultImpl().blockPermaLock();
                        return _result;
                    }

                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        _result = TagDataParcelable.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Void call: after transact it still reads the exception header, so failures on the
             * service side surface here as exceptions even though there is no return value.
             */
            public void startInventory(IInventoryTagReadListener listener, int memoryBank, int startOffset, int data, int length, int operationFlag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    // A null listener is written as a null binder rather than calling asBinder on
                    // null, which would throw NullPointerException.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    _data.writeInt(memoryBank);
                    _data.writeInt(startOffset);
                    _data.writeInt(data);
                    _data.writeInt(length);
                    _data.writeInt(operationFlag);
                    boolean _status = this.mRemote.transact(9, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().startInventory(listener, memoryBank, startOffset, data, length, operationFlag);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * The write order here must match case 10 field for field, including the presence flag
             * placed in front of the optional filter.
             */
            public void startInventoryWithAccessOperations(IInventoryTagReadListener listener, int memoryBank, int startOffset, int data, AccessOperationParcelable[] accessOperations, AccessFilterParcelable accessFilter, int length, int operationFlag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    _data.writeInt(memoryBank);
                    _data.writeInt(startOffset);
                    _data.writeInt(data);
                    // writeTypedArray writes -1 for a null array, which createTypedArray on the
                    // other side turns back into null; flag 0 marks the elements as ordinary
                    // arguments rather than return values.
                    _data.writeTypedArray(accessOperations, 0);
                    // The 1/0 flag lets a null filter cross; the receiving side reads the flag
                    // before deciding whether to call CREATOR.createFromParcel.
                    if (accessFilter != null) {
                        _data.writeInt(1);
                        accessFilter.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // These two ints come after the filter block, in the same order case 10 reads
                    // them.
                    _data.writeInt(length);
                    _data.writeInt(operationFlag);
                    boolean _status = this.mRemote.transact(10, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().startInventoryWithAccessOperations(listener, memoryBank, startOffset, data, accessOperations, accessFilter, length, operationFlag);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Sends only the token. Because the call is two-way, it returns once the service has
             * finished handling stopInventory.
             */
            public void stopInventory() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    boolean _status = this.mRemote.transact(11, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().stopInventory();
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * The EPC string goes before the listener binder, as case 12 expects.
             */
            public void startLocate(String epc, ITagLocateListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    _data.writeString(epc);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    boolean _status = this.mRemote.transact(12, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().startLocate(epc, listener);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Code 13, with no arguments; the reply carries only the exception header.
             */
            public void stopLocate() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    boolean _status = this.mRemote.transact(13, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().stopLocate();
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Code 14, the same token-only request as deactivateBeep but under a different code.
             */
            public void activateBeep() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    boolean _status = this.mRemote.transact(14, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().activateBeep();
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void deactivateBeep() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    boolean _status = this.mRemote.transact(15, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().deactivateBeep();
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Boolean results are read as ints, and any nonzero value counts as true.
             */
            public boolean isReaderConnected() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    boolean _status = this.mRemote.transact(16, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        _result = getDefaultImpl().isReaderConnected();
                        return _result;
                    }

                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * readString returns null when the service wrote null, so callers of the string
             * getters must allow for a null result.
             */
            public String getSerialNumber() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String _result;
                try {
                    _data.writeInterfaceToken("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    boolean _status = this.mRemote.transact(17, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        _result = getDefaultImpl().getSerialNumber();
                        return _result;
                    }

                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public String getModelName() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String _result;
                try {
                    _data.writeInterfaceToken("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    boolean _status = this.mRemote.transact(18, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        _result = getDefaultImpl().getModelName();
                        return _result;
                    }

                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public String getFirmwareVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String _result;
                try {
                    _data.writeInterfaceToken("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    boolean _status = this.mRemote.transact(19, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        _result = getDefaultImpl().getFirmwareVersion();
                        return _result;
                    }

                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public String getBluetoothAddress() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String _result;
                try {
                    _data.writeInterfaceToken("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    boolean _status = this.mRemote.transact(20, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        _result = getDefaultImpl().getBluetoothAddress();
                        return _result;
                    }

                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * A plain int result, with no presence flag; if the fallback is used, its own value is
             * returned unchanged.
             */
            public int getBatteryLevel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    boolean _status = this.mRemote.transact(21, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        _result = getDefaultImpl().getBatteryLevel();
                        return _result;
                    }

                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public boolean isCharging() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    boolean _status = this.mRemote.transact(22, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        _result = getDefaultImpl().isCharging();
                        return _result;
                    }

                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * writeStringArray writes the length and then each element, or -1 for a null array,
             * matching createStringArray in case 23.
             */
            public boolean setRegulatoryRegionAndChannels(String regulatoryRegionCode, String[] channelList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    _data.writeString(regulatoryRegionCode);
                    _data.writeStringArray(channelList);
                    boolean _status = this.mRemote.transact(23, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        _result = getDefaultImpl().setRegulatoryRegionAndChannels(regulatoryRegionCode, channelList);
                        return _result;
                    }

                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public String getConfiguredRegulatoryRegion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String _result;
                try {
                    _data.writeInterfaceToken("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    boolean _status = this.mRemote.transact(24, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        _result = getDefaultImpl().getConfiguredRegulatoryRegion();
                        return _result;
                    }

                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * createStringArray rebuilds the array from the reply and returns null when the
             * service returned null.
             */
            public String[] getConfiguredChannels() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String[] _result;
                try {
                    _data.writeInterfaceToken("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    boolean _status = this.mRemote.transact(25, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        _result = getDefaultImpl().getConfiguredChannels();
                        return _result;
                    }

                    _reply.readException();
                    _result = _reply.createStringArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public boolean getAntennaPowerState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    boolean _status = this.mRemote.transact(26, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        _result = getDefaultImpl().getAntennaPowerState();
                        return _result;
                    }

                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * The boolean goes out as 1 or 0, and the receiving side turns any nonzero value back
             * into true.
             */
            public boolean setAntennaPowerState(boolean powerState) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    _data.writeInt(powerState ? 1 : 0);
                    boolean _status = this.mRemote.transact(27, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        _result = getDefaultImpl().setAntennaPowerState(powerState);
                        return _result;
                    }

                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * createIntArray reads the length written by writeIntArray, and -1 gives null.
             */
            public int[] getAntennaTransmitPowerValues() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int[] _result;
                try {
                    _data.writeInterfaceToken("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    boolean _status = this.mRemote.transact(28, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        _result = getDefaultImpl().getAntennaTransmitPowerValues();
                        return _result;
                    }

                    _reply.readException();
                    _result = _reply.createIntArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public int getAntennaTransmitPower() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    boolean _status = this.mRemote.transact(29, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        _result = getDefaultImpl().getAntennaTransmitPower();
                        return _result;
                    }

                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * The power value is sent as a raw int without any range check here; any limits are up
             * to the implementation.
             */
            public boolean setAntennaTransmitPower(int power) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    _data.writeInt(power);
                    boolean _status = this.mRemote.transact(30, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        _result = getDefaultImpl().setAntennaTransmitPower(power);
                        return _result;
                    }

                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public int getReceiveSensitivity() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    boolean _status = this.mRemote.transact(31, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        _result = getDefaultImpl().getReceiveSensitivity();
                        return _result;
                    }

                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Like setAntennaTransmitPower, the int crosses unchanged and only the boolean success
             * flag comes back.
             */
            public boolean setReceiveSensitivity(int sensitivity) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    _data.writeInt(sensitivity);
                    boolean _status = this.mRemote.transact(32, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        _result = getDefaultImpl().setReceiveSensitivity(sensitivity);
                        return _result;
                    }

                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * The listener's binder is sent so the service can call back into this process; a null
             * listener crosses as a null binder.
             */
            public void registerReaderConnectionListener(IReaderConnectionListenerV4 readerConnectionListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    _data.writeStrongBinder(readerConnectionListener != null ? readerConnectionListener.asBinder() : null);
                    boolean _status = this.mRemote.transact(33, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().registerReaderConnectionListener(readerConnectionListener);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Passing the same listener object that was registered sends the same binder, which is
             * what lets the service match the two calls.
             */
            public void unregisterReaderConnectionListener(IReaderConnectionListenerV4 readerConnectionListener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    _data.writeStrongBinder(readerConnectionListener != null ? readerConnectionListener.asBinder() : null);
                    boolean _status = this.mRemote.transact(34, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().unregisterReaderConnectionListener(readerConnectionListener);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * The address string is passed unchanged; the boolean result is decoded from a 1/0
             * int.
             */
            public boolean connect(String address) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    _data.writeString(address);
                    boolean _status = this.mRemote.transact(35, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        _result = getDefaultImpl().connect(address);
                        return _result;
                    }

                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public boolean disconnect() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    boolean _status = this.mRemote.transact(36, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        _result = getDefaultImpl().disconnect();
                        return _result;
                    }

                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Uses the same token-only request and int-as-boolean reply as isReaderConnected, but
             * under code 37.
             */
            public boolean isReconnectAvailable() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    boolean _status = this.mRemote.transact(37, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        _result = getDefaultImpl().isReconnectAvailable();
                        return _result;
                    }

                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            public boolean reconnect() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    boolean _status = this.mRemote.transact(38, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        _result = getDefaultImpl().reconnect();
                        return _result;
                    }

                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * createTypedArray builds each element through VisibleReaderParcelable.CREATOR, and a
             * -1 length gives null.
             */
            public VisibleReaderParcelable[] getReaderList() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                VisibleReaderParcelable[] _result;
                try {
                    _data.writeInterfaceToken("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    boolean _status = this.mRemote.transact(39, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        _result = getDefaultImpl().getReaderList();
                        return _result;
                    }

                    _reply.readException();
                    _result = _reply.createTypedArray(VisibleReaderParcelable.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Void setter: only the exception header comes back, so the caller learns of failure
             * solely through a thrown exception.
             */
            public void setExternalTriggerMode(int externalTriggerMode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    _data.writeInt(externalTriggerMode);
                    boolean _status = this.mRemote.transact(40, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setExternalTriggerMode(externalTriggerMode);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Int result read directly after the exception header, as written by case 41.
             */
            public int getExternalTriggerMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("com.evdazo.android.commons.addon.rfid.v5.IRfidServiceV5");
                    boolean _status = this.mRemote.transact(41, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        _result = getDefaultImpl().getExternalTriggerMode();
                        return _result;
                    }

                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }
        }
    }

    /**
     * Implements every method with an empty body or a null, false or 0 result, and returns null
     * from asBinder, so an instance is not backed by any binder. It can be passed to
     * Stub.setDefaultImpl, or subclassed to override only a few methods.
     */
    public static class Default implements IRfidServiceV5 {
        public void activateBeep() throws RemoteException {
        }

        /**
         * Returns null because this implementation has no binder; passing it where an IBinder is
         * required will not reach any remote object.
         */
        public IBinder asBinder() {
            return null;
        }

        /**
         * Tag operations here return null, which a caller cannot tell apart from a service that
         * really returned null.
         */
        public TagDataParcelable blockErase(String accessPassword, String targetTagEPC, int targetMemBank, int startWord, int totalWords) throws RemoteException {
            return null;
        }

        public TagDataParcelable blockPermaLock() throws RemoteException {
            return null;
        }

        public TagDataParcelable blockWrite(String accessPassword, String targetTagEPC, int targetMemBank, int startWord, String dataToWrite) throws RemoteException {
            return null;
        }

        /**
         * Connection methods here report false, the same as a failed attempt.
         */
        public boolean connect(String address) throws RemoteException {
            return false;
        }

        public void deactivateBeep() throws RemoteException {
        }

        public boolean disconnect() throws RemoteException {
            return false;
        }

        public boolean getAntennaPowerState() throws RemoteException {
            return false;
        }

        /**
         * Numeric getters here return 0 rather than throwing.
         */
        public int getAntennaTransmitPower() throws RemoteException {
            return 0;
        }

        public int[] getAntennaTransmitPowerValues() throws RemoteException {
            return null;
        }

        public int getBatteryLevel() throws RemoteException {
            return 0;
        }

        public String getBluetoothAddress() throws RemoteException {
            return null;
        }

        public String[] getConfiguredChannels() throws RemoteException {
            return null;
        }

        public String getConfiguredRegulatoryRegion() throws RemoteException {
            return null;
        }

        public int getExternalTriggerMode() throws RemoteException {
            return 0;
        }

        public String getFirmwareVersion() throws RemoteException {
            return null;
        }

        public String getModelName() throws RemoteException {
            return null;
        }

        public VisibleReaderParcelable[] getReaderList() throws RemoteException {
            return null;
        }

        public int getReceiveSensitivity() throws RemoteException {
            return 0;
        }

        public String getSerialNumber() throws RemoteException {
            return null;
        }

        /**
         * Returns 0, so a caller comparing versions sees a value lower than any positive version
         * number.
         */
        public int getVersion() throws RemoteException {
            return 0;
        }

        public boolean isCharging() throws RemoteException {
            return false;
        }

        public boolean isReaderConnected() throws RemoteException {
            return false;
        }

        public boolean isReconnectAvailable() throws RemoteException {
            return false;
        }

        public TagDataParcelable kill(String accessPassword, String targetTagEPC) throws RemoteException {
            return null;
        }

        public TagDataParcelable lock(String accessPassword, String targetTagEPC, int targetPrivilege, int memoryBank, int apField, int targetTagEPCLength, int file) throws RemoteException {
            return null;
        }

        public TagDataParcelable read(String accessPassword, String targetTagEPC, int targetMemBank, int startWord, int totalWords, int targetTagEPCLength, int file) throws RemoteException {
            return null;
        }

        public boolean reconnect() throws RemoteException {
            return false;
        }

        public void registerReaderConnectionListener(IReaderConnectionListenerV4 readerConnectionListener) throws RemoteException {
        }

        public boolean setAntennaPowerState(boolean powerState) throws RemoteException {
            return false;
        }

        public boolean setAntennaTransmitPower(int power) throws RemoteException {
            return false;
        }

        public void setExternalTriggerMode(int externalTriggerMode) throws RemoteException {
        }

        public boolean setReceiveSensitivity(int sensitivity) throws RemoteException {
            return false;
        }

        public boolean setRegulatoryRegionAndChannels(String regulatoryRegionCode, String[] channelList) throws RemoteException {
            return false;
        }

        /**
         * Inventory and locate starters here accept the listener and do nothing, so the listener
         * is never called back.
         */
        public void startInventory(IInventoryTagReadListener listener, int memoryBank, int startOffset, int data, int length, int operationFlag) throws RemoteException {
        }

        public void startInventoryWithAccessOperations(IInventoryTagReadListener listener, int memoryBank, int startOffset, int data, AccessOperationParcelable[] accessOperations, AccessFilterParcelable accessFilter, int length, int operationFlag) throws RemoteException {
        }

        public void startLocate(String epc, ITagLocateListener listener) throws RemoteException {
        }

        public void stopInventory() throws RemoteException {
        }

        public void stopLocate() throws RemoteException {
        }

        public void unregisterReaderConnectionListener(IReaderConnectionListenerV4 readerConnectionListener) throws RemoteException {
        }

        public TagDataParcelable write(String accessPassword, String targetTagEPC, int targetMemBank, int startWord, String dataToWrite) throws RemoteException {
            return null;
        }
    }
}
