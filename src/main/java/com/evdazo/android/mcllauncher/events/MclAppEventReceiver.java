package com.evdazo.android.mcllauncher.events;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.common.util.IApplicationInfo;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.android.mcllauncher.AppLauncherApplicationsConfig;
import com.evdazo.android.mcllauncher.AppLauncherConfig;
import com.evdazo.android.mcllauncher.DesktopActivity;
import com.evdazo.android.mcllauncher.MclApplicationsManager;
import com.evdazo.android.mcllauncher.SdCardNotAvailableException;
import com.evdazo.android.rpc.IAppLauncherProvider;
import com.evdazo.intent.Const;
import com.evdazo.util.EventLogger;
import com.evdazo.util.StringUtil;

import java.util.Iterator;
import java.util.List;

/**
 * Receives the start and terminate broadcasts of MCL apps. The login state, auto-logoff flag and
 * session timestamp are fields, so they carry over between broadcasts only for as long as this
 * receiver instance lives.
 */
public class MclAppEventReceiver extends BroadcastReceiver {

	/**
	 * Set at construction and again each time the login app starts. It records whether the user
	 * was already logged in before that login app run.
	 */
	private boolean wasLogged = false;
	/**
	 * Set only by the delayed forced-logoff runnable. The next terminate reads it and clears it.
	 */
	private boolean wasAutoLogOff = false;
	/**
	 * Session stamp captured when the login app starts. It is never null, so the comparison on
	 * terminate cannot throw.
	 */
	private String userLoggedTimestamp = "";

