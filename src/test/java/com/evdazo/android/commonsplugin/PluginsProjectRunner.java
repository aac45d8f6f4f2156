package com.evdazo.android.commonsplugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.evdazo.MclEngineProxyHelper;
import com.evdazo.android.common.util.MclProjectContext;
import com.evdazo.android.mcllauncher.jobscheduler.BackgroundAppService;
import com.evdazo.android.mcllauncher.jobscheduler.EngineStartTest;
import com.evdazo.nativeengine.NativeEngine;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Starts the program as Android does and runs project files as a background job runs them
 * ({@link EngineStartTest}): the job's first project registers the plug-ins (PluginLoader), the engine's interpreter
 * thread runs the lines, and the main looper runs meanwhile (services bound, activities started, results handed back).
 */
public final class PluginsProjectRunner {

    private static int runs;
    private static File lastProjectDir;

    private PluginsProjectRunner() {
    }

    /** A new process: the program starts and the first background job registers the plug-ins. */
    public static Context registerPlugins() {
        NativeEngine.resetRun();
        EngineStartTest.startProgram();
        Context context = RuntimeEnvironment.getApplication();
        MclEngineProxyHelper.getInstance().setupProject(projectDir().getPath(), job(), "startup.mcl", false);
        return context;
    }

    /** The folder of the last project started. */
    public static File lastProjectDir() {
        return lastProjectDir;
    }

    /** The process ends: no project runs in the next test's process until it starts one (the sandbox keeps statics). */
    public static void endProcess() {
        ReflectionHelpers.setField(MclEngineProxyHelper.getInstance(), "isStarted", false);
    }

    private static File projectDir() {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "project" + (++runs));
        dir.mkdirs();
        return dir;
    }

    private static BackgroundAppService job() {
        BackgroundAppService job = Robolectric.setupService(BackgroundAppService.class);
        job.setMclProjectContext(new MclProjectContext("demo", true));
        return job;
    }

    /** Starts the project as a background job; its interpreter thread runs while the caller runs the main looper. */
    public static FutureTask<Boolean> start(String... lines) throws Exception {
        File dir = projectDir();
        lastProjectDir = dir;
        Files.write(new File(dir, "startup.mcl").toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
        final boolean started = MclEngineProxyHelper.getInstance().startProject(dir.getPath(), job(), "startup.mcl", "AUTO");
        FutureTask<Boolean> task = new FutureTask<>(() -> started && NativeEngine.awaitProject(20000));
        new Thread(task, "project-waiter").start();
        return task;
    }

    public static boolean run(String... lines) throws Exception {
        FutureTask<Boolean> task = start(lines);
        long end = System.currentTimeMillis() + 20000;
        while (!task.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return task.get(1, TimeUnit.SECONDS);
    }
}
