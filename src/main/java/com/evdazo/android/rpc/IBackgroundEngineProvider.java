package com.evdazo.android.rpc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.evdazo.android.agent.IBackgroundEngine;
import com.evdazo.intent.Const;

/**
 * Provide methods to get and use {@link IBackgroundEngine} as a service. Methods are static, but the utility class is singleton to be able
 * to manage {@link ServiceConnection} with the OS.
 */

public class IBackgroundEngineProvider
{
	/**
	 * Same pattern as IAppLauncherProvider, but without locking or waiting.
	 */
	private static IBackgroundEngineProvider INSTANCE = new IBackgroundEngineProvider();

	private ComponentName backgroundEngineServiceComponentName;

	/*
	 * The real iBackgroundEngine as obtained from the OS when service has been started and bound
	 */
	private IBackgroundEngine iBackgroundEngine;

	@SuppressWarnings("unused")
	private boolean isBackgroundEngineRunning = false;

	/*
	 * True while a bind request has been issued and the connection callback has not arrived yet
	 */
	private boolean isBindPending = false;

	/**
	 * Starts and binds the {@link IBackgroundEngine} service if needed.
	 * 
	 * @param context
	 * 
	 * @return the original, real imported service, or null while the asynchronous bind has not completed yet.
	 */
	public static IBackgroundEngine getIBackgroundEngine(Context context)
	{
		// Never waits. The first call normally returns null, and calls after onServiceConnected
		// return the interface.
		INSTANCE.ensureBackgroundEngineServiceAvailable(context);

		return INSTANCE.iBackgroundEngine;
	}

	private boolean ensureBackgroundEngineServiceAvailable(Context context)
	{
		// A disconnect clears both fields, so this check then fails and the service is started
		// again.
		if((backgroundEngineServiceComponentName != null) && (iBackgroundEngine != null))
		{
			return true;
		}

		startBackgroundEngineService(context);
		return (backgroundEngineServiceComponentName != null) ? true : false;
	}

	private void startBackgroundEngineService(Context context)
	{
		Intent service = new Intent();
		service.setClassName(Const.getAgentPackageName(), "com.evdazo.android.agent.BackgroundEngineService");

		backgroundEngineServiceComponentName = context.startService(service);

		if(backgroundEngineServiceComponentName != null)
		{
			// isBindPending stops a second bindService while a callback is outstanding. If
			// bindService returns false, the flag stays false and the next call retries.
			if((iBackgroundEngine == null) && !isBindPending)
			{
				Intent bindIntent = new Intent("com.evdazo.android.BACKGROUNDENGINE");
				bindIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				// Action plus package makes the bind intent explicit to the agent package.
				bindIntent.setPackage(Const.getAgentPackageName());
				isBindPending = context.bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	/**
	 * Callbacks for the service.
	 */
	private ServiceConnection mConnection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			iBackgroundEngine = IBackgroundEngine.Stub.asInterface(service);
			// The callback has arrived, so a later rebind is allowed again.
			isBindPending = false;
			isBackgroundEngineRunning = true;
			Log.d("MCLSERVICE:BackgroundEngineService", "CONNECTED !!!");
		}

		public void onServiceDisconnected(ComponentName className)
		{
			Log.d("MCLSERVICE:BackgroundEngineService", "DISCONNECTED !!!");
			// This is called when the connection with the service has been
			// unexpectedly disconnected - process crashed.
			backgroundEngineServiceComponentName = null;
			iBackgroundEngine = null;
			isBackgroundEngineRunning = false;
		}
	};

}
