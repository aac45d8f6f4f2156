package com.evdazo.android.mcllauncher;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.GridView;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.nativeengine.LauncherEngineShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * Start command for the launcher desktop: starts the program under Robolectric (application, its providers, the
 * engine), puts the applications of the configuration the person gives in <MCL>/apps (a folder holding one folder
 * per application with its _.inf, and optionally applications.ini), opens the HOME screen as Android does (the
 * manifest's HOME entry, LoadingAlias, opens DesktopActivity) and prints the applications its grid shows, in order.
 * With -Dstart=Name it also taps that application and prints the start intent. Not a test of the suite (its name
 * has no "Test"): mvn -B -o test -Dtest=LauncherStart -Dapps=path/to/apps [-Dstart=Name]
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LauncherEngineShadow.class, LauncherEngineShadow.ShadowAudioService.class,
        LauncherEngineShadow.ShadowKeyChainService.class})
public class LauncherStart {

    @Test
    public void run() throws Exception {
        String path = System.getProperty("apps");
        assertTrue("give the applications folder: -Dapps=path/to/apps", path != null && new File(path).isDirectory());
        LauncherDesktopTest.startDevice();
        MclEngineProxy.SetNamedVariable("ADM_DEVICE_STATE", "1");
        org.apache.commons.io.FileUtils.copyDirectory(new File(path), FileUtils.getMclAppsDirectory());

        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo entry = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(home, 0);
        assertNotNull("no HOME screen in the manifest", entry);
        DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class, home).setup().get();
        GridView grid = desktop.findViewById(R.id.gridview);
        LauncherDesktopTest.await(() -> AppLauncherApplicationsConfig.getConfig() != null);
        for (int i = 0; i < 20; i++) { // the desktop's apps-dir watcher reads applications.ini within a second
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        StringBuilder out = new StringBuilder("HOME: " + entry.activityInfo.name + " opens " + desktop.getLocalClassName()
                + "\ndesktop grid (" + grid.getAdapter().getCount() + " applications):");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            out.append("\n  ").append(LauncherDesktopTest.title(grid, i));
        }
        String start = System.getProperty("start");
        for (int i = 0; start != null && i < grid.getAdapter().getCount(); i++) {
            if (start.equals(LauncherDesktopTest.title(grid, i))) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                out.append("\nstarted ").append(start).append(": ").append(shadowOf(desktop).getNextStartedActivity());
            }
        }
        System.out.println(out);
    }
}
