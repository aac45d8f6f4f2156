/*
 * Holds the intent, activity, service and manifest-attribute name strings used across the apps. It
 * also has static helpers that work out sibling package names by swapping the ".engine", ".agent",
 * ".client" or ".staging" segment in the running app's own package name. Every helper reads that
 * name through MclAndroidApplication.getAppContext(), so the application context must be set up
 * before any helper is called. Two pieces of static state are shared: a user-agent string built on
 * first request and then reused, and an admin script directory that stays null until its setter is
 * called.
 */
package com.evdazo.intent;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.common.util.SystemPropertiesProxy;

import java.io.File;
import java.util.List;

public class Const {

    // Intents used by MCL Admin for communications with MCL client.
    public static final String ADMIN_ENABLED =
        "com.evdazo.android.mcllauncher.AdminEnabled";
    public static final String ADMIN_DISABLED =
        "com.evdazo.android.mcllauncher.AdminDisabled";

    public static final String CONFIGURE =
        "com.evdazo.android.mcllauncher.ConfigureActivity";
    public static final String DEVICE_INFO =
        "com.evdazo.android.mcllauncher.DeviceInfo";
    public static final String DESKTOP_ACTIVITY =
        "com.evdazo.android.mcllauncher.DesktopActivity";
    public static final String PAIRING_ACTIVITY =
        "com.evdazo.android.mcllauncher.PairingActivity";
    public static final String UNPAIRING_ACTIVITY =
        "com.evdazo.android.mcllauncher.UnpairingActivity";
    public static final String STAGING =
        "com.evdazo.android.mcllauncher.configure.StagingActivity";
    public static final String DEFAULT_HOME_ACTIVITY =
        "com.evdazo.android.mcllauncher.LoadingAlias";

    public static final String CLONE_ACTIVITY =
        "com.evdazo.android.mcllauncher.pairing.CloneActivity";

    // Camera X integration
    public static final String CAMERA_X_STAGING = "com.evdazo.android.mcllauncher.configure.CameraXStagingActivity";

    // Staging constants.
    public static final String MCL_APP_NAME_ATTRIBUTE =
        "com.evdazo.mclapp.name";
    public static final String MCL_APP_LAUNCH_TYPE =
        "com.evdazo.mclapp.launchtype";
    public static final String IS_SYSTEM_APP_ATTRIBUTE =
        "com.evdazo.mclapp.issystemapp";
    public static final String KEEP_SCREEN_ON =
        "com.evdazo.mclapp.keepscreenon";
    public static final String KILL_PROCESS_ON_APP_EXIT =
        "com.evdazo.mclapp.killprocessonexit";
    public static final String AUTOLOGOUT_ON_EXIT =
        "com.evdazo.mclapp.autoLogoutOnExit";
    public static final String FORCE_EXIT_ON_IDLE_TIMEOUT =
        "com.evdazo.mclapp.forceexitonidletimeout";

    // MCLAPP specific constants.
    public static final String MCL_ENGINE_SERVICE_CLASSNAME =
        "com.evdazo.android.engine.AppLauncherService";
    public static final String MCL_ADMIN_SERVICE_CLASSNAME =
        "com.evdazo.android.agent.BackgroundEngineService";
    public static final String JDM_MAINACTIVITY_CLASSNAME =
        "com.evdazo.android.displaymanager.JdmMainActivity";

    public static final String APPLAUNCHER_SERVICE_ACTION =
        "com.evdazo.android.APPLAUNCHER";
    public static final String BG_ENGINE_SERVICE_ACTION =
        "com.evdazo.android.BACKGROUNDENGINE";

    public static final String MCL_APP_SPLASH =
        "com.evdazo.mclapp.splash";
    public static final String MCL_APP_SPLASH_PORTRAIT =
            "com.evdazo.mclapp.splash_portrait";
    public static final String MCL_APP_SPLASH_LANDSCAPE =
            "com.evdazo.mclapp.splash_landscape";

    // Start MCL APP
    public final static String MCLAPP_START = "com.evdazo.android.mclapp.action.ACTION_MCLAPP_START";
    // Terminate MCL APP
    public final static String MCLAPP_TERMINATE = "com.evdazo.android.mclapp.action.ACTION_MCLAPP_TERMINATE";
    // MCL APP sub-threads terminated
    public final static String MCLSUBTHREAD_TERMINATE = "com.evdazo.android.mclapp.action.ACTION_SUBTHREAD_TERMINATE";

