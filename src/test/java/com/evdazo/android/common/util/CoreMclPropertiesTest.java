package com.evdazo.android.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evdazo.MclEngineProxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;

/** MclProperties: the ini files (application _.inf, enterprise.ini, launcher settings) that the launcher and agent read. */
@RunWith(RobolectricTestRunner.class)
public class CoreMclPropertiesTest {

	private static MclProperties parse(String text) {
		return new MclProperties(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
	}

	@After
	public void forgetEngineParameters() {
		MclEngineProxy.GetParameterService().Set("Desktop.Autologon", (String) null);
		MclEngineProxy.GetParameterService().Set("Desktop.events.OnStart", (String) null);
	}

	@Test
	public void readsSectionsAndKeysWhateverTheirCase() {
		MclProperties p = parse("\uFEFForphan=1\n[INFO]\nName = Demo App \nCode=DEMO\n[APP_EXEC]\nAction=Run\n");

		assertEquals("Demo App", p.get("info", "NAME"));
		assertEquals("Run", p.get("App_Exec", "action"));
		assertNull(p.get("INFO", "orphan")); // a line before any section is ignored
		assertNull(p.get("NONE", "Name"));
		assertEquals(new HashSet<>(Arrays.asList("name", "code")), p.getSectionKeys("INFO", false));
	}

	@Test
	public void engineParametersTakePrecedenceForSettingsAndEvents() {
		MclProperties p = parse("[SETTINGS]\nAutologon=N\nTheme=dark\n[EVENTS]\nOnStart=a.mcl\n");
		MclEngineProxy.GetParameterService().Set("Desktop.Autologon", "Y");
		MclEngineProxy.GetParameterService().Set("Desktop.events.OnStart", "b.mcl");

		assertEquals("Y", p.get("settings", "Autologon"));
		assertEquals("dark", p.get("settings", "Theme"));
		assertEquals("b.mcl", p.get("EVENTS", "OnStart"));
	}
}
