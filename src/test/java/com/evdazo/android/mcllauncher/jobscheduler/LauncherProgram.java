package com.evdazo.android.mcllauncher.jobscheduler;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.nativeengine.NativeEngine;

import org.robolectric.util.ReflectionHelpers;

/** Starts the program for a test as a fresh process does (the launcher's services, receivers and providers tests). */
public final class LauncherProgram {

    private LauncherProgram() {
    }

    /**
     * MclEngineProxy.isInitialized outlives a test in the sandbox (an earlier test may have terminated the engine,
     * or started it for another application): forget it, so that the engine starts for this test's application.
     */
    public static void start() {
        NativeEngine.resetRun();
        ReflectionHelpers.setStaticField(MclEngineProxy.class, "isInitialized", false);
        EngineStartTest.startProgram();
        // folders the engine knows by itself and the stand-in does not (FileUtils' install and apps folders)
        MclEngineProxy.SetAliasLocation("INSTALL", FileUtils.getMCLInstallDirectory().getAbsolutePath());
        MclEngineProxy.SetAliasLocation("APPS", FileUtils.getMclAppsDirectory().getAbsolutePath());
    }
}
