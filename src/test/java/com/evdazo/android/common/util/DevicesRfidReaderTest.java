package com.evdazo.android.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The RFID reader is only had with an RFID licence (the engine's licence here grants none). */
@RunWith(RobolectricTestRunner.class)
public class DevicesRfidReaderTest {

    @Test
    public void readerNeedsTheRfidLicence() {
        assertFalse(AbstractRfidReader.isActivatedRfidLicense());
        try {
            AbstractRfidReader.getRfidReader();
            fail("RFID reader without licence");
        } catch (AbstractRfidReader.NoActivatedRfidLicenseException e) {
            assertEquals("No valid license for RFID", e.getMessage());
        }
        try {
            AbstractRfidReader.setRfidReader(null);
            fail("RFID reader set without licence");
        } catch (AbstractRfidReader.NoActivatedRfidLicenseException e) {
            assertEquals(AbstractRfidReader.NoActivatedRfidLicenseException.MSG, e.getMessage());
        }
    }
}
