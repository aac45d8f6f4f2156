package com.evdazo.android.mcllauncher.ftpserver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evdazo.MclAppsManager;
import com.evdazo.MclEngineProxy;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.mcllauncher.DesktopActivity;

import java.io.File;

/**
 * Helper to be used by FTP server library in order to manage the
 * application lifecycle.
 */
public class FtpServerHelper {

	private Context applicationContext;
	/**
	 * A zero-length array used only as a monitor for the timed waits below.
	 */
	private final static Object[] LOCK = new Object[0];
	private static FtpServerHelper INSTANCE;

	public static FtpServerHelper getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new FtpServerHelper();
		}
		return INSTANCE;
	}

	public void init(Context context) {
		Log.d("MclDroidJava", "FTP Initialization");
        applicationContext = context;
		File installDir = FileUtils.getMCLInstallDirectory();
		// Registers this object so the engine can call StartApplication and KillRunningMclApp.
		MclEngineProxy.RegisterAppLauncherCallback(this);
		MclEngineProxy.AplAddFTPUser("designer", "designer", installDir.getAbsolutePath());
		MclEngineProxy.AplSetInstallDir(installDir.getAbsolutePath());
	}

    /**
     * Callback called by MCL Engine.
     * This method should not be used by developer/integrator.
     *
     * @param mclAppName
     *            The MCL application name
     * @return <code>true</code> if the application could be started,
     *         <code>false</code> otherwise
     */
    public boolean StartApplication(String mclAppName) {
        // Returns false until init has stored a context.
        if (applicationContext == null) {
            return false;
        } else {
            waitForUnzip();
            Intent i = new Intent(applicationContext, DesktopActivity.class);
            // NEW_TASK is needed because applicationContext is not an activity. REORDER_TO_FRONT
            // reuses an existing desktop instance.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            i.putExtra("APP_TO_AUTO_START", mclAppName);
            i.setAction(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            applicationContext.startActivity(i);
            return true;
        }
    }

	/**
	 * Callback called by MCL Engine.
	 * This method should not be used by developer/integrator.
	 */
	public void KillRunningMclApp() {
		try {
			// The exception is logged and swallowed so the engine callback never throws.
			MclAppsManager.INSTANCE.get().killMclApp("RPC request");
		} catch (RuntimeException ex) {
			Log.e("MCL", ex.toString());
		}
	}

	/**
	 * This always waits 200 ms, then polls isUnzipping every 500 ms. No shown code notifies LOCK
	 * and interrupts are ignored, so only the flag clearing ends the loop.
	 */
	private void waitForUnzip() {
		// wait to be sure that init from ZIP File has finished !
		synchronized (LOCK) {
			try {
				LOCK.wait(200);
			} catch (InterruptedException ex) {
				// ignore
			}
		}

		while (MclAppsManager.INSTANCE.isUnzipping.get()) {
			synchronized (LOCK) {
				try {
					Log.d("MclDroidJava", "Waiting for unzip completion");
					LOCK.wait(500);
				} catch (InterruptedException ex) {
					// ignore
				}
			}
		}
	}
}
