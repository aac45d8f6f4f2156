/*
 * Lists tag data fields whose code is the constant name. getForMclCode scans values() and returns
 * null for an unknown or null string.
 */
package com.evdazo.android.common.util.rfid.config;

public enum DataField {
    KILL_PWD,
    ACCESS_PWD,
    EPC,
    TID,
    USR;

    public String getMclCode() { return toString(); }
    public static DataField getForMclCode(String value) {
        for(DataField p : DataField.values()) {
            if( p.getMclCode().equals(value)) return p;
        }
        return null;
    }
}
