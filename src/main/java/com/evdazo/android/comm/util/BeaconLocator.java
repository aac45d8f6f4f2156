package com.evdazo.android.comm.util;

import android.content.Context;

/**
 * Looks for one beacon (UUID, major, minor) and gives the accuracy (estimated distance) and
 * RSSI it was received with.
 */
public class BeaconLocator extends BeaconScanner {

    private String uuid;
    private int major;
    private int minor;
    private Beacon located;

    public static boolean isSupported(Context context) {
        return isBleSupported(context);
    }

    /**
     * Scans until the beacon is seen or the timeout (milliseconds) is over.
     * @return true if the beacon was seen
     */
    public boolean Locate(Context context, String uuid, int major, int minor, int timeout) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.located = null;
        scan(context, timeout);
        return located != null;
    }

    @Override
    protected boolean onBeacon(Beacon beacon) {
        if (beacon.matches(uuid, major, minor)) {
            located = beacon;
            return true;
        }
        return false;
    }

    public double getLastAccuracy() {
        return located != null ? located.getAccuracy() : -1.0;
    }

    public long getLastRSSI() {
        return located != null ? located.getRssi() : 0;
    }
}
