package com.evdazo.android.common.util;

import android.content.pm.PackageManager;

import com.evdazo.android.MclAndroidApplication;

import java.io.File;

/**
 * An application of the launcher that starts an installed Android package (APP_EXEC Action=EXE).
 */
public class ExternalApplicationInfo extends AbstractApplicationInfo {
	private static final String APP_EXEC = "APP_EXEC";

	public ExternalApplicationInfo(MclProperties prop, File appDir) {
		super(prop, appDir, false);
	}

	/**
	 * @return the package name of the Android application to start
	 */
	public String getPackageName() {
		return get(APP_EXEC, "Package");
	}

	@Override
	public String getConfigFileName() {
		return ApplicationInfoFactory.INF_FILE_NAMES[0];
	}

	@Override
	public boolean applicationExists() {
		String packageName = getPackageName();
		if (packageName == null) {
			return false;
		}
		try {
			MclAndroidApplication.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public String getCode() {
		return get("INFO", "Code");
	}

	@Override
	public String getSplashFileName(int orientation) {
		return null;
	}
}
