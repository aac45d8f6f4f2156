package com.evdazo.android.commonsplugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.common.util.PluginLoader;
import com.evdazo.nativeengine.NativeEngine;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The plug-ins registered by PluginLoader, and a project file run through the engine stand-in on an interpreter
 * thread (as the engine runs scripts) while the main looper runs.
 */
public final class PluginsProjectRunner {

    private PluginsProjectRunner() {
    }

    public static Context registerPlugins() {
        Context context = RuntimeEnvironment.getApplication();
        NativeEngine.resetRun();
        PluginLoader.performRegistration(context);
        return context;
    }

    /** Starts the project on an interpreter thread; the caller runs the main looper. */
    public static FutureTask<Boolean> start(String... lines) throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        final File project = new File(dir, "project.txt");
        Files.write(project.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
        MclEngineProxy.Initialize(null, null, null, dir.getPath(), dir.getPath(), 0, true, null, null);
        FutureTask<Boolean> task = new FutureTask<>(
                () -> MclEngineProxy.LaunchProject(project.getPath()) && NativeEngine.awaitProject(20000));
        new Thread(task, "interpreter").start();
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
