/*
 * Describes one characteristic from a sensor profile. It holds the service UUID and data UUID,
 * optional config and period characteristic UUIDs with the bytes to write to them, an optional
 * notification descriptor UUID, and the value templates used to decode the data. The get methods
 * look these UUIDs up on a GATT whose services have been discovered. They preload the value to
 * send, so the caller only has to write the returned object, and they return null when the item is
 * not configured or not found.
 */
package com.evdazo.android.common.util.IoTSensor;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class IoTSensorCharacteristic {
    private final String mName;
    private final UUID mService;
    private final UUID mData;
    /**
     * Kept in insertion order. IoTSensorProfile.parse fills its result array in this order.
     */
    List<IoTSensorValueTemplate> theValues = new ArrayList<>();

    private UUID mConfig = null;
    private byte[] mConfigdValue;
    private UUID mPeriod = null;
    private byte[] mPeriodValue;
    private UUID mNotify = null;

    IoTSensorCharacteristic(String name, UUID service, UUID data) {
        mName = name;
        mService = service;
        mData = data;
    }

    String getName() { return mName; }
    IoTSensorValueTemplate[] getValues() { return theValues.toArray(new IoTSensorValueTemplate[0]); }
    void addValue(IoTSensorValueTemplate value) { theValues.add(value); }

    UUID getServiceUUID() { return mService; }
    UUID getUUID() { return mData; }

    BluetoothGattCharacteristic getData(BluetoothGatt gatt) {
        if(gatt != null) {
            BluetoothGattService service = gatt.getService(mService);
            if (service != null) {
                return service.getCharacteristic(mData);
            }
        }
        return null;
    }

    BluetoothGattCharacteristic getConfiguration(BluetoothGatt gatt) {
        // Null means this step is skipped. It is null when no config UUID was set, when the value
        // is empty, or when the service or characteristic is absent on the device.
        if (gatt != null && mConfig != null && mConfigdValue != null && mConfigdValue.length > 0) {
            BluetoothGattService service = gatt.getService(mService);
            if (service != null) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(mConfig);
                if (characteristic != null) {
                    // Sets the value on the GATT's own characteristic object, so the write must
                    // follow before anything else sets a value on it.
                    characteristic.setValue(mConfigdValue);
                    return characteristic;
                }
            }
        }

        return null;
    }

    BluetoothGattCharacteristic getPeriod(BluetoothGatt gatt) {
        if (gatt != null && mPeriod != null && mPeriodValue != null && mPeriodValue.length > 0) {
            BluetoothGattService service = gatt.getService(mService);
            if (service != null) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(mPeriod);
                if (characteristic != null) {
                    characteristic.setValue(mPeriodValue);
                    return characteristic;
                }
            }
        }

        return null;
    }

    boolean isNotification() { return mNotify != null; }
    BluetoothGattDescriptor getNotify(BluetoothGatt gatt) {
        if (gatt != null && mNotify != null) {
            BluetoothGattCharacteristic gattCharacteristic = getData(gatt);
            if (gattCharacteristic != null) {
                BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(mNotify);
                if (descriptor != null) {
                    // {0x01, 0x00} is the standard Client Characteristic Configuration value that
                    // enables notifications.
                    descriptor.setValue(new byte[] {(byte)0x01, (byte)0x00});
                }
                // If the data characteristic lacks this descriptor, null is returned and connect()
                // skips notifications for it.
                return descriptor;
            }
        }
        return null;
    }

    void setPeriod(UUID uuid, byte[] value) { mPeriod = uuid; mPeriodValue = value; }
    void setConfig(UUID uuid, byte[] value) { mConfig = uuid; mConfigdValue = value; }
    void setNotify(UUID uuid) { mNotify = uuid; }
}
