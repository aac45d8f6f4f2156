package com.evdazo.android.mcllauncher.jobscheduler;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclEngineProxyHelper;
import com.evdazo.android.common.util.MclProjectContext;
import com.evdazo.nativeengine.NativeEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README "Start"): starts the program under Robolectric (application and its providers,
 * BackgroundJobInitializer starting the engine) and runs the project file that -Dproject names, as a background
 * job does (BackgroundAppService: MclEngineProxyHelper.startProject). Prints the script variables and errors.
 * Not a test of the suite (its name has no "Test"): run it with
 * mvn -B -o test -Dtest=EngineStart -Dproject=path/to/project.mcl
 */
@RunWith(RobolectricTestRunner.class)
public class EngineStart {

    @Test
    public void run() throws Exception {
        String path = System.getProperty("project");
        assertTrue("give the project file: -Dproject=path/to/project.mcl", path != null && new File(path).isFile());
        File file = new File(path).getAbsoluteFile();
        EngineStartTest.startProgram();
        assertTrue("the engine did not start", MclEngineProxy.isInitialized());

        BackgroundAppService job = Robolectric.setupService(BackgroundAppService.class);
        job.setMclProjectContext(new MclProjectContext(file.getParentFile().getName(), true));
        boolean started = MclEngineProxyHelper.getInstance().startProject(file.getParent(), job, file.getName(), "AUTO");
        boolean ended = started && NativeEngine.awaitProject(60000);
        shadowOf(Looper.getMainLooper()).idle();

        String result = "project " + file + (ended ? " ran to its end" : started ? " stopped" : " did not start")
                + "\n" + NativeEngine.summary();
        System.out.println(result);
        assertTrue(result, ended);
    }
}
