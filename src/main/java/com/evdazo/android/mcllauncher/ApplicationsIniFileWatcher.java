/*
 * Watches a directory for a file ending in applications.ini and hands it, together with the
 * current DesktopActivity, to the shared AppLauncherApplicationsConfig. Start it with
 * startWatching(DesktopActivity), which stores the activity, reloads the first matching file and
 * then registers for events. stopWatching drops the activity again. Events that arrive while no
 * activity is stored are ignored, and a deletion reloads with a null file.
 */
package com.evdazo.android.mcllauncher;

import android.os.FileObserver;
import android.util.Log;

import java.io.File;
import java.util.Locale;

public class ApplicationsIniFileWatcher extends FileObserver
{
    private final File watchedDir;
    private DesktopActivity desktopActivity;

    public ApplicationsIniFileWatcher(String path)
    {
        super(path, CLOSE_WRITE | CREATE | DELETE);
        this.watchedDir = new File(path);
    }

    /**
     * This is an overload, not an override: calling the inherited no-argument startWatching leaves
     * desktopActivity null, and onEvent then discards every event.
     */
    public void startWatching(DesktopActivity desktopActivity)
    {
        this.desktopActivity = desktopActivity;
        if (watchedDir.exists())
        {
            if (watchedDir.listFiles() == null) {
                super.startWatching();
                return;
            }
            for (File file : watchedDir.listFiles())
            {
                if (file.getName().toLowerCase(Locale.US).endsWith("applications.ini"))
                {
                    AppLauncherApplicationsConfig.getConfig().reload(file, desktopActivity);
                    break;
                }
            }
        }
        super.startWatching();
    }

    @Override
    public void stopWatching()
    {
        super.stopWatching();
        // Cleared after stopping, so events that arrive late are dropped and the activity is no
        // longer referenced.
        desktopActivity = null;
    }

    @Override
    public void onEvent(int event, String path)
    {
        // Copied into a local so that a stopWatching call on another thread, which nulls the
        // field, cannot change it between the null check and the reload calls.
        DesktopActivity desktopActivity = this.desktopActivity;
        if (desktopActivity == null) return;
        log(event, path);
        if (path != null && path.toLowerCase(Locale.US).endsWith("applications.ini"))
        {
            switch(event)
            {
                case CLOSE_WRITE:
                    AppLauncherApplicationsConfig.getConfig().reload(new File(watchedDir, path), desktopActivity);
                    break;
                case CREATE:
                    AppLauncherApplicationsConfig.getConfig().reload(new File(watchedDir, path), desktopActivity);
                    break;
                case DELETE:
                    // A deleted file is signalled to the config by passing null instead of a File.
                    AppLauncherApplicationsConfig.getConfig().reload(null, desktopActivity);
                    break;
            }
        }
    }

    private void log(int event, String path)
    {
        if (event == DELETE)
            Log.d("MclDroidJava", "ApplicationsIniFileWatcher receive DELETE for path:"+path);
        if (event == CLOSE_WRITE)
            Log.d("MclDroidJava", "ApplicationsIniFileWatcher receive CLOSE_WRITE for path:"+path);
        if (event == CREATE)
            Log.d("MclDroidJava", "ApplicationsIniFileWatcher receive CREATE for path:"+path);
    }
}
