/*
 * Runs background MCL app jobs one at a time while bound to the launcher's remote
 * AppDesktopService. When the binding is not ready, onStartJob parks the parameters in _params and
 * onServiceConnected replays them through _onStartJob. _onStartJob drops expired jobs, reschedules
 * jobs whose skip list matches the running app or that arrive while another job is busy, and
 * otherwise sets the project context, registers a JobEndingReceiver and starts an interpreter
 * thread. The job stays active until the JOB_FINISHED broadcast reaches that receiver, which
 * clears the busy state and finishes the job.
 */
package com.evdazo.android.mcllauncher.jobscheduler;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.evdazo.MclEngineProxyHelper;
import com.evdazo.android.MclAppContext;
import com.evdazo.android.common.util.MclContext;
import com.evdazo.android.common.util.MclProjectContext;
import com.evdazo.android.mcllauncher.IAppDesktop;
import com.evdazo.intent.Const;
import com.evdazo.util.StringUtil;

import java.io.File;
import java.io.IOException;

/**
 * JobService bound to the remote service AppDesktopService.
 * Each time it starts a job, the service starts an engine thread.
 */
public class BackgroundAppService extends JobService implements MclAppContext {

	private static final String TAG = "BackgroundAppService";
    /**
     * Guards the busy check and set of currentJobEndingReceiver in _onStartJob and its clearing in
     * JobEndingReceiver.
     */
    private static final Object[] LOCK = new Object[0];
    /**
     * Non-null while a job is running; _onStartJob treats it as the busy flag.
     */
    JobEndingReceiver		currentJobEndingReceiver;
    MclProjectContext		mclProjectContext;
    /**
     * Matches the broadcast sent once the main interpreter thread returns from
     * DispatchInterpreter.
     */
    IntentFilter filter = new IntentFilter("com.evdazo.JOB_FINISHED");

	@Override
	public void onCreate() {
		super.onCreate();
        bindAppDesktopService();
	}

	@Override
	public boolean onStartJob(JobParameters params) {
        bindAppDesktopService(); // rebind in case the service connection was lost

	    // Stored before the null check so a later onServiceConnected can replay this job. It is
	    // cleared below when the service is already bound, so the connection callback cannot start
	    // the same job a second time.
	    this._params = params;
        if (appDesktopService == null) {
            // the job is started once the service is connected
            return true;
        }
		this._params = null;
		return _onStartJob(params);
	}

	private boolean _onStartJob(JobParameters params) {

		// Expired jobs finish without rescheduling and report no pending work.
		if (params.isOverrideDeadlineExpired()) {
			jobFinished(params, false);
			return false;
		}

		String appCode = (String)params.getExtras().get("app_code");
		String appsDir = (String)params.getExtras().get("apps_dir");
		String exceptionsForTasks = (String)params.getExtras().get("SkipTaskWhenAppRunning");

        Log.i(TAG, "Checking if background job " + appCode + " should run.");
        Log.i(TAG, "SkipTaskWhenAppRunning=" + (exceptionsForTasks == null ? null : exceptionsForTasks.trim()));

		if (!StringUtil.isEmpty(exceptionsForTasks)) {
			// skip this job while a listed app (or any app with "*") is running
			if (appDesktopService != null)
			{
                Log.i(TAG, "appDesktopService is not null");
				try {
					String runningApp = appDesktopService.getRunningApp();
                    Log.i(TAG, "runningApp=" + runningApp);
					// A null running app never blocks. With a skip list "APPA,APPB" and running
					// app "APPA", contains matches, so the job is rescheduled. The check is a
					// substring test, so a running app "APP" would also match.
					if (runningApp != null && ("*".equals(exceptionsForTasks.trim()) || exceptionsForTasks.contains(runningApp))) {
						synchronized (LOCK) {
							jobFinished(params, true);
							Log.w(TAG, "User is running " + runningApp + ". Delaying start of this job: "+appCode);
							return false;
						}
					}
	    		} catch (RemoteException e) {
					// If the service call fails, the skip list is ignored and the job runs.
					Log.w(TAG, "Fail to obtain runningApp code (exclusions are ignored)", e);
				}
			}
            else
            {
                Log.w(TAG, "appDesktopService is null !!!?!");
            }
		}

		Log.w(TAG, "JobService is starting "+appCode);
        // Only the exact value "Y" marks a one-time job.
        boolean isOneTimeJob = "Y".equals(params.getExtras().get("one_time_job"));
		String startupFilename = (String)params.getExtras().get("startup_filename");

        // Missing extras fall back to the resolved <MCL>/apps directory and to startup.mcl.
        if (appsDir == null) appsDir = MclEngineProxyHelper.resolvePathOrAlias("<MCL>/apps");
        if (startupFilename == null) startupFilename = "startup.mcl";
        BackgroundAppInterpreterThread t = new BackgroundAppInterpreterThread(params, appsDir, appCode, startupFilename);

        synchronized (LOCK) {
            if (currentJobEndingReceiver != null) {
                // another job is still running: ask for a reschedule of this one
                jobFinished(params, true);
                Log.w(TAG, "JobService is busy with "+(mclProjectContext == null ? null : mclProjectContext.getAppName())+". Delaying start of this job: "+appCode);
                return false;
            }

            // The context is set before the thread starts, so startProject runs against this app's
            // project context.
            mclProjectContext = new MclProjectContext(appCode, true);
            MclContext.setContext(mclProjectContext);
            // marks this service as busy until the job ends
            currentJobEndingReceiver = new JobEndingReceiver(params, isOneTimeJob);
            // Registered per job; the receiver unregisters itself when the job ends.
            getApplicationContext().registerReceiver(currentJobEndingReceiver, filter);

            t.start();

            // Returning true keeps the job active until JobEndingReceiver calls jobFinished.
            return true;
        }
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		Log.w(TAG, "BackgroundAppService.onStopJob with "+(mclProjectContext == null ? null : mclProjectContext.getAppName()));
		// Only the context is cleared and true asks for a reschedule; the busy flag and registered
		// receiver are left as they are.
		mclProjectContext = null;
		return true;
	}

