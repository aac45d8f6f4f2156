/*
 * Starts an Android service from an Intent built from the instruction's parameters, then binds to
 * it briefly to confirm that it answers. The parameters follow the same layout as the broadcast
 * instruction, except that an absent or empty package is replaced by the launcher package. After
 * startService succeeds, execute binds without auto-create and waits for the connection callback.
 * If the service is an IRemoteControlService it is asked whether it is healthy, and then the
 * connection is unbound. Each failure stage is reported as error 1 with its own message.
 */
package com.evdazo.android.commonsplugin.instruction;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.evdazo.MclEnvironment;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.common.util.SyntaxErrorException;
import com.evdazo.android.mcllauncher.IRemoteControlService;
import com.evdazo.intent.Const;
import com.evdazo.util.InstructionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StartServiceInstructionBSS extends AbstractInstruction {

	private static final String TAG = "MclDroidJava-BSS";

	private String action;
	private Uri data;
	private String mimeType;
	private String packageName;
	private String className;
	private List<String> categories = new ArrayList<String>();
	private int flags;
	private Bundle extras = new Bundle();
	/**
	 * Holds either an IRemoteControlService proxy or the raw IBinder. onServiceConnected sets it,
	 * and both disconnection and the end of execute clear it.
	 */
	private Object startedService;

	/**
	 * Short action and category names accepted in scripts. Each must match an Intent field named
	 * ACTION_ or CATEGORY_ plus the name, and the broadcast instruction reuses both lists.
	 */
	static final List<String> knownActions = Arrays.asList("MAIN", "VIEW", "ATTACH_DATA", "EDIT", "PICK", "CHOOSER", "GET_CONTENT", "DIAL", "CALL",
			"SEND", "SENDTO", "ANSWER", "INSERT", "DELETE", "RUN", "SYNC", "PICK_ACTIVITY", "SEARCH", "WEB_SEARCH", "FACTORY_TEST");
	static final List<String> knownCategories = Arrays.asList("DEFAULT", "BROWSABLE", "TAB", "ALTERNATIVE", "SELECTED_ALTERNATIVE", "LAUNCHER", "INFO",
			"HOME", "PREFERENCE", "TEST", "CAR_DOCK", "DESK_DOCK", "LE_DESK_DOCK", "HE_DESK_DOCK", "CAR_MODE", "APP_MARKET");

	public StartServiceInstructionBSS(SmartCollection sc) {
		super(sc);
		action = sc.safeGetString(1, Intent.ACTION_VIEW);
		if (knownActions.contains(action))
			try {
				action = (String) Intent.class.getField("ACTION_" + action).get(Intent.class);
			} catch (IllegalAccessException e) {
				throw new SyntaxErrorException(1, action + " cannot be resolved");
			} catch (java.lang.NoSuchFieldException e) {
				throw new SyntaxErrorException(1, action + " cannot be resolved");
			}
		String dataString = sc.safeGetString(2, "");
		if (dataString.length() > 0) {
			data = Uri.parse(dataString);
		}
		mimeType = sc.safeGetString(3, null);
		packageName = sc.safeGetString(4, 0, null);
		// Because the launcher package is filled in here, execute takes its class-only branch only
		// if that package name is itself null.
		if (packageName == null || packageName.length() == 0)
			packageName = Const.getLauncherPackageName();
		className = sc.safeGetString(4, 1, null);
		dataString = sc.safeGetString(5, "");

		if (dataString.length() > 0) {
			resolveCategories(dataString.split(","));
		}
		flags = sc.safeGetInt(6, 0);
		for (int i = 7; i < sc.size(); i++) {
			InstructionUtil.populateIntent(extras, sc.getString(i, 0), sc.safeGetString(i, 1, "S"), sc.safeGetString(i, 2, null));
		}
	}

	@Override
	public void execute(Context ctx, MclEnvironment mclEnv) {
		Intent intent = new Intent();
		intent.setAction(action);
		if (mimeType == null) {
			intent.setData(data);
		} else {
			intent.setDataAndType(data, mimeType);
		}
		if (packageName != null) {
			if (className != null) {
				intent.setComponent(new ComponentName(packageName, className));
			} else {
				intent.setPackage(packageName);
			}
		} else if (className != null) {
			intent.setComponent(new ComponentName(Const.getLauncherPackageName(), className));
		}
		for (String category : categories) {
			intent.addCategory(category);
		}
		intent.addFlags(flags);
		if (extras.size() > 0) {
			intent.putExtras(extras);
		}
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		try {
			ComponentName cn = ctx.startService(intent);
			// startService returns null when no matching service exists, and in that case nothing
			// is bound.
			if (cn == null) {
				Log.e(TAG, "Fail to start service:" + intent.getAction());
				mclEnv.SetError(1L, "Service unavailable");
			} else {
				Log.i(TAG, "startService:" + intent.getAction() + " triggered " + cn.getPackageName() + "/" + cn.getClassName());
				// The empty array serves only as the monitor shared by execute and the connection
				// callback.
				final Object[] WAITER = new Object[0];
				final ServiceConnection conn = new ServiceConnection() {

					@Override
					public void onServiceConnected(ComponentName name, IBinder service) {
						// Only class names containing "RemoteScreenControlService" are wrapped as
						// IRemoteControlService, so only those services get the health check
						// below.
						if (className != null && className.contains("RemoteScreenControlService")) {
							startedService = IRemoteControlService.Stub.asInterface(service);

						} else {
							startedService = service;
						}

						// Execute holds this monitor from before bindService until wait releases
						// it. As a result the callback cannot notify before the wait has started.
						synchronized (WAITER) {
							Log.i(TAG, "onServiceConnected:" + name.getPackageName() + "/" + name.getClassName() + " (will notify BSS)");
							WAITER.notify();
						}
					}

					@Override
					public void onServiceDisconnected(ComponentName name) {
						Log.i(TAG, "onServiceDisconnected:" + name.getPackageName() + "/" + name.getClassName());
						startedService = null;
					}
				};
				boolean isOK = true;
				// Bind and wait up to 2 seconds for the connection callback
				synchronized (WAITER) {
					Log.i(TAG, "will bind service for Action:" + intent.getAction());
					// Flag 0 leaves out BIND_AUTO_CREATE, so the bind attaches only to the service
					// started just above.
					ctx.bindService(intent, conn, 0);
					try {
						Log.i(TAG, "start waiting for service (max 2sec):" + intent.getAction());
						// If no callback arrives in time, the wait simply ends. startedService
						// stays null and the service counts as failed.
						WAITER.wait(2 * 1000);
					} catch (InterruptedException e) {
						// An interrupt only ends the wait early; the outcome still depends on
						// whether startedService was set.
						Log.e("MclDroidJava", "Interrupted while waiting service", e);
					}
				}
				if (startedService != null) {
					if (startedService instanceof IRemoteControlService) {
						Log.i(TAG, "service is bound and is an HealthReporter... will check healthy");
						isOK = ((IRemoteControlService) startedService).isHealthy(intent);
						Log.i(TAG, "Got health response:" + isOK);
					} else {
						Log.i(TAG, "service is bound");
					}
				} else {
					isOK = false;
				}
				Log.i(TAG, "Unbinding service from BSS");
				// The connection is released whether the health check passed, failed or never ran.
				ctx.unbindService(conn);
				startedService = null;
				if (!isOK) {
					Log.e(TAG, "Service didn't start properly");
					mclEnv.SetError(1L, "Service didn't start properly");
				}
				Log.i(TAG, "End of synchronized execute");
			}
		} catch (SecurityException e) {
			Log.e(TAG, "Service not allowed", e);
			mclEnv.SetError(1L, "Service not allowed");
		} catch (RemoteException e) {
			Log.e(TAG, "Fail to check remote service healthiness", e);
			mclEnv.SetError(1L, "Fail to check remote service healthiness");
		}
	}

	private void resolveCategories(String[] categories) {
		for (String category : categories) {
			// Resolved the same way as actions. The comma list is not trimmed, so names with
			// spaces pass through unchanged.
			if (knownCategories.contains(category))
				try {
					category = (String) Intent.class.getField("CATEGORY_" + category).get(Intent.class);
				} catch (IllegalAccessException e) {
					throw new SyntaxErrorException(1, "category " + category + " cannot be resolved");
				} catch (java.lang.NoSuchFieldException e) {
					throw new SyntaxErrorException(1, "category " + category + " cannot be resolved");

				}
			this.categories.add(category);
		}
	}
}