    /**
     * True only on API 21 or later and when the parameter service reports "camera.usecamerax" as
     * true (true is passed as the second argument). Because && short-circuits, the parameter
     * service is never queried on older devices.
     */
    public static boolean useCameraX () {
        return ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                && MclEngineProxy.GetParameterService().GetAsBool("camera.usecamerax", true));
    }

    private static boolean isRK25 () {
        // Exact, case-sensitive comparison against the device model string.
        return Build.MODEL.equals("RK25");
    }

    private static boolean isTrunk () {
        try {
            // Reads this app's own versionName and returns true only when it begins with "9999". A
            // missing package yields false after the stack trace is printed.
            String appVersion = MclAndroidApplication.getAppContext().getPackageManager().getPackageInfo(
                    MclAndroidApplication.getAppContext().getPackageName(), 0).versionName;
            return appVersion.startsWith("9999");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Cached result of initUserAgent; null until the first getUserAgent call, and reused by every
     * later call.
     */
    private static String userAgent;
    public static String getUserAgent () {
        // Only the first call builds the string. The return value of initUserAgent is ignored
        // because that method also assigns this field.
        if (userAgent == null) {
            initUserAgent();
        }
        return userAgent;
    }

    /**
     * Builds prefix + " " + versionName + " (manufacturer/brand)". For example, package
     * "com.x.engine", version "1.2", manufacturer "M" and brand "B" give "Android/MclEngine 1.2
     * (M/B)". The checks run in the order ".engine", ".agent", ".client", so a name containing
     * more than one of these takes the first match.
     */
    private static String initUserAgent() {

        String brand;
        brand = SystemPropertiesProxy.get (MclAndroidApplication.getAppContext(), "ro.product.brand");
        // Both values come from Android system properties read through the proxy. The surrounding
        // " (" and ")" are always appended, whichever branch sets the prefix.
        String versionstring =
                " (" + SystemPropertiesProxy.get(
                        MclAndroidApplication.getAppContext(), "ro.product.manufacturer") +
                        "/" + brand + ")";

        String packageName = MclAndroidApplication.getAppContext().getPackageName();

        if (packageName.contains(".engine")) {
            try {
                userAgent = "Android/MclEngine " + MclAndroidApplication.getAppContext().getPackageManager().getPackageInfo(
                        MclAndroidApplication.getAppContext().getPackageName(), 0).versionName + versionstring;
            } catch (PackageManager.NameNotFoundException e) {
                // If this package's info cannot be found, the version and its leading space are
                // dropped, giving "Android/MclEngine (M/B)".
                userAgent = "Android/MclEngine" + versionstring;
            }
        }
        else if (packageName.contains(".agent")) {
            try {
                userAgent = "Android/MclAgent " + MclAndroidApplication.getAppContext().getPackageManager().getPackageInfo(
                        MclAndroidApplication.getAppContext().getPackageName(), 0).versionName + versionstring;
            } catch (PackageManager.NameNotFoundException e) {
                userAgent = "Android/MclAgent" + versionstring;
            }
        }
        else if (packageName.contains(".client")) {
            // A client package runs code for both roles, so the label depends on the process name:
            // "(engine)" when isEngineProcess is true, otherwise "(agent)".
            if (isEngineProcess()) {
                try {
                    userAgent = "Android/MclClient(engine) " + MclAndroidApplication.getAppContext().getPackageManager().getPackageInfo(
                            MclAndroidApplication.getAppContext().getPackageName(), 0).versionName + versionstring;
                } catch (PackageManager.NameNotFoundException e) {
                    userAgent = "Android/MclClient(engine)" + versionstring;
                }
            } else {
                try {
                    userAgent = "Android/MclClient(agent) " + MclAndroidApplication.getAppContext().getPackageManager().getPackageInfo(
                            MclAndroidApplication.getAppContext().getPackageName(), 0).versionName + versionstring;
                } catch (PackageManager.NameNotFoundException e) {
                    userAgent = "Android/MclClient(agent)" + versionstring;
                }
            }
        }
        else {
            try {
                // The fallback puts the package name and versionName side by side with no
                // separator. For example, "com.x" with "1.0" gives "Android/com.x1.0 (M/B)".
                userAgent = "Android/" + packageName + MclAndroidApplication.getAppContext().getPackageManager().getPackageInfo(
                        MclAndroidApplication.getAppContext().getPackageName(), 0).versionName + versionstring;
            } catch (PackageManager.NameNotFoundException e) {
                userAgent = "Android/" + packageName + versionstring;
            }
        }

        return userAgent;
    }

    // Single location of admin scripts
    private static File adminScriptDirectory;

    public static File getAdminScriptDirectory() {
        return adminScriptDirectory;
    }

    public static void setAdminScriptDirectory(File adminScriptDirectory) {
        // Overwrites the shared directory for every later caller; passing null clears it again.
        Const.adminScriptDirectory = adminScriptDirectory;
    }

    /**
     * Utility method to provide the name (package name) of the
     * Engine (background) application based upon the package name of the
     * currently running app.
     *
     * @return The package name of the Engine app, as a String
     */
    public static String getEnginePackageName() {
        String p_name = MclAndroidApplication.getAppContext().getPackageName();

        // indexOf > 0 requires ".engine" to appear after the first character. An engine package is
        // returned as is; otherwise every ".agent" becomes ".engine". A client package has no
        // ".agent", so it is returned unchanged.
        if (MclAndroidApplication.getAppContext().getPackageName().indexOf(".engine") > 0) {
            return p_name;
        }

        return p_name.replace(".agent", ".engine");

    }

    /**
     * Utility method to provide the name (package name) of the
     * launcher (foreground) application based upon the package name of the
     * currently running app.
     *
     * @return The package name of the launcher app, as a String
     */
    public static String getLauncherPackageName() {
        String p_name = MclAndroidApplication.getAppContext().getPackageName();

        // Only an engine package is mapped, for example "com.a.engine" becomes "com.a.agent".
        // Agent and client names come back unchanged.
        if (MclAndroidApplication.getAppContext().getPackageName().indexOf(".engine") > 0) {
            return p_name.replace(".engine", ".agent");
        }

        return p_name;

    }

    /**
     * Utility method to provide the name (package name) of the
     * Staging application based upon the package name of the
     * currently running app: the ".engine", ".client" or ".agent"
     * part is replaced by ".staging".
     *
     * @return The package name of the staging app, as a String
     */
    public static String getMicroAgentPackageName() {
        String p_name = MclAndroidApplication.getAppContext().getPackageName();

        // The checks run in order engine, client, agent. String.replace swaps every occurrence,
        // not just the last segment, so "com.x.engine" becomes "com.x.staging".
        if (MclAndroidApplication.getAppContext().getPackageName().indexOf(".engine") > 0) {
            return p_name.replace(".engine", ".staging");
        }

        if (MclAndroidApplication.getAppContext().getPackageName().indexOf(".client") > 0) {
            return p_name.replace(".client", ".staging");
        }

        if (MclAndroidApplication.getAppContext().getPackageName().indexOf(".agent") > 0) {
            return p_name.replace(".agent", ".staging");
        }

        // No known segment matched, so the app's own package name is returned.
        return p_name;

    }

    /**
     * @return True if either the matching staging package or the generic staging package is installed.
     */
    public static boolean isMicroAgentInstalled() {
        boolean retVal = false;

        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which the
            // catch turns into false. The != null test holds on success.
            retVal = (MclAndroidApplication.getAppContext().getPackageManager().
                    getPackageInfo(getMicroAgentPackageName(), 0) != null);
        } catch (PackageManager.NameNotFoundException e) {
            retVal = false;
        }

        // Otherwise fall back to the generic staging package:
        try {
            // The generic staging package is looked up only when the derived staging package was
            // not found, so at most two lookups happen.
            if (!retVal) {
                retVal = (MclAndroidApplication.getAppContext().getPackageManager().
                        getPackageInfo("com.evdazo.android.staging", 0) != null);
            }
        } catch (PackageManager.NameNotFoundException e) {
            retVal = false;
        }

        return retVal;
    }

    public static String getClientPackageName() {
        // Unlike getClientName, this never rewrites anything: it is the running app's own package,
        // whatever its role.
        return MclAndroidApplication.getAppContext().getPackageName();
    }

    public static String getAgentPackageName() {
        String p_name = MclAndroidApplication.getAppContext().getPackageName();
        // An agent package is kept; otherwise ".engine" is swapped for ".agent". A client name
        // passes through unchanged, unlike getAgentName, which maps ".client" as well.
        if (p_name.indexOf(".agent") > 0)
            return p_name;
        return p_name.replace(".engine", ".agent");

    }

    public static String getEngineName() {
        // Uses contains, which matches at any index, where the indexOf > 0 helpers do not. Returns
        // "" when no known segment is present. For example, "com.a.client" becomes "com.a.engine".
        String p_name = MclAndroidApplication.getAppContext().getPackageName();

        if (p_name.contains(".engine")) {
            return p_name;
        } else if (p_name.contains(".agent")) {
            return p_name.replace(".agent",".engine");
        } else if (p_name.contains(".client")) {
            return p_name.replace(".client",".engine");
        }

        return "";
    }

    public static String getClientName() {
        // Same scheme aimed at the client package. The check order (client, agent, engine) decides
        // which segment is replaced when several occur.
        String p_name = MclAndroidApplication.getAppContext().getPackageName();
        if (p_name.contains(".client")) {
            return p_name;
        } else if (p_name.contains(".agent")) {
            return p_name.replace(".agent",".client");
        } else if (p_name.contains(".engine")) {
            return p_name.replace(".engine",".client");
        }

        return "";
    }

    public static String getAgentName() {
        // Same scheme aimed at the agent package, returning "" for a name with none of the three
        // segments.
        String p_name = MclAndroidApplication.getAppContext().getPackageName();
        if (p_name.contains(".agent")) {
            return p_name;
        } else if (p_name.contains(".client")) {
            return p_name.replace(".client",".agent");
        } else if (p_name.contains(".engine")) {
            return p_name.replace(".engine",".agent");
        }

        return "";
    }


    public static boolean isAgentContext() {
        // These three role checks use indexOf > 0, so a segment only counts after the first
        // character. A package name can match more than one check.
        return MclAndroidApplication.getAppContext().getPackageName().indexOf(".agent") > 0;
    }

    public static boolean isClientContext() {
        return MclAndroidApplication.getAppContext().getPackageName().indexOf(".client") > 0;
    }

    public static boolean isEngineContext() {
        return MclAndroidApplication.getAppContext().getPackageName().indexOf(".engine") > 0;
    }

    /**
     * Broader than isTrunk: "999" anywhere in versionName counts, so "1.999" and "9999.0" both
     * return true.
     */
    public static boolean is9999Version() {

        try {
            PackageInfo info = MclAndroidApplication.getAppContext().getPackageManager().getPackageInfo(
                    MclAndroidApplication.getAppContext().getPackageName(),
                    0);
            String version = info.versionName;
            if (version.indexOf("999") > -1) {
                return true;
            }
        } catch (final PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }

    public static boolean isEngineProcess() {
        // Above API 27 the process name is available directly from Application.getProcessName(),
        // so no process list is needed.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            return Application.getProcessName().contains("engineProcess");
        }
        // On older releases the running-process list is scanned for the entry with this process's
        // pid. The loop stops at that entry whether or not its name matches.
        int pid = android.os.Process.myPid();
        boolean bRet = false;
        ActivityManager am = (ActivityManager) MclAndroidApplication.getAppContext().getSystemService(
                Context.ACTIVITY_SERVICE);

        // If the ActivityManager or its process list is null, the result stays false.
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();

            if (list != null) {
                for (ActivityManager.RunningAppProcessInfo ai : list) {
                    if (ai.pid == pid)
                    {
                        if (ai.processName.contains("engineProcess"))
                        {
                            bRet = true;
                        }
                        break;
                    }
                }
            }
        }

        return bRet;
    }

    /**
     * Works for any installed package name, not only this app's siblings.
     */
    public static String getPackageVersionName(String packageName) {
        try {
            return MclAndroidApplication.getAppContext().getPackageManager().getPackageInfo(packageName,0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returned for a package that is not installed, so callers get a printable string
            // instead of an exception.
            return "N/A";
        }
    }
    }
