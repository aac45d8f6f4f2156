/*
 * Discovers MCL applications in the apps directory, starts them by name, code or descriptor, and
 * tracks the one engine app considered running. getAllExistingApplications scans each subdirectory
 * once into a map keyed by lowercased name, and only rescans when asked to reload; the name and
 * code lookups call it before searching. The descriptor-based startMclApp sends each launch to one
 * of three places: an external package's launch intent, WebViewActivity, or the engine's
 * JdmMainActivity, which may first detour through an admin-rights activity. Running state is held
 * in appStarted, startAppContext and startedAppInfo. It is set by the engine start path and
 * cleared by killMclApp, markMclAppAsStopped, or the constructor's lifecycle listener when
 * notifyMclAppLifecycleListeners(false) runs.
 */
package com.evdazo.android.mcllauncher;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.evdazo.MclAppsManager;
import com.evdazo.MclEngineProxy;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.cloud.CloudUtils;
import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.common.util.ApplicationInfo;
import com.evdazo.android.common.util.ApplicationInfoFactory;
import com.evdazo.android.common.util.ExternalApplicationInfo;
import com.evdazo.android.common.util.ExternalFilesDirNull;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.common.util.IApplicationInfo;
import com.evdazo.android.common.util.Notifier;
import com.evdazo.android.common.util.WebApplicationInfo;
import com.evdazo.android.common.util.admin.DeviceAdminUtil;
import com.evdazo.android.engine.IAppLauncher;
import com.evdazo.android.mcllauncher.events.AppLauncherEventManager;
import com.evdazo.android.rpc.IAppLauncherProvider;
import com.evdazo.intent.Const;
import com.evdazo.listener.MclAppLifecycleListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Single process-wide manager, created eagerly and exposed through getInstance and through
 * MclAppsManager.INSTANCE.
 */
public class MclApplicationsManager implements MclAppsManager
{
    public static final int MCLAPP_STOP_REQUEST_CODE = 666;

    /**
     * True while an engine-hosted MCL app counts as running; web and external launches never set
     * it, and the reuse branch of startMclApp reads it.
     */
    @Deprecated
    private AtomicBoolean appStarted = new AtomicBoolean();

    /**
     * Context passed to the last engine start; the lifecycle listener and the no-argument
     * markMclAppAsStopped reuse it to send the stop event.
     */
    private Context startAppContext;

    /**
     * Descriptor of the engine app last started, or null; isAppStarted compares against its name.
     */
    private IApplicationInfo startedAppInfo;

    /**
     * List of applications keyed by their names
     */
    private Map<String,IApplicationInfo> applications;

    /**
     * Single instance of App Manager
     */
    private static final MclApplicationsManager INSTANCE = new MclApplicationsManager();

    /**
     * Copy-on-write set: notification iterates a snapshot, so listeners may add or remove
     * themselves while being notified, and adding the same listener twice has no effect.
     */
    private CopyOnWriteArraySet<MclAppLifecycleListener> mclAppLifecycleListeners = new CopyOnWriteArraySet<MclAppLifecycleListener>();

    /**
     * Returns instance of manager
     * @return instance of manager
     */
    public static MclApplicationsManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * Hidden constructor
     */
    private MclApplicationsManager()
    {
        // clean up the MCL application just started when it terminates itself
        addMclAppLifecycleListener(new MclAppLifecycleListener()
        {
            // Start notifications need no bookkeeping here, since startMclApp records state
            // itself.
            @Override
            public void onStart()
            {

            }

            @Override
            public void onTerminate()
            {
                // If no app is marked as started, appStarted is already false and this call does
                // nothing.
                markMclAppAsStopped(startAppContext);
            }
        });

        // Publishes the instance while the class is being initialized, since INSTANCE is built in
        // a static initializer.
        MclAppsManager.INSTANCE.set(this);
    }

