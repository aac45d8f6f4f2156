/*
 * Names four tag memory banks, each with a code equal to its name. getForMclCode returns null for
 * an unknown code, whereas RfidFilter uses valueOf, which throws instead.
 */
package com.evdazo.android.common.util.rfid.config;

public enum MemoryBank {
    RSV("RSV"),
    EPC("EPC"),
    TID("TID"),
    USR("USR");

    public String getMclCode() {
        return mclCode;
    }

    MemoryBank(String mclCode) {
        this.mclCode = mclCode;
    }

    private String mclCode;

    public static MemoryBank getForMclCode(String value) {
        for(MemoryBank p : MemoryBank.values()) {
            if( p.getMclCode().equals(value)) return p;
        }
        return null;
    }

}
