package com.evdazo.android.comm.util;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lists the beacons (matching a UUID, major and minor; null or negative values match all) seen
 * during a scan.
 */
public class BeaconInventory extends BeaconScanner {

    private final String uuid;
    private final int major;
    private final int minor;
    private final Map<String, Beacon> found = new LinkedHashMap<String, Beacon>();

    public BeaconInventory(String uuid, int major, int minor) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
    }

    public static boolean isSupported(Context context) {
        return isBleSupported(context);
    }

    /**
     * Scans for timeout milliseconds.
     * @return the beacons seen, one per device (its last advertisement)
     */
    public Beacon[] Inventory(Context context, long timeout) {
        found.clear();
        scan(context, timeout);
        synchronized (found) {
            return found.values().toArray(new Beacon[0]);
        }
    }

    @Override
    protected boolean onBeacon(Beacon beacon) {
        if (beacon.matches(uuid, major, minor)) {
            synchronized (found) {
                found.put(beacon.getAddress(), beacon);
            }
        }
        return false;
    }
}
