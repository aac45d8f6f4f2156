/*
 * Holds the decoding rule for one value inside a characteristic: the alias it is stored under, its
 * byte offset, a format code mapped from the INI type string, and the multiply and divide factors
 * that IoTSensorValue applies.
 */
package com.evdazo.android.common.util.IoTSensor;

import android.bluetooth.BluetoothGattCharacteristic;

class IoTSensorValueTemplate {
    private final String mName;
    private final int mOffset;
    private final int mFormat;
    private final long mDivideBy;
    private final long mMultiplyBy;

    IoTSensorValueTemplate(String name, int offset, String format, long divideBy, long multiplyBy) {
        mName = name;
        mOffset = offset;

        // Type names ignore case and map to BluetoothGattCharacteristic format constants. "UTF8"
        // maps to 0, which parse reads as a string. Any other name maps to -1, which parse skips.
        if (format.equalsIgnoreCase("S8")) { mFormat = BluetoothGattCharacteristic.FORMAT_SINT8; }
        else if (format.equalsIgnoreCase("S16")) { mFormat = BluetoothGattCharacteristic.FORMAT_SINT16; }
        else if (format.equalsIgnoreCase("S32")) { mFormat = BluetoothGattCharacteristic.FORMAT_SINT32; }
        else if (format.equalsIgnoreCase("U8")) { mFormat = BluetoothGattCharacteristic.FORMAT_UINT8; }
        else if (format.equalsIgnoreCase("U16")) { mFormat = BluetoothGattCharacteristic.FORMAT_UINT16; }
        else if (format.equalsIgnoreCase("U32")) { mFormat = BluetoothGattCharacteristic.FORMAT_UINT32; }
        else if (format.equalsIgnoreCase("SF")) { mFormat = BluetoothGattCharacteristic.FORMAT_SFLOAT; }
        else if (format.equalsIgnoreCase("F")) { mFormat = BluetoothGattCharacteristic.FORMAT_FLOAT; }
        else if (format.equalsIgnoreCase("UTF8")) { mFormat = 0; }
        else { mFormat = -1; }

        mDivideBy = divideBy;
        mMultiplyBy = multiplyBy;
    }

    public String getName() { return mName; }
    public int getOffset() { return mOffset; }
    public int getFormat() { return mFormat; }
    public final long divideBy() { return mDivideBy; }
    public final long multiplyBy() { return mMultiplyBy; }
}
