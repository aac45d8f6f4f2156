/*
 * Installs an APK named by an engine path and returns 0 or -5, recording the error in the
 * environment when one is given. The code from installApp picks the path: 0 means installed, 2
 * means failure, and 1 means the file is copied to the "<APKINSTALL>" location and system variable
 * 98 is set to "M". Any other code returns 0 and does nothing.
 */
package com.evdazo.android.commonsplugin.handler;

import android.util.Log;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclEnvironment;
import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.common.util.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * apk installation handler
 */
public class ApkInstallationHandler {

	public int installApk(String apk, boolean deleteSource, MclEnvironment env) {
		Log.i("TEST", "installApk");
		// Both the install and the later delete or copy use this resolved path, not the raw name.
		String apkFullPath = MclEngineProxy.GetFileLocation(apk);
		int rc = AbstractAppManager.getManager().installApp(apkFullPath);
		if (rc == 0) {
			if (deleteSource) {
				FileUtils.deleteFolderOrFile(new File(apkFullPath));
			}
			return 0;
		}
		if (rc == 2) {
			if (env != null) {
				env.SetError(-5L, "Cannot install " + apkFullPath);
			}
			return -5;
		}

		// With rc 1 and deleteSource true, the copy happens before the source is deleted, so a
		// failed copy leaves the source in place.
		if (rc == 1) {
			File directory = new File(MclEngineProxy.GetFileLocation("<APKINSTALL>"));
			try {
				FileUtils.copyFileToDirectory(new File(apkFullPath), directory, true);
			} catch (IOException e) {
				if (env != null) {
					env.SetError(-5L, "Cannot copy " + apkFullPath + " to manual install directory");
				}
				return -5;
			}
			if (deleteSource) {
				FileUtils.deleteFolderOrFile(new File(apkFullPath));
			}
			if (env != null) {
				env.SetSystemVariableValue(98L, "M");
			}
		}
		return 0;
	}
}
