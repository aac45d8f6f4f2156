/*
 * Implements the ZRT script instruction, which starts, stops, reports on or displays an
 * application, and only acts when addressed to runtime "A". The constructor reads the runtime id,
 * command and target application from parameters 1 to 3, and for STATUS also the result variable
 * at parameter 4; execute then dispatches on the command. Status for the target "APL" is built
 * locally from the application start time. Other targets are queried over the remote app launcher,
 * and a remote failure is rethrown unchecked for the calling plugin to handle.
 */
package com.evdazo.android.runtimecontroller;

import android.app.ActivityManager;
import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.evdazo.MclAppsManager;
import com.evdazo.MclEnvironment;
import com.evdazo.MclVariable;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.common.util.AbstractInstruction;
import com.evdazo.android.common.util.Notifier;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.android.engine.IAppLauncher;
import com.evdazo.android.engine.dto.IAppStatus;
import com.evdazo.android.rpc.IAppLauncherProvider;
import com.evdazo.intent.Const;

import java.util.List;

public class RuntimeControlInstructionZRT extends AbstractInstruction {
    private String runtimeId;
    private String command;
    private String param1;
    public String getApplicationToControl() {
        return applicationToControl;
    }

    private String applicationToControl;
    private MclVariable statusResult;

    public RuntimeControlInstructionZRT(SmartCollection instructionData) {
        super(instructionData);
        runtimeId = instructionData.getString(1);
        command = instructionData.getString(2);
        applicationToControl = instructionData.safeGetString(3, 0, "");
        if ("STATUS".equals(command)) {
            // Only STATUS reads a result variable; for every other command statusResult stays
            // null.
            statusResult = instructionData.getMclFunctionParams().GetParamAsIMclVariable(4);
        }

    }

    @Override
    public void execute(Context context, MclEnvironment env) {
        if (!"A".equals(runtimeId)) {
            // If we're supposed to be applied to a different runtime ID, just ignore this call
            return;
        }
        if ("START".equals(command)) {
            executeStart(context, env);
        } else if ("STOP".equals(command)) {
            executeStop(env);
        } else if ("STATUS".equals(command)) {
            executeStatus(env);
        } else if ("DISPLAY".equals(command)) {
            executeDisplay();
        } else {
            Log.e("MCLSERVICE", "Unknown command : " + command);
        }

    }

    private void executeStatus(MclEnvironment env) {
        IAppStatus status = new IAppStatus();
        if ("APL".equals(applicationToControl)) {
            status.mName = "AppLauncher";
            status.mVersion = Const.getPackageVersionName(Const.getAgentPackageName());

            // The error is recorded but the method goes on and still writes the description into
            // the result variable.
            if (!MclAndroidApplication.appDesktopRunning) {
                env.SetError(1L, "AppDesktop is not running");
            }
            // With no recorded start time the three timing fields stay null and print as "!". With
            // a start time of 1000 and a current time of 5000, the up time is "4000" and the idle
            // time is always "0".
            if (MclAndroidApplication.getStartTime() > 0) {
                status.mStartTime = "" + MclAndroidApplication.getStartTime();
                status.mIdleTime = "0";
                status.mUpTime = "" + (System.currentTimeMillis() - MclAndroidApplication.getStartTime());
            }
            String statusDescription = getDescription(status);
            if (statusResult != null) {
                statusResult.Set(statusDescription);
            }
            Log.d("MclDroidJava", "ZRT STATUS FOR " + applicationToControl + " response is " + statusDescription);
            return;
        }
        try {
            IAppLauncher appLauncher = IAppLauncherProvider.getIAppLauncher();
            if (appLauncher == null) {
                env.SetError(1L, "Engine unreachable - not installed ?");
            } else {
                // getStatus fills the status object passed in. With a null launcher it stays
                // empty, so the result written below is just "!".
                appLauncher.getStatus(applicationToControl, status);
            }
        } catch (RemoteException e) {
            if (Notifier.NotifierHolder.getInstance() != null) {
                Notifier.NotifierHolder.getInstance().refreshNotification("Error when getting status of " + applicationToControl, R.drawable.ic_launcher_warn);
            }
            // Wrapping the remote failure lets the plugin's catch-all report the launcher as
            // unreachable after the warning notification has been shown.
            throw new RuntimeException(e);
        }
        if (statusResult != null) {
            String statusDescription = getDescription(status);
            statusResult.Set(statusDescription);
            Log.d("MclDroidJava", "ZRT STATUS FOR " + applicationToControl + " response is " + statusDescription);
        }

    }

    /**
     * Joins name, version, start time, up time and idle time with ";", writing "!" for each null
     * field; a null name alone yields just "!". A status with name AppLauncher, no version, start
     * 1000, up 4000 and idle 0 gives "AppLauncher;!;1000;4000;0".
     */
    private String getDescription(IAppStatus status) {
        StringBuilder sb = new StringBuilder();
        if (status.mName == null) {
            sb.append("!");
        } else {
            sb.append(status.mName == null ? "!" : status.mName);
            sb.append(";");
            sb.append(status.mVersion == null ? "!" : status.mVersion);
            sb.append(";");
            sb.append(status.mStartTime == null ? "!" : status.mStartTime);
            sb.append(";");
            sb.append(status.mUpTime == null ? "!" : status.mUpTime);
            sb.append(";");
            sb.append(status.mIdleTime == null ? "!" : status.mIdleTime);
        }
        return sb.toString();
    }

    private void executeStop(MclEnvironment env) {
        ActivityManager am = (ActivityManager) MclAndroidApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningAppProcessInfo> pids = am.getRunningAppProcesses();
        if (pids != null) {
            for (int i = 0; i < pids.size(); i++) {
                // Matching is by substring, so every running process whose name contains
                // "engineProcess" is targeted. A non-null list with no match reports no error.
                if (pids.get(i).processName.contains("engineProcess")) {
                    android.os.Process.killProcess(pids.get(i).pid);
                }
            }
        } else {
            Log.w("MCLDJ", "ZRT|STOP  failed (cannot find engineProcess");
            env.SetError(1L, "ZRT|STOP  failed (cannot find engineProcess");
        }
    }

    private void executeStart(Context context, MclEnvironment environment) {

        // A false result means no application matched the name. This path records error code 0,
        // unlike the code 1 used by the other commands.
        boolean isFound = MclAppsManager.INSTANCE.get().startMclApp(context, applicationToControl);

        if (!isFound) {
            if (Notifier.NotifierHolder.getInstance() != null) {
                Notifier.NotifierHolder.getInstance().refreshNotification("Fail to start: " + applicationToControl + " (no application with that name)",
                        R.drawable.ic_launcher_warn);
            }
            environment.SetError(0L, "No application with that name");
        }
    }

    private void executeDisplay() {
        if (Notifier.NotifierHolder.getInstance() != null) {
            // The target application string becomes the notification text.
            Notifier.NotifierHolder.getInstance().refreshNotification(applicationToControl, 123);
        }
    }
}
