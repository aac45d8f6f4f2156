/*
 * Installs or uninstalls an Android package for an engine instruction, either silently or through
 * the system prompt. execute picks the route. In silent mode, when running in an engine context,
 * it first asks a remote background engine, then falls back to local calls. The local calls try a
 * manufacturer app manager, then the PackageInstaller session API, then reflected PackageManager
 * methods. The reflected routes start an InstallProgressWatcher thread that polls the package
 * manager and publishes its verdict through the static SUCCESS flag and the MONITOR lock. Status 0
 * means done, 1 means the route is unavailable or did not succeed, and -1 or 2 mean failure.
 */
package com.evdazo.android.comm.instruction;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclEnvironment;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.rpc.IBackgroundEngineProvider;
import com.evdazo.android.service.activitywrapper.ExternalActivityWrapper;
import com.evdazo.intent.Const;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class SXAInstruction extends AbstractInstruction {

	/**
	 * Lock that installUsingPackageInstallerAPI waits on and that the commit receiver notifies
	 * once a session result arrives.
	 */
	private static final Object[] INSTALL__LOCK = new Object[0];
	/**
	 * Lock the reflected install and uninstall calls wait on; every watcher calls notifyAll on it
	 * when its polling ends.
	 */
	private static final Object[] MONITOR = new Object[0];
	/**
	 * Static result of the watcher, reset to false before each reflected call and read after the
	 * wait, so it holds whatever the last finishing watcher published.
	 */
	private static final AtomicBoolean SUCCESS = new AtomicBoolean(false);

	private static final String TAG = "MCLDJ-SXA";

	/**
	 * Holds an apk path when installing and a package name when uninstalling.
	 */
	String filePathOrPackageName;
	private boolean isInstall = true;
	private boolean silentMode = true;
	private boolean deleteAfterInstall = true;
	/**
	 * Maximum time in milliseconds to wait for an operation to complete; the data constructor
	 * defaults it to 60000.
	 */
	private long watchTimeout;
	private long watchInterval;

	public SXAInstruction(SmartCollection pData) {
		super(pData);
		
		// Parameter 1 selects the action: any value other than I (case-insensitive) means
		// uninstall, and a missing value defaults to install.
		isInstall = pData.safeGetString(1, "I").equalsIgnoreCase("I");
		if (isInstall) {
			// With function params, parameter 2 is resolved as a filename; otherwise the raw
			// string goes through the engine's file location lookup.
			if(pData.getMclFunctionParams() != null){
                        	filePathOrPackageName = pData.getMclFunctionParams().GetParamAsFilename(2, true, "");
			}else {
				filePathOrPackageName = MclEngineProxy.GetFileLocation(pData.safeGetString(2, ""));
			}

		} else {
			// For uninstall, parameter 2 is used as the package name exactly as given.
			filePathOrPackageName = pData.safeGetString(2, "");
		}

		// Parameter 3 is the timeout in milliseconds, 60 seconds when absent.
		this.watchTimeout = pData.safeGetLong(3, (long) (1000 * 60));
		// Parameters 4 and 5 default to Y, so silent mode and deletion after install stay on
		// unless set to another value.
		silentMode = pData.safeGetString(4, "Y").equalsIgnoreCase("Y");
		deleteAfterInstall = pData.safeGetString(5, "Y").equalsIgnoreCase("Y");
		
		
		
	}

	/**
	 * Builds an instruction directly from values; unlike the data constructor it also sets the
	 * polling interval.
	 */
	public SXAInstruction(String fileLocation, boolean installation, boolean executeBySilentMode, boolean executeDeleteAfterInstall, long maxTimeoutWatchActionComplete, long intervalWatchActionCompleteInMs) {
		super();
		this.filePathOrPackageName = fileLocation;
		this.isInstall = installation;
		this.silentMode = executeBySilentMode;
		this.deleteAfterInstall = executeDeleteAfterInstall;
		this.filePathOrPackageName = fileLocation;

		this.watchTimeout = maxTimeoutWatchActionComplete;
		this.watchInterval = intervalWatchActionCompleteInMs;
	}

	@Override
	public void execute(Context pContext, MclEnvironment pEnv) {
		try {
		
			// -1 means no route has reported yet, so the local fallback below runs unless the
			// remote call returned 0.
			int status = -1;
			Log.d(TAG, "execute SXA with: isInstall=" +isInstall + " ; isSilent="+ silentMode +" ; filePathOrPackageName="+filePathOrPackageName+"; deleteAfter = "+ deleteAfterInstall);
			if (silentMode) {
				// The remote route is tried only in an engine context with a background engine
				// binding available.
				boolean isemulate = (Const.isEngineContext() && (IBackgroundEngineProvider.getIBackgroundEngine(pContext)!= null)) ;
				if (isemulate){
					Log.d(TAG, "called from non agent context: let's execute this remotly by the Agent");
					try {					
						if (isInstall) {
							status = IBackgroundEngineProvider.getIBackgroundEngine(pContext).executeSilentInstall(filePathOrPackageName, watchTimeout, deleteAfterInstall);
						} else {						
							status = IBackgroundEngineProvider.getIBackgroundEngine(pContext).executeSilentUninstall(filePathOrPackageName, watchTimeout);
						}						
					} catch (Exception e) {
						// A remote exception leaves status at -1, so the local path runs next.
						Log.e(TAG, "Exception on remote SXA... fallback to local call", e);
					}
		
				}
				// Any nonzero remote result, including 1, triggers a local attempt with the same
				// arguments.
				if (status != 0){
					if (isInstall) {
						Log.d(TAG, "Start silent installation");
						status = executeSilentInstall(pContext, filePathOrPackageName, watchTimeout, deleteAfterInstall);
					} else {						
						Log.d(TAG, "Start silent de-installation");
						status = executeSilentUninstall(pContext, filePathOrPackageName, watchTimeout);
					}
				}
				
				// On failure the apk is checked again to choose the error reported to the
				// environment; a signature mismatch takes priority over the status code.
				if (status !=0){
					// signature check
					String path = getFilePathOrPackageName();
					boolean signaturecheck = true;
					if (isInstall) {
						// The check reads a publicly readable copy, which is deleted afterwards
						// when it differs from the original path.
						String localpath = FileUtils.getPublicReadableLocation(path);
						signaturecheck = signatureSanityCheck(new File(localpath));
						if (!localpath.equals(path)) FileUtils.deleteFolderOrFile(new File(localpath));
					}
					// Log with error code
					if (!signaturecheck) {						
						Log.e(TAG, "Signature inconsistency (VAR_99=1)");
						if (pEnv != null) pEnv.SetError(1, "Signature inconsistency");
					} else if (status == 1) {						
						Log.e(TAG, "Permission denied (VAR_99=2)");
						if (pEnv != null) pEnv.SetError(2, "Permission denied");
					} else if (!isInstall) {
						Log.e(TAG, "Uninstall failure (VAR_99=1)");
						if (pEnv != null) pEnv.SetError(1, "Uninstall failure");
					} else {						
						Log.e(TAG, "Unexpected failure. Check apk integrity and signature (VAR_99=1)");
						if (pEnv != null) pEnv.SetError(1, "Unexpected failure. Check apk integrity and signature");
					}
				}
			
			} else {
				if (isInstall) {
					Log.d(TAG, "Start interactive installation");
					status = installWithPrompt(pContext);
					Log.d(TAG, "Result of interactive installation is " + status);
				} else {					
					Log.d(TAG, "Start interactive de-installation");
					status= uninstallWithPrompt(pContext);
					Log.d(TAG, "Result of interactive de-installation is " + status);
				}
				
				// In case of install we delete files after install 
				if (status == 0 && isInstall && deleteAfterInstall){
					Log.d(TAG, "Delete useless files after install");
					FileUtils.deleteFolderOrFile(new File(filePathOrPackageName));
				}
				
			}
		
		
		} finally {
			// Sent in finally so desktop refresh happens even when an operation throws.
			pContext.sendBroadcast(new Intent("APPDESKTOP_NEED_REFRESH"));
		}

	}
	
	
	/**
	 * Tries the manufacturer app manager first; only status 1 falls through to the reflected
	 * PackageManager.deletePackage route, and any other result is returned unchanged.
	 */
	public static int executeSilentUninstall(Context pContext, String packageName, long maxTimeoutWatchActionComplete) {


		int status;

		Log.d(TAG, "Try to de-install silently through AppManager (manufacturer specific API)");
		status = AbstractAppManager.getManager().uninstallApp(packageName);
		// 1 means the manufacturer specific API is not available on this device
		if (status == 1){
			Log.d(TAG, "Fail to de-install silently through AppManager. Let's try using default implementation (should work if system signature present)");
			status = uninstallWithoutPromptUsingPM(pContext, packageName, maxTimeoutWatchActionComplete);
		} 
		
		Log.d(TAG, "Result of silent de-install is " + status);
		return status;
	}

	/**
	 * Returns 0 on success, 1 when no route is available, -1 when the archive cannot be parsed. It
	 * works on a publicly readable copy (localpath); with deletefiles set, it removes copy and
	 * original only after success or when the same version is already installed.
	 */
	public static int executeSilentInstall(Context pContext, String tempPath, long maxTimeoutWatchActionComplete, boolean deletefiles) {
		
		
		int status;

		String localpath = FileUtils.getPublicReadableLocation(tempPath);
		
		PackageManager pm = pContext.getPackageManager();
		// Parsing the archive gives the package name and version code used to tell a fresh install
		// from a reinstall, upgrade or downgrade.
		PackageInfo packageInfo1 = pm.getPackageArchiveInfo(localpath, PackageManager.GET_PERMISSIONS);

		if (packageInfo1 != null){
			boolean isUpgrade = false;
			PackageInfo packageInfo2 = null;
			try {
				// NameNotFoundException means the package is not installed, so this becomes a
				// fresh install.
				packageInfo2 = pContext.getPackageManager().getPackageInfo(packageInfo1.packageName, 0);
				if (packageInfo2 != null) isUpgrade = true;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				isUpgrade = false;
			}
	
			// Equal version codes count as already installed and return 0 without installing, e.g.
			// archive code 42 over installed 42.
			if (packageInfo2 != null && packageInfo1.versionCode == packageInfo2.versionCode){
				if (deletefiles) {
					FileUtils.deleteFolderOrFile(new File(localpath));
					if (!localpath.equals(tempPath)) FileUtils.deleteFolderOrFile(new File(tempPath));
				}
				Log.d(TAG, "Skip installation because already installed. Silent installation result is " + 0);
				return 0;
			}
			// if dowgrade, uninstall previous version
			else if (packageInfo2 != null && packageInfo2.packageName.startsWith("com.evdazo") && packageInfo2.packageName.contains("engine") && packageInfo1.versionCode < packageInfo2.versionCode){
				Log.d(TAG, "Engine downgrade detected. Try to un-install existing version");
				int uninstStatus = executeSilentUninstall(pContext, packageInfo2.packageName, maxTimeoutWatchActionComplete/2);
				Log.d(TAG, "Uninstallation result:"+uninstStatus);
				if (uninstStatus == 0) isUpgrade = false; // we can install 
			}
	
			// isUpgrade chooses between the manager's upgrade and install calls.
			if (isUpgrade){
				Log.d(TAG, "Try to upgrade silently using AppManager (manufacturer specific solution)");
				status = AbstractAppManager.getManager().upgradeApp(localpath);
			} else {
				Log.d(TAG, "Try to install silently using AppManager (manufacturer specific solution)");
				status = AbstractAppManager.getManager().installApp(localpath);
			}
	
			if (status == 1){
				// Fall back to Android API solution 
				// first with SDK 21 and greater
				Log.d(TAG, "Fail to install/upgrade using AppManager (manufacturer specific solution). Let's try with default Android API (should work with System Signature)");
				// The session API exists only from Lollipop; on older versions status stays 1 and
				// the reflected route is tried next.
				if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					status = installUsingPackageInstallerAPI(pContext, localpath, maxTimeoutWatchActionComplete);					
				}	
				// then with the hidden PackageManager method
				if (status == 1) {
					status = installWithoutPromptUsingPM(pContext, localpath, maxTimeoutWatchActionComplete);					
				}
			}
		} else {
			Log.e(TAG, "SXA package at "+localpath+" is not a valid android app (packageInfo isn't readable)");
			status = -1;
		}
		
		Log.d(TAG, "Silent installation result is " + status);
		
		// Cleanup happens only on success, so a failed install leaves the apk in place for
		// execute's signature check.
		if (status == 0 && deletefiles){
			Log.d(TAG, "Clean up : deleting source apk");
			FileUtils.deleteFolderOrFile(new File(localpath));
			if (!localpath.equals(tempPath)) FileUtils.deleteFolderOrFile(new File(tempPath));
		}
		
		return status;
	}

	

	/**
	 * Opens the system delete screen for the package and waits; a wrapper result of 1 counts as
	 * success, anything else returns 2.
	 */
	private int uninstallWithPrompt(Context context) {
		boolean success = true;
		
		int result = ExternalActivityWrapper.startExternalActivityAndWait(context, getPackageNameToUninstall(context)
					
		, Intent.ACTION_DELETE
		, "application/vnd.android.package-archive"
		, null
		
		, true);
		
		if (result != 1) success = false;

		return success ? 0 : 2;
	}

	/**
	 * Returns 2 without showing anything when the path is null, empty or missing; otherwise opens
	 * the installer view for the apk and maps a wrapper result of 1 to 0.
	 */
	private int installWithPrompt(Context context) {
		boolean success = true;

		if ((filePathOrPackageName==null) || (filePathOrPackageName.length()<=0) || (!(new File(filePathOrPackageName).exists()))) {
			success = false;
		}else {
			int result = ExternalActivityWrapper.startExternalActivityAndWait(context, filePathOrPackageName
							
						, Intent.ACTION_VIEW
						, "application/vnd.android.package-archive"
						, null
						
						, true);
			
			if (result != 1) success = false;
		}
		
		
		return success ? 0 : 2;
	}

	public String getFilePathOrPackageName() {
		return filePathOrPackageName;
	}

	public void setFilePathOrPackageName(String filePathOrPackageName) {
		this.filePathOrPackageName = filePathOrPackageName;
	}

	public boolean isInstall() {
		return isInstall;
	}

	public void setInstall(boolean isInstall) {
		this.isInstall = isInstall;
	}

	public boolean isSilentMode() {
		return silentMode;
	}

	public void setSilentMode(boolean silentMode) {
		this.silentMode = silentMode;
	}

	public boolean isDeleteAfterInstall() {
		return deleteAfterInstall;
	}

	public void setDeleteAfterInstall(boolean deleteAfterInstall) {
		this.deleteAfterInstall = deleteAfterInstall;
	}

	private String getPackageNameToUninstall(Context context) {
		return filePathOrPackageName;
	}

	

	/**
	 * Uninstall the app without prompt, using the PackageManager
	 */
	private static int uninstallWithoutPromptUsingPM(Context pContext, String pPackageName, long timeout) {
		PackageManager pPackageManager = pContext.getPackageManager();
		int res;
		PackageInfo packageInfo;

		// Disable lint on reflected methods
		@SuppressWarnings("lint") Method m = getDeletePackageMethod();

		// Without the reflected method this route is unavailable and reports 1.
		if (m == null) {
			return 1;
		}

		try {
			packageInfo = pPackageManager.getPackageInfo(pPackageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			// A package that is not installed counts as already removed and returns 0 without
			// invoking anything.
			return 0;
		}
		if (packageInfo == null) {
			return 0;
		}
					

			// The watcher polls every 200 ms until the package is gone or the timeout passes. It
			// starts before the delete call so a fast removal is still observed. SUCCESS is
			// cleared before start so an earlier result is not read.
			final InstallProgressWatcher watcher = new InstallProgressWatcher(pContext, packageInfo, true, timeout, 200);
			SUCCESS.set(false);
			watcher.start();

			// deletePackage gets no observer and flags 0, so completion is detected only through
			// the watcher.
			try {
				// PackageManager.deletePackage(String packageName,
				// IPackageDeleteObserver observer, int flags)
				m.invoke(pPackageManager, pPackageName, null, 0);
			} catch (IllegalAccessException e) {
				Log.e(TAG, "Fail to invoke PackageManager.deletePackage(...)", e);
				return 1;
			} catch (InvocationTargetException e) {
				Log.e(TAG, "Fail to invoke PackageManager.deletePackage(...)", e);
				return 1;
			}

	
			// Waits only if the watcher has not finished; its notifyAll on MONITOR ends the wait
			// early, otherwise it returns after timeout ms.
			if (!SUCCESS.get() && !watcher.isDone()) {
				synchronized (MONITOR) {
					try {
					Log.d(TAG, "uninstallWithoutPromptUsingPM start waiting up to "+timeout+" ms");
						MONITOR.wait(timeout);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			Log.d(TAG, "uninstallWithoutPromptUsingPM return "+SUCCESS.get());

		// 0 if the watcher saw the package disappear, 1 otherwise.
		res = SUCCESS.get() ? 0 : 1;

		return res;
	}

	@SuppressLint("NewApi")
	protected static int installUsingPackageInstallerAPI(Context ctxt, String packagename, long timeout) {

		// Starts at 1 so a timeout or a non-success callback keeps the fallback code; only the
		// commit receiver sets 0.
		AtomicInteger status = new AtomicInteger(1);

		OutputStream out = null;
		InputStream in = null;
		try {

			// create a PackageInstaller.Session object
			PackageInstaller.SessionParams sessionParams = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
			PackageInstaller sysInstaller = ctxt.getPackageManager().getPackageInstaller();
			// The same session id names the callback action and the PendingIntent request code.
			int id = sysInstaller.createSession(sessionParams);
			PackageInstaller.Session session = sysInstaller.openSession(id);

			// copy the apk
			File file = new File(packagename);
			in = new FileInputStream(file);
			out = session.openWrite("SilentPackageInstallerTest", 0, file.length());
			// Copies the apk into the session in 64 KiB chunks after declaring the full file
			// length.
			byte[] buffer = new byte[65536];
			int size;
			while ((size = in.read(buffer)) != -1) {
				out.write(buffer, 0, size);
			}
			// fsync flushes the written bytes to the session before the stream closes and the
			// session is committed.
			session.fsync(out);
			out.close();
			out = null;
			in.close();

			// send the install request
			IntentSender intentSender;
			// Commit and wait run while holding INSTALL__LOCK, and wait releases it, so a notify
			// from the receiver cannot arrive before this thread is waiting.
			synchronized (INSTALL__LOCK) {
				intentSender = getCommitCallback(id, ctxt, status);
				session.commit(intentSender);
				session.close();

				// wait result
				try {
					// Returns after the receiver notifies or after timeout ms; a
					// pending-user-action callback also notifies, leaving status at 1.
					INSTALL__LOCK.wait(timeout);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

		} catch (IOException ioe) {
			// Any I/O failure while creating or writing the session returns 1, which lets
			// executeSilentInstall fall through to the reflected route.
			return 1;
		} finally {
			try {
				if (null != out) {
					out.close();
				}
				if (null != in) {
					in.close();
				}
			} catch (IOException e) {
				// silently close the streams
			}
		}

		return status.get();
	}

	/**
	 * Registers a receiver for an action made unique by appending the session id, and returns an
	 * IntentSender that broadcasts that action with the install result.
	 */
	private static IntentSender getCommitCallback(final int id, final Context ctxt, final AtomicInteger status) {

		final String INTENT_ACTION = "com.android.cts.deviceowner." + "INTENT_PACKAGE_INSTALL_COMMIT." + Integer.toString(id);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(INTENT_ACTION);

		ctxt.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context pContext, Intent pIntent) {
				// notify runs in finally, so every callback, successful or not, wakes the waiting
				// installer.
				try {
					// With the default of -1000, an intent without a status extra matches neither
					// branch.
					int extraStatus = pIntent.getIntExtra(PackageInstaller.EXTRA_STATUS, -1000);
					if (extraStatus == PackageInstaller.STATUS_SUCCESS) {
						// The receiver unregisters itself only on success; other results leave it
						// registered.
						pContext.unregisterReceiver(this);
						Log.d(TAG, "package installed " + pIntent.getStringExtra(PackageInstaller.EXTRA_PACKAGE_NAME));
						status.set(0);
					} else if (extraStatus == PackageInstaller.STATUS_PENDING_USER_ACTION) {
						Log.d(TAG, "pending user action");
					}
				} finally {
					// notify waiting installation method
					synchronized (INSTALL__LOCK) {
						INSTALL__LOCK.notify();
					}
				}

			}

		}, intentFilter);

		Intent callback = new Intent(INTENT_ACTION);

		// The session id is the request code, giving each session its own PendingIntent;
		// FLAG_UPDATE_CURRENT refreshes an existing one with the same id.
		return PendingIntent.getBroadcast(ctxt, id, callback, PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender();
	}

	/**
	 * Install the app without prompt, using the hidden
	 * PackageManager.installPackage method
	 */
	private static int installWithoutPromptUsingPM(Context pContext, String packageName, long timeout) {
		PackageManager pm = pContext.getPackageManager();
		PackageInfo packageInfo;

		// Disable lint on reflected methods
		@SuppressWarnings("lint") Method m = getInstallPackageMethod();

		// 1 means the hidden method is absent.
		if (m == null) {
			return 1;
		}

		packageInfo = pm.getPackageArchiveInfo(packageName, 0);

		if (packageInfo == null) {
			// An unreadable archive returns 2, which executeSilentInstall passes back without
			// trying other routes.
			return 2;
		}
					
		
		// Watches for the archive's exact version name and code to appear as installed.
		final InstallProgressWatcher watcher = new InstallProgressWatcher(pContext, packageInfo, false, timeout, 200);
		SUCCESS.set(false);
		watcher.start(); 

		try {
			// PackageManager.installPackage(Uri packageURI,
			// observer, int flags, String installerPackageName)
			Object packageInstallObserver = null;

			try {
				// The observer is created reflectively; if that fails, null is passed as the
				// observer.
				Class<?> observerClz = Class.forName("android.app.PackageInstallObserver");
				packageInstallObserver = observerClz.newInstance();
			} catch (Exception e) {
				Log.e(TAG,"Failed to instanciate packageInstallObserver",e);
			}

			// Invoked with flags value 2 and no installer package name.
			m.invoke(pm, Uri.fromFile(new File(packageName)), packageInstallObserver, 2, null);
		} catch (IllegalAccessException e) {
			Log.e(TAG, "Fail to invoke PackageManager.installPackage(...)", e);
			return 1;
		} catch (InvocationTargetException e) {
			Log.e(TAG, "Fail to invoke PackageManager.installPackage(...)", e);
			return 1;
		}

					// Same wait as the uninstall route: skipped if the watcher already finished,
					// otherwise bounded by timeout.
					if (!SUCCESS.get() && !watcher.isDone()) {
						synchronized (MONITOR) {
							try {
							// we can be waked up by watcher if install succeed
						Log.d(TAG, "installWithoutPromptUsingPM start waiting up to "+timeout+" ms");
								MONITOR.wait(timeout);
							} catch (InterruptedException ignored) {
							}
						}
					}

					Log.d(TAG, "installWithoutPromptUsingPM return "+SUCCESS.get());

		return !SUCCESS.get() ? 1 : 0;

	}

	// gets the android.content.pm.PackageManager.installPackage() "Hidden"
	// method from PackageManager
	private static Method getInstallPackageMethod() {
		Method lRes = null;

		// Matches public methods by name only and takes the first one returned, whatever its
		// parameters; null means no such method here.
		Method[] declaredMethods = PackageManager.class.getMethods();
		for (Method method : declaredMethods) {
			String strTmp = method.getName();
			if (strTmp.equals("installPackage")) {
				lRes = method;
				break;
			}
		}

		return lRes;
	}

	// gets the android.content.pm.PackageManager.deletePackage() "Hidden" method
	// from PackageManager
	private static Method getDeletePackageMethod() {
		Method lRes = null;

		// Same name-only lookup as getInstallPackageMethod.
		Method[] declaredMethods = PackageManager.class.getMethods();
		for (Method method : declaredMethods) {
			String strTmp = method.getName();
			if (strTmp.equals("deletePackage")) {
				lRes = method;
				break;
			}
		}
		return lRes;
	}

	/**
	 * Returns false for an unreadable archive. For the agent or engine package it also requires a
	 * signature shared with this app. Any other parseable package passes.
	 */
	private static boolean signatureSanityCheck(File file) {
		
		PackageManager pm = MclAndroidApplication.getAppContext().getPackageManager();
		PackageInfo packageInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);

		if (packageInfo != null) {
			// Level1: signature mismatch when targeting agent
			if (packageInfo.packageName.equals(Const.getAgentPackageName()) 
					|| packageInfo.packageName.equals(Const.getEnginePackageName()) ) {
				if (packageInfo.signatures == null) {
		            Log.w("MclDroidJava", "Package has no signature");
		            return false;
		        }

		        try {
		            Signature[] knownSignatures = pm.getPackageInfo(MclAndroidApplication.getAppContext().getPackageName(),
		                   PackageManager.GET_SIGNATURES).signatures;

		            if (!matchingSigs(packageInfo.signatures, knownSignatures)) {
		                Log.w("MclDroidJava", "Engine signature does not match agent");
		                return false;
		            }
		        } catch (PackageManager.NameNotFoundException e) {
		            Log.wtf("MclDroidJava", "my package name is not found", e);
		        }
			}
			return true;
		}
		
		return false;
		
	}
	/**
	 * Returns true as soon as any new signature shares a hashCode with any known one, e.g. one
	 * match out of two is enough; an empty array on either side gives false.
	 */
	private static boolean matchingSigs(Signature[] newSignatures, Signature[] knownSignatures) {
	    for (Signature newSig : newSignatures) {
	        for (Signature knownSig : knownSignatures) {
	            if (newSig.hashCode() == knownSig.hashCode()) {
	                return true;
	            }
	        }
	    }
	    return false;
	}

	// Polls the package manager until the watched package reaches the expected
	// state or the timeout elapses, then publishes the result and wakes waiters
	private static class InstallProgressWatcher extends Thread {

		/**
		 * Private lock used only to pause between polls; nothing in this code notifies it, so each
		 * pause lasts the interval unless interrupted.
		 */
		private final Object[] WAITER = new Object[0];

		private final Context context;
		private final PackageInfo watchedPackageInfo;
		private final boolean isWaitingForUninstall;
		private final long watchInterval;
		private final long watchTimeout;
		/**
		 * Set in finally when run ends; callers read it to skip waiting on MONITOR.
		 */
		private boolean done;

		private InstallProgressWatcher(Context pContext, PackageInfo pPackageInfo, boolean pIsWaitingForUninstall, long timeout, long interval) {
			super("InstallProgressWatcher");
			done = false;
			watchedPackageInfo = pPackageInfo;
			isWaitingForUninstall = pIsWaitingForUninstall;
			watchInterval = interval;
			watchTimeout = timeout;
			context = pContext;
		}

		public boolean isDone() {
			return done;
		}
		
		@Override
		public void run() {
			PackageInfo packageInfo;
			PackageManager pm;
			boolean result = false;
			try {
				long t = System.currentTimeMillis();
				pm = context.getPackageManager();
				Log.d(TAG, "execute SXA "+(isWaitingForUninstall ? "UNINSTALL" : "INSTALL")+" Watcher start with watchtimout = "+watchTimeout+" on package = "+watchedPackageInfo.packageName + " version:"+watchedPackageInfo.versionName+" version code:"+watchedPackageInfo.versionCode);
					
				// Stops on the first poll that sees the expected state or once watchTimeout ms
				// have passed; e.g. 60000 ms with a 200 ms interval allows about 300 polls.
				while (!result && (System.currentTimeMillis() - t < watchTimeout)) {
					if (isWaitingForUninstall) {
					
						// For uninstall, success is assumed and withdrawn only if the package is
						// still found.
						result = true;
						try {
							packageInfo = pm.getPackageInfo(watchedPackageInfo.packageName, 0);
							if (packageInfo != null) result = false; // we will wait
						} catch (PackageManager.NameNotFoundException e) {
							// package is gone
						}
					} else {
						try {
							packageInfo = pm.getPackageInfo(watchedPackageInfo.packageName, 0);
							// For install, both version name and code must match the archive, so
							// an older copy still installed keeps the loop polling.
							result = packageInfo.versionName.equals(watchedPackageInfo.versionName) && packageInfo.versionCode == watchedPackageInfo.versionCode;
						} catch (PackageManager.NameNotFoundException e) {
							// not installed yet
						}
					}
					
					synchronized (WAITER) {
						try {
							WAITER.wait(watchInterval);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

				}

				// Published before notifying, so woken waiters read the final value.
				SUCCESS.set(result);

				Log.d(TAG, "execute SXA Watcher terminate with SUCCESS = "+result+". Will notifyAll()");
				synchronized (MONITOR) {
					MONITOR.notifyAll();
				}
				Log.d(TAG, "execute SXA Watcher terminate with SUCCESS = "+result+". ALL NOTIFIED. Watcher will die.");
			}finally {
				done = true;
			}
		}
	}

}