	public MclAppEventReceiver(boolean hasUserLogged) {
		this.wasLogged = hasUserLogged;
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.evdazo.android.mclapp.action.ACTION_MCLAPP_TERMINATE".equals(action)) {
			// a mcl app is terminated

			String appName = intent.getStringExtra("com.evdazo.mclapp.name");
			boolean loginApp = (DesktopActivity.isLoginApplication(appName));

			// auto start login app only if app that is terminated is not login
			// app or if it is login app but user has not logged in system
			MclAndroidApplication.AUTO_START_LOGIN_APP = (!NamedVariableProvider.isLogged() && (!loginApp || (loginApp && wasLogged && !wasAutoLogOff)));
			// Cleared right after use, so one forced logoff suppresses the login-app auto start
			// only once.
			wasAutoLogOff = false;

			// restore MclAppDesktop activity
			Intent i = new Intent(context, DesktopActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			context.startActivity(i);

			IAppLauncherProvider.unbind();

            // make sure the process of the terminated app is gone
            int appPid = intent.getIntExtra("APP_PID", -1);
            // A missing extra gives -1, and no pid of 0 or below is passed to killProcess.
            if (appPid > 0) android.os.Process.killProcess(appPid);


            // The reload is skipped when either the config or its file is null.
            if(AppLauncherConfig.getConfig() != null && AppLauncherConfig.getAppLauncherConfigFile() != null)
                AppLauncherConfig.getConfig().reload(AppLauncherConfig.getAppLauncherConfigFile());

			MclApplicationsManager.getInstance().notifyMclAppLifecycleListeners(false);
			logAppTerminateEvent(appName);

			// With a null or empty name, no login handling, logoff runner or bring-to-front is set
			// up.
			if (!StringUtil.isEmpty(appName)) { // safety check

                // special handling for login app
				if (loginApp) {

					// The logged state after the login app ends decides the branch: a new login
					// logs the event and may auto-start the default app, and a login that
					// disappeared logs a logout.
					if (NamedVariableProvider.isLogged()) {
						if (!wasLogged) {
							logLoginEvent();
						}

						Log.d("MclDroidJava", "If an after login app is defined, then it must start now !");
						final String autoStartAppName = getDefaultUserAppName();
						if (!StringUtil.isEmpty(autoStartAppName)) {
							boolean found = false;

							try {
								List<IApplicationInfo> apps = MclApplicationsManager.getInstance().getAllExistingApplications(true);

								// Only apps kept by the desktop filter count, and codes are
								// compared ignoring case.
								apps = DesktopActivity.INSTANCE.filterAndSortApplications(apps);
								Iterator<IApplicationInfo> iter = apps.iterator();
								while (iter.hasNext()) {
									IApplicationInfo iApp = iter.next();
									if (iApp.getCode().equalsIgnoreCase(autoStartAppName)) {
										found = true;
										break;
									}
								}

								// The default app starts only if the user was not logged before
								// the login app ran, or the session stamp has changed since.
								// Rerunning the login app within one session therefore does not
								// relaunch it.
								if (found) {
									// app exists and user was not already logged with the same session
									if (!wasLogged || (wasLogged && !userLoggedTimestamp.equals(MclEngineProxy.GetNamedVariable("USR_LOGGED_TIMESTAMP")))) {
										Runnable r = new Runnable() {
											@Override
											public void run() {
												MclApplicationsManager.getInstance().startMclAppIfAllowed(context, autoStartAppName, "AUTO");
											}
										};

										// Without a desktop instance the default app is not
										// auto-started.
										if (DesktopActivity.INSTANCE != null) {
                                            MclApplicationsManager.getInstance().markMclAppAsStopped(); // to prevent a double start
                                            new Handler(Looper.getMainLooper()).postDelayed(r, 150);
                                        }
									}
								}
							}
							catch (SdCardNotAvailableException e) {
								Log.e("MclDroidJava", "No sdcard!!!", e);
							}
						}
					} else if (wasLogged) {
						logLogoutEvent();
					}

				} else if (AppLauncherApplicationsConfig.getConfig().getForceLogoffOnExit(appName) && NamedVariableProvider.isLogged()) {
					// execute logoff procedure if any
					Runnable r = new Runnable() {
						@Override
						public void run() {
							DesktopActivity.displaySplashScreenIfDefined(DesktopActivity.INSTANCE.getLoginApplication(), DesktopActivity.INSTANCE, true);
							new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
									@Override
									public void run() {
										// mark autoLogoff to prevent auto start of login application
										// on subsequent ACTION_MCLAPP_START intent
										wasAutoLogOff = true;
										// user has been logged-off so no application can be started
										DesktopActivity.INSTANCE.startMclApp(DesktopActivity.INSTANCE.getLoginApplication(), "ONAUTOLOGOFF");
									}
							}, 200);
						}
					};
					// The runner is handed to the desktop to run later, and is dropped if there is
					// no desktop. When it runs, it shows the splash screen, then 200 ms later
					// flags the auto logoff and starts the login app.
					if (DesktopActivity.INSTANCE != null) DesktopActivity.INSTANCE.setAutoStartRunner(r);

				}

                // bring the desktop back to front once the app has ended
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    Intent DesktopInstance = new Intent();
                    DesktopInstance.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
                    DesktopInstance.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    DesktopInstance.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // An explicit component in the agent package, with NEW_TASK because a receiver
                    // context is not an activity.
                    DesktopInstance.setComponent(new ComponentName(Const.getAgentPackageName(), DesktopActivity.class.getName()));
                    context.startActivity(DesktopInstance);
                }, 150);

			}

		} else if ("com.evdazo.android.mclapp.action.ACTION_MCLAPP_START".equals(action)) {
			// a mcl app starts

			// ensures that if auto start login app or default after user
			// login is enabled, they will actually start only on first ACTION_MCLAPP_TERMINATE
			MclAndroidApplication.AUTO_START_LOGIN_APP = false;
			MclApplicationsManager.getInstance().notifyMclAppLifecycleListeners(true);
			String appName = intent.getStringExtra("com.evdazo.mclapp.name");
			logAppStartedEvent(appName);

			if (!StringUtil.isEmpty(appName)) {
				if (DesktopActivity.isLoginApplication(appName)) {
					// Captures the state at login-app start so the terminate handler can tell
					// whether a login happened during this run.
					wasLogged = NamedVariableProvider.isLogged();
					userLoggedTimestamp = wasLogged ? MclEngineProxy.GetNamedVariable("USR_LOGGED_TIMESTAMP") : "";
					if (userLoggedTimestamp == null) userLoggedTimestamp = "";
				}
			}

		}
	}

	/**
	 * Reads the USR_DEFAULT_APP named variable.
	 * If it is empty, falls back to the default after login app of the launcher config.
	 *
	 * @return the app name
	 */
	public String getDefaultUserAppName() {
		// A non-empty user variable wins over the launcher config. The result can still be empty,
		// which callers check.
		String defaultAppName = MclEngineProxy.GetNamedVariable("USR_DEFAULT_APP");
		if (StringUtil.isEmpty(defaultAppName)) {
			// take default launcher config value
            defaultAppName = AppLauncherConfig.getConfig().getDefaultAfterLoginApp();
		}

		return defaultAppName;
	}

	private void logLoginEvent() {
        // The payload is key/value pairs in JSON syntax without the enclosing braces.
        EventLogger.MAIN.log("DSK", "D", "USR_LOGIN", "1", "\"Usr_Id\":\"" + MclEngineProxy.GetNamedVariable("USR_ID") +
            "\",\"Usr_Name\":\"" + MclEngineProxy.GetNamedVariable("USR_NAME") + "\"");
    }

	private void logLogoutEvent() {
        // Automatic is always "false" here. This logout is detected only when the login app ends
        // while the user is no longer logged in.
        EventLogger.MAIN.log("DSK", "D", "USR_LOGOUT", "1", "\"Usr_Id\":\"" + MclEngineProxy.GetNamedVariable("USR_ID") +
            "\",\"Usr_Name\":\"" + MclEngineProxy.GetNamedVariable("USR_NAME") + "\",\"Automatic\":\"" + "false" + "\"");
    }

	private void logAppStartedEvent(String appName) {
        EventLogger.MAIN.log("DSK", "D", "APP_STARTED", "1", "\"App_Name\":\"" + appName + "\"");
	}

	private void logAppTerminateEvent(String appName) {
        EventLogger.MAIN.log("DSK", "D", "APP_ENDED", "1", "\"App_Name\":\"" + appName + "\"");
	}

}
