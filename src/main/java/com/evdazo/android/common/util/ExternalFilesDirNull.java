package com.evdazo.android.common.util;

/**
 * The external files directory of the application is not available (no SD card mounted).
 */
public class ExternalFilesDirNull extends RuntimeException {

	public ExternalFilesDirNull() {
		super("External files dir is null");
	}
}
