package com.evdazo.android.agent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.common.util.Notifier;

import java.io.File;

/**
 * The application of the agent. Once the storage is ready (at start, or when it gets mounted later)
 * it sets up the directory where downloaded APKs wait to be installed
 * (read by InstallReadyNotificationReceiverActivity).
 */
public class BackgroundEngineApp extends MclAndroidApplication {

	public static File APK_INSTALL_DIR;

	@Override
	public void onCreate() {
		super.onCreate();
		Notifier.NotifierHolder.registerNotifier(new AgentNotifier(this));
		if (!postSdCardReadyInitDone) {
			// storage not ready yet: finish the start when it is mounted
			IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
			filter.addDataScheme("file");
			registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					callbackSdCardReady();
				}
			}, filter);
		}
	}

	@Override
	public void callbackSdCardReady() {
		super.callbackSdCardReady();
		if (postSdCardReadyInitDone) {
			return;
		}
		String apkInstall = MclEngineProxy.GetFileLocation("<APKINSTALL>");
		if (apkInstall == null) {
			Log.e("MclDroidJava", "No location for <APKINSTALL>");
			return;
		}
		APK_INSTALL_DIR = new File(apkInstall);
		if (!APK_INSTALL_DIR.exists()) {
			APK_INSTALL_DIR.mkdirs();
		}
		deployApplicationBootLoader();
		APP_INITIALIZED = true;
		postSdCardReadyInitDone = true;
	}
}
