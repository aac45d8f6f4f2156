/*
 * Manages a kiosk mode built on Android lock task mode (screen pinning), for a launcher that is
 * device owner. The kiosk flag and the lock-task package list are kept in shared preferences
 * opened through the launcher package's context, so every caller reads the same state.
 * enableKioskMode pins the activity, stores the flag and sets a persistent default home, and
 * disableKioskMode undoes these steps. Before an external app starts, its packages are added to
 * the lock-task list and tracked in temporaryAllowedPackage. The next desktop or engine resume
 * removes them again, and a desktop resume also re-pins while the flag is set.
 */
package com.evdazo.android.common.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclParameterService;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.commons.addon.util.AddonPackage;
import com.evdazo.intent.Const;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractScreenPinAppManager extends AbstractAppManager {

    private static final String SHARED_PREFERENCES = "appManager_shared_preferences";
    private static final String IS_KIOSK_MODE_PREF_KEY = "isKioskMode";
    private static final String TAG = AbstractScreenPinAppManager.class.getSimpleName();
    /**
     * Packages added only for the current external-app launch. removeTemporaryAllowedPackage
     * strips exactly these from the stored list and then empties this list.
     */
    private List<String> temporaryAllowedPackage = new ArrayList<>();

    @Override
    public void initialize(Context context) {
        super.initialize(context);

        // If in agent context, check if kiosk mode is set and set this activity as default Home.
        if (Const.isAgentContext() && isKioskMode(context)) {
            // Runs only when the stored flag is true. A missing launcher package reads as false,
            // so no home is applied then.
            setDefaultHomeActivity(context, MclAndroidApplication.getPreferredHomeKiosk());
        }
    }

    // the shared preferences are read from the launcher package's context
    protected SharedPreferences getAppManagerSharedPref(Context context) throws PackageManager.NameNotFoundException {
        // Flag 0 gives a plain package context. This throws NameNotFoundException when the
        // launcher package is not installed, and every caller catches and logs it.
        return context.createPackageContext(Const.getLauncherPackageName(), 0).
                getSharedPreferences(SHARED_PREFERENCES, 0);
    }

    @Override
    public boolean isUsingAndroidKioskMode(Context context) {
        // Kiosk mode here always means lock task mode from API 21 on. The context argument is not
        // used.
        return (Build.VERSION.SDK_INT >= 21);
    }

    @Override
    public boolean isKioskMode(Context context) {
        try {
            // Defaults to false when the key was never written. getPrefKey lets subclasses keep a
            // separate flag.
            return getAppManagerSharedPref(context).getBoolean(getPrefKey(), false);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG,"Cannot retrieve isKioskMode from shared preferences, wrong package name:"+Const.getLauncherPackageName());
        }
        return false;
    }

    @Override
    public void setKioskMode(Context context, boolean mode) {
        setKioskModePref(context, mode);
    }

    protected void setKioskModePref(Context context, boolean mode) {
        try {
            SharedPreferences.Editor editor = getAppManagerSharedPref(context).edit();
            editor.putBoolean(getPrefKey(), mode);
            // commit writes synchronously, so a later isKioskMode call sees the new value. Its
            // boolean result is ignored.
            editor.commit();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Cannot retrieve isKioskMode from shared preferences, wrong package name");
        }
    }

    @Override
    public boolean isKioskModeAvailable() {
        // Device-owner status is checked for the launcher package, not for the calling app.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return false;
        } else {
            return isDeviceOwner();
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void enableKioskMode(Context context, ComponentName preferredHomeAtKiosk) {
        // pinScreen needs an Activity to call startLockTask. Any other context logs a wtf with a
        // stack trace and leaves the flag and home unchanged.
        if (!(context instanceof Activity)) {
            Log.wtf("Kiosk failure", "Cannot enable kiosk. Activity is required", new RuntimeException("Trace me"));
            return;
        }
        // The flag and home are stored only when pinScreen returns true. That happens when lock
        // task is already active or was requested, even while the start is still being retried.
        if (pinScreen((Activity) context)) {
            setKioskModePref(context, true);
            setDefaultHomeActivity(context, preferredHomeAtKiosk);
        }
    }

    private boolean isDeviceOwner() {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return dpm != null && dpm.isDeviceOwnerApp(Const.getLauncherPackageName());
    }

    @Override
    @SuppressWarnings("deprecation")
    public void disableKioskMode(Activity context) {
        // On API 21+ unpinScreen returns true even if lock task was not active, so the flag and
        // home are cleared then too. Below 21 nothing changes.
        if (unpinScreen(context)) {
            setKioskModePref(context, false);
            clearDefaultHomeActivity(context, MclAndroidApplication.getPreferredHomeKiosk());
        }
    }

    @Override
    public ComponentName getDeviceAdminReceiver(Context context) {
        // The admin receiver always belongs to the launcher package, whichever app calls this.
        return new ComponentName(Const.getLauncherPackageName(), "com.evdazo.android.mcllauncher.AdminReceiver");
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBeforeStartExternalApp(Intent intent, Activity fromActivity) {
        super.onBeforeStartExternalApp(intent, fromActivity);

        // In kiosk mode, Lollipop+ temporarily allows the target app in lock task mode;
        // older versions unpin the screen before starting the external app

        if(isKioskMode(context) && isDeviceOwner()) {
            // Both checks above use the context field rather than fromActivity, so nothing happens
            // unless the stored flag is set and the launcher is device owner.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    addTemporaryAllowedPackage(intent);
            } else {
                unpinScreen(fromActivity);
            }
        }
    }

    @Override
    public void onDesktopResume(Activity context) {
        super.onDesktopResume(context);
        // The temporary packages are taken back out on resume, so the lock-task list shrinks again
        // once the user returns.
        if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && isDeviceOwner()) {
            removeTemporaryAllowedPackage();
        }
        // Re-pins on every desktop resume while the flag is set. pinScreen returns at once when
        // lock task is already active.
        if (isKioskMode(context)) {
            pinScreen(context);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onEngineResume(Activity context) {
        super.onEngineResume(context);
        // An engine resume only removes temporary packages and does not re-pin.
        if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && isDeviceOwner()) {
            removeTemporaryAllowedPackage();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void addTemporaryAllowedPackage(Intent intent) {
        // If no activity resolves, nothing is written and the temporary list keeps its previous
        // contents.
        List<ResolveInfo> allowedPackages = context.getPackageManager().queryIntentActivities(intent, 0);
        if (allowedPackages.size() > 0) {
            DevicePolicyManager manager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (manager != null) {
                ComponentName admin = AbstractAppManager.getManager().getDeviceAdminReceiver(context);
                // Clearing here means only packages added by this launch are tracked for later
                // removal.
                temporaryAllowedPackage.clear();

                //get allowed package saved in shared preferences
                String[] allowedPackageSharedPref = getLockTaskPackages();
                ArrayList<String> allowedPackageList = new ArrayList<>(Arrays.asList(allowedPackageSharedPref));
                for (ResolveInfo info : allowedPackages) {
                    // Packages that were already stored stay out of the temporary list, so
                    // removing the temporaries never drops an earlier entry. Example: with stored
                    // {A, B} and an intent resolving to B and C, the list becomes {A, B, C} and
                    // only C is temporary.
                    if (info.activityInfo != null && !allowedPackageList.contains(info.activityInfo.packageName)) {
                        allowedPackageList.add(info.activityInfo.packageName);
                        temporaryAllowedPackage.add(info.activityInfo.packageName);
                    }
                }
                setLockTaskPackages(allowedPackageList, manager, admin);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void removeTemporaryAllowedPackage() {
        if (temporaryAllowedPackage.size() > 0 ) {
            DevicePolicyManager manager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName admin = getManager().getDeviceAdminReceiver(context);
            if (manager != null) {
                String[] allowedPackageSharedPref = getLockTaskPackages();
                ArrayList<String> allowedPackageList = new ArrayList<>(Arrays.asList(allowedPackageSharedPref));
                for (String s: temporaryAllowedPackage)
                {
                    // Example: stored {A, B, C} with temporary {C} leaves {A, B}, and
                    // setLockTaskPackages then appends the permanent packages again.
                    if (allowedPackageList.contains(s))
                        allowedPackageList.remove(s);
                }
                setLockTaskPackages(allowedPackageList, manager, admin);
                // Cleared only after the write. If the manager is null, the list is kept for the
                // next resume.
                temporaryAllowedPackage.clear();
            }
        }
    }


    private String[] getLockTaskPackages() {
        try {
            // A missing key gives an empty array, and so does a missing launcher package.
            return getAppManagerSharedPref(context).getStringSet("lock_task_packages", Collections.<String>emptySet()).toArray(new String[0]);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return new String[0];
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean setLockTaskPackages(List<String> packages, DevicePolicyManager manager, ComponentName admin){

        //permanent app to whitelist
        for (String permanentWhiteListedPackage : getPermanentlyAllowedPackages() ) {
            // Permanent packages are appended to the caller's list in place, so a write through
            // this method always keeps them allowed.
            if (!packages.contains(permanentWhiteListedPackage)) {
                packages.add(permanentWhiteListedPackage);
            }
        }

        try {
            SharedPreferences.Editor editor = getAppManagerSharedPref(context).edit();
            // The HashSet drops duplicates for storage, while the array sent to the
            // DevicePolicyManager comes from the list.
            editor.putStringSet("lock_task_packages", new HashSet(packages));
            // The system list is updated only after the preferences commit succeeds, which keeps
            // the two in step. A failed commit returns false and leaves the system list unchanged.
            if ( editor.commit() ) {
                manager.setLockTaskPackages(admin, packages.toArray(new String[0]));
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return false;
    }

    //Only for Android Lollipop +
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressWarnings("deprecation")
    public boolean pinScreen(Activity context) {
        // When lock task is already active, this returns true without refreshing the packages or
        // features.
        if( isAppInLockTaskMode(context) ) {
            return true;
        }
        DevicePolicyManager manager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = getManager().getDeviceAdminReceiver(context);

        if (manager != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // This check uses the calling activity's package, whereas isDeviceOwner checks the
            // launcher package.
            if (manager.isDeviceOwnerApp(context.getPackageName())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // allow the permanently allowed packages to run in lock task mode
                    List<String> allowedPackages = getPermanentlyAllowedPackages();
                    // This replaces the stored list with only the permanent packages, dropping any
                    // temporary ones still stored.
                    setLockTaskPackages(allowedPackages,manager,admin);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        // Lock task features exist only from API 28. The notifications feature
                        // needs the home feature, so both are set together. Kiosk.DisableHome
                        // defaults to true, so with neither parameter set only global actions are
                        // enabled.
                        if (MclEngineProxy.GetParameterService().GetAsBool("Kiosk.AllowNotifications", false)) {
                            manager.setLockTaskFeatures(admin, DevicePolicyManager.LOCK_TASK_FEATURE_GLOBAL_ACTIONS | DevicePolicyManager.LOCK_TASK_FEATURE_HOME | DevicePolicyManager.LOCK_TASK_FEATURE_NOTIFICATIONS);
                        } else if (!MclEngineProxy.GetParameterService().GetAsBool("Kiosk.DisableHome", true)) {
                            manager.setLockTaskFeatures(admin, DevicePolicyManager.LOCK_TASK_FEATURE_GLOBAL_ACTIONS | DevicePolicyManager.LOCK_TASK_FEATURE_HOME);
                        } else {
                            manager.setLockTaskFeatures(admin, DevicePolicyManager.LOCK_TASK_FEATURE_GLOBAL_ACTIONS);
                        }
                    }
                }
            } else {
                Log.d(TAG, "This app is not the device owner!");
            }
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Returns false unless the activity's package is permitted, which on a device
                // owner depends on the list written above.
                if (null == manager || !manager.isLockTaskPermitted(context.getPackageName())) {
                    return false;
                }
            } else {
                Log.d(TAG, "Kiosk Mode not permitted");
                return false;
            }

            try {
                // start lock task, retrying every second while it fails
                final AtomicInteger retriesLeft = new AtomicInteger(5);
                // Handler() binds to the calling thread's Looper, so pinScreen needs a thread that
                // has one. Without one, the outer catch returns false.
                final Handler handler = new Handler();
                final Runnable runnable = new Runnable() {
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    public void run() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            try {
                                if ((retriesLeft.getAndDecrement()) >= 0) {
                                    context.startLockTask();
                                }
                            } catch (Exception e) {
                                Log.d(TAG, "", e);
                                // Only a thrown exception schedules a retry, one second later.
                                handler.postDelayed(this, 1000);
                            }
                        }
                    }
                };
                runnable.run();
                // If the first try did not throw but lock task is not reported yet, one more try
                // runs after a second and uses up a retry.
                if (!isAppInLockTaskMode(context)) {
                    handler.postDelayed(runnable, 1000);
                }

                // true means lock task was requested, not that it is already active.
                return true;
            } catch (Exception e) {
                Log.e(TAG, "", e);
                return false;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e);
            return false;
        }
    }

    private List<String> getPermanentlyAllowedPackages() {
        // Every installed addon package is allowed. Duplicates across the sources below are not
        // filtered here.
        List<AddonPackage> installedForms = getInstalledAddons(context);
        List<String> allowedPackages = new ArrayList<>();
        for (AddonPackage addonPackage : installedForms) {
            allowedPackages.add(addonPackage.getPackageName());
        }

        // add exceptions
        MclParameterService mclParameterService = MclEngineProxy.GetParameterService();
        if (mclParameterService != null) {
            // The phone and dialer packages are allowed unless Kiosk.PhoneEnabled is set to false.
            if (mclParameterService.GetAsBool("Kiosk.PhoneEnabled", true)) {
                allowedPackages.add("com.android.phone");
                allowedPackages.add("com.android.dialer");
            }
            String otherWhiteListed = mclParameterService.Get("Kiosk.AllowedApps", null);
            if( otherWhiteListed != null && otherWhiteListed.trim().length() > 0) {
                // The value is a comma-separated list trimmed per entry, so " a.b , c.d " gives
                // "a.b" and "c.d". Null or blank values are skipped.
                String[] otherWhiteListedPackages = otherWhiteListed.split(",");
                for (String otherWhiteList : otherWhiteListedPackages) {
                    allowedPackages.add(otherWhiteList.trim());
                }
            }
        }

        // add some system packages
        if (Const.isClientContext()) {
            // In client context only the client package is added. Otherwise both the agent and
            // engine packages are added.
            allowedPackages.add(Const.getClientPackageName());
        } else {
            allowedPackages.add(Const.getAgentPackageName());
            allowedPackages.add(Const.getEnginePackageName());
        }

        return allowedPackages;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressWarnings("deprecation")
    public boolean unpinScreen(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Stopping when lock task is not active is only logged, and the method still returns
            // true on API 21+.
            if( isAppInLockTaskMode(context) ) {
                context.stopLockTask();
            } else {
                Log.e(TAG, "Cannot disable is lock is already not enabled.");
            }
        } else {
            return false;
        }
        return true;
    }

    @SuppressLint("NewApi")
    protected static boolean setDefaultHomeActivity(Context context, ComponentName preferredHome) {
        ComponentName admin = getManager().getDeviceAdminReceiver(context);
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Requires the launcher's admin receiver to be active and the calling app to be device
        // owner. A null DevicePolicyManager is treated like an inactive admin.
        if (dpm != null && dpm.isAdminActive(admin)) {
            if (!dpm.isDeviceOwnerApp(context.getPackageName())) {
                Log.e(TAG, "This app is not the device owner!");
                return false;
            }

            // The filter matches MAIN with the DEFAULT and HOME categories, the intent the system
            // resolves to pick a home screen.
            IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
            f.addCategory(Intent.CATEGORY_DEFAULT);
            f.addCategory(Intent.CATEGORY_HOME);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (preferredHome == null) {
                        Log.e(TAG, "Fail to set default Home: preferred home was not given");
                        return false;
                    } else {
                        // Clearing the persistent preferences of both the launcher and the new
                        // home first means the filter added next is the only persistent HOME
                        // choice from those packages.
                        dpm.clearPackagePersistentPreferredActivities(admin, Const.getLauncherPackageName());
                        dpm.clearPackagePersistentPreferredActivities(admin, preferredHome.getPackageName());
                        dpm.addPersistentPreferredActivity(admin, f, preferredHome);
                        return true;
                    }
                }
                // Below API 21 nothing is set and false is returned. A SecurityException from the
                // policy calls is also reported as false.
                return false;
            } catch (SecurityException se) {
                Log.e(TAG, "Fail to set default Home: the Agent is probably not device-owner", se);
                return false;
            }
        } else {
            Log.e(TAG, "This app is not a device admin!");
            return false;
        }
    }

    @SuppressLint("NewApi")
    protected static boolean clearDefaultHomeActivity(Context context, ComponentName homePackageName) {
        // initialize manager that handles Device Administration
        ComponentName admin = getManager().getDeviceAdminReceiver(context);
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (!dpm.isAdminActive(admin)) {
            Log.e(TAG, "This app is not a device admin!");
            return false;
        }
        if (!dpm.isDeviceOwnerApp(context.getPackageName())) {
            Log.e(TAG, "This app is not the device owner!");
            return false;
        }

        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addCategory(Intent.CATEGORY_HOME);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // clear the persistent preferred home activities
                dpm.clearPackagePersistentPreferredActivities(admin, Const.getLauncherPackageName());
                // Removes the persistent entries that setDefaultHomeActivity adds for both
                // packages. Below API 21 this returns false.
                dpm.clearPackagePersistentPreferredActivities(admin, homePackageName.getPackageName());
                return true;
            }
            return false;
        } catch (SecurityException se) {
            Log.e(TAG, "Fail to remove default Home : the Agent is probably not device-owner", se);
            return false;
        }
    }

    private boolean isAppInLockTaskMode(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if( am != null ) {

            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                // From API 23 getLockTaskModeState counts both pinned and locked states. API 21–22
                // uses isInLockTaskMode, and earlier versions always report false.
                return (am.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE);
            } else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                return am.isInLockTaskMode();
            }
        }
        return false;
    }

    protected String getPrefKey() {
        // Subclasses can override this to keep the kiosk flag under another key in the same
        // preferences file.
        return IS_KIOSK_MODE_PREF_KEY;
    }
}
