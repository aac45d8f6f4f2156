package com.evdazo.android.common.util;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;

/**
 * An application of the launcher, as its description file (_.inf) describes it:
 * a script (MCL) application, a web application or an external Android application.
 */
public interface IApplicationInfo {

	MclProperties getMclProperties();

	boolean hasFeature(String feature);

	boolean isSystemApp();

	String getApplicationTargetPath();

	LinkedHashMap<String, String> getPdkComponents();

	Bitmap getIcon(int W);

	Bitmap getIconDisabled(int W);

	String getConfigFileName();

	boolean applicationExists();

	String getAppDirName();

	String getName();

	String getCode();

	String getVersion();

	String getSplashFileName(int orientation);
}
