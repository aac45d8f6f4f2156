package com.evdazo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.commons.addon.util.RemoteLicenseService;
import com.evdazo.android.mcllauncher.jobscheduler.LauncherProgram;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The parameter and licence providers answer at the authorities the manifest gives them (the resolver creates them from it). */
@RunWith(RobolectricTestRunner.class)
public class LauncherServiceProvidersTest {

    private Application app;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LauncherProgram.start();
        resolver = app.getContentResolver();
    }

    @Test
    public void parameterProviderAnswersParametersInTheAgent() {
        MclEngineProxy.GetParameterService().Set("remote.port", "8081");

        Cursor c = resolver.query(Uri.parse("content://com.evdazo.android.agent/parameter"), null, "remote.port", null, null);
        assertTrue(c.moveToFirst());
        assertEquals("8081", c.getString(0));
        assertEquals(0, resolver.query(Uri.parse("content://com.evdazo.android.agent/parameter"), null, "no.such", null, null).getCount());
        assertEquals("vnd.android.cursor.dir/parameter", resolver.getType(Uri.parse("content://com.evdazo.android.agent/parameter/x")));
        try {
            resolver.query(Uri.parse("content://com.evdazo.android.agent/parameter"), null, null, null, null);
            fail("a query without a parameter name is refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void parameterProviderAnswersASection() {
        MclEngineProxy.GetParameterService().Set("Depot.host", "127.0.0.1");
        MclEngineProxy.GetParameterService().Set("Depot.port", "8081");
        MclEngineProxy.GetParameterService().Set("DepotLog.level", "3"); // another section

        Cursor c = resolver.query(Uri.parse("content://com.evdazo.android.agent/section"), null, "Depot", null, null);
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            rows.append(c.getString(0)).append('=').append(c.getString(1)).append(';');
        }
        assertEquals("host=127.0.0.1;port=8081;", rows.toString());
    }

    @Test
    public void licenceProviderGivesNoLicence() {

        // an add-on reads the licence as RemoteLicenseService does: nothing is licensed
        assertEquals("none", RemoteLicenseService.getAsString(app, "MCL", "Expiry", "none"));
        assertFalse(RemoteLicenseService.getAsBool(app, "MCL", "Enabled", false));
        Cursor c = resolver.query(Uri.parse("content://com.evdazo.android.license/license"), null, "MCL.Expiry", null, null);
        assertEquals(0, c.getCount());
        try {
            resolver.query(Uri.parse("content://com.evdazo.android.license/license"), null, "nodot", null, null);
            fail("a key without section is refused");
        } catch (IllegalArgumentException expected) {
        }
    }
}
