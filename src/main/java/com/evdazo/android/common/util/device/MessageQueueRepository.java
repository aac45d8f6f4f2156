/*
 * Keeps registered drivers in a HashMap by alias; stopDriver sets a driver's stopped flag and
 * terminate empties the map.
 */
package com.evdazo.android.common.util.device;

import java.util.HashMap;
import java.util.Map;

public class MessageQueueRepository {
    private Map<String, MessageQueueDriver> driverMap = new HashMap<>();

    /**
     * A driver with an alias already present replaces the earlier one; the result is always true.
     */
    public boolean registerDriver(MessageQueueDriver driver) {
        driverMap.put(driver.getAlias(), driver);

        return true;
    }

    public MessageQueueDriver getDriver(String alias) {
        return driverMap.get(alias);
    }

    public void stopDriver(String alias, boolean shouldStop) {
        MessageQueueDriver driver = driverMap.get(alias);

        driver.setStopped(shouldStop);
    }

    public boolean isDriverRegistered(String alias) {
        return driverMap.containsKey(alias);
    }

    public void terminate() {
        for (MessageQueueDriver driver : driverMap.values()) {
        }

        driverMap.clear();
    }
}
