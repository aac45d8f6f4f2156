package com.evdazo.listener;

/**
 * Told when the MCL application started by the launcher starts or terminates
 * (MclApplicationsManager.notifyMclAppLifecycleListeners).
 */
public interface MclAppLifecycleListener {

	void onStart();

	void onTerminate();
}
