/*
 * Parses one raw header string into the PIN flag, expiration date, checksum text and encryption
 * version, which the getters then return unchanged.
 */
package com.evdazo.android.mcllauncher.configure.model;

import com.evdazo.util.StringUtil;

/**
 * Configuration Dance: U header contents
 */

public class ConfigurationHeader {
    private boolean isPinRequired = false;
    private String expirationDate;
    private String crc32;
    private int encriptionVersion;

    public ConfigurationHeader(String rawHeader) {
        expirationDate = null;
        // Dropping the wrapper chars and splitting "<a|Y||x|7>" gives a, Y, "", x, 7: PIN
        // required, expirationDate stays null, crc32 "x", version 7. Token 0 is ignored, and fewer
        // than five tokens throws ArrayIndexOutOfBoundsException.
        String tokens[] = rawHeader.substring(1, rawHeader.length() - 1).split("\\|"); //remove the first & the last char of the str & split.
        isPinRequired = "Y".equalsIgnoreCase(tokens[1]);
        crc32 = tokens[3];
        encriptionVersion = Integer.valueOf(tokens[4]);
        if (!StringUtil.isEmpty(tokens[2])) {
            expirationDate = tokens[2];
        }
    }

    public boolean isPinRequired() {
        return isPinRequired;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getCrc32() {
        return crc32;
    }

    public int getEncriptionVersion() {
        return encriptionVersion;
    }
}
