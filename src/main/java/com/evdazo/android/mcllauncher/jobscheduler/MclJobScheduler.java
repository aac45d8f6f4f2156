/*
 * Reads a comma-separated list of app codes from the parameter service's TASK.appCode and
 * schedules one periodic JobScheduler job per code, each running BackgroundAppService. Scheduling
 * happens once, inside the private constructor, so calling init is what registers the jobs; get
 * only hands back the instance init created. Each job carries its app code, apps directory and
 * SkipTaskWhenAppRunning value as extras. Its timing, network, idle, backoff, charging and battery
 * constraints come from the TASKPARAM.<appCode>. parameters, adjusted to what the running Android
 * version supports.
 */
package com.evdazo.android.mcllauncher.jobscheduler;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;
import android.util.Log;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclEngineProxyHelper;
import com.evdazo.MclParameterService;
import com.evdazo.android.common.util.FileUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This class is responsible to create the background jobs defined in the TASK parameters.
 */
public class MclJobScheduler {
    /**
     * Process-wide singleton, assigned only by init and read by get.
     */
    private static MclJobScheduler mclJobScheduler;
    private Context applicationContext;

    private Map<Integer, String> jobs = new HashMap<>();

    private MclJobScheduler(Context applicationContext) {
        // Keeps the application context rather than the one passed in, because the instance lives
        // in a static field for the life of the process.
        this.applicationContext = applicationContext.getApplicationContext();
        loadJobs();
    }

    /**
     * Repeated calls log a warning and return the existing instance, so a later context argument
     * is ignored and no jobs are rescheduled.
     */
    public static MclJobScheduler init(Context applicationContext) {
        if (mclJobScheduler != null) {
            Log.w("MclDroidJava", "MclJobScheduler.init() was already called");
            return mclJobScheduler;
        }
        return mclJobScheduler = new MclJobScheduler(applicationContext);
    }

    /**
     * Throws IllegalStateException if init has not run yet.
     */
    public static MclJobScheduler get() {
        if (mclJobScheduler == null) {
            throw new IllegalStateException("MclJobScheduler.get() called. But MclJobSCheduler.init() was never called");
        }
        return mclJobScheduler;
    }

