/*
 * Lets a caller start an external activity, such as a package installer, and block until it
 * returns a result. startExternalActivityAndWait puts the action, data, MIME type and chooser flag
 * into an intent that starts this wrapper activity, then waits on a shared monitor. onCreate
 * rebuilds the target intent from those extras and starts it for a result. onActivityResult stores
 * the code and data in static fields, wakes the waiter and finishes. All callers share the static
 * result fields, and the monitor lock serializes calls so that one launch completes before the
 * next begins.
 */
package com.evdazo.android.service.activitywrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.evdazo.android.MclAndroidApplication;

import java.io.File;
import java.io.Serializable;

public class ExternalActivityWrapper extends Activity
{
	private static int resultCode;
	private static Intent resultIntent;
	private static final Object[] EXTERNAL_ACTIVITY_MONITOR = new Object[0];

	private static final String ACTION_KEY = "android.service.activitywrapper.external.action";
	private static final String DATA_KEY = "android.service.activitywrapper.external.data";
	private static final String TYPE_KEY = "android.service.activitywrapper.external.type";
	private static final String CHOOSER_KEY = "android.service.activitywrapper.showchooser";

	public abstract static class ExternalActivityFinishCallback
	{
		abstract void onActivityResult(int resultCode, Intent resultData);
	}

	/**
	 * @param actionName Name of the action to perform. For example, to install an apk, value of this
	 *        field is ACTION_VIEW
	 * @param data Data related to the specified intent.
	 * @param mimeType the mime-type of this data.
	 * @param showChooser To decide whether to launch new UI for choosing activity to act
	 * @return resultCode
	 */

	public static int startExternalActivityAndWait(Context context, String data, String actionName, String mimeType, ExternalActivityFinishCallback cb, boolean showChooser)
	{
		// The lock is held for the whole call, so a second caller blocks until the first has read
		// its result; wait releases it so that onActivityResult can enter and notify.
		synchronized (EXTERNAL_ACTIVITY_MONITOR)
		{
			Intent extActivity = new Intent();

			extActivity.putExtra(ACTION_KEY, actionName);
			extActivity.putExtra(DATA_KEY, data);
			extActivity.putExtra(TYPE_KEY, mimeType);
			extActivity.putExtra(CHOOSER_KEY, showChooser);
			extActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			extActivity.setClass(context, ExternalActivityWrapper.class);

			// Started from the application context, which is not an activity, so the intent needs
			// the NEW_TASK flag added above.
			MclAndroidApplication.getAppContext().startActivity(extActivity);
			try
			{
				EXTERNAL_ACTIVITY_MONITOR.wait();
			}
			catch (InterruptedException e)
			{}
			try
			{
				if (cb != null)
				{
					cb.onActivityResult(resultCode, resultIntent);
				}
				return resultCode;

			}
			finally
			{
				// Cleared after the callback and the return value are taken, so the next call does
				// not see a stale result.
				resultCode = 0;
				resultIntent = null;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent externalActivityIntent = this.getIntent();
		Serializable dataParam = externalActivityIntent.getSerializableExtra(DATA_KEY);
		if (dataParam instanceof android.net.Uri)
		{

		}
		else if (dataParam instanceof String)
		{
			String dataUri = (String) dataParam;
			Intent updaterIntent = new Intent(externalActivityIntent.getStringExtra(ACTION_KEY));
			externalActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// For ACTION_VIEW the data is a file path opened as an APK; any other action treats
			// the data as a package name in a package: URI.
			if (Intent.ACTION_VIEW.equals(externalActivityIntent.getStringExtra(ACTION_KEY)))
			{
				updaterIntent.setDataAndType(Uri.fromFile(new File(dataUri)), "application/vnd.android.package-archive");
			}
			else
			{
				updaterIntent.setDataAndType(Uri.fromParts("package", dataUri, null), null);
			}

			// The chooser is shown when the extra is missing, because the default is true.
			if (externalActivityIntent.getBooleanExtra(CHOOSER_KEY, true))
				startActivityForResult(Intent.createChooser(updaterIntent, "Install new Mcl Runtime"), 0x1151);
			else
				startActivityForResult(updaterIntent, 0x1151);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		ExternalActivityWrapper.resultIntent = data;
		ExternalActivityWrapper.resultCode = resultCode;
		synchronized (EXTERNAL_ACTIVITY_MONITOR)
		{
			EXTERNAL_ACTIVITY_MONITOR.notifyAll();
		}

		finish();
	}

	@Override
	protected void onPause()
	{
		Log.d("MclDroidJava-INSTALLER", "ExternalActivityWrapper.onPause()");
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		Log.d("MclDroidJava-INSTALLER", "ExternalActivityWrapper.onResume()");
		super.onResume();
	}

}
