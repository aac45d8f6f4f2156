/*
 * Application base class that, on creation, copies the package version and string resources into
 * static settings, installs a crash handler once storage is usable, and registers receivers for
 * PIN expiry and for remote-screen observer counts. Static fields expose the application context
 * and cached values to the rest of the program, so those helpers need onCreate to have run first.
 * Interpreter threads start through OnStartInterpreterThread and OnStartSubInterpreterThread. When
 * the main interpreter returns, terminateMclApp releases resources in the engine process, runs a
 * pending finish runnable on the main thread, broadcasts termination and usually kills the
 * process. A successful PIN is tracked by a five-minute timer that broadcasts expiry.
 */
package com.evdazo.android;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import androidx.multidex.MultiDexApplication;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.cloud.CloudUtils;
import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.common.util.AbstractScanner;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.common.util.MclContext;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.android.common.util.R;
import com.evdazo.intent.Const;
import com.evdazo.util.CustomExceptionHandler;
import com.evdazo.util.Releasable;
import com.evdazo.util.SubThreadTerminator;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class MclAndroidApplication extends MultiDexApplication {

	/**
	 * Stays -1 until callbackSdCardReady records the time, and goes back to -1 in onTerminate.
	 */
	private static long startTime = -1;

	@Override
	public void onTerminate() {
		startTime = -1;
		super.onTerminate();
	}

	public static long getStartTime() {
		return startTime;
	}

	private static ComponentName preferredHomeKiosk;

	public static void setPreferredHomeKiosk(ComponentName kiosk) {
		preferredHomeKiosk = kiosk;
	}

	public static ComponentName getPreferredHomeKiosk() {
		// With no kiosk set, each call builds a new name for the LoadingAlias activity in the
		// launcher package.
		return preferredHomeKiosk == null ? new ComponentName(Const.getLauncherPackageName(),
				"com.evdazo.android.mcllauncher.LoadingAlias") : preferredHomeKiosk;
	}

	private static boolean targetMP13 = false;

	public static boolean isTargetMP13() {
		return targetMP13;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// Package "x.agent" with version "4.7.2" gives true; version "4.8" or a package name
			// without ".agent" gives false.
			targetMP13 = getPackageName().contains(".agent") && (getPackageManager().getPackageInfo(getPackageName(), 0).versionName.startsWith("4.7")
					|| getPackageManager().getPackageInfo(getPackageName(), 0).versionName.startsWith("7777.7777")
					|| getPackageManager().getPackageInfo(getPackageName(), 0).versionName.startsWith("0.7"));
		} catch (PackageManager.NameNotFoundException e) {
			// The running app's own package is always installed, so this branch only turns the
			// checked exception into an unchecked one.
			throw new RuntimeException("Impossible");
		}
		ACCOUNT_TYPE = getResources().getString(R.string.android_account_type);
		// These CloudUtils statics are overwritten from resources, so code that reads them before
		// onCreate sees their previous values.
		CloudUtils.DEFAULT_ENTERPRISE_ADMIN_DOMAIN = getResources().getString(R.string.default_enterprise_admin_domain);
		CloudUtils.DEFAULT_ACCOUNT_DOMAIN = getResources().getString(R.string.default_account_admin_domain);
		applicationContext = getApplicationContext();
		// When the platform string contains "MOT_MC67", internal storage is used and the ready
		// callback runs without checking external storage.
		FileUtils.USE_INTERNAL_STORAGE_FOR_APP_DATA = NamedVariableProvider.buildMCL_PLATFORM(applicationContext)
				.contains("MOT_MC67");
		if (FileUtils.USE_INTERNAL_STORAGE_FOR_APP_DATA ||
				Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			callbackSdCardReady();
		}

		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Fired by the timer scheduled in setLastPinSuccessTime; the PIN is marked expired
				// without cancelling any timer.
				resetPinValidityTimeout();
			}
		}, new IntentFilter(PIN_EXPIRED_ACTION));
		
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing extra counts as 0, which sets the variable to "N".
				int nConnecteds = intent.getIntExtra("nConnected", 0);
				if (nConnecteds > 0) {
					MclEngineProxy.SetNamedVariable("MCL_REMOTE_SESSION", "Y");
				}
				else {
					MclEngineProxy.SetNamedVariable("MCL_REMOTE_SESSION", "N");
				}
			}
		}, new IntentFilter("com.mcltechnologie.android.remotescreen.OBSERVER_CONNECTED"));
		// The removal comes after registration, so it applies to this process's later
		// registrations and not to the receiver above.
		if (!Const.isEngineProcess())
			removeStickyBroadcast(new Intent("com.mcltechnologie.android.remotescreen.OBSERVER_CONNECTED"));
	}

	public static boolean hasHardKeyboard() {
		// True only when the configuration reports a QWERTY keyboard.
		return (applicationContext.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY);
	}

	private static int DEVICE_DEFAULT_ORIENTATION_CACHE = -1;

	public static int getDeviceDefaultOrientation() {
		// Computed on the first call and cached, so later rotations never change the answer.
		if (DEVICE_DEFAULT_ORIENTATION_CACHE < 0) {
			WindowManager windowManager = (WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE);
			Configuration config = applicationContext.getResources().getConfiguration();
			int rotation = windowManager.getDefaultDisplay().getRotation();
			// Rotation 0 in landscape, or rotation 90 in portrait, means the natural orientation
			// is landscape; rotation 90 in landscape gives portrait.
			if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && config.orientation == Configuration.ORIENTATION_LANDSCAPE)
					|| ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
				DEVICE_DEFAULT_ORIENTATION_CACHE = Configuration.ORIENTATION_LANDSCAPE;
			} else {
				DEVICE_DEFAULT_ORIENTATION_CACHE = Configuration.ORIENTATION_PORTRAIT;
			}
		}
		return DEVICE_DEFAULT_ORIENTATION_CACHE;
	}

	protected boolean postSdCardReadyInitDone = false;

	public void callbackSdCardReady() {
		startTime = System.currentTimeMillis();
		// The handler is installed only if it is not already the default, so repeated calls keep
		// one instance.
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler());
		}
	}

	public static boolean JUST_START = true;
	public static Context applicationContext;

	public static final String USER_DATA_PKC_KEY = "com.evdazo.pkc";

	public static boolean APP_INITIALIZED;

	public static void deployApplicationBootLoader() {
	}

	public static Context getAppContext() {
		return applicationContext;
	}

	/**
	 * Always returns true. When DispatchInterpreter returns, the whole app is shut down through
	 * terminateMclApp on this new thread.
	 */
	public boolean OnStartInterpreterThread(final long interpreterId) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Makes class lookups on this thread go through the application's class loader.
				Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
				MclEngineProxy.DispatchInterpreter(interpreterId);
				terminateMclApp();
			}
		});
		String name = "EngineInterpreterThread";
		if (Const.isAgentContext())
			name = "AgentInterpreterThread";
		thread.setName(name);
		// Unlike callbackSdCardReady, this replaces the default handler on every call.
		Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler());
		thread.start();
		return true;
	}

	/**
	 * The thread name is built as prefix, label, "-" and threadId; for example, label "Main" with
	 * id 3 in an agent context gives "Agent-Main-3".
	 */
	public boolean OnStartSubInterpreterThread(final long interpreterId, final long threadId, final String sourceLabel) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
				Log.d("MclDroidJava", "Start subthread " + Thread.currentThread().getName());
				MclEngineProxy.DispatchInterpreter(interpreterId);
				Log.d("MclDroidJava", "Terminate subthread " + Thread.currentThread().getName());
				// Terminators are thread-local, so they must run here on the sub-thread; the
				// broadcast action ends with the Java thread id, not the threadId argument.
				executeTerminators();
				Intent intent = new Intent("com.evdazo.android.mclapp.action.ACTION_SUBTHREAD_TERMINATE" + Thread.currentThread().getId());
				getAppContext().sendBroadcast(intent);
			}
		});
		String name = sourceLabel;
		if (Const.isAgentContext())
			name = "Agent-" + name;
		else
			name = "Engine-" + name;
		name += "-";
		thread.setName(name + threadId);
		Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler());
		thread.start();
		return true;
	}

	/**
	 * Each thread keeps its own set, so a terminator registered on one sub-thread runs only when
	 * that same thread finishes.
	 */
	private static ThreadLocal<Set<SubThreadTerminator>> terminators = new ThreadLocal<Set<SubThreadTerminator>>();

	public static void registerSubThreadTerminator(SubThreadTerminator terminator) {
		Set<SubThreadTerminator> tmp = terminators.get();
		// The set is created on first registration; adding an equal terminator twice keeps one
		// entry.
		if (tmp == null) {
			tmp = new HashSet<SubThreadTerminator>();
			terminators.set(tmp);
		}
		tmp.add(terminator);
	}

	private void executeTerminators() {
		Set<SubThreadTerminator> tmps = terminators.get();
		if (tmps != null && tmps.size() > 0) {
			for (SubThreadTerminator tmp : tmps) {
				// Failures are logged per terminator so the remaining ones still run.
				try {
					tmp.terminate();
				} catch (Throwable e) {
					Log.w("Multi-threads", "Got an exeception when executing terminator in subInterpretor thread", e);
				}
			}
		}
		// Removing the value stops the set from staying attached to the thread.
		terminators.remove();
	}

	private static Set<Releasable> releasables = new HashSet<Releasable>();

	public static void terminateMclApp() {
		final Intent intent = new Intent(
				"com.evdazo.android.mclapp.action.ACTION_MCLAPP_TERMINATE");
		intent.putExtra("com.evdazo.mclapp.name",
				MclContext.getAppName());
		intent.putExtra("com.evdazo.mclapp.autoLogoutOnExit",
				MclContext.isForceLogoffOnExit());
		intent.putExtra("APP_PID", android.os.Process.myPid());
		Log.d("MclDroidJava", Thread.currentThread().getName() + " is ending");
		// Only the engine process releases resources. The scanner may be null, but the app manager
		// is used without a check.
		if (Const.isEngineProcess()) {
			Log.d("MclDroidJava", "Let's release the scanner before dying");
			AbstractScanner scanner = AbstractScanner.getScanner();
			if (scanner != null)
				scanner.syncRelease();
			AbstractAppManager appManager = AbstractAppManager.getManager();
			appManager.release();
			for (Releasable r : releasables) {
				r.release();
			}
			Log.i("MclDroidJava", "Killing runtime process on app exits");
		} else
			Log.wtf("MclDroidJava", "Agent is ending ???");
		if (finishActivityRunnable != null) {
			// The latch is released in finally, so an exception in the runnable still ends the
			// wait. If this runs on the main thread, the posted task cannot start until await
			// returns, so the wait lasts the full 3000 ms. Interruption is ignored and shutdown
			// continues.
			final CountDownLatch latch = new CountDownLatch(1);
			new Handler(Looper.getMainLooper()).post(() -> {
				try {
					finishActivityRunnable.run();
					finishActivityRunnable = null;
				} finally {
					latch.countDown();
				}
			});
			try {
				latch.await(3000l, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {

			}
		}

		Log.d("MclDroidJava",
				"Broadcasting termination intent... for anyone interested in com.evdazo.android.mclapp.action.ACTION_MCLAPP_TERMINATE");
		getAppContext().sendBroadcast(intent);
		Log.d("MclDroidJava", "This is my last words");
		// The process is killed unless the launcher's metadata "LauncherKillApp" equals "yes"; a
		// missing launcher package or missing metadata keeps the kill.
		boolean needKillProcess = true;
		try {
			ApplicationInfo info = getAppContext().getPackageManager().
					getApplicationInfo(Const.getLauncherPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				needKillProcess = !"yes".equals(info.metaData.get("LauncherKillApp"));
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (needKillProcess)
			android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Returns whether the set changed; registered objects are released only by terminateMclApp in
	 * the engine process.
	 */
	public static boolean register(Releasable r) {
		return releasables.add(r);
	}

	public static boolean unregister(Releasable r) {
		return releasables.remove(r);
	}

	/**
	 * An asset path that lists no children is treated as a file; for example, folder "a" holding
	 * "b.txt" adds "a/b.txt". Every return path gives true, so failures surface only as
	 * IOException.
	 */
	public static boolean listAssetFiles(String path, List files) throws IOException {
		String[] list;
		list = getAppContext().getAssets().list(path);
		if (list.length > 0) {
			// This is a folder
			for (String file : list) {
				if (!listAssetFiles(path + "/" + file, files))
					return false;
			}
		} else {
			// This is a file
			files.add(path);
		}
		return true;
	}

	private static Timer timer;

	public static void setLastPinSuccessTime() {
		// A new success replaces any pending timer. The task fires after 5*60*1000 = 300000 ms,
		// then cancels its own timer and clears the field only if no newer timer has replaced it.
		lastPinSuccessTime = System.currentTimeMillis();
		if (timer != null)
			timer.cancel();
		final Timer t = new Timer();
		timer = t;
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				applicationContext.sendBroadcast(new Intent(PIN_EXPIRED_ACTION));
				t.cancel();
				if (timer == t)
					timer = null;
			}
		}, 5 * 60 * 1000);
	}

	private static long lastPinSuccessTime = -1;

	public static boolean isLastPinSuccessStillValid() {
		// With the initial or reset value of -1, the sum is 299999, which is long past, so the
		// result is false.
		return lastPinSuccessTime + 5 * 60 * 1000 > System.currentTimeMillis();
	}

	public static void resetPinValidityTimeout() {
		lastPinSuccessTime = -1;
		// timer cleaned when timer extinguished.
	}

	public static final String NOTIFICATION_PREFS = "NOTIFICATION_PREFS";
	public static final String PIN_EXPIRED_ACTION = "com.evdazo.android.PIN_EXPIRED_ACTION";

	public static void notify(String text, int iconId, int contentIntentFlags,
			String targetIntentActivityFullname) {
		// commit writes synchronously, so the stored values are on disk when this returns.
		SharedPreferences pref = applicationContext.getSharedPreferences(NOTIFICATION_PREFS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("contentText", text);
		editor.putString("targetIntentActivityClassname",
				targetIntentActivityFullname);
		editor.putInt("icon", iconId);
		editor.putInt("targetIntentFlag", contentIntentFlags);
		editor.commit();
	}

	public static void clearNotify() {
		SharedPreferences pref = applicationContext.getSharedPreferences(NOTIFICATION_PREFS,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		// After clearing, the only entry left is a fresh random int under "random".
		editor.putInt("random", (new Random()).nextInt());
		editor.commit();
	}

	public void StartCoPilot() {
		Intent intent = new Intent("android.intent.action.MAIN");
		// NEW_TASK is required because the activity is started from the application context rather
		// than from an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClassName("com.alk.copilot.generic_enterprise", "com.alk.copilot.Copilot");
		startActivity(intent);
	}

	public static String ACCOUNT_TYPE;
	public static boolean IS_VOICE;
	public static boolean AUTO_START_LOGIN_APP;

	public static boolean appDesktopRunning;
	/**
	 * Run once on the main thread and then cleared by terminateMclApp.
	 */
	public static Runnable finishActivityRunnable;

}
