package com.evdazo.android.common.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;

import com.evdazo.IMclAudioHelper;
import com.evdazo.MclEngineProxy;
import com.evdazo.MclParameterService;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.common.util.device.permission.PermissionManager;
import com.evdazo.android.commons.addon.util.AddonPackage;
import com.evdazo.android.commons.addon.util.AddonPackagesKt;
import com.evdazo.android.voice.MclAudioHelper;
import com.evdazo.intent.Const;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This Base class provides a depiction of methods and utilities that can be implemented in order 
 * to provide device specific based functions
 *
 */
public abstract class AbstractAppManager {

	/** Intent action used by MCL Mobile Agent to trigger retry of actions that require extra privilege */
	public static final String EXTRA_PRIVILEGE_GRANTED_ACTION = "EXTRA_PRIVILEGE_GRANTED";
	/** Information about the context. */
	public Context context ;
	/** Provides APIs allowing device management solutions to enforce administrative policies on devices */
	public DevicePolicyManager devicePolicyManager;
	
	private static final String TAG = AbstractAppManager.class.getSimpleName();
	/**
	 * Reference on Singleton Pattern for AppManager.
	 */
	protected static AbstractAppManager INSTANCE = null;

	/**
	 * Installs an application on the device.
	 *
	 * @param apkPath  path of the application to install
	 * @return 0 and > 0 if install is successful 0 = return code to tell that no reboot is required > 0 tells the number of seconds before the next reboot could occur otherwise < 0 for error code.
	 */
	public abstract int installApp(String apkPath);

	/**
	 * Uninstall the specified application.
	 * 
	 * @param appName Name of the application to uninstall.
	 * @return 0 when no reboot is needed, > 0 if a reboot is needed in n minutes, and < 0 if ended in error.
	 */
	public abstract int uninstallApp(String appName);

	/**
	 * Upgrades the specified application on the mobile device.
	 * 
	 * @param apkPath  path of the application to install 
	 * @return 0 when no reboot is needed, > 0 if a reboot is needed in n minutes, and < 0 if ended in error.
	 */
	public int upgradeApp(String apkPath){
		// Shares installApp's return-code contract. A subclass overrides this only when an upgrade
		// needs different handling.
		return installApp(apkPath);
	}

	/**
	 * This hook is called when the engine attempts to
	 * uninstall/install the agent itself. Some work may have to be done in the
	 * manager prior agent is uninstalled as you may loose capacity to do stuff
	 * with it once agent gets uninstalled. By default it does nothing.
	 */
	public void preAgentInstallHook(){
		// NOP;
	}

	/**
	 * Hook to be call before removing or installing an app
	 * 
	 * @param oldAppProperties Properties of the app to uninstall. Is null if the app is not installed.
	 * @param newAppProperties Properties of the app to install. Is null if the app to uninstall will not be replaced by a new one.
	 */
	public void preInstallHook(PackageInfo oldAppProperties, PackageInfo newAppProperties){
		// NOP
	}
	
	/**
	 * Sets the specified application as the default launcher.
	 * 
	 * @param packageName application to set as the default launcher
	 */
	public abstract void setDefaultLauncher(String packageName);

	/**
	 * Restarts the device.
	 */
	public void reboot(){
		try {
			PowerManager pm = (PowerManager)context.getSystemService(android.content.Context.POWER_SERVICE);
			
			// A null reason asks for a plain reboot. Any failure, including a missing reboot
			// permission, is only logged, so the caller gets no failure signal.
			pm.reboot(null);
		} catch (Exception e) {
			Log.d("MclDroidJava", "Fail to reboot. Cause:" + e.getMessage());
		}
	}

	/**
	 * Engine flag that indicates if the timezone is correct on the device.
	 * 
	 * @return true if the device timezone is correct.
	 */
	public boolean isTimeZoneCorrect(){
		return true;
	}

