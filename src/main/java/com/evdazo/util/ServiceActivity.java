package com.evdazo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Trampoline activity. It is started with NEW_TASK from a non-activity context, launches the
 * target for a result, and hands the result to the waiting thread through MONITORS, keyed by
 * request code.
 */
public class ServiceActivity extends Activity {

	public static interface OnResultCallback {
		public void onResult(int resultCode, Intent data);
	}

	private static int requestCode = 0;
	private static Map<Integer, Object[]> MONITORS = new HashMap<Integer, Object[]>();

	/**
	 * The caller blocks in wait(). On the main thread this would freeze the UI, and
	 * onActivityResult could never run.
	 */
	public static void checkNotUiThread() {
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			throw new IllegalStateException("cannot be called from UIThread");
		}
	}

	/**
	 * A way to startActivityForResult in a non-UI thread context (such as
	 * MclPluggins)
	 * 
	 * @param context
	 *            of the startActivityForResult
	 * @param intent
	 *            of the target activity
	 * @param timeout
	 *            in millisecond to wait for target activity result
	 * @param timeoutCallback
	 *            a runnable to run in case of timeout
	 * @param resultCallback
	 *            a callback to be called when onResult received
	 */
	public static void startForResults(Context context, Intent intent,
			long timeout, Runnable timeoutCallback, OnResultCallback resultCallback) {

		checkNotUiThread();

		Intent targetIntent = intent;

		Intent serviceOwnActivityIntent = new Intent(context, ServiceActivity.class);
		final Bundle extra = new Bundle();
		int mRequestCode = -1;

		synchronized (ServiceActivity.class) {
			// generate a request code here to monitor that Activity result
			mRequestCode = ServiceActivity.requestCode;
			// Request codes increase from 0 under the class lock, so concurrent callers get
			// distinct codes.
			ServiceActivity.requestCode += 1;
		}

		// The code travels in the target's extras so that onCreate can recover it.
		targetIntent.putExtra("MyRequestCode", mRequestCode);

		extra.putParcelable("target", targetIntent);
		serviceOwnActivityIntent.putExtra("extra", extra);
		serviceOwnActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// An empty array means "no result yet". onActivityResult replaces the map entry with
		// {resultCode, data}, so a length of 0 after the wait means a timeout.
		Object[] monitor = new Object[] {};
		MONITORS.put(mRequestCode, monitor);

		// The activity is started while this lock is held. The notifier must take the same lock,
		// so it cannot notify before wait() releases it.
		synchronized (monitor) {
			// startActivity takes us out of the picture but we are in
			// synchronized context still
			context.startActivity(serviceOwnActivityIntent);

			try {
				// A timeout of 0 waits with no limit. An interrupt ends the wait early and leads
				// to the timeout path unless a result has already arrived.
				monitor.wait(timeout);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			Object[] data = MONITORS.get(mRequestCode);
			if (data.length == 0) {
				// timeout here, whatever that is recorded with requestCode, just
				// run timeout runnable
				if (timeoutCallback != null) {
					timeoutCallback.run();
				}
			} else {
				// onResult happened, just use the data that comes from it
				if (resultCallback != null) {
					resultCallback.onResult((Integer) data[0], (Intent) data[1]);
				}
			}

		}

	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		Intent intent = getIntent();
		Bundle extra = intent.getBundleExtra("extra");
		Intent targetIntent = (Intent) extra.getParcelable("target");

		// get the request code from targetIntent
		int requestCode = targetIntent.getIntExtra("MyRequestCode", -1);
		// -1 is the default returned when the MyRequestCode extra is absent.
		if (requestCode == -1) {
			throw new IllegalArgumentException("Request code cannot be negative");
		}

		// start target activity here linked with request code
		try {
			startActivityForResult(targetIntent, requestCode);
		} catch (Exception e) {
			Log.e("MCLDJ","Fail to launch target activity from service. Reason here :",e);
			// try to finish itself in case target activity failed
			setResult(RESULT_CANCELED);
			finish();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Object[] monitor;
		super.onActivityResult(requestCode, resultCode, data);

		// now onActivityResult, need to place the data
		if ((monitor = MONITORS.get(requestCode)) != null) {
			// The data is stored before notifyAll so that the woken thread finds it.
			MONITORS.put(requestCode, new Object[]{resultCode, data});
			synchronized (monitor) {
				monitor.notifyAll();
			}
		}

		// finish itself
		finish();
	}
}
