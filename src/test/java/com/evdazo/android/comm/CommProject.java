package com.evdazo.android.comm;

import android.content.Context;
import android.content.ContextWrapper;

import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.MclAppContext;
import com.evdazo.android.common.util.MclProjectContext;
import com.evdazo.nativeengine.NativeEngine;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Runs comm instructions as the program does: CommPlugin registers its instructions with the engine
 * (stand-in), which runs a project file ("TRIGRAM|arg|@VAR|..." a line) and calls the plug-in's handlers.
 */
public final class CommProject {

    /** The plug-in's context as the program gives it (the background app service is an MclAppContext). */
    public static class AppContext extends ContextWrapper implements MclAppContext {
        private MclProjectContext projectContext = new MclProjectContext("test", false);

        public AppContext(Context base) {
            super(base);
        }

        @Override
        public MclProjectContext getMclProjectContext() {
            return projectContext;
        }

        @Override
        public void setMclProjectContext(MclProjectContext mclProjectContext) {
            projectContext = mclProjectContext;
        }
    }

    private CommProject() {
    }

    /** Starts the comm plug-in on that context and registers its instructions. */
    public static CommPlugin start(Context context) {
        MclAndroidApplication.applicationContext = RuntimeEnvironment.getApplication();
        CommPlugin plugin = new CommPlugin(context);
        plugin.performRegistration();
        NativeEngine.resetRun();
        return plugin;
    }

    public static CommPlugin start() {
        return start(new AppContext(RuntimeEnvironment.getApplication()));
    }

    /** Runs the lines as a project file; false if the engine stopped it (syntax error). */
    public static boolean run(String... lines) throws Exception {
        File file = File.createTempFile("comm", ".prj");
        Files.write(file.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        Method run = NativeEngine.class.getDeclaredMethod("run", File.class, long.class);
        run.setAccessible(true);
        return (Boolean) run.invoke(null, file, 0L);
    }

    public static String var(String name) {
        return NativeEngine.variable(name);
    }

    /** The errors set by the lines run: "line N: ERROR code message". */
    public static List<String> errors() {
        return NativeEngine.errors();
    }
}
