package com.evdazo.android.common.util.rfid.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evdazo.MclEnvironment;
import com.evdazo.MclFunctionParams;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.nativeengine.NativeEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** RFID profiles are kept by name and take their properties from the profile instruction's arguments. */
@RunWith(RobolectricTestRunner.class)
public class DevicesRfidProfileTest {

    /** An RFID profile instruction line: the property's value comes from the sixth field on. */
    private static SmartCollection line(String... values) {
        String[] fields = new String[5 + values.length];
        for (int i = 0; i < 5; i++) {
            fields[i] = "";
        }
        System.arraycopy(values, 0, fields, 5, values.length);
        return new SmartCollection(new MclFunctionParams(NativeEngine.newFunctionParams(fields)),
                new MclEnvironment(NativeEngine.newEnvironment()));
    }

    @Test
    public void profilesAreKeptByNameAndTakeTheirProperties() {
        RfidProfileRepository repository = new RfidProfileRepository();
        RfidProfile dock = repository.getProfile("DOCK");
        assertSame(dock, repository.getProfile("DOCK"));

        dock.setProperty("STOP_CONTROL", line("N;3000;5"));
        assertEquals(RfidProfile.StopControl.READCOUNT_OR_TIMEOUT, dock.getStopControl());
        assertEquals(3000L, dock.getInventoryTimeout());
        assertEquals(5, dock.getReadCount());

        dock.setProperty("READ", line("USR;0;4", "TID;0;6"));
        assertEquals(2, dock.getSequenceOperations().get(RfidProfileProperty.READ).size());
        assertTrue(dock.haveSequenceOperations(RfidProfileProperty.READ));

        dock.setProperty("RSSI_RANGE", line("-70;-30"));
        assertTrue(dock.isInRange((short) -50));
        assertFalse(dock.isInRange((short) -80));

        dock.setProperty("ACCESS_PWD", line("0000ABCD"));
        dock.setProperty("NO_SUCH_PROPERTY", line("Y"));
        assertEquals("0000ABCD", dock.getAccessPassword());

        RfidProfile other = repository.getProfile("YARD");
        assertEquals(RfidProfile.StopControl.TRIGGER, other.getStopControl());
        assertNull(other.getRfidFilter());
    }
}
