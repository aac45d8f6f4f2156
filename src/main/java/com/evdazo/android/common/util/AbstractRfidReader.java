/*
 * Keeps one shared RFID reader for the whole process, created by reflection from an implementation
 * class and allowed only when the license service reports the ADDONS/RFID flag as true. Subclasses
 * must implement read, write, kill, lock and inventory start/stop. All other operations have
 * defaults (a RFID_CAP_NOT_SUPPORTED result, false, -1, null or a no-op), so a subclass overrides
 * only what its hardware supports. The acquisition flag and the State value are stored here for
 * callers to set and read; nothing in this class changes them on its own.
 */
package com.evdazo.android.common.util;

import android.util.Log;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.common.util.rfid.RfidResultReceiver;
import com.evdazo.android.common.util.rfid.RfidReturnValue;
import com.evdazo.android.common.util.rfid.config.DataField;
import com.evdazo.android.common.util.rfid.config.LockPrivilege;
import com.evdazo.android.common.util.rfid.config.MemoryBank;
import com.evdazo.android.common.util.rfid.config.RfidProfile;
import com.evdazo.android.commons.addon.rfid.v3.VisibleReaderParcelable;
import com.evdazo.android.commons.addon.rfid.v4.IReaderConnectionListenerV4;

public abstract class AbstractRfidReader {

    public enum State {
        READY, READ, WRITE, LOCK, KILL, INVENTORY, LOCATE, BLOCK_ERASE, NOT_CONNECTED, NOT_CONFIGURED
    }
    private boolean isAcquisitionEnable = false;
    private State state = State.READY;
    /**
     * Shared by getRfidReader and setRfidReader; protected so an implementation can assign itself.
     */
    protected static AbstractRfidReader INSTANCE;
    private static final String TAG = AbstractRfidReader.class.getSimpleName();

    public static boolean isActivatedRfidLicense() {
        return MclEngineProxy.GetLicenseService()
                .GetBoolValue("ADDONS", "RFID", false);
    }

    /**
     * The license is checked only while INSTANCE is null; once the reader is set, it is returned
     * without checking the license again. If reflection fails, the error is logged and null is
     * returned, and because INSTANCE stays null the next call tries again. The class must have an
     * accessible no-argument constructor for newInstance to succeed.
     */
    public static AbstractRfidReader getRfidReader() throws NoActivatedRfidLicenseException {
        if (INSTANCE == null) {
            if (!isActivatedRfidLicense()) {
                throw new NoActivatedRfidLicenseException();
            }
            try {
                Class rfidClass = Class.forName("com.evdazo.rfid.RfidReaderImpl");
                INSTANCE = (AbstractRfidReader) rfidClass.newInstance();

            } catch (InstantiationException ie) {
                Log.e(TAG, "Cannot instantiate RFID reader implementation : instantiation exception", ie);
            } catch (IllegalAccessException iae) {
                Log.e(TAG, "Cannot instantiate RFID reader implementation : illegal access exception", iae);
            } catch (ClassNotFoundException cnfe) {
                // No implementation is bundled in this case, so this is logged at info level
                // rather than as an error.
                Log.i(TAG, "RFID support not available on this device");
            }
        }
        return INSTANCE;
    }

    /**
     * Unlike the getter, this checks the license on every call, including when replacing the
     * reader or clearing it with null.
     */
    public static void setRfidReader(AbstractRfidReader rfidReader)
            throws NoActivatedRfidLicenseException {
        if (!isActivatedRfidLicense()) {
            throw new NoActivatedRfidLicenseException();
        }
        INSTANCE = rfidReader;
    }

    public void initialize() {
    }

    public void release() {
    }

    public abstract RfidResults read(RfidProfile profile, String pwd, MemoryBank[] mb,
            int[] offset, int[] length);

    public abstract RfidResults write(RfidProfile profile, String pwd, MemoryBank[] mb,
            int[] offset, String[] data);

    public abstract RfidResults kill(RfidProfile profile, String pwd);

    public abstract RfidResults lock(RfidProfile profile, String pwd, DataField[] mb, LockPrivilege[] offset);

    /**
     * The default tells the caller the reader cannot do this, instead of throwing; the other
     * optional operations below behave the same way.
     */
    public RfidResults access(RfidProfile profile, String pwd) {
        return new RfidResults(RfidReturnValue.RFID_CAP_NOT_SUPPORTED);
    }

    public RfidResults blockErase(RfidProfile profile, String pwd, MemoryBank[] mb, int[] offset,
            int[] length) {
        return new RfidResults(RfidReturnValue.RFID_CAP_NOT_SUPPORTED);
    }

    public RfidResults blockPermaLock(RfidProfile profile, String pwd, MemoryBank[] mb, boolean[] toLock, int[] offset, int[] mask, String[] data) {
        return new RfidResults(RfidReturnValue.RFID_CAP_NOT_SUPPORTED);
    }

    public static class NoActivatedRfidLicenseException extends Exception {

        public static final String MSG = "No valid license for RFID";

        public NoActivatedRfidLicenseException() {
        }

        /**
         * The message is fixed to MSG for every instance, since no constructor takes a message.
         */
        @Override
        public String getMessage() {
            return MSG;
        }
    }

    public RfidResults setRegulatoryRegionAndChannels(String region, String[] channels) {
        return new RfidResults(RfidReturnValue.RFID_CAP_NOT_SUPPORTED);
    }

    public RfidResults connect(String readerId) {
        return new RfidResults(RfidReturnValue.RFID_CAP_NOT_SUPPORTED);
    }

    public RfidResults disconnect() {
        return new RfidResults(RfidReturnValue.RFID_CAP_NOT_SUPPORTED);
    }

    /**
     * -1 is the default when the reader cannot report a battery level.
     */
    public int getBatteryLevel() {
        return -1;
    }

    public boolean isReconnectAvailable() {
        return false;
    }

    public boolean reconnect() {
        return false;
    }

    public boolean isReaderConnected() {
        return false;
    }

    public boolean isAtid() {
        return false;
    }

    public String getBluetoothAddress() {
        return null;
    }

    /**
     * Base version 1; implementations can report a higher one.
     */
    public int getVersion() {
        return 1;
    }

    public VisibleReaderParcelable[] scanReaders() {
        return null;
    }

    public void registerReaderConnectionListener(IReaderConnectionListenerV4 connectionListener) {
        //do nothing
    }

    public void unregisterReaderConnectionListener(IReaderConnectionListenerV4 connectionListener) {
        //do nothing
    }

    public RfidResults startLocate(String tidhex, RfidProfile profile,
            boolean inventoryAfterLocate) {
        return new RfidResults(RfidReturnValue.RFID_CAP_NOT_SUPPORTED);
    }

    public RfidResults stopLocate() {
        return new RfidResults(RfidReturnValue.RFID_CAP_NOT_SUPPORTED);
    }

    public abstract RfidResults startInventory(RfidResultReceiver resultReceiver,
            RfidProfile profile);

    public abstract RfidResults stopInventory();

    /**
     * The flag is only stored; no code in this class reads it.
     */
    public void enableAcquisition() {
        isAcquisitionEnable = true;
    }

    public void disableAcquisition() {
        isAcquisitionEnable = false;
    }

    public boolean isAcquisitionEnabled() {
        return isAcquisitionEnable;
    }

    /**
     * Starts as READY and changes only through setState.
     */
    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }
}
