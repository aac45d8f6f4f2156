package com.evdazo.android.mcllauncher.jobscheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.common.util.IApplicationInfo;
import com.evdazo.android.mcllauncher.AppDesktopService;
import com.evdazo.android.mcllauncher.MclApplicationsManager;
import com.evdazo.nativeengine.NativeEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Background jobs: MclJobScheduler schedules the TASK parameters' jobs for BackgroundAppService, which runs the job's
 * project on the engine (BackgroundJobInitializer) after asking the desktop (AppDesktopService) which app runs.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherJobSchedulerTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LauncherProgram.start();
        ReflectionHelpers.setStaticField(MclJobScheduler.class, "mclJobScheduler", null);
        // BackgroundAppService binds AppDesktopService by class name: the bind reaches the real service
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppDesktopService.class),
                Robolectric.setupService(AppDesktopService.class).onBind(new Intent()));
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setField(MclApplicationsManager.getInstance(), "startedAppInfo", null);
    }

    private static void param(String name, String value) {
        MclEngineProxy.GetParameterService().Set(name, value);
    }

    private void writeJob(String appCode, String... lines) throws Exception {
        File dir = new File(FileUtils.getMclAppsDirectory(), appCode);
        dir.mkdirs();
        Files.write(new File(dir, "startup.mcl").toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
    }

    private List<JobInfo> schedule() {
        MclJobScheduler.init(app);
        return app.getSystemService(JobScheduler.class).getAllPendingJobs();
    }

    /** The system starts the scheduled job with its JobInfo's extras. */
    private static JobParameters paramsOf(JobInfo job) {
        return new JobParameters(null, null, job.getId(), job.getExtras(), new Bundle(), null, 0, false, false, false,
                null, null, null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the job service is told that the job ended (com.evdazo.JOB_FINISHED). */
    private static void awaitJobEnd(BackgroundAppService service) throws InterruptedException {
        for (int i = 0; i < 1000 && service.getMclProjectContext() != null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNull("the job did not end", service.getMclProjectContext());
        assertTrue(shadowOf(service).getIsJobFinished());
    }

    @Test
    public void scheduledJobRunsItsProjectAndFinishes() throws Exception {
        param("TASK.appCode", "sync");
        writeJob("sync", "@SYNCED=yes");

        List<JobInfo> jobs = schedule();
        assertEquals(1, jobs.size());
        assertEquals(BackgroundAppService.class.getName(), jobs.get(0).getService().getClassName());

        BackgroundAppService service = Robolectric.setupService(BackgroundAppService.class);
        idle(); // AppDesktopService connected
        assertTrue(service.onStartJob(paramsOf(jobs.get(0))));
        assertEquals("sync", service.getMclProjectContext().getAppName());
        awaitJobEnd(service); // com.evdazo.JOB_FINISHED from the interpreter thread
        assertTrue(NativeEngine.errors().toString(), NativeEngine.errors().isEmpty());

        assertEquals("yes", NativeEngine.variable("SYNCED"));
        assertTrue(shadowOf(service).getIsJobFinished());
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
        assertNull(service.getMclProjectContext());
    }

    @Test
    public void taskParametersShapeTheJobs() {
        param("TASK.appCode", "a, b");
        param("TASKPARAM.a.interval", "30");
        param("TASKPARAM.a.networkType", "unmetered");
        param("TASKPARAM.a.charging", "Y");
        param("TASKPARAM.a.backoffDelay", "60000");
        param("TASKPARAM.a.backoffPolicy", "Linear");
        param("TASKPARAM.a.appsdir", "jobs");
        param("TASKPARAM.b.networkType", "CELLULAR");
        param("TASKPARAM.b.deviceIdle", "Y");
        param("TASKPARAM.b.backoffDelay", "60000");
        param("TASKPARAM.b.SkipTaskWhenAppRunning", "*");

        Map<String, JobInfo> byCode = new HashMap<>();
        for (JobInfo job : schedule()) {
            byCode.put(job.getExtras().getString("app_code"), job);
        }
        JobInfo a = byCode.get("a");
        JobInfo b = byCode.get("b");

        assertEquals(1, a.getId());
        assertEquals(2, b.getId());
        assertTrue(a.isPeriodic());
        assertEquals(30 * 60 * 1000L, a.getIntervalMillis());
        assertEquals(60 * 60 * 1000L, b.getIntervalMillis()); // default: one hour
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, a.getNetworkType());
        assertEquals(JobInfo.NETWORK_TYPE_CELLULAR, b.getNetworkType());
        assertTrue(a.isRequireCharging());
        assertFalse(a.isRequireDeviceIdle());
        assertTrue(b.isRequireDeviceIdle());
        assertEquals(60000L, a.getInitialBackoffMillis());
        assertEquals(JobInfo.BACKOFF_POLICY_LINEAR, a.getBackoffPolicy());
        assertEquals(JobInfo.DEFAULT_INITIAL_BACKOFF_MILLIS, b.getInitialBackoffMillis()); // idle jobs get no backoff
        assertEquals(MclEngineProxy.GetFileLocation("<MCL>/jobs"), a.getExtras().getString("apps_dir"));
        assertEquals(FileUtils.getMclAppsDirectory().getAbsolutePath(), b.getExtras().getString("apps_dir"));
        assertEquals("*", b.getExtras().getString("SkipTaskWhenAppRunning"));
    }

    @Test
    public void noTaskParameterSchedulesNothing() {
        assertTrue(schedule().isEmpty());
    }

    @Test
    public void jobWaitsWhileAListedAppRuns() throws Exception {
        param("TASK.appCode", "sync");
        param("TASKPARAM.sync.SkipTaskWhenAppRunning", "stock,orders");
        writeJob("sync", "@SYNCED=yes");
        JobInfo job = schedule().get(0);
        BackgroundAppService service = Robolectric.setupService(BackgroundAppService.class);
        idle();

        startedApp("orders");
        assertFalse(service.onStartJob(paramsOf(job)));
        assertTrue(shadowOf(service).getIsRescheduleNeeded());
        assertNull(service.getMclProjectContext());

        startedApp("delivery"); // not listed: the job runs
        assertTrue(service.onStartJob(paramsOf(job)));
        awaitJobEnd(service);
        assertEquals("yes", NativeEngine.variable("SYNCED"));
    }

    @Test
    public void secondJobIsRescheduledWhileOneRuns() throws Exception {
        param("TASK.appCode", "one,two");
        writeJob("one", "@ONE=1");
        writeJob("two", "@TWO=2");
        List<JobInfo> jobs = schedule();
        BackgroundAppService service = Robolectric.setupService(BackgroundAppService.class);
        idle();

        assertTrue(service.onStartJob(paramsOf(jobs.get(0))));
        // the first job's end is only seen once the main looper runs
        assertFalse(service.onStartJob(paramsOf(jobs.get(1))));
        assertTrue(shadowOf(service).getIsRescheduleNeeded());
        awaitJobEnd(service);
        assertEquals("1", NativeEngine.variable("ONE"));
        assertNull(NativeEngine.variable("TWO"));
    }

    @Test
    public void jobStoppedBySystemKeepsTheNextOneWaitingUntilItsProjectEnds() throws Exception {
        param("TASK.appCode", "one,two");
        writeJob("one", "@ONE=1");
        writeJob("two", "@TWO=2");
        List<JobInfo> jobs = schedule();
        BackgroundAppService service = Robolectric.setupService(BackgroundAppService.class);
        idle();

        assertTrue(service.onStartJob(paramsOf(jobs.get(0))));
        for (int i = 0; i < 1000 && NativeEngine.variable("ONE") == null; i++) {
            Thread.sleep(20); // its end is only seen once the main looper runs
        }
        assertEquals("1", NativeEngine.variable("ONE"));
        assertTrue(service.onStopJob(paramsOf(jobs.get(0)))); // the system stops the job
        assertFalse(service.onStartJob(paramsOf(jobs.get(1))));
        assertTrue(shadowOf(service).getIsRescheduleNeeded());
        idle();
        assertNull(NativeEngine.variable("TWO"));
    }

    /** The desktop reports this app as running (AppDesktopService.getRunningApp). */
    private static void startedApp(String code) {
        IApplicationInfo info = (IApplicationInfo) Proxy.newProxyInstance(IApplicationInfo.class.getClassLoader(),
                new Class<?>[]{IApplicationInfo.class}, (proxy, method, args) ->
                        "getCode".equals(method.getName()) ? code : null);
        ReflectionHelpers.setField(MclApplicationsManager.getInstance(), "startedAppInfo", info);
    }
}