    private void loadJobs() {
        MclParameterService p = MclEngineProxy.GetParameterService();

        String appCodeList = p.Get("TASK.appCode", null);

        // A missing or empty list schedules nothing.
        if (appCodeList == null || appCodeList.length() <= 0) {
            return;
        }

        ContentResolver resolver = applicationContext.getContentResolver();
        ContentProviderClient providerClient = resolver.acquireContentProviderClient("com.evdazo.util.BackgroundJobInitializer");

        JobScheduler scheduler = (JobScheduler) applicationContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        String[] appCodes = appCodeList.split(",");
        // Job IDs are 1-based positions in the list, e.g. "sync, report" gives sync ID 1 and
        // report ID 2. Reordering the list therefore moves a code to a different job ID.
        int appCodeJobID = 0;
        for (String appCode : appCodes) {
            appCodeJobID++;
            appCode = appCode.trim();
            String appCodeParamPrefix = "TASKPARAM." + appCode + ".";
            JobInfo.Builder builder = new JobInfo.Builder(appCodeJobID, new ComponentName(applicationContext, BackgroundAppService.class));
            PersistableBundle extras = new PersistableBundle();
            extras.putString("app_code", appCode);
            String appsDir = p.Get(appCodeParamPrefix + "appsdir", null);
            // A configured appsdir is resolved relative to the <MCL> alias; otherwise the default
            // MCL apps directory's absolute path is used.
            extras.putString("apps_dir", appsDir != null ? MclEngineProxyHelper.resolvePathOrAlias("<MCL>/" + appsDir) : FileUtils.getMclAppsDirectory().getAbsolutePath());
            extras.putString("SkipTaskWhenAppRunning", p.Get(appCodeParamPrefix + "SkipTaskWhenAppRunning", ""));
            builder.setExtras(extras);

            //set interval and flex (flex is 1/20 of the interval)
            long intervalInMin = p.GetAsLong(appCodeParamPrefix + "interval", 60L);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The interval is in minutes. For example, 60 gives a period of 3,600,000 ms and a
                // flex of 3,600,000 / 20 = 180,000 ms (3 minutes).
                builder.setPeriodic(intervalInMin * 60 * 1000, intervalInMin * 60L * 1000L / 20L); // from 24 and above
            } else {
                // Before API 24 there is no flex overload, so only the period is set.
                builder.setPeriodic(intervalInMin * 60 * 1000);//from 21 - 23
            }

            //network
            String networkType = p.Get(appCodeParamPrefix + "networkType", "None");
            // Names are matched case-insensitively. "None", an empty value or any unrecognised
            // value leaves 0, meaning no network is required.
            int nt = 0;//JobInfo.NETWORK_TYPE_NONE;   //  none or empty means no network required
            if ("ANY".equalsIgnoreCase(networkType)) { // any type of network
                nt = JobInfo.NETWORK_TYPE_ANY;
            } else if ("CELLULAR".equalsIgnoreCase(networkType)) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {  // if below android 9 pie
                    nt = JobInfo.NETWORK_TYPE_ANY;      //   can only use ANY
                } else {
                    nt = JobInfo.NETWORK_TYPE_CELLULAR;
                }
            } else if ("UNMETERED".equalsIgnoreCase(networkType)) { // unmetered network
                nt = JobInfo.NETWORK_TYPE_UNMETERED;
            } else if ("METERED".equalsIgnoreCase(networkType)) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { // below android 8 or oreo
                    nt = JobInfo.NETWORK_TYPE_ANY;  // we can only use ANY
                } else {
                    nt = JobInfo.NETWORK_TYPE_METERED;
                }
            } else if ("NOT_ROAMING".equalsIgnoreCase(networkType)) {
                // NOT_ROAMING is only used from API 26; older versions fall back to ANY.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    nt = JobInfo.NETWORK_TYPE_NOT_ROAMING;
                } else {    //if it does not support for older versions
                    nt = JobInfo.NETWORK_TYPE_ANY;
                }
            }
            builder.setRequiredNetworkType(nt);

            //device idle, (if true, back off criteria will be ignored )
            boolean devIdle = p.GetAsBool(appCodeParamPrefix + "deviceIdle", false);
            // An idle-only job gets no backoff criteria below.
            builder.setRequiresDeviceIdle(devIdle);

            //back off
            if (!devIdle) { // if no device idle
                // The backoff delay is read in milliseconds; zero or negative values leave the
                // system default.
                long backoffMillis = p.GetAsLong(appCodeParamPrefix + "backoffDelay", 0);
                if (backoffMillis > 0) {  //   set backoff. If 0, system will decide
                    String backOffPolicyStr = p.Get(appCodeParamPrefix + "backoffPolicy", "E"); //  E for Exponential, L for Linear (default is E)
                    // Any value starting with E in any case, such as "exp", selects exponential.
                    // Everything else, including "L" or "linear", selects linear.
                    int backoffPolicy = backOffPolicyStr.toUpperCase(Locale.ROOT).startsWith("E") ? JobInfo.BACKOFF_POLICY_EXPONENTIAL : JobInfo.BACKOFF_POLICY_LINEAR;
                    builder.setBackoffCriteria(backoffMillis, backoffPolicy);
                }
            }

            //if charging
            boolean charging = p.GetAsBool(appCodeParamPrefix + "charging", false);
            builder.setRequiresCharging(charging);

            //if battery not low (android 8 and above)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The batteryNotLow parameter is only read on API 26 and above; older devices
                // ignore it.
                boolean batLow = p.GetAsBool(appCodeParamPrefix + "batteryNotLow", false);
                builder.setRequiresBatteryNotLow(batLow);
            }

            // Scheduling with an ID already in use replaces that earlier job, so rescheduling the
            // same list updates jobs instead of duplicating them.
            scheduler.schedule(builder.build());
        }
    }

}
