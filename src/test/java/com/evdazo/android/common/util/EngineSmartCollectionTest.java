package com.evdazo.android.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evdazo.MclEnvironment;
import com.evdazo.MclFunctionParams;
import com.evdazo.nativeengine.NativeEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SmartCollection reads an instruction's arguments from the engine's parameters (over the engine stand-in). */
@RunWith(RobolectricTestRunner.class)
public class EngineSmartCollectionTest {

    private static SmartCollection line(String... fields) {
        return new SmartCollection(new MclFunctionParams(NativeEngine.newFunctionParams(fields)),
                new MclEnvironment(NativeEngine.newEnvironment()));
    }

    @Test
    public void readsFieldsSubFieldsAndNumbers() {
        SmartCollection sc = line("XYZ", "12;N;7,8", "Y", "", "abc");
        assertEquals(5, sc.size());
        assertEquals("XYZ", sc.getString(0));
        assertEquals(Integer.valueOf(12), sc.getInt(1));
        assertNull(sc.getInt(1, 1));                  // "N" is no value
        assertEquals(Integer.valueOf(8), sc.getInt(1, 2, 1));
        assertTrue(sc.getBoolean(2));
        assertEquals(Integer.valueOf(0), sc.getInt(3)); // empty field reads as 0
        assertEquals("dflt", sc.safeGetString(3, "dflt"));
        assertEquals(Integer.valueOf(5), sc.safeGetInt(4, 5));
        assertEquals("abc", sc.getSubSmartCollection(2).getString(2));
        assertEquals("abc", sc.getSubSmartCollection(2).getMclFunctionParams().GetParamAsIMclString(2, null));
    }

    @Test
    public void missingArgumentIsAnInvalidNumberOfArguments() {
        SmartCollection sc = line("XYZ", "1");
        assertEquals("fallback", sc.safeGetString(2, "fallback"));
        assertFalse(sc.exists(2, 0));
        try {
            sc.getString(2);
            fail("read past the last argument");
        } catch (InvalidNumberOfArgumentsException e) {
            assertTrue(e.getMessage().contains("index 2"));
        }
    }
}
