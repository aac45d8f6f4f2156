/*
 * Gives typed access to an application descriptor's sections through the inherited get and
 * getSectionKeys lookups. The isOldFormat flag passed to the constructor changes where the code
 * and the generic splash are read from.
 */
package com.evdazo.android.common.util;

import android.util.Log;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.TreeMap;

/**
 * This class handles the _.inf file.
 */
public class ApplicationInfo extends AbstractApplicationInfo {
	private static final String APP_EXEC = "APP_EXEC";

    /**
     * List of possible names for the INF file, in order of preference.
     */
    public final static String[] INF_FILE_NAMES = {"_.inf", "Application.inf"};

	/**
	 * Name of the descriptor file actually loaded, returned by getConfigFileName.
	 */
	private String usedConfigFileName;

    ApplicationInfo(MclProperties prop, File fileOrDir, String configFileName, boolean isOldFormat) {
		super(prop, fileOrDir, isOldFormat);
		usedConfigFileName = configFileName;
	}

	@Override
	public String getConfigFileName() {
		return usedConfigFileName;
	}

	@Override
	public boolean applicationExists() {
		return getAppDir().exists();
	}

	@Override
	public String getCode() {
		if (this.isOldFormat) {
			// Old-format descriptors have no Code key, so INFO.Name serves as the code.
			return get("INFO", "Name");
		} else {
			return get("INFO", "Code");
		}
	}

	@Override
	public String getSplashFileName(int orientation) {
		String property = null;
		// 1 selects portrait and 2 landscape. Any other value, or a missing key, falls back to the
		// generic Splash key.
		switch (orientation) {
			case 1:
				property = get(APP_EXEC, "SplashPortrait");
				break;
			case 2:
				property = get(APP_EXEC, "SplashLandscape");
				break;
		}
		if (property == null) {
			property = get(isOldFormat ? "INFO" : APP_EXEC, "Splash");
		}

		return property;
	}

	public String getDisplayDPI() {
		return get("DISPLAY", "DPI");
	}

	public String getDisplayWidth() {
		return get("DISPLAY", "Width");
	}

	public String getDisplayHeight() {
		return get("DISPLAY", "Height");
	}

	@Override
	public LinkedHashMap<String, String> getPdkComponents() {
		Set<String> keys = getSectionKeys("COMPONENTS");
		if (keys == null) {
			// A missing section gives null, not an empty map.
			return null;
		}
		// The TreeMap orders by numeric key, so "10" comes after "2". The "total" key and
		// non-integer keys are skipped.
		TreeMap<Integer, String> intKeysToValues = new TreeMap<>();
		for (String key : keys) {
			if (key.equalsIgnoreCase("total")) {
				continue;
			}
			try {
				intKeysToValues.put(Integer.valueOf(key), get("COMPONENTS", key));
			} catch (NumberFormatException e) {
				Log.w("MclDroidJava", "Invalid key in COMPONENTS section: " + key + ". Must be an integer. Ignoring.",
						e);
			}
		}

		LinkedHashMap<String, String> result = new LinkedHashMap<>();
		for (String value : intKeysToValues.values()) {
			int pipePos = value.indexOf('|');
			// Splits at the first '|', so "a|x" maps a to x. Values without a '|' or with nothing
			// after it are skipped, and a repeated name keeps its first position but takes the
			// later value.
			if (pipePos > -1 && pipePos + 1 < value.length()) {
				result.put(value.substring(0, pipePos), value.substring(pipePos + 1));
			} else {
				Log.w("MclDroidJava", "Invalid value in COMPONENTS section: " + value
						+ ". Must contain a '|' with at least 1 following character. Ignoring.");
			}
		}
		return result;
	}
}
