/*
 * Declares the command set a communication client exposes: a service lookup by type, abort, and
 * one method per remote command, each taking a parameter string and a SmartCollection.
 * AbstractCommClient makes every command throw UnsupportedOperationException by default, so an
 * implementation may support only some of them.
 */
package com.evdazo.android.comm.client;

import android.content.Context;

import com.evdazo.android.comm.service.AbstractCommService;
import com.evdazo.android.common.util.SmartCollection;

/**
 * Communication protocols abstraction.
 */
public interface CommClient {

	/**
	 * Returns a service for the given type; the shown default creates a new one on each call and
	 * returns null for unmapped types.
	 */
	public AbstractCommService getService(CommServiceType type);

	public void runAppend(String host, SmartCollection data);
	
	public void runStatus(String parameters, SmartCollection data);

	public void runSend(String parameters, SmartCollection data);

	public void runWrite(String parameters, SmartCollection data);

	public void runReceive(String parameters, SmartCollection data);

	public void runDelete(String parameters, SmartCollection data);

	public void runRcopy(String parameters, SmartCollection data);

	public void runRename(String parameters, SmartCollection data);

	public void runRappend(String parameters, SmartCollection data);

	public void runDir(String parameters, SmartCollection data);

	/**
	 * Takes no arguments; the default implementation throws rather than ignoring the call.
	 */
	public void abort();
	
	public void runStartExecute(String parameters, SmartCollection data);

	public void runGetTime(String parameters, SmartCollection data);

	public void runSetTime(String parameters, SmartCollection data);

	/**
	 * The only command that also needs an Android Context.
	 */
	public void runSyncTime(Context context, String parameters, SmartCollection data);

	public void runQueueGet(String parameters, SmartCollection data);
	
	public void runQueuePost(String parameters, SmartCollection data);
	
	public void runQueueStatus(String parameters, SmartCollection data);

	public void runQueueTransax(String parameters, SmartCollection data);
	
	public void runQueueSend(String parameters, SmartCollection data);

	/**
	 * Takes the auxiliary system name separately from the parameter string.
	 */
	public void runBridge(String parameters, String auxSystem, SmartCollection data);

	public void runSqlCommand(String parameters, SmartCollection data);

	public void runSqlImport(String parameters, SmartCollection data);

	public void runSqlExport(String parameters, SmartCollection data);

	public void runSqlExecute(String parameters, SmartCollection data);

	public void runSqlTransaction(String parameters, SmartCollection data);

	public void runNetworkConnect(String parameters, SmartCollection data);

	public void runNetworkDisconnect(String parameters, SmartCollection data);
}