	/**
	 * Configure the Date and time of the mobile device.
	 */
	public void configureDateTime(){
		MclParameterService service = MclEngineProxy.GetParameterService();
		
		// Nothing is changed when the parameter service is unavailable.
		if (service==null) {
			Log.e(TAG, "Cannot retrieve the parameter service.");
			return;
		}
		
		try {
			// Retrieve the AlarmManager service
			AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			
			// Retrieve the auto time flag value but only if it was a
			// property.
			if (service.Get("DateTime.AutoTime", null)!=null) {
				// Runs only when the property exists, so the device's auto flags stay untouched
				// when it is absent. One flag drives both automatic time and automatic time zone.
				boolean autoTime = service.GetAsBool("DateTime.AutoTime", true);
				
				// From API 17 these settings live in Settings.Global, and the Settings.System
				// names are used only below that level. A write without the needed permission
				// throws SecurityException, which is caught below.
				if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
					Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, (autoTime ? 1 : 0));
					Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME, (autoTime ? 1 : 0));
				} else {
					Settings.System.putInt(context.getContentResolver(), Settings.System.AUTO_TIME_ZONE, (autoTime ? 1 : 0));
					Settings.System.putInt(context.getContentResolver(), Settings.System.AUTO_TIME, (autoTime ? 1 : 0));
				}
			}
			
			// Now check if there is a TimeZone definition to set.
			String timezoneId = service.Get("DateTime.TimeZone", null);
			// A missing or empty zone id leaves the time zone as it is.
			if (timezoneId!=null && !"".equals(timezoneId))
				alarm.setTimeZone(timezoneId);
		} catch (SecurityException e) {
			// Catches a SecurityException from any of the writes above. Settings written before
			// the failing call stay changed.
			Log.d(TAG, "Unsufficient rights for settings Time Zone options");
		}
	}

	/**
	 * @return a new audio helper bound to the manager context.
	 */
	public IMclAudioHelper getAudioHelper() {
		// A new helper is built on every call and never cached.
		return new MclAudioHelper(context);
	}
	
	/**
	 * Sets the time from the engine.
	 * @param date date to be set.
	 * @return true if the time has been set.
	 */
	public boolean setDeviceTime(Date date) {
		AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		try {
			// A null date also ends here, in the generic catch, so every failure becomes a false
			// return rather than an exception.
			alarm.setTime(date.getTime());
			return true;
		} catch (SecurityException e) {
			Log.e("MclDroidJava", "SetTime failed due to insuffisant permission");
		} catch (Exception e) {
			Log.e("MclDroidJava", "SetTime failed due to :" + e.getMessage(), e);
		}
		return false;
	}
	
	/**
	 * Gets the system date of the device.
	 * @return date formated as yyyy/mm/dd hh:mm.
	 */
	public String getSysDeviceDate(){
		return "N/A";
	}

	/**
	 * Enables the Home button.
	 * Must be redefined by classes extended this abstract class.
	 * 
	 * @param activate "true" enables the button
	 * @return true if the button has correctly been enabled
	 */
	public boolean enableHomeButton(boolean activate){
		return false;
	}

	/**
	 * Forces the enabling of the Home button.
	 * 
	 * @param activate "true" enables the button
	 * @return true if the button has correctly been enabled
	 */
	public boolean forceEnableHomeButton(boolean activate){
		return enableHomeButton(activate);
	}

	/**
	 * Gets information on the device battery health.
	 * 
	 * @return 100 if the battery health is good, 0 otherwise
	 */
	public int getBatteryHealth(){
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Registering a null receiver just returns the sticky ACTION_BATTERY_CHANGED intent and
		// leaves nothing registered, so nothing needs unregistering.
		Intent batteryStatus = MclAndroidApplication.getAppContext().registerReceiver(null, ifilter);
		// Any health other than GOOD maps to 0, including overheat, dead or a missing extra. The
		// result is only ever 100 or 0.
		int health = batteryStatus.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);

		if (health==BatteryManager.BATTERY_HEALTH_GOOD) {
			return 100;
		}
		return 0;
	}

	/**
	 * Gets information on the device battery serial number.
	 * 
	 * @return battery serial number
	 */
	public String getBatterySerialNumber() {
		return "N/A";
	}

	/**
	 * Gets information on the device battery manufacturing date.
	 * 
	 * @return battery manufacturing date
	 */
	public String getBatteryManufacturingDate() {
		return "N/A";
	}

	/**
	 * Gets information on the device number of battery charge cycles that have
	 * occurred on this device.
	 * 
	 * @return charge cycles count.
	 */
	public String getBatteryChargeCycles() {
		return "N/A";
	}

	/**
	 * Gets information on the SAFE/Knox version.
	 * 
	 * @return SAFE/Knox version
	 */
	public String getKnoxVersion() {
		return "NONE";
	}
	
	/**
	 * HOOK : When the engine is started. Allow the application manager to
	 * initialize some services.
	 */
	public void onRuntimeInitialized(){
		// NOP
	}
	
	/**
	 * Initializes the application manager.
	 * 
	 * @param context information about the context.
	 */
	public void initialize(Context context) {
		this.context = context;
		// Must run before isDeviceAdminEnabled or anything else that uses context or
		// devicePolicyManager.
		this.devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
	}

	/**
	 * @return the singleton INSTANCE of AppManager
	 */
	public static AbstractAppManager getManager() {
		if (INSTANCE == null) {
			try {
				Class<?> appManagerImpl = Class
						.forName("com.evdazo.manager.AppManager");
				INSTANCE = (AbstractAppManager) appManagerImpl.newInstance();
			} catch (InstantiationException ex) {
				Log.e("APP MANAGER",
						"Cannot instantiate app manager implementation : instantiation exception",
						ex);
			} catch (IllegalAccessException ex) {
				Log.e("APP MANAGER",
						"Cannot instantiate app manager implementation : illegal access exception",
						ex);
			} catch (ClassNotFoundException ex) {
				Log.e("APP MANAGER",
						"Cannot instantiate app manager implementation : class not found exception",
						ex);
			}
			INSTANCE.initialize(MclAndroidApplication.applicationContext);
		}
		return INSTANCE;
	}
	public  boolean isDeviceAdminEnabled()
	{
		return devicePolicyManager.isAdminActive(getDeviceAdminReceiver(context));
	}
	public  ComponentName getDeviceAdminReceiver(Context mContext)
	{
		// The admin receiver belongs to the package named by Const.getLauncherPackageName, which
		// need not be the package of the calling context.
		return new ComponentName(Const.getLauncherPackageName(), "com.evdazo.android.common.util.admin.MclDeviceAdminReceiver");
	}
	public boolean isKioskModeAvailable() {
		return false;
	}
	public boolean isKioskMode(Context context) {
		return false;
	}
	/**
	 * Sets kiosk mode for the system control. (must be override by child class using the SamsungDeviceManager)
	 * @param context information about the context.
	 * @param setOn true to set on the Kiosk mode.
	 */
	public void setKioskMode(Context context, boolean setOn) {
		
	}
	/**
	 * Enables kiosk mode for the system control. (must be override by child class using the SamsungDeviceManager)
	 * @param context information about the context.
	 * @param componentName activity to set as Home View.
	 */
	public void enableKioskMode(Context context,
			ComponentName componentName) {
		
	}
	/**
	 * Sets "pinning in lock mode" the current task.
	 * @param activity activity to set as locking task view.
	 */
	public boolean pinScreen(Activity activity) {
		return false;
	}
	/**
	 * Stops "pinning in lock mode" the current task.
	 * @param activity activity stop as locking task view.
	 */
	public boolean unpinScreen(Activity activity) {
		return false;
	}
	/**
	 * Disables the current running kiosk mode.
	 * @param activity activity to disable as Kiosk mode view.
	 */
	public void disableKioskMode(Activity activity) {
		android.content.pm.PackageManager packageManager = activity.getPackageManager();
		// Clears every preferred-activity choice held by the activity's own package, including a
		// default HOME choice.
		packageManager.clearPackagePreferredActivities(activity.getPackageName());
	}
	/**
	 * Resets the recent apps list if the device is on Kiosk mode. 
	 * @param context information about the context.
	 * @return true if the list has been cleared.
	 */
	public  boolean clearRecentAppsIfRequired(Context context) {
		// With the base isKioskMode always false, the list is never cleared unless a subclass
		// overrides it.
		final boolean kioskMode = isKioskMode(context);
		if(kioskMode){
			return clearRecentApps(context);
		}
		return false;
	}
	
	/**
	 * Resets the recent apps list.
	 * @param context information about the context.
	 * @return true if the recent app task list has been cleared.
	 */
	public  boolean clearRecentApps(Context context) {
		return false;
	}
	/**
	 * Returns true if we don't have enough privileges to perform sensitive
	 * operations that requires extra privilege.
	 * 
	 * @return true if operations requiring extra privileges must be deferred
	 *         and considered to have failed.
	 */
	public boolean activationOfExtraPrivilegeNeeded() {
		return false;
	}

	/**
	 * Asks for the device to be activated with extra privileges from the user
	 * interface.
	 * 
	 * @param context the context
	 */
	public void requestExtraPrivileges(Activity context) {
		// Do nothing
	}

	/**
	 * Asks for the device to be activated with extra privileges from the user
	 * interface.
	 * 
	 * @param context the context.
	 */
	public void requestExtraPrivilegesUnconditionnaly(Activity context) {
		// Do nothing
	}

	/**
	 * Gets the information on Warnings. (Used when the agent first starts to
	 * show a list of warnings to the user)
	 * 
	 * @return list of warnings to be reported to operator
	 */
	public List<Pair<String, String>> getWarnings() {
		// NOP
		return new ArrayList<Pair<String, String>>();
	}
	/**
	 * Gets the current SAFE version, if available.
	 * @return the SAFE version.
	 */
	public String getConstructorSoftwareVersion() {
		return null;
	}

	/**
	 * Gives access to the Constructor Software Label
	 * @return Constructor Software Label
	 */
	public String getConstructorSoftwareLabel() {
		return null;
	}


	/**
	 * @return the blocker message (!=null) if the user shall not use the
	 *         application right now.
	 */
	public String getUserBlockedMessage() {
		return null;
	}

	/**
	 * @return a map containing the list of all the packages that must be
	 *         present on the system and their version.
	 *         <p>
	 *         This list is configured through the Constructor Software
	 *         enrolled inside the Ems.
	 * 
	 */
	public Map<String, String> getDefaultAddons(Context context) {
		return new HashMap<String, String>();
	}

	public List<AddonPackage> getInstalledAddons(Context context) {
		return AddonPackagesKt.getInstalledAddons(context);
	}

	/**
	 * Retrieves the IMEI from the device.
	 * 
	 * @return IMEI from WAN interfaces
	 */
	public String getIMEI() {
		return "";
	}

	/**
	 * Checks whether the given package is the single preferred HOME activity.
	 * 
	 * @param context information about the context.
	 * @param packageName package to check.
	 * @return true if the package is the default launcher
	 */
	public static boolean isDefaultLauncher(Context context, String packageName) {
		getAllLaunchers(context);
		
		// Check if HOME activity is set to the given package
		List<ComponentName> prefActivities = new ArrayList<ComponentName>();
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		List<IntentFilter> filters = new ArrayList<IntentFilter>();
		filters.add(filter);
		// Only preferred activities from packageName that match the HOME and DEFAULT filter are
		// collected.
		context.getPackageManager().getPreferredActivities(filters, prefActivities, packageName);
		// Exactly one preferred HOME entry is required, and none means no default is set. The
		// package test is a substring match.
		boolean isMclViewHome = (prefActivities.size() == 1 && prefActivities.get(0).getPackageName().contains(packageName));
		
		return isMclViewHome;
	}
	public static boolean isDesktopActivityDefaultLauncher(Context context) {
		return isDefaultLauncher(context,context.getPackageName() );
	}
	public static ArrayList<android.content.pm.ApplicationInfo> getAllLaunchers(Context context) {
		final Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Flags 0 return every activity that can handle HOME. An app with several such activities
		// appears once for each.
		final ArrayList<ResolveInfo> allApps = (ArrayList<ResolveInfo>)context.getPackageManager().queryIntentActivities(intent, 0);
		final ArrayList<android.content.pm.ApplicationInfo> homeActivities = new ArrayList<android.content.pm.ApplicationInfo>();
		for(final ResolveInfo r:allApps){
			homeActivities.add(r.activityInfo.applicationInfo);
		}
		
		return homeActivities;
	}
	/**
	 * Gets the current ESN value of the device. (Electronic Serial Number is
	 * 32bits, each phone has a distinct one.)
	 * 
	 * @return ESN number
	 */
	public String getESN() {
		return "";
	}

	/**
	 * Execute a defined exit hook. (Must be overrode by inheritor)
	 * 
	 * @param activity the current activity
	 * @return true if something indeed occurred
	 */
	public boolean executeExitHook(Activity activity) {
		return false;
	}
	/**
	 * Method called when a new external application is started.
	 */
	public void onBeforeStartExternalApp(Intent intent,Activity activity) {
		//NOP
	}
	
	/**
	 * Executed when engine becomes visible.
	 */
	public void onEngineResume(Activity activity) {
		// Both checks return false in this class, so nothing happens here unless a subclass
		// overrides them.
		if (isUsingAndroidKioskMode(activity) && isKioskMode(activity)) {
			enableKioskMode(activity, MclAndroidApplication.getPreferredHomeKiosk());
		}
	}

	/**
	 * Executed when desktop becomes visible.
	 */
	public void onDesktopResume(Activity activity) {
		// No op
	}

	/**
	 * @param context information about the context.
	 * @return true if we need to go kiosk mode because the kiosk mode force was
	 *         set on true.
	 */
	public boolean isUsingAndroidKioskMode(Context context) {
		return false;
	}

	/**
	 * Translates a key event into an engine button code.
	 * 
	 * @param keyEvent key event.
	 * @return the button code, 0 by default.
	 */
	public int TranslateToMBButton(KeyEvent keyEvent) {
		return 0;
	}

	/**
	 * Intercepts the key event before the dispatcher dispatches it to the
	 * system ones.
	 * 
	 * @param keyEvent key event.
	 * @return listened key event.
	 */
	public KeyEvent PreTranslate(KeyEvent keyEvent) {
		return keyEvent;
	}
	
	/**
	 * Gets the value of a named variable.
	 * @param name name of the variable.
	 * @return the variable value, "?" by default.
	 */
	public  String getNamedVariableValue(String name) {
		return "?";
	}

	/**
	 * @return true if proxy authentication is supported by this manager
	 */
	public boolean hasProxyAuthSupport() {
		return false;
	}
	
	/**
	 * Configures the new proxy to be used. Provided that we can enable it!
	 * @param proxy Hostname of the proxy
	 * @param port Port of the proxy server
	 * @param username Username to authenticate on proxy. Only applies if we
	 *            enable proxy-auth support on this manager
	 * @param password Password to authenticate on proxy. Only applies if we
	 *            enable proxy-auth support on this manager
	 * @return {@code true} if proxy properly set
	 */
	public boolean configureGlobalProxy(String proxy, int port, String username, String password,String exceptions,String pac) {
		return false;
	}
	/**
	 * Configure the Wifi. (must be override by child class using the SamsungDeviceManager)
	 * @param ssid wifi network ssid.
	 * @param security wifi network security method.
	 * @param username wifi network username.
	 * @param password wifi network password.
	 * @param priority wifi network priority.
	 * @param phase2 wifi network authentication(Phase2).
	 * @param certAuth CA Authority certificate to use for authentication.
	 * @param certClient Client certificate to use for authentication.
	 * @param certPrivateKey Private Key of the client certificate.
	 * @return "-1" if not supported.
	 */
	public int setupWifi(String ssid, String security, String username, String password, int priority, 
			String phase2, String certAuth, String certClient,  String certPrivateKey)
	{
		return -1;
	}
	/**
	 * @return true if the engine is allowed to set the device time.
	 */
	public boolean engineCanSetTime() {
		return true;
	}

	/**
	 * Releases the resources held by the manager.
	 */
	public void release() {
		// NOP
	}
	
	/**
	 * @param context indicates the context.
	 * @param packageName indicates the package for which permissions must be granted.
	 * @param permission indicates the name of the permission that must be granted.
	 * @return true if the operation has been successful
	 */
	public boolean grantPermission(final Context context, final String packageName, final String permission) {
		// Without GRANT_RUNTIME_PERMISSIONS the method returns false at once and never tries the
		// reflective call.
		if (!PermissionManager.checkPermission(context, "android.permission.GRANT_RUNTIME_PERMISSIONS")) {
			return false;
		} 
		try
		{
			PackageManager pm = context.getPackageManager();
			Class<?> pmClass = pm.getClass();
			// grantRuntimePermission is looked up by reflection on the runtime PackageManager
			// class. On a build that lacks it the lookup throws NoSuchMethodException, which is
			// logged, and false is returned.
			Method grantRuntimePermissionMethod = pmClass.getMethod("grantRuntimePermission", String.class, String.class, UserHandle.class);
			// The grant applies only to the calling process's own user.
			grantRuntimePermissionMethod.invoke(pm, packageName, permission, android.os.Process.myUserHandle());
			return true;
		}
		catch (NoSuchMethodException e)
		{
			Log.e(TAG, "NoSuchMethodException while granting permission", e);
		}
		catch (InvocationTargetException e)
		{
			// Wraps whatever the grant call itself threw, such as a rejection from the package
			// manager.
			Log.e(TAG, "InvocationTargetException while granting permission", e);
		}
		catch (IllegalAccessException e)
		{
			Log.e(TAG, "IllegalAccessException while granting permission", e);
		}
		catch (SecurityException e)
		{
			Log.e(TAG, "SecurityException while granting permission\"", e);
		}
		return false;
	}
	
	/**Data object containing the result of an operation.
	 * 
	 * @see AbstractAppManager#applyConfigurationProfile(File)
	 *
	 */
	public static class OperationResult{
		private final boolean retry;
		private final String message;
		/**
		 * Boxed, so success can be null, and callers of getSuccess must allow for that.
		 */
		private final Boolean success;
		public OperationResult(boolean retry, String message, Boolean success) {
			super();
			this.retry = retry;
			this.message = message;
			this.success = success;
		}

		/**
		 * @return true if the operation should be retried
		 */
		public boolean isRetry() {
			return retry;
		}

		/**
		 * @return the result message
		 */
		public String getMessage() {
			return message;
		}

		public Boolean getSuccess() {
			return success;
		}
	}
	
	/**
	 * Behavior of this specific device regarding ConfigurationProfile injection.
	 *
	 */
	public OperationResult applyConfigurationProfile(File sfotFile) {
		// The default result asks for no retry and reports failure.
		return new OperationResult(false, "ZCG not implemented on this device", false);
	}
 
}
