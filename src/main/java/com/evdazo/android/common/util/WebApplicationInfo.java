package com.evdazo.android.common.util;

import android.net.Uri;

import java.io.File;

/**
 * An application of the launcher that opens a web page (APP_EXEC Url=...) in the launcher's web view.
 */
public class WebApplicationInfo extends AbstractApplicationInfo {
	private static final String APP_EXEC = "APP_EXEC";

	public WebApplicationInfo(MclProperties prop, File appDir) {
		super(prop, appDir, false);
	}

	/**
	 * @return the URL to open: as written when it has a scheme, else a file of the application folder
	 */
	public String getFullUrl() {
		String url = get(APP_EXEC, "Url");
		if (url == null || Uri.parse(url).getScheme() != null) {
			return url;
		}
		return Uri.fromFile(new File(getAppDir(), url)).toString();
	}

	@Override
	public String getConfigFileName() {
		return ApplicationInfoFactory.INF_FILE_NAMES[0];
	}

	@Override
	public boolean applicationExists() {
		return getAppDir().exists();
	}

	@Override
	public String getCode() {
		return get("INFO", "Code");
	}

	@Override
	public String getSplashFileName(int orientation) {
		return get(APP_EXEC, "Splash");
	}
}
