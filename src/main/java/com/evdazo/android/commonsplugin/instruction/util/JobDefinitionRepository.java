package com.evdazo.android.commonsplugin.instruction.util;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.PersistableBundle;
import android.util.Log;

import com.evdazo.android.MclAndroidApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The jobs defined by ZSJ, kept in the preferences: loaded when the plug-in registers, periodic ones scheduled again,
 * those triggered on start-up started when the agent starts. Each job runs an application as a background job of
 * {@code BackgroundAppService}.
 */
public class JobDefinitionRepository {

	public static final char TRIGGER_PERIODIC = 'P';
	public static final char TRIGGER_ONCE = 'O';
	public static final char TRIGGER_STARTUP = 'S';

	private static final String TAG = "MclDroidJava";
	private static final String PREFERENCES = "MclJobDefinitions";
	private static final String JOB_SERVICE = "com.evdazo.android.mcllauncher.jobscheduler.BackgroundAppService";
	// ids below are the TASK jobs of MclJobScheduler
	private static final int FIRST_JOB_ID = 1000;

	private static final Map<String, JobDefinition> JOBS = new LinkedHashMap<String, JobDefinition>();

	public static class JobDefinition {
		public final String name;
		public final String appCode;
		public final char trigger;
		public final long minutes;
		public final String startupFilename;
		int jobId;

		public JobDefinition(String name, String appCode, char trigger, long minutes, String startupFilename) {
			this.name = name;
			this.appCode = appCode;
			this.trigger = trigger;
			this.minutes = minutes;
			this.startupFilename = startupFilename;
		}

		public int getJobId() {
			return jobId;
		}
	}

	public static synchronized void loadJobs() {
		Context context = MclAndroidApplication.getAppContext();
		JOBS.clear();
		for (Map.Entry<String, ?> entry : getPreferences(context).getAll().entrySet()) {
			try {
				JSONObject json = new JSONObject((String) entry.getValue());
				JobDefinition job = new JobDefinition(entry.getKey(), json.getString("appCode"), json.getString("trigger").charAt(0),
						json.getLong("minutes"), json.getString("startupFilename"));
				job.jobId = json.getInt("jobId");
				JOBS.put(job.name, job);
			} catch (JSONException | ClassCastException e) {
				Log.e(TAG, "Ignoring invalid job definition " + entry.getKey(), e);
			}
		}
		JobScheduler scheduler = getScheduler(context);
		for (JobDefinition job : JOBS.values()) {
			if (job.trigger == TRIGGER_PERIODIC && scheduler.getPendingJob(job.jobId) == null) {
				schedule(context, job);
			}
		}
	}

	public static synchronized void startJobTriggeredOnStartup() {
		Context context = MclAndroidApplication.getAppContext();
		for (JobDefinition job : JOBS.values()) {
			if (job.trigger == TRIGGER_STARTUP) {
				schedule(context, job);
			}
		}
	}

	/**
	 * Stores the job (replacing the one of the same name) and schedules it unless it waits for the next start-up.
	 *
	 * @return false if the job scheduler refused the job
	 */
	public static synchronized boolean defineJob(Context context, JobDefinition job) {
		JobDefinition previous = JOBS.get(job.name);
		if (previous != null) {
			job.jobId = previous.jobId;
			getScheduler(context).cancel(previous.jobId);
		} else {
			job.jobId = FIRST_JOB_ID;
			for (JobDefinition other : JOBS.values()) {
				job.jobId = Math.max(job.jobId, other.jobId + 1);
			}
		}
		try {
			JSONObject json = new JSONObject();
			json.put("jobId", job.jobId);
			json.put("appCode", job.appCode);
			json.put("trigger", String.valueOf(job.trigger));
			json.put("minutes", job.minutes);
			json.put("startupFilename", job.startupFilename);
			getPreferences(context).edit().putString(job.name, json.toString()).apply();
		} catch (JSONException e) {
			throw new RuntimeException("Cannot store job " + job.name, e);
		}
		JOBS.put(job.name, job);
		return job.trigger == TRIGGER_STARTUP || schedule(context, job);
	}

	private static boolean schedule(Context context, JobDefinition job) {
		JobInfo.Builder builder = new JobInfo.Builder(job.jobId, new ComponentName(context, JOB_SERVICE));
		PersistableBundle extras = new PersistableBundle();
		extras.putString("app_code", job.appCode);
		extras.putString("startup_filename", job.startupFilename);
		boolean oneTime = job.trigger != TRIGGER_PERIODIC;
		extras.putString("one_time_job", oneTime ? "Y" : "N");
		builder.setExtras(extras);
		if (oneTime) {
			// a latency of at least 1 ms is the constraint of a job to run now
			builder.setMinimumLatency(Math.max(1L, job.minutes * 60L * 1000L));
		} else {
			builder.setPeriodic(job.minutes * 60L * 1000L, job.minutes * 60L * 1000L / 20L);
		}
		boolean scheduled = getScheduler(context).schedule(builder.build()) == JobScheduler.RESULT_SUCCESS;
		Log.i(TAG, "Job " + job.name + " (" + job.appCode + ") " + (scheduled ? "scheduled" : "refused by the job scheduler"));
		return scheduled;
	}

	private static JobScheduler getScheduler(Context context) {
		return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
