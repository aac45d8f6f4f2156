/*
 * Names the settings RfidProfile.setProperty accepts. The code is the constant name, so
 * getForMclCode matches case-sensitively and returns null for anything else, which setProperty
 * logs and ignores.
 */
package com.evdazo.android.common.util.rfid.config;

public enum RfidProfileProperty {
    FILTER,
    RSSI_RANGE,
    POWER_LEVEL,
    STOP_CONTROL,
    ACCESS_PWD,
    READ,
    WRITE,
    LOCK,
    PERMALOCK,
    KILL,
    ERASE,
    FEEDBACK,
    READ_POWER_TRANSMIT,
    WRITE_POWER_TRANSMIT,
    RECEIVE_SENSITIVITY;

    public String getMclCode() {
        return toString();
    }
    public static RfidProfileProperty getForMclCode(String value) {
        for(RfidProfileProperty p : RfidProfileProperty.values()) {
            if( p.getMclCode().equals(value)) return p;
        }
        return null;
    }
}
