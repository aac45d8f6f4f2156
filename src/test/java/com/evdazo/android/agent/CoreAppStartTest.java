package com.evdazo.android.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.mcllauncher.jobscheduler.EngineStartTest;
import com.evdazo.util.CustomExceptionHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The application starts from the manifest and finishes its start once the storage is ready. */
@RunWith(RobolectricTestRunner.class)
public class CoreAppStartTest {

	private final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

	@After
	public void restoreHandler() {
		Thread.setDefaultUncaughtExceptionHandler(previousHandler);
	}

	@Test
	public void applicationFromManifestSetsUpApkInstallDirWhenStorageIsMounted() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof BackgroundEngineApp);
		assertSame(app, MclAndroidApplication.getAppContext());
		assertEquals(app.getString(com.evdazo.android.common.util.R.string.android_account_type), MclAndroidApplication.ACCOUNT_TYPE);
		// Robolectric starts with the storage removed: the SD-card-ready part waits for the storage
		assertNull(BackgroundEngineApp.APK_INSTALL_DIR);

		File apkDir = new File(FileUtils.getMCLInstallDirectory(), "apk");
		EngineStartTest.startProgram(); // the engine knows <APKINSTALL>
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory())));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(apkDir, BackgroundEngineApp.APK_INSTALL_DIR);
		assertTrue(apkDir.isDirectory());
		assertTrue(MclAndroidApplication.APP_INITIALIZED);
		assertTrue(MclAndroidApplication.getStartTime() > 0);
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler);
	}
}
