package com.evdazo.android.commons.addon.rfid.v5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.evdazo.android.commons.addon.rfid.v1.AccessOperationParcelable;
import com.evdazo.android.commons.addon.rfid.v1.AccessOperationType;
import com.evdazo.android.commons.addon.rfid.v1.IInventoryTagReadListener;
import com.evdazo.android.commons.addon.rfid.v1.ITagLocateListener;
import com.evdazo.android.commons.addon.rfid.v3.VisibleReaderParcelable;
import com.evdazo.android.commons.addon.rfid.v4.IReaderConnectionListenerV4;
import com.evdazo.android.commons.addon.rfid.v1.MemoryBank;
import com.evdazo.android.commons.addon.rfid.v1.TagDataParcelable;
import com.evdazo.android.commons.addon.rfid.v2.AccessFilterParcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The RFID addon service interface carries reads, writes and inventories with its parcelables across a binder. */
@RunWith(RobolectricTestRunner.class)
public class DevicesRfidServiceTest {

    /** A reader addon: answers the calls the way a connected reader would, with the tag it sees. */
    private static IRfidServiceV5.Stub reader(final List<String> calls) {
        return new IRfidServiceV5.Stub() {
            @Override
            public int getVersion() {
                return 5;
            }

            @Override
            public TagDataParcelable read(String pwd, String epc, int bank, int startWord, int totalWords, int epcLength, int file) {
                calls.add("read " + pwd + " " + epc + " " + bank + " " + startWord + " " + totalWords);
                TagDataParcelable tag = new TagDataParcelable();
                tag.setMemoryBankTidData("E2003412");
                return tag;
            }

            @Override
            public TagDataParcelable write(String pwd, String epc, int bank, int startWord, String data) {
                calls.add("write " + epc + " " + bank + " " + startWord + " " + data);
                return null;
            }

            @Override
            public void startInventoryWithAccessOperations(IInventoryTagReadListener listener, int memoryBank, int startOffset, int data,
                    AccessOperationParcelable[] ops, AccessFilterParcelable filter, int length, int flag) throws RemoteException {
                calls.add("inventory " + ops.length + " op(s), filter " + filter.getPatternOperator() + " bank " + filter.getMemoryBankA());
                TagDataParcelable tag = new TagDataParcelable("3034F87A", 96, 0x3000, null, null, null, (short) -52,
                        null, null, (short) 1, (short) 2, ops[0].getType() + "", null, "SUCCESS", null, null,
                        "3034F87A", null, null, "CAFE", 0, null, null, null, 0, null);
                listener.onTagRead(1, tag);
            }

            // the members this test does not use
            @Override public TagDataParcelable lock(String accessPassword, String targetTagEPC, int targetPrivilege, int memoryBank, int apField, int targetTagEPCLength, int file) { return null; }
            @Override public TagDataParcelable kill(String accessPassword, String targetTagEPC) { return null; }
            @Override public TagDataParcelable blockWrite(String accessPassword, String targetTagEPC, int targetMemBank, int startWord, String dataToWrite) { return null; }
            @Override public TagDataParcelable blockErase(String accessPassword, String targetTagEPC, int targetMemBank, int startWord, int totalWords) { return null; }
            @Override public TagDataParcelable blockPermaLock() { return null; }
            @Override public void startInventory(IInventoryTagReadListener listener, int memoryBank, int startOffset, int data, int length, int operationFlag) {  }
            @Override public void stopInventory() {  }
            @Override public void startLocate(String epc, ITagLocateListener listener) {  }
            @Override public void stopLocate() {  }
            @Override public void activateBeep() {  }
            @Override public void deactivateBeep() {  }
            @Override public boolean isReaderConnected() { return false; }
            @Override public String getSerialNumber() { return null; }
            @Override public String getModelName() { return null; }
            @Override public String getFirmwareVersion() { return null; }
            @Override public String getBluetoothAddress() { return null; }
            @Override public int getBatteryLevel() { return 0; }
            @Override public boolean isCharging() { return false; }
            @Override public boolean setRegulatoryRegionAndChannels(String regulatoryRegionCode, String[] channelList) { return false; }
            @Override public String getConfiguredRegulatoryRegion() { return null; }
            @Override public String[] getConfiguredChannels() { return null; }
            @Override public boolean getAntennaPowerState() { return false; }
            @Override public boolean setAntennaPowerState(boolean powerState) { return false; }
            @Override public int[] getAntennaTransmitPowerValues() { return null; }
            @Override public int getAntennaTransmitPower() { return 0; }
            @Override public boolean setAntennaTransmitPower(int power) { return false; }
            @Override public int getReceiveSensitivity() { return 0; }
            @Override public boolean setReceiveSensitivity(int sensitivity) { return false; }
            @Override public void registerReaderConnectionListener(IReaderConnectionListenerV4 readerConnectionListener) {  }
            @Override public void unregisterReaderConnectionListener(IReaderConnectionListenerV4 readerConnectionListener) {  }
            @Override public boolean connect(String address) { return false; }
            @Override public boolean disconnect() { return false; }
            @Override public boolean isReconnectAvailable() { return false; }
            @Override public boolean reconnect() { return false; }
            @Override public VisibleReaderParcelable[] getReaderList() { return null; }
            @Override public void setExternalTriggerMode(int externalTriggerMode) {  }
            @Override public int getExternalTriggerMode() { return 0; }
        };
    }

    /** The binder of another process: no local interface, every call is a transaction. */
    private static IBinder remote(final Binder local) {
        return new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void readWriteAndInventoryCrossTheBinder() throws RemoteException {
        List<String> calls = new ArrayList<>();
        IRfidServiceV5 service = IRfidServiceV5.Stub.asInterface(remote(reader(calls)));

        assertEquals(5, service.getVersion());
        assertEquals("E2003412", service.read("00000000", "3034F87A", MemoryBank.TID, 0, 2, 96, 0).getMemoryBankTidData());
        assertNull(service.write("00000000", "3034F87A", MemoryBank.USR, 0, "CAFE"));

        final List<TagDataParcelable> inventory = new ArrayList<>();
        IInventoryTagReadListener listener = new IInventoryTagReadListener.Stub() {
            @Override
            public void onTagRead(int id, TagDataParcelable tagData) {
                inventory.add(tagData);
            }
        };
        AccessOperationParcelable[] ops = {new AccessOperationParcelable(AccessOperationType.READ, MemoryBank.USR, 2, 0, null, null)};
        AccessFilterParcelable filter = new AccessFilterParcelable(AccessFilterParcelable.PatternOperator.A, MemoryBank.EPC, 32,
                new byte[]{0x30, 0x34}, new byte[]{(byte) 0xFF, (byte) 0xFF}, null, null, null, null);
        service.startInventoryWithAccessOperations(listener, MemoryBank.EPC, 0, 0, ops, filter, 0, 0);

        assertEquals(1, inventory.size());
        TagDataParcelable tag = inventory.get(0);
        assertEquals("3034F87A", tag.getTagId());
        assertEquals(Short.valueOf((short) -52), tag.getPeakRSSI());
        assertEquals("0", tag.getAccessOperationCode());
        assertEquals("CAFE", tag.getMemoryBankUsrData());
        assertEquals(0, tag.getErrorCode());
        assertEquals(List.of("read 00000000 3034F87A 2 0 2", "write 3034F87A 3 0 CAFE", "inventory 1 op(s), filter A bank 1"), calls);
    }
}
