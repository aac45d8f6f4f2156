package com.evdazo.android.comm.util;

import java.util.Locale;

/**
 * A Bluetooth LE beacon seen in a scan (iBeacon advertisement: proximity UUID, major, minor,
 * calibrated TX power), with the signal strength it was received with.
 */
public class Beacon {

    private final String uuid;
    private final int major;
    private final int minor;
    private final int txPower;
    private final int rssi;
    private final String address;

    Beacon(String uuid, int major, int minor, int txPower, int rssi, String address) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.txPower = txPower;
        this.rssi = rssi;
        this.address = address;
    }

    /**
     * Reads an iBeacon advertisement from the manufacturer specific data of a scan record
     * (Apple company id 0x004C, then 0x02 0x15, UUID(16), major(2), minor(2), tx power(1)).
     * @return the beacon, or null if the data is no iBeacon advertisement
     */
    static Beacon fromManufacturerData(byte[] data, int rssi, String address) {
        if (data == null || data.length < 23 || data[0] != 0x02 || data[1] != 0x15) {
            return null;
        }
        StringBuilder hex = new StringBuilder();
        for (int i = 2; i < 18; i++) {
            hex.append(String.format(Locale.ENGLISH, "%02X", data[i] & 0xFF));
        }
        int major = ((data[18] & 0xFF) << 8) | (data[19] & 0xFF);
        int minor = ((data[20] & 0xFF) << 8) | (data[21] & 0xFF);
        return new Beacon(formatUUID(hex.toString()), major, minor, data[22], rssi, address);
    }

    /**
     * Normalises a proximity UUID to its 36 character form (upper case, with dashes).
     * @return the formatted UUID, the input unchanged if it is no 32 digit hexadecimal UUID, or null if empty
     */
    public static String formatUUID(String uuid) {
        if (uuid == null || uuid.trim().length() == 0) {
            return null;
        }
        String hex = uuid.trim().replace("-", "").toUpperCase(Locale.ENGLISH);
        if (!hex.matches("[0-9A-F]{32}")) {
            return uuid;
        }
        return hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-"
                + hex.substring(16, 20) + "-" + hex.substring(20);
    }

    /**
     * @return the estimated distance in meters, from the RSSI and the calibrated TX power at 1 m
     */
    double getAccuracy() {
        if (rssi == 0 || txPower == 0) {
            return -1.0;
        }
        double ratio = rssi * 1.0 / txPower;
        if (ratio < 1.0) {
            return Math.pow(ratio, 10);
        }
        return 0.89976 * Math.pow(ratio, 7.7095) + 0.111;
    }

    boolean matches(String uuid, int major, int minor) {
        return (uuid == null || uuid.equals(this.uuid))
                && (major < 0 || major == this.major)
                && (minor < 0 || minor == this.minor);
    }

    String getAddress() {
        return address;
    }

    int getRssi() {
        return rssi;
    }

    @Override
    public String toString() {
        return uuid + "," + major + "," + minor + "," + rssi + ","
                + String.format(Locale.ENGLISH, "%.2f", getAccuracy()) + "," + address;
    }
}
