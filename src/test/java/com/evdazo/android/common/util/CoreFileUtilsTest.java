package com.evdazo.android.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evdazo.android.MclAndroidApplication;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** Where FileUtils puts the MCL file system that the engine, the launcher and the plug-ins share. */
@RunWith(RobolectricTestRunner.class)
public class CoreFileUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void resetLocation() {
		FileUtils.clearSavedLocation();
		// directories cached by an earlier test of this sandbox
		for (String cache : new String[] {"_mclSysAppDir", "_mclSharedDir", "_mclSdDir", "_mclMusicDir", "_mclVideoDir", "_mclPicturesDir"}) {
			ReflectionHelpers.setStaticField(FileUtils.class, cache, null);
		}
		FileUtils.IS_SYSTEM_APP_RUNNING = false;
	}

	@Test
	public void mclDirectoriesLieUnderTheBaseDirectory() {
		File base = FileUtils.getMclBaseDirectory();
		assertEquals(MclAndroidApplication.getAppContext().getExternalFilesDir(null), base);
		assertEquals(base.getAbsolutePath(), FileUtils.getMclBaseDirectoryPathFromPrefs());

		assertEquals(new File(base, "apps"), FileUtils.getMclAppsDirectory());
		assertEquals(new File(base, "sysapps"), FileUtils.getMclSysAppsDirectory());
		assertEquals(new File(base, "install"), FileUtils.getMCLInstallDirectory());
		assertEquals(new File(base, "shared"), FileUtils.getMCLInternalSharedDirectory());
		assertEquals(new File(base, "sd"), FileUtils.getMCLInternalSDDirectory());
		assertEquals(new File(base, "music"), FileUtils.getMCLInternalMusicDirectory());
		assertEquals(new File(base, "video"), FileUtils.getMCLInternalVideoDirectory());
		assertEquals(new File(base, "pictures"), FileUtils.getMCLInternalPicturesDirectory());
		assertTrue(FileUtils.getMclAppsDirectory().isDirectory());
		assertTrue(FileUtils.getMCLInstallDirectory().isDirectory());
	}

	@Test
	public void applicationFilesAreInTheAppsOrSystemAppsDirectory() {
		assertEquals(new File(FileUtils.getMclAppsDirectory(), "demo"), FileUtils.getAppDirectory("demo"));
		// engine not started: the file is taken in the application directory
		assertEquals(new File(new File(FileUtils.getMclAppsDirectory(), "demo"), "img/a.png"),
				FileUtils.getApplicationFile("demo", "img/a.png"));

		FileUtils.IS_SYSTEM_APP_RUNNING = true;
		assertEquals(new File(FileUtils.getMclSysAppsDirectory(), "demo"), FileUtils.getAppDirectory("demo"));
	}

	@Test
	public void engineBaseDirectoryInPreferencesMovesToTheAgentWithItsFiles() throws Exception {
		File engineDir = tmp.newFolder("com.evdazo.android.engine.cph", "files");
		File agentDir = tmp.newFolder("com.evdazo.android.agent.cph", "files");
		Files.write(new File(engineDir, "enterprise.ini").toPath(), "[ENTERPRISE]".getBytes());
		FileUtils.storeMclBaseDirectoryToPrefs(engineDir.getAbsolutePath());

		assertEquals(agentDir, FileUtils.getMclBaseDirectory());
		assertEquals(agentDir.getAbsolutePath(), FileUtils.getMclBaseDirectoryPathFromPrefs());
		assertEquals("[ENTERPRISE]", new String(Files.readAllBytes(new File(agentDir, "enterprise.ini").toPath())));
	}
}
