package com.evdazo.android.commonsplugin.instruction;

import android.content.Intent;

/**
 * Reports whether a remote service was started successfully.
 */
public interface HealthReporter {

	/**
	 * @param intent
	 *            used to start the remote service
	 * @return true if the remote service is healthy
	 */
	boolean isHealthy(Intent intent);

}
