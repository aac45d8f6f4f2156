/*
 * Watches one directory for files whose names end in desktop.ini or applauncher.ini and feeds them
 * into the shared AppLauncherConfig singleton. Starting scans the directory once, reloads the
 * first desktop.ini match and then the first applauncher.ini match, and then begins receiving file
 * events. A finished write or a creation reloads that file, while a deletion clears the
 * configuration and repeats the start scan so that a remaining matching file is loaded again.
 */
package com.evdazo.android.mcllauncher;

import android.os.FileObserver;

import java.io.File;
import java.util.Locale;

public class AppLauncherIniFileWatcher extends FileObserver
{
    private final File watchedDir;

    public AppLauncherIniFileWatcher(String path)
    {
        // Only close-after-write, create and delete events are requested, so a file still being
        // written does not trigger a reload.
        super(path, CLOSE_WRITE | CREATE | DELETE);
        this.watchedDir = new File(path);
    }
    @Override
    public void startWatching()
    {
        if (watchedDir.exists())
        {
            // listFiles returns null when the path cannot be listed as a directory; watching still
            // starts so that later changes are caught.
            if (watchedDir.listFiles() == null) {
                super.startWatching();
                return;
            }
            for (File file :watchedDir.listFiles())
            {
                // Matching ignores case, so "Desktop.INI" also counts.
                if (file.getName().toLowerCase(Locale.US).endsWith("desktop.ini"))
                {
                    // logic for AppLauncher
                    AppLauncherConfig.getConfig().reload(file);
                    break; // load only the first matching file
                }
            }
            for (File file :watchedDir.listFiles())
            {
                if (file.getName().toLowerCase(Locale.US).endsWith("applauncher.ini"))
                {
                    // logic for AppLauncherSettings
                    AppLauncherConfig.getConfig().reload(file);
                    break; // load only the first matching file
                }
            }
        }
        super.startWatching();
    }

    @Override
    public void onEvent(int event, String path)
    {
        if (path != null &&
            ( path.toLowerCase(Locale.US).endsWith("desktop.ini") ||
                path.toLowerCase(Locale.US).endsWith("applauncher.ini")))
        {
            switch(event)
            {
                case CLOSE_WRITE:
                    // The event path is relative to the watched directory, so it is resolved
                    // against watchedDir before reloading.
                    AppLauncherConfig.getConfig().reload(new File(watchedDir, path));
                    break;
                case CREATE:
                    AppLauncherConfig.getConfig().reload(new File(watchedDir, path));
                    break;
                case DELETE:
                    AppLauncherConfig.getConfig().clear();
                    startWatching();
                    break;
            }
        }
    }
}
