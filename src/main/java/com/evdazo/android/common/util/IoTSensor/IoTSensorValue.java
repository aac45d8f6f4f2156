/*
 * Holds one decoded reading. The constructor applies the template's scale factors to numeric
 * readings and stores anything else unchanged.
 */
package com.evdazo.android.common.util.IoTSensor;

class IoTSensorValue {
    private final String mName;
    private final Object mValue;

    IoTSensorValue(String name, Object value, long divideBy, long multiplyBy) {
        mName = name;
        Float f = null;
        // Scales only when a factor differs from 1 and neither factor is 0. Integer 250 with
        // divideBy 10 gives the Float 25.0. Unscaled integers stay Integer, and strings are never
        // scaled.
        if (((divideBy != 1) || (multiplyBy != 1)) && (divideBy != 0) && (multiplyBy != 0)) {
            if (value instanceof Float) {
                f = (Float) value;
            }
            else if (value instanceof Integer) {
                f = Float.valueOf((Integer) value);
            }
        }
        if (f != null) {
            mValue = (f * multiplyBy) / divideBy;
        }
        else {
            mValue = value;
        }
    }

    String getName() { return mName; }
    Object getValue() { return mValue; }
}