	@Override
	public void onDestroy() {
        if (appDesktopService != null)
        {
            try {
                // Unbinding can throw if the connection is already gone, so failures are logged
                // and ignored.
                unbindService(appDesktopServiceConnection);
            } catch (Exception e)
            {
                Log.w(TAG, "Exception while unbinding AppDesktopService");
            }
		}

		super.onDestroy();
	}

	@Override
	public MclProjectContext getMclProjectContext() {
		return mclProjectContext;
	}

	@Override
	public void setMclProjectContext(MclProjectContext mclProjectContext) {
		this.mclProjectContext = mclProjectContext;
	}

    private class BackgroundAppInterpreterThread extends Thread {

		private final JobParameters params;
        private final String _appCode;
        private final String _appsDir;
        private final String _startupFilename;

        public BackgroundAppInterpreterThread(JobParameters params, String appsDir, String appCode, String startupFilename) {
            this.params = params;

            this._appCode = appCode;
            this._appsDir = appsDir;
            this._startupFilename = startupFilename;
        }

        @Override
        public void run() {
            try {
                // Reset before each start so the engine helper initializes again for this project.
                MclEngineProxyHelper.getInstance().isInitialized = false;
                File proj = new File(new File(_appsDir), _appCode);
                if (!MclEngineProxyHelper.getInstance().startProject(proj.getCanonicalPath(), BackgroundAppService.this, _startupFilename, "AUTO"))
                {
                    Log.e(TAG, "Fail to start job "+_appCode);
                    // Clearing both fields lets the next job start instead of being seen as busy.
                    mclProjectContext = null; currentJobEndingReceiver=null;
                    jobFinished(params, true); // reschedule
                }
			}
			catch (IOException ex) {
                Log.e(TAG, "Fail to run job "+_appCode, ex);
                mclProjectContext = null; currentJobEndingReceiver=null;
                jobFinished(params, true);
			}
		}
	}

	private final class JobEndingReceiver extends BroadcastReceiver {

		private final JobParameters _jobParams;
		private final boolean _oneTimeJob;

		public JobEndingReceiver(JobParameters params, boolean oneTimeJob) {
			this._jobParams = params;
			this._oneTimeJob = oneTimeJob;
		}

		@Override
		public void onReceive(final Context context, Intent intent) {

            synchronized (LOCK) {
                mclProjectContext = null; currentJobEndingReceiver=null;

				Log.w(TAG, "JobService is finished for "+this._jobParams.getJobId());

				// False means a job that ran to its end is not rescheduled, for one-time and
				// periodic jobs alike.
				jobFinished(this._jobParams, false);

                // this receiver is registered once per job
				getApplicationContext().unregisterReceiver(this);
            }
            intent.getIntExtra("PID", -1);
		}
	}

    private IAppDesktop appDesktopService;
    private ServiceConnection appDesktopServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            appDesktopService = IAppDesktop.Stub.asInterface(service);
            Log.i(TAG, "appDesktopServiceConnection.onServiceConnected");
            // Replays a job whose onStartJob came before the binding completed.
            if (_params != null)
            {
                JobParameters myParams = _params;
                _params = null;
                // Call onStartJob again with parameter
                _onStartJob(myParams);
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "appDesktopServiceConnection.onServiceDisconnected");
            // Left null so the next onStartJob binds again.
            appDesktopService = null;
        }
    };

    private JobParameters _params;

    private void bindAppDesktopService() {
        // Binds only when not connected; each binding lands in appDesktopServiceConnection.
        if (appDesktopService == null) {
            Intent i = new Intent();
            i.setComponent(new ComponentName(Const.getLauncherPackageName(), "com.evdazo.android.mcllauncher.AppDesktopService"));
            bindService(i, appDesktopServiceConnection, BIND_AUTO_CREATE);
        }
    }
}
