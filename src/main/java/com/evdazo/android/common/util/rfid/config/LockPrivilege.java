/*
 * Gives each lock privilege a two-digit code: the first digit is 1 for locking and the second is 1
 * for a permanent setting. getForMclCode returns null for any other string, such as "2".
 */
package com.evdazo.android.common.util.rfid.config;

public enum LockPrivilege {
    UNLOCK("00"),
    PERMA_UNLOCK("01"),
    LOCK("10"),
    PERMA_LOCK("11");

    public String getMclCode() {
        return mclCode;
    }

    private String mclCode;

    LockPrivilege(String mclCode) {
        this.mclCode = mclCode;
    }

    public static LockPrivilege getForMclCode(String value) {
        for(LockPrivilege p : LockPrivilege.values()) {
            if( p.getMclCode().equals(value)) return p;
        }
        return null;
    }

}
