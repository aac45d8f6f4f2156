package com.evdazo.android.common.util.mst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.agent.MstVariableContentProvider;
import com.evdazo.android.mcllauncher.jobscheduler.EngineStartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The engine's start registers the MST_*, MST_SHARED_* and APP_DATA* named variable ranges: any name of a range is
 * read and written through the MST content provider, APP_DATA_x being stored as MST_SHARED_DATA_x.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineMstVariableRangeTest {

    @Test
    public void namesOfARangeGoThroughTheMstProvider() {
        Robolectric.setupContentProvider(MstVariableContentProvider.class, "com.evdazo.android.mst");
        EngineStartTest.startProgram();

        assertTrue(MclEngineProxy.SetNamedVariable("APP_DATA_COLOR", "blue"));
        assertEquals("blue", MclEngineProxy.GetNamedVariable("MST_SHARED_DATA_COLOR"));
        assertEquals("blue", MclEngineProxy.GetNamedVariable("app_data_color"));
        assertNull(MclEngineProxy.GetNamedVariable("MST_NEVER_SET"));
    }
}
