/*
 * Builds an RFID read profile from named string settings. setProperty looks up the property name,
 * reads the value at position 5 of the given collection and updates the filter, RSSI window, stop
 * rule, access password, feedback flag, power and sensitivity levels, or the set of read
 * operations. Settings accumulate across calls on one instance, so the stop rule depends on
 * earlier calls as well as the current one. Getters expose the result, and isInRange applies the
 * RSSI window to a tag reading.
 */
package com.evdazo.android.common.util.rfid.config;

import android.util.Log;

import com.evdazo.android.common.util.SmartCollection;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RfidProfile {

    private final static String TAG = "RfidProfile";
    private RfidFilter rfidFilter;

    /**
     * True only when a non-empty set is stored under the given property. Only READ is ever filled
     * here, so any other key returns false.
     */
    public boolean haveSequenceOperations(RfidProfileProperty inventory) {
        Set<OperationDefinition> set = sequenceOperations.get(inventory);
        return set!=null && set.size()>0;
    }

    public enum StopControl {
        TRIGGER,
        READCOUNT,
        TIMEOUT,
        READCOUNT_OR_TIMEOUT
    }

    /**
     * Inner, non-static class, so each instance needs an enclosing RfidProfile. Instances live in
     * HashSets keyed by all four fields, so calling a setter on an instance already in a set
     * leaves it under a stale hash.
     */
    public class OperationDefinition {
        RfidProfileProperty operation;
        String bank;
        int offset;
        int count;

        public OperationDefinition(RfidProfileProperty operation, String bank, int offset, int count) {
            this.operation = operation;
            this.bank = bank;
            this.offset = offset;
            this.count = count;
        }

        /**
         * Two definitions are equal when the operation, bank, offset and count all match, so
         * repeated read entries collapse into one set member. A null bank would throw here.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            OperationDefinition that = (OperationDefinition) o;

            if (offset != that.offset) return false;
            if (count != that.count) return false;
            if (operation != that.operation) return false;
            return bank.equals(that.bank);
        }

        @Override
        public int hashCode() {
            int result = operation.hashCode();
            result = 31 * result + bank.hashCode();
            result = 31 * result + offset;
            result = 31 * result + count;
            return result;
        }

        public RfidProfileProperty getOperation() {
            return operation;
        }

        public void setOperation(RfidProfileProperty operation) {
            this.operation = operation;
        }

        public String getBank() {
            return bank;
        }

        public void setBank(String bank) {
            this.bank = bank;
        }

        public int getOffset() {
            return offset;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }

    private int readPowerTransmit = 100;
    private int writePowerTransmit = 100;
    private int receiveSensitivity = 100;
    private StopControl stopControl = StopControl.TRIGGER;
    private int readCount = 1; // read once by default in a trigger operation
    /**
     * Zero means no timeout; the STOP_CONTROL parsing treats a zero timeout as a count-only stop.
     */
    private long inventoryTimeout = 0L;
    private String accessPassword = "";
    /**
     * Maps an operation property to the distinct operations to run for it. getSequenceOperations
     * returns this same map, so a caller's changes to it alter the profile.
     */
    private Map<RfidProfileProperty, Set<OperationDefinition>> sequenceOperations = new
        HashMap<>();
    private boolean feedback = false;
    /**
     * The extremes let every reading pass isInRange until an RSSI_RANGE setting narrows them.
     */
    private int rssi_min = Integer.MIN_VALUE;
    private int rssi_max = Integer.MAX_VALUE;

    public void setProperty(String property, SmartCollection collection)
    {
        // An unrecognised name is logged and ignored, leaving the profile unchanged.
        RfidProfileProperty rfidProfileProperty = RfidProfileProperty.getForMclCode(property);
        if( rfidProfileProperty == null ) {
            Log.e("MclDroidJava", "Rfid profile preoperty name not recognized: " + property);
            return;
        }
        switch (rfidProfileProperty) {
            case FILTER:
                // Replaces any earlier filter. An empty value gives a null filter.
                rfidFilter = RfidFilter.create(collection.safeGetString(5, ""));
                break;
            case RSSI_RANGE:
                // Expects "min;max", such as "-70;-30". A single value is ignored, and a
                // non-numeric one throws NumberFormatException.
                String[] rangeData = collection.safeGetString(5, "").split(";");
                if( rangeData.length > 1) {
                    rssi_min = Integer.parseInt(rangeData[0]);
                    rssi_max = Integer.parseInt(rangeData[1]);
                }
                break;
            // POWER_LEVEL, WRITE, LOCK, PERMALOCK, KILL and ERASE are accepted but leave every
            // field unchanged.
            case POWER_LEVEL:
                break;
            case STOP_CONTROL:
                // Expected form is "flag;timeout;count". A flag of "Y", or a value such as ";"
                // that splits to nothing, selects trigger stop. An empty value splits to one empty
                // piece, so it takes the else branch.
                String[] stopData = collection.safeGetString(5, "").split(";");

                if( stopData.length == 0 || stopData[0].equals("Y")) {
                    stopControl = StopControl.TRIGGER;
                }
                else {
                    // A missing or unparsable timeout counts as 0, which switches to count-only
                    // stop.
                    if( stopData.length > 1) {
                        try {
                            inventoryTimeout = Long.valueOf(stopData[1]);
                        } catch( NumberFormatException e ) {
                            inventoryTimeout = 0;
                        }
                        if( inventoryTimeout == 0 )
                            stopControl = StopControl.READCOUNT;
                    }
                    // A missing or unparsable count counts as 0, which switches to timeout-only
                    // stop.
                    if( stopData.length > 2) {
                        try {
                            readCount = Integer.valueOf(stopData[2]);
                        } catch( NumberFormatException e ) {
                            readCount = 0;
                        }
                        if( readCount == 0 )
                            stopControl = StopControl.TIMEOUT;
                    }
                    // For example, "N;5000;3" ends as READCOUNT_OR_TIMEOUT, "N;0;3" as READCOUNT
                    // and "N;5000;0" as TIMEOUT. "N;5000" also ends as READCOUNT_OR_TIMEOUT,
                    // because readCount keeps its earlier value (1 by default).
                    if(readCount > 0 && inventoryTimeout > 0) {
                        stopControl = StopControl.READCOUNT_OR_TIMEOUT;
                    }
                }
                break;
            case ACCESS_PWD:
                accessPassword = collection.getString(5);
                break;
            case READ:
                // Replaces every stored operation set with the READ entries in this collection.
                addInventoryOperations(RfidProfileProperty.READ, collection);
                break;
            case WRITE:
                break;
            case LOCK:

                break;
            case PERMALOCK:
                break;
            case KILL:
                break;
            case ERASE:
                break;
            case FEEDBACK:
                feedback = collection.getBoolean(5);
                break;
            case READ_POWER_TRANSMIT:
                readPowerTransmit = collection.getInt(5);
                break;
            case WRITE_POWER_TRANSMIT:
                writePowerTransmit = collection.getInt(5);
                break;
            case RECEIVE_SENSITIVITY:
                receiveSensitivity = collection.getInt(5);
                break;
        }
    }

    public StopControl getStopControl() {
        return stopControl;
    }

    public int getReadCount() {
        return readCount;
    }

    public long getInventoryTimeout() {
        return inventoryTimeout;
    }

    private void addInventoryOperations(RfidProfileProperty read, SmartCollection arguments)
    {
        // Clears the sets of all properties, not only READ, before anything is parsed.
        sequenceOperations.clear();
        switch (read) {
            case READ:
                int i = 5;
                // Reads successive positions from 5 onward and stops at the first one for which
                // safeGetString yields null.
                String data = arguments.safeGetString(i, null);
                while(data!=null) {
                    String[] rangeData = data.split(";");
                    Set<OperationDefinition> set = sequenceOperations.get(RfidProfileProperty.READ);
                    if (set==null) {
                        set = new HashSet<>();
                        sequenceOperations.put(RfidProfileProperty.READ, set);
                    }
                    // Each entry is "bank;offset;count", so "EPC;2;6" adds a read of bank EPC at
                    // offset 2 for 6. Fewer than three pieces throws
                    // ArrayIndexOutOfBoundsException, and a duplicate entry is absorbed by the
                    // set.
                    set.add( new OperationDefinition(RfidProfileProperty.READ, rangeData[0], Integer.valueOf(rangeData[1]), Integer.valueOf(rangeData[2])) );
                    i++;
                    data = arguments.safeGetString(i, null);
                }
                break;
            case WRITE:

                break;
            default:
                Log.e("MclDroidJava", "Can't handle operation " + read + " during inventory");
                break;
        }

    }

    public String getAccessPassword() {
        return accessPassword;
    }

    public boolean isFeedback() {
        return feedback;
    }

    public int getReadPowerTransmit() {
        return readPowerTransmit;
    }

    public int getWritePowerTransmit() {
        return writePowerTransmit;
    }

    public int getReceiveSensitivity() {
        return receiveSensitivity;
    }

    public int getRssiMin() {
        return rssi_min;
    }

    public int getRssiMax() {
        return rssi_max;
    }

    /**
     * A null reading always passes. Otherwise both bounds are inclusive, so with a window of -70
     * to -30, -70 passes and -71 fails.
     */
    public boolean isInRange(Short rssi) { return (rssi == null) || !(rssi < rssi_min || rssi > rssi_max); }

    public RfidFilter getRfidFilter() {
        return rfidFilter;
    }

    public Map<RfidProfileProperty, Set<OperationDefinition>> getSequenceOperations() {
        return sequenceOperations;
    }
}
