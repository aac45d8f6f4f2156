/*
 * Groups the characteristics of one sensor type. connect() walks them through getCharacteristics,
 * write() finds one by name through get, and parse turns a notified GATT characteristic into an
 * array of named values using the matching characteristic's templates.
 */
package com.evdazo.android.common.util.IoTSensor;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.HashMap;
import java.util.Map;

public class IoTSensorProfile {
    private final String mName;
    /**
     * Lookups are case-sensitive, and characteristics loaded by IoTSensorManager have lower-case
     * names.
     */
    private Map<String, IoTSensorCharacteristic> theCharacteristics = new HashMap<>();
    IoTSensorProfile(String name) {
        mName = name;
    }

    String getName() {
        return mName;
    }

    void addCharacteristic(IoTSensorCharacteristic characteristic) {
        theCharacteristics.put(characteristic.getName(), characteristic);
    }

    IoTSensorCharacteristic[] getCharacteristics() {
        return theCharacteristics.values().toArray(new IoTSensorCharacteristic[0]);
    }

    BluetoothGattCharacteristic get(BluetoothGatt gatt, String name) {
        IoTSensorCharacteristic characteristic = theCharacteristics.get(name);
        if (characteristic != null) {
            return characteristic.getData(gatt);
        }
        return null;
    }

    /**
     * Uses the first characteristic whose service UUID and data UUID both match. It returns one
     * slot per template in template order, or null if nothing matches or the match has no
     * templates. For example, templates {TEMP U16 at 0, HUM U8 at 2} give [TEMP, HUM].
     */
    IoTSensorValue[] parse(BluetoothGattCharacteristic characteristic) {
        IoTSensorValue[] rc = null;
        for(IoTSensorCharacteristic theCharacteristic : theCharacteristics.values()) {
            if(characteristic.getService().getUuid().equals(theCharacteristic.getServiceUUID()) && characteristic.getUuid().equals(theCharacteristic.getUUID())) {
                IoTSensorValueTemplate[] theValues = theCharacteristic.getValues();
                if (theValues != null && theValues.length > 0) {
                    rc = new IoTSensorValue[theValues.length];
                    int i = 0;

                    for(IoTSensorValueTemplate theValue : theValues) {
                        switch (theValue.getFormat()) {
                            case BluetoothGattCharacteristic.FORMAT_UINT8:
                            case BluetoothGattCharacteristic.FORMAT_UINT16:
                            case BluetoothGattCharacteristic.FORMAT_UINT32:
                            case BluetoothGattCharacteristic.FORMAT_SINT8:
                            case BluetoothGattCharacteristic.FORMAT_SINT16:
                            case BluetoothGattCharacteristic.FORMAT_SINT32:
                                rc[i++] = new IoTSensorValue(theValue.getName(), characteristic.getIntValue(theValue.getFormat(), theValue.getOffset()), theValue.divideBy(), theValue.multiplyBy());
                                break;

                            case BluetoothGattCharacteristic.FORMAT_SFLOAT:
                            case BluetoothGattCharacteristic.FORMAT_FLOAT:
                                rc[i++] = new IoTSensorValue(theValue.getName(), characteristic.getFloatValue(theValue.getFormat(), theValue.getOffset()), theValue.divideBy(), theValue.multiplyBy());
                                break;

                            case 0:
                                // Format 0 marks the template type "UTF8". "\00" is the NUL
                                // character, so padding NULs are removed. IoTSensorValue never
                                // scales strings.
                                rc[i++] = new IoTSensorValue(theValue.getName(), characteristic.getStringValue(theValue.getOffset()).replace("\00", ""), theValue.divideBy(), theValue.multiplyBy());
                                break;

                            default:
                                // Format -1 comes from an unknown type. It leaves a null slot but
                                // still advances i, so later slots stay aligned with their
                                // templates.
                                i++;
                                break;
                        }
                    }
                }
                break;
            }
        }

        return rc;
    }
}