    /**
     * Only apps kept by DesktopActivity.filterApplications qualify; the name is matched
     * case-insensitively against each app's name or code, and true means a start was scheduled,
     * not that it succeeded; false means no allowed app matched.
     */
    public boolean startMclAppIfAllowed(final Context context, String applicationName, String launchType)
    {
        try
        {
            List< IApplicationInfo > apps = DesktopActivity.filterApplications(getAllExistingApplications(false));
            Log.d("MclDroidJ-AUTOSTART", "allowed apps size:" + apps.size());
            for (IApplicationInfo info : apps)
            {
                // Autostart apps are not stored by their "folder" name -- they are stored by their "Name" field in _.inf
                // so here we need to check for the name as well as the code !
                if (applicationName.equalsIgnoreCase(info.getName()) ||
                    applicationName.equalsIgnoreCase(info.getCode()))
                {

                    // The splash is shown right away, while the actual start runs 200 ms later on
                    // the main looper.
                    DesktopActivity.displaySplashScreenIfDefined(info, DesktopActivity.INSTANCE, true);
                    // Copied into finals so the anonymous Runnable can capture them.
                    final IApplicationInfo applicationInfo = info;
                    final String theLaunchType = launchType;
                    Log.d("MclDroidJ-AUTOSTART", "Autostarting:" + applicationName);
                    Handler h = new Handler(Looper.getMainLooper());
                    h.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Autostart never asks to keep the screen on.
                            startMclApp(context, applicationInfo, theLaunchType, false);
                        }
                    }, 200);

                    // The first match wins; any later apps with the same name or code are ignored.
                    return true;
                }
                else
                    Log.d("MclDroidJ-AUTOSTART", applicationName + " don't match " + info.getName() + " || " + info.getCode());
            }
        }
        catch (SdCardNotAvailableException e)
        {
            // A missing apps directory is reported like an unknown name.
            throw new IllegalArgumentException("No application with name '" + applicationName + "' exists !");
        }
        return false;
    }

    /**
     * Starts application with a given name
     * @param context Application context (for example activity or service)
     * @param applicationName Name of the application to start
     * @return If activity was started or not
     * @throws IllegalArgumentException - in case when no application with given name exists
     */
    @Override
    public boolean startMclApp(Context context, String applicationName)
    {
        // Callers using the interface method always launch with type "AGENT".
        return startMclApp(context, applicationName, "AGENT");
    }

    /**
     * Starts an MCL application from its name
     * @param context
     * @param applicationName
     * @return
     */
    public boolean startMclApp(Context context, String applicationName, String launchType)
    {
        // Get an updated list of apps
        try
        {
            // With reload false, an already loaded map is kept, so app directories added since the
            // first scan are not seen here.
            getAllExistingApplications(false);
        }
        catch (SdCardNotAvailableException e)
        {
            throw new IllegalArgumentException("No application with name '" + applicationName + "' exists !");
        }
        // Look for the app using the current list of apps
        IApplicationInfo applicationInfo = applications.get(applicationName.toLowerCase(Locale.ENGLISH));
        // Keys are names lowercased with Locale.ENGLISH, e.g. "Inventory" is found under
        // "inventory"; when that misses or the app is no longer on disk, the argument is retried
        // as an app code.
        if(applicationInfo == null || !applicationInfo.applicationExists()) {
            // In this case, the name is really an app code -- we need to iterate over all apps to find it !
            for(IApplicationInfo inf:applications.values()) {
                String code = inf.getCode();
                if(code != null && code.equalsIgnoreCase(applicationName)) {
                    applicationInfo = inf;
                    break;
                }
            }
            // Reached when neither the name lookup nor the code scan produced an app that still
            // exists.
            if(applicationInfo == null || !applicationInfo.applicationExists()) { // App really doesn't exist
                throw new IllegalArgumentException("No application with name '" + applicationName + "' exists !");
            }

        }
        // Name-based starts never keep the screen on.
        return startMclApp(context, applicationInfo, launchType, false);
    }

    /**
     * starts MclApp from its code
     *
     * @param code the code of the mcl application
     * @return
     */
    public boolean startMclAppWithCode(Context context, String code)
    {
        // Defaults: launch type "AGENT", screen not kept on.
        return startMclAppWithCode(context, code, "AGENT", false);
    }
    /**
     * starts MclApp from its code
     *
     * @param code the code of the mcl application
     * @return
     */
    public boolean startMclAppWithCode(Context context, String code, String launchType, boolean keepScreenOn)
    {
        // Get an updated list of apps
        try
        {
            // Same cached-map behaviour as the name lookup: only the first call scans the
            // directory.
            getAllExistingApplications(false);
        }
        catch (SdCardNotAvailableException e)
        {
            throw new IllegalArgumentException("No application with code '" + code + "' exists !");
        }
        // Look for the app using the current list of apps
        IApplicationInfo applicationInfo = findAppWithCode(code, applications);
        // A code that matches an app whose files are gone is treated as unknown.
        if(applicationInfo == null || !applicationInfo.applicationExists()) {
            throw new IllegalArgumentException("No application with code '" + code + "' exists !");
        }
        return startMclApp(context, applicationInfo, launchType, keepScreenOn);
    }


    /**
     * Linear scan in HashMap order, so if two apps share a code (ignoring case), which one is
     * returned is unspecified; a null code matches nothing and yields null.
     */
    private static IApplicationInfo findAppWithCode(String code, Map<String,IApplicationInfo> applications) {
        for(IApplicationInfo inf:applications.values()) {
            String appCode = inf.getCode();
            if(appCode != null && appCode.equalsIgnoreCase(code)) {
                return inf;
            }
        }
        return null;
    }

    /**
     * Kills MCL application that is running.
     * @param reason reason to kill MCL Application
     */
    @Override
    public void killMclApp(final String reason)
    {
        // The agent context kills through the engine's IAppLauncher binder and clears state only
        // if the proxy exists and the call does not throw; other contexts kill matching local
        // processes and always clear state.
        if(Const.isAgentContext()) {
            try
            {
                IAppLauncher proxy = IAppLauncherProvider.getIAppLauncher();
                if (proxy != null) {
                    Log.i("MCLDJ-AppManager", "Killing MclApp. Reason:" + reason);
                    if(DesktopActivity.INSTANCE != null)
                    {
                        // Splash removal touches views, so it is posted to the UI thread, and
                        // INSTANCE is checked again inside because it may change before the
                        // Runnable runs.
                        DesktopActivity.INSTANCE.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if(DesktopActivity.INSTANCE != null)
                                {
                                    DesktopActivity.INSTANCE.removePreviousSplashIfAny();
                                }
                            }
                        });
                    }
                    // The kill is issued without waiting for the posted splash removal, so the two
                    // can complete in either order.
                    proxy.killApp();
                    // Clearing the flag here means a later markMclAppAsStopped finds it false and
                    // sends no stop event; startAppContext is left as it was.
                    appStarted.set(false);
                    startedAppInfo = null;
                }
            } catch (RemoteException e) {
                Log.e("MclDroidJava", "Fail to kill MclApp", e);
            }
        }
        else {
            ActivityManager am = (ActivityManager)MclAndroidApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
            // getRunningAppProcesses may return null, which is handled by the error log below.
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (int i = 0; i < processes.size(); i++) {
                    // Substring match: every process whose name contains "engineProcess" is
                    // killed, and a splash removal is posted for each one.
                    if (processes.get(i).processName.contains("engineProcess")) {
                        Log.i("MCLDJ-AppManager", "Killing MclApp. Reason:" + reason);
                        if(DesktopActivity.INSTANCE != null)
                        {
                            DesktopActivity.INSTANCE.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if(DesktopActivity.INSTANCE != null)
                                    {
                                        DesktopActivity.INSTANCE.removePreviousSplashIfAny();
                                    }
                                }
                            });
                        }
                        int pid = processes.get(i).pid;
                        android.os.Process.killProcess(pid);
                    }
                }
            } else {
                Log.e("MCLDJ-AppManager", "It was requested to kill MclApp (because :" + reason + ") But I was unable to do it !!!");
            }
            // Reset even when no process matched or the list was null.
            appStarted.set(false);
            startedAppInfo = null;
        }
    }

    /**
     * Returns Engine process, if run.
     * @return process info on engine or <code>null</code>
     */
    public static ActivityManager.RunningAppProcessInfo getEngineProcess()
    {
        // Same substring match as killMclApp, but returns only the first matching process, or null
        // if none is found.
        ActivityManager am = (ActivityManager)MclAndroidApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (int i = 0; i < processes.size(); i++) {
                if (processes.get(i).processName.contains("engineProcess"))
                    return processes.get(i);
            }
        }
        return null;

    }

    /**
     * Returns the currently started MCL Application
     * @return started application info or <code>null</code>
     */
    public IApplicationInfo getStartedApp() {
        // Stays null while a web or external app is open, because only the engine path records it.
        return startedAppInfo;
    }

    /**
     * Start <code>applicationInfo</code> MCL Application on <code>activity</code>
     * @param context Starting context
     * @param applicationInfo Application info to start
     */
    public boolean startMclApp(Context context, IApplicationInfo applicationInfo, String launchType, boolean keepScreenOn)
    {
        // Do not start application if it does not exist
        if (!applicationInfo.applicationExists())
            return false;

        // Do not start applications while the device is in one of these states
        String device_state = MclEngineProxy.GetNamedVariable("ADM_DEVICE_STATE");
        // Values "0", "3", "4" and "5" of ADM_DEVICE_STATE block any launch with false; any other
        // value, including null, lets the launch proceed.
        if("0".equals(device_state) || "3".equals(device_state) ||
                "4".equals(device_state) || "5".equals(device_state)) {
            return false;
        }

        // When an engine app is already marked started, the existing JdmMainActivity is brought to
        // the front with the new app name and restartIfRequired. This skips the admin checks,
        // splash and keep-screen-on extras, and leaves startedAppInfo and startAppContext
        // unchanged.
        if(appStarted.get() && applicationInfo instanceof ApplicationInfo) { // Another MCLApp is already started
            // The home button is disabled here too, because this branch returns before the disable
            // call in the first-start path.
            disableHomeButtonIfRequired(applicationInfo);
            Intent activityjdmMain = new Intent();
            activityjdmMain.setClassName(Const.getEnginePackageName(), "com.evdazo.android.displaymanager.JdmMainActivity");
            activityjdmMain.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activityjdmMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            activityjdmMain.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            activityjdmMain.putExtra("com.evdazo.mclapp.name", applicationInfo.getAppDirName());
            activityjdmMain.putExtra("com.evdazo.mclapp.launchtype", launchType);
            // Per-app logoff and idle-exit settings are looked up in AppLauncherApplicationsConfig
            // by the app's code.
            activityjdmMain.putExtra("com.evdazo.mclapp.autoLogoutOnExit", AppLauncherApplicationsConfig.getConfig().getForceLogoffOnExit(applicationInfo.getCode()));
            activityjdmMain.putExtra("com.evdazo.mclapp.forceexitonidletimeout", AppLauncherApplicationsConfig.getConfig().getForceExitOnIdle(applicationInfo.getCode()));
            activityjdmMain.putExtra("com.evdazo.mclapp.issystemapp", applicationInfo.isSystemApp());
            // True in both agent and client contexts, false otherwise.
            activityjdmMain.putExtra("com.evdazo.mclapp.killprocessonexit", Const.isAgentContext() || Const.isClientContext());
            activityjdmMain.putExtra("restartIfRequired", "yes");
            context.startActivity(activityjdmMain);
        }
        else { // First mclapp
            // Web and external descriptors always take this branch, even when an engine app is
            // marked started.
            boolean isExternalApp = applicationInfo instanceof ExternalApplicationInfo;
            if (isExternalApp) {
                final PackageManager pm = context.getPackageManager();
                try {
                    // getLaunchIntentForPackage returns null when the package is not installed or
                    // has no launcher activity.
                    Intent intent = pm.getLaunchIntentForPackage(((ExternalApplicationInfo)applicationInfo).getPackageName());
                    if (intent == null) {
                        Log.e("MclDroidJava", "No launch intent for external app:" + ((ExternalApplicationInfo) applicationInfo).getPackageName());
                        return false;
                    }
                    // Force the home button to be enabled before launching the external app
                    AbstractAppManager.getManager().forceEnableHomeButton(true);

                    // Let the app manager prepare the launch intent
                    AbstractAppManager.getManager().onBeforeStartExternalApp(intent, DesktopActivity.INSTANCE);
                    // External launches record no started state, and any exception from preparing
                    // or starting the intent is logged and turns into false.
                    context.startActivity(intent);
                    return true;
                } catch (Exception e) {
                    Log.e("MclDroidJava", "Unexpected exception while attempting to launch external app:" + ((ExternalApplicationInfo) applicationInfo).getPackageName(), e);
                    return false;
                }
            }
            else
            {
                // Web apps open in WebViewActivity with the app's full URL; this path records no
                // started state.
                if(applicationInfo instanceof WebApplicationInfo) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    intent.putExtra("url", ((WebApplicationInfo)applicationInfo).getFullUrl());
                    context.startActivity(intent);
                }
                else {
                    // Engine app: JdmMainActivity in the engine package, receiving the app
                    // directory name and options as extras.
                    Intent activityjdmMain = new Intent();
                    activityjdmMain.setClassName(Const.getEnginePackageName(), "com.evdazo.android.displaymanager.JdmMainActivity");
                    // FLAG_ACTIVITY_NEW_TASK is used in every context
                    if(!Const.isClientContext())
                        activityjdmMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // NEW_TASK is always set, because FLAG_ACTIVITY_CLEAR_TASK only takes effect
                    // together with it; CLEAR_TASK is omitted in client context.
                    activityjdmMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activityjdmMain.putExtra("com.evdazo.mclapp.name", applicationInfo.getAppDirName());
                    activityjdmMain.putExtra("com.evdazo.mclapp.launchtype", launchType);
                    // Case-insensitive substring test, e.g. "MANUAL" lowercases to "manual" and
                    // suppresses the transition animation; a null launch type keeps it.
                    if(launchType != null && launchType.toLowerCase(Locale.US).contains("manual"))
                        activityjdmMain.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    activityjdmMain.putExtra("com.evdazo.mclapp.autoLogoutOnExit", AppLauncherApplicationsConfig.getConfig().getForceLogoffOnExit(applicationInfo.getCode()));
                    activityjdmMain.putExtra("com.evdazo.mclapp.forceexitonidletimeout", AppLauncherApplicationsConfig.getConfig().getForceExitOnIdle(applicationInfo.getCode()));
                    activityjdmMain.putExtra("com.evdazo.mclapp.issystemapp", applicationInfo.isSystemApp());
                    activityjdmMain.putExtra("com.evdazo.mclapp.killprocessonexit", Const.isAgentContext() || Const.isClientContext());
                    // Only this first-start path forwards keepScreenOn.
                    activityjdmMain.putExtra("com.evdazo.mclapp.keepscreenon", keepScreenOn);

                    MclEngineProxy launcher = new MclEngineProxy();
                    // The splash is looked up for the current orientation; if that returns null,
                    // no splash extras are sent at all, even if the other orientation has one.
                    String splash = applicationInfo.getSplashFileName(context.getResources().getConfiguration().orientation);
                    if (splash != null) {
                        activityjdmMain.putExtra("com.evdazo.mclapp.splash", splash);
                        activityjdmMain.putExtra("com.evdazo.mclapp.splash_portrait", applicationInfo.getSplashFileName(Configuration.ORIENTATION_PORTRAIT));
                        activityjdmMain.putExtra("com.evdazo.mclapp.splash_landscape", applicationInfo.getSplashFileName(Configuration.ORIENTATION_LANDSCAPE));
                    }
                    // Disable the home button if it was not disabled already
                    disableHomeButtonIfRequired(applicationInfo);
                    // Started state is recorded and the start event sent at this point, ahead of
                    // the admin-rights checks below, so those branches return with it already set.
                    appStarted.set(true);
                    startAppContext = context;
                    startedAppInfo = applicationInfo;
                    AppLauncherEventManager.getInstance().mclAppStart(context);

                    // On a paired device that still needs admin rights, the engine intent travels
                    // inside a Bundle under MCL_APP_INTENT, and AskAdminPrivilegeWrapperActivity
                    // is started instead of the engine.
                    if (CloudUtils.isPaired())
                    {
                        if (DeviceAdminUtil.needToAskAdminRights(context))
                        {
                            Intent askForPermission = new Intent(context, AskAdminPrivilegeWrapperActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("MCL_APP_INTENT", activityjdmMain);
                            askForPermission.putExtra("MCL_APP_INTENT", bundle);
                            context.startActivity(askForPermission);
                            return true;
                        }
                    }
                    else
                    {
                        // Admin rights check when the license is activated on a client device
                        if(Const.isClientContext())
                        {
                            // Three spellings are probed because the file system may be
                            // case-sensitive; any one of them counts as an activated license.
                            File licFile = new File(FileUtils.getMCLRootDirectory(), "Mcl.lic");
                            File licFile2 = new File(FileUtils.getMCLRootDirectory(), "mcl.lic");
                            File licFile3 = new File(FileUtils.getMCLRootDirectory(), "MCL.lic");
                            boolean isLicenseActivated = licFile.exists() || licFile2.exists() || licFile3.exists();

                            if (isLicenseActivated)
                            {
                                if (DeviceAdminUtil.needToAskAdminRights(context))
                                {
                                    Intent askForPermission = new Intent(context, AskAdminPrivilegeWrapperActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("MCL_APP_INTENT", activityjdmMain);
                                    askForPermission.putExtra("MCL_APP_INTENT", bundle);
                                    context.startActivity(askForPermission);
                                    return true;
                                }
                                else {
                                    // Without an Activity the extra-privilege request cannot be
                                    // made, so the launch returns false without starting anything.
                                    if (AbstractAppManager.getManager().activationOfExtraPrivilegeNeeded()) {
                                        if (context instanceof Activity) {
                                            AbstractAppManager.getManager().requestExtraPrivileges((Activity)context);
                                            return true;
                                        }
                                        else {
                                            return false;

                                        }
                                    }
                                }
                            }
                        }
                    }
                    {
                        // Reached when no detour applies: paired with rights already granted,
                        // unpaired outside client context, no license file, or no extra privileges
                        // needed.
                        Log.d("START", "Will start mclapp");
                        try
                        {
                            if(!(applicationInfo instanceof ExternalApplicationInfo)) {
                                appStarted.set(true);
                                startAppContext = context;
                                startedAppInfo = applicationInfo;
                                AppLauncherEventManager.getInstance().mclAppStart(context);
                            }
                            // Returns true once the activity start is accepted; the app's own
                            // outcome is reported later through the lifecycle listeners.
                            context.startActivity(activityjdmMain);
                            return true;
                        }
                        catch (ActivityNotFoundException e)
                        {
                            if(!isExternalApp) {
                                // The engine package is missing: if the notifier reports the
                                // engine APK ready, its installer activity opens; otherwise an
                                // error dialog is shown.
                                if (Notifier.NotifierHolder.getInstance() != null && Notifier.NotifierHolder.getInstance().isEngineApkReadyToInstall())
                                    Notifier.NotifierHolder.getInstance().launchInstallEngineActivity(context.getResources().getString(R.string.mcl_runtime_ready));
                                else {
                                    appStarted.set(false);
                                    Log.e("MclDroidJava", "Fail to start MCL APP. MCL Runtime is not installed");
                                    AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
                                    dlgBuilder.setMessage(context.getResources().getString(R.string.mclruntime_required)).setPositiveButton("Close", null).show();
                                }
                                // State is rolled back in both cases, so a failed start leaves
                                // nothing marked as running.
                                appStarted.set(false);
                                startAppContext = null;
                                startedAppInfo = null;
                            }

                            return false;
                        }
                    }
                }
            }
        }
        return false;
    }
    /**
     * The home button is disabled for system apps always, and for other apps only when their code
     * is configured that way; it is never re-enabled here.
     */
    private void disableHomeButtonIfRequired(final IApplicationInfo applicationInfo)
    {
        if (applicationInfo.isSystemApp())
            AbstractAppManager.getManager().enableHomeButton(false);
        else if (AppLauncherApplicationsConfig.getConfig().getApplicationDisableHomeButton(applicationInfo.getCode()))
            AbstractAppManager.getManager().enableHomeButton(false);

    }
    /**
     * Marks MCL app as stopped using specified context
     *
     * @param context context on which application was stopped
     */
    private void markMclAppAsStopped(final Context context)
    {
        // getAndSet lets only one caller through per start, so repeated stop signals send a single
        // mclAppStop. With a null context the flag is cleared, but startedAppInfo is kept and no
        // event is sent.
        if (appStarted.getAndSet(false))
        {
            if (context != null)
            {
                startedAppInfo = null;
                AppLauncherEventManager.getInstance().mclAppStop(context);
            }
        }
    }

    /**
     * Marks MCL app as stopped using the context the app was started with
     */
    @Override
    public void markMclAppAsStopped()
    {
        // Uses the context from the last engine start, which is null until one happens and again
        // after a failed start.
        markMclAppAsStopped(startAppContext);
    }

    /**
     * Returns list of all applications.
     * @param reload true to force reloading of applications
     * @return List of applications
     * @throws SdCardNotAvailableException If the applications directory is not available
     */
    public List<IApplicationInfo> getAllExistingApplications(boolean reload) throws SdCardNotAvailableException
    {
        // Cached after the first scan; a rescan fills a fresh map and swaps it in at the end, so
        // lookups never see a half-built map.
        if (applications == null || reload)
        {
            Map<String,IApplicationInfo> apps = new HashMap<String, IApplicationInfo>();
            File appsDir;

            try
            {
                appsDir = FileUtils.getMclAppsDirectory();
            }
            catch (ExternalFilesDirNull e)
            {
                // Any code path that loads the list propagates this, and the start methods turn it
                // into IllegalArgumentException.
                throw new SdCardNotAvailableException();
            }
            // listFiles returns null when the path is not a directory or cannot be read.
            File[] files = appsDir.listFiles();
            if (files != null)
            {
                for (File file : files)
                {
                    if (file.isDirectory())
                    {
                        try {
                            IApplicationInfo appInfo = ApplicationInfoFactory.build(file);
                            if(appInfo != null) {
                                if(appInfo.getName() == null) {
                                   Log.w("AppLauncher", "_.inf from dir " + file.getName() + " is invalid.");
                                }
                                else {
                                    // Keys are case-folded names, so two directories declaring the
                                    // same name regardless of case collide, and the one listed
                                    // later replaces the earlier.
                                    apps.put(appInfo.getName().toLowerCase(Locale.ENGLISH),  appInfo);
                                }
                            }
                        }
                        catch(RuntimeException e) {
                            // A directory that fails to parse is skipped; the rest of the scan
                            // continues.
                            Log.w("AppLauncher", "Error while reading app info:" + e.getMessage(), e);
                        }
                    }
                }
            }
            else
            {
                Log.e("AppLauncher", "Apps dir is not a directory ! Impossible to load applications !");
            }
            // Assigned even after a failed listing, so an unreadable directory leaves an empty,
            // cached map until the next reload.
            applications = apps;
        }
        // Returns a fresh list each call, in HashMap order, so callers can modify it without
        // touching the cache.
        return new ArrayList<IApplicationInfo>(applications.values());
    }

    /**
     * Checks if are any application started
     * @return true if some application is started
     */
    public boolean isAnyAppStarted()
    {
        return appStarted.get();
    }

    /**
     * Checks if given application is started
     * @param applicationInfo Application to check
     * @return true if given application is started
     */
    public boolean isAppStarted(IApplicationInfo applicationInfo)
    {
        // Only engine apps can match, since web and external launches never set appStarted or
        // startedAppInfo.
        if (!appStarted.get())
            return false;
        IApplicationInfo current = startedAppInfo;
        // The field is read once into a local, so a concurrent clear between the null check and
        // getName cannot cause a null dereference; names are compared case-sensitively.
        return current != null && current.getName().equals(applicationInfo.getName());
    }

    /**
     * Checks if given application is started
     * @param appName <code>- name</code> Name of the application to check
     * @return true if given application is started
     */
    public boolean isAppStarted(String appName)
    {
        if (!appStarted.get())
            return false;
        IApplicationInfo current = startedAppInfo;
        // Exact, case-sensitive comparison, unlike the lowercased keys used by the name lookup.
        return current != null && current.getName().equals(appName);
    }

    /**
     * Calls onStart on every registered listener for true and onTerminate for false; the
     * constructor's listener is among them, so a false notification also marks the app stopped.
     */
    public void notifyMclAppLifecycleListeners(boolean isStart)
    {
        Iterator<MclAppLifecycleListener> it = mclAppLifecycleListeners.iterator();
        while (it.hasNext())
        {
            MclAppLifecycleListener mclAppLifecycleListener = it.next();
            if (isStart)
                mclAppLifecycleListener.onStart();
            else
                mclAppLifecycleListener.onTerminate();
        }
    }

    public void addMclAppLifecycleListener(MclAppLifecycleListener listener)
    {
        // Adding an already registered listener has no effect.
        mclAppLifecycleListeners.add(listener);
    }

    public void removeMclAppLifecycleListener(MclAppLifecycleListener listener)
    {
        mclAppLifecycleListeners.remove(listener);
    }

    public boolean getAppStarted()
    {
        // Same value as isAnyAppStarted.
        return appStarted.get();
    }
}
