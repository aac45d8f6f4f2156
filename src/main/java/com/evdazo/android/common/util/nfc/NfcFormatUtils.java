/*
 * Turns NFC tag identifiers, payload bytes and technology class names into readable strings.
 */
package com.evdazo.android.common.util.nfc;

class NfcFormatUtils {
    /**
     * Each byte becomes two uppercase hex digits, negative bytes included, and the bytes are
     * joined by colons: {0x04, (byte) 0xA1} gives "04:A1", and an empty array gives "".
     */
    static String formatTagID(byte[] id) {
        StringBuilder res = new StringBuilder(20);
        for (byte subid : id) {
            if (res.length() > 0) {
                res.append(':');
            }
            res.append(String.format("%02X", subid));
        }
        return res.toString();
    }

    /**
     * Uses the same hex digits with no separators.
     */
    static String formatPayload(byte[] payload) {
        StringBuilder res = new StringBuilder(20);
        for (byte subid : payload) {
            res.append(String.format("%02X", subid));
        }
        return res.toString();
    }

    static String formatTechlist(String[] techList) {
        StringBuilder ret = new StringBuilder();
        for (String tech : techList) {
            if (ret.length() > 0) {
                ret.append(", ");
            }
            // Keeps only the simple class name: android.nfc.tech.NfcA becomes NfcA.
            ret.append(tech.substring(tech.lastIndexOf('.') + 1));
        }
        return ret.toString();
    }
}
