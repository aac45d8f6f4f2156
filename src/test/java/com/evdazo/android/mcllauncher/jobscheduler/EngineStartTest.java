package com.evdazo.android.mcllauncher.jobscheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclEngineProxyHelper;
import com.evdazo.android.common.util.MclProjectContext;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.nativeengine.NativeEngine;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The engine starts as the program starts it (BackgroundJobInitializer, the manifest's provider) and runs a project
 * file whose lines call the plug-ins' instructions, as a background job does.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineStartTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void freshRun() {
        NativeEngine.resetRun();
        startProgram();
    }

    /**
     * Android creates the manifest's providers as the process starts; Robolectric leaves that to the test, and keeps
     * the statics of the tests before in its sandbox: the engine starts uninitialized, as in a new process.
     */
    public static void startProgram() {
        ReflectionHelpers.setStaticField(MclEngineProxy.class, "isInitialized", false);
        MclEngineProxyHelper.getInstance().isInitialized = false; // the first job registers the plug-ins again
        Robolectric.setupContentProvider(BackgroundJobInitializer.class, "com.evdazo.util.BackgroundJobInitializer");
    }

    private boolean runProject(String... lines) throws Exception {
        File dir = folder.newFolder("demo");
        Files.write(new File(dir, "startup.mcl").toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        BackgroundAppService job = Robolectric.setupService(BackgroundAppService.class);
        job.setMclProjectContext(new MclProjectContext("demo", true));
        assertTrue(MclEngineProxyHelper.getInstance().startProject(dir.getPath(), job, "startup.mcl", "AUTO"));
        boolean ok = NativeEngine.awaitProject(20000);
        shadowOf(Looper.getMainLooper()).idle();
        return ok;
    }

    @Test
    public void startedEngineRunsAParserInstruction() throws Exception {
        assertTrue(MclEngineProxy.isInitialized());

        boolean ok = runProject(
                "# parse a JSON text and read one value into NAME",
                "SPS|J|LoadJson|S|{\"user\":{\"name\":\"Ada\",\"id\":7}}",
                "SPS|J|Get|user.name|@NAME|user.id|@ID");

        assertTrue(NativeEngine.errors().toString(), ok);
        assertNotNull(NativeEngine.function("SPS")); // registered by the parser plug-in as the project started
        assertEquals("Ada", NativeEngine.variable("NAME"));
        assertEquals("7", NativeEngine.variable("ID"));
    }

    @Test
    public void namedVariablesGoThroughTheirProviders() throws Exception {
        assertTrue(runProject("# no instruction: the start registers the named variables"));

        assertEquals("ANDROID", MclEngineProxy.GetNamedVariable("SYS_OS_TYPE"));
        assertTrue(MclEngineProxy.SetNamedVariable("MCL_DISPLAY_EVENTDURATION", "500"));
        assertEquals(500L, NamedVariableProvider.getMclDisplayEventDuration());
        assertEquals("500", MclEngineProxy.GetNamedVariable("MCL_DISPLAY_EVENTDURATION"));
        assertFalse(MclEngineProxy.SetNamedVariable("SYS_OS_TYPE", "X")); // no setter: read-only
        assertNull(MclEngineProxy.GetNamedVariable("NO_SUCH_VARIABLE"));
    }

    @Test
    public void tooFewArgumentsRaiseInvalidNumberOfArguments() throws Exception {
        assertFalse(runProject("SPS|J"));
        assertEquals("[line 1: SYNTAX invalid number of arguments]", NativeEngine.errors().toString());
    }

    @Test
    public void migratingIntoTheSameFolderKeepsTheVariablesFile() throws Exception {
        File mcl = folder.newFolder("mcl");
        File vars = new File(new File(mcl, "system"), "vars.adm");
        assertTrue(vars.getParentFile().mkdirs());
        Files.write(vars.toPath(), "CITY=Lyon".getBytes(StandardCharsets.UTF_8));

        assertTrue(MclEngineProxy.MigrateMclToInternal(new File(mcl.getPath()), new File(mcl.getPath())));

        assertTrue(vars.exists());
    }
}
