/*
 * Watches one directory for files that have finished being written or have been moved into it, and
 * installs the ones it recognises. A ".pem" file is handed to the key store and then deleted. A
 * ".pdk" archive is unzipped into a sibling temp directory and read for its application info, and
 * its components are moved to destinations inside the MCL root. Files already present when
 * watching starts are processed on a background thread. The synchronized processFileIfRequired and
 * a global isUnzipping flag keep installs one at a time. A progress dialog is shown only when
 * setContext was called and no app is running.
 */
package com.evdazo.android.mcllauncher.observer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.evdazo.MclAppsManager;
import com.evdazo.MclEngineProxy;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.comm.util.MclKeyStore;
import com.evdazo.android.common.util.AbstractApplicationInfo;
import com.evdazo.android.common.util.ApplicationInfoFactory;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.common.util.IApplicationInfo;
import com.evdazo.android.common.util.MclProperties;
import com.evdazo.android.mcllauncher.DesktopActivity;
import com.evdazo.android.mcllauncher.MclApplicationsManager;
import com.evdazo.android.mcllauncher.R;
import com.evdazo.listener.MclAppLifecycleListener;
import com.evdazo.remotescreen.ScreenshotUtils;
import com.evdazo.util.StringUtil;
import com.evdazo.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class MclInstallDirObserver extends FileObserver {

    /**
     * Directory being watched; file names from events are resolved against it.
     */
    private File observed;
    /**
     * Null until setContext is called; while null, installs still run but without a progress
     * dialog.
     */
    private Context context;
    private Handler handler = new Handler(Looper.getMainLooper());

    public MclInstallDirObserver(File observed) {
        // CLOSE_WRITE fires once a writer closes the file and MOVED_TO when a file is renamed into
        // the directory, so half-written files are not picked up.
        super(observed.getPath(), FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO);
        this.observed = observed;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Null names are ignored; every other name becomes a file inside the observed directory.
     */
    @Override
    public void onEvent(int event, String file) {
        if (file != null) {
            File installedFile = new File(observed, file);
            processFileIfRequired(installedFile);
        }
    }

    /**
     * The directory is listed before watching starts, and the listing is processed on a new thread
     * so the caller is not blocked by extraction or the dialog wait.
     */
    @Override
    public void startWatching() {
        final File[] files = observed.listFiles();
        if (files != null && files.length > 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (File file : files) {
                        processFileIfRequired(file);
                    }
                }
            }

            ).start();
        }
        super.startWatching();
    }

    /**
     * Synchronized on the observer, so the startup scan and event callbacks never process two
     * files at once; because isPdk and isPem require the file to exist, a file seen by both the
     * scan and an event is skipped once the first pass has deleted it.
     */
    private synchronized void processFileIfRequired(File file) {
        if (isPdk(file)) {
            extractPdk(file);
        } else if (isPem(file)) {
            try {
                if (MclKeyStore.getInstance().installPem(file)) {
                    Log.i("MclInstall", "pem file registered succesfully");
                } else {
                    Log.e("MclInstall", "Fail to register pem file");
                }
            } finally {
                // Done in finally, so the pem is removed whether registration succeeds, fails or
                // throws.
                FileUtils.deleteFolderOrFile(file);
            }
        }
    }

    private boolean isPdk(File file) {
        // Lowercasing with Locale.ENGLISH keeps the check locale-independent, so "APP.PDK" matches
        // on any device locale.
        return file.exists() && file.isFile() && file.getName().toLowerCase(Locale.ENGLISH).endsWith(".pdk");
    }

    private boolean isPem(File file) {
        return file.exists() && file.isFile() && file.getName().toLowerCase(Locale.ENGLISH).endsWith(".pem");
    }

    /**
     * Runs on the calling thread, which may be the observer thread, the startup scan thread or a
     * lifecycle callback, and blocks while the archive is installed.
     */
    private void extractPdk(final File pdkFile) {
        final DialogHolder dialogHolder = new DialogHolder();
        if (!MclApplicationsManager.getInstance().isAnyAppStarted() && context != null) {
            //display progress
            final Object synchro = new Object();
            // The lock is held while posting, so the main-thread runnable cannot notify before
            // wait starts; wait releases the lock and gives up after 5000 ms, after which
            // extraction goes ahead regardless.
            synchronized (synchro) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (synchro) {
                            dialogHolder.dialog = showInProgressDialog();
                            synchro.notify();
                        }
                    }
                });
                try {
                    synchro.wait(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            // On failure a long toast is posted to the main thread using the application context.
            if (!doExtractionJob(pdkFile)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MclAndroidApplication.getAppContext(), "Failed to install app",
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
        } finally {
            // Both branches refresh the desktop list on the main thread; when a dialog was shown
            // it is dismissed first.
            if (dialogHolder.dialog != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dialogHolder.dialog.hide();
                        dialogHolder.dialog.dismiss();
                        dialogHolder.dialog = null;
                        DesktopActivity.INSTANCE.populateListModel();
                    }
                });
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        DesktopActivity.INSTANCE.populateListModel();
                    }
                });
            }
        }
    }

    /**
     * @return true if install successful
     */
    private boolean doExtractionJob(File pdkFile) {
        // The archive is kept for a later attempt when the app is running, the info is missing or
        // an exception occurs; in every other case it is deleted, even when success ends up false.
        boolean deleteArchive = true;
        boolean success = false;
        // Spin-acquires a global flag shared with MclAppsManager, polling every 50 ms; the finally
        // block below releases it.
        while (!MclAppsManager.INSTANCE.isUnzipping.compareAndSet(false, true)) {
            sleep(50);
        }
        // For "game.pdk" the temp dir is "game.pdk_tmp"; a stale one left by an earlier attempt is
        // removed before unzipping.
        File tmpDir = new File(pdkFile.getParentFile(), pdkFile.getName() + "_tmp");
        try {
            if (tmpDir.exists()) {
                org.apache.commons.io.FileUtils.forceDelete(tmpDir);
            }
            ZipUtil.unzip(pdkFile, tmpDir);
            // A null result means no application info was found in the unpacked archive.
            IApplicationInfo topInfo = ApplicationInfoFactory.build(tmpDir);
            if (topInfo != null) {
                if (!MclApplicationsManager.getInstance().isAppStarted(topInfo.getName())) {
                    success = moveFilesToExpectedLocation(tmpDir, topInfo.getMclProperties(), topInfo.getName(), topInfo.getConfigFileName());
                    if (success) {
                        Log.i("MclDroidJava", "Application '" + topInfo.getName() + "' installed successfully");
                    } else {
                        Log.i("MclDroidJava", "Application '" + topInfo.getName() + "' not properly installed");
                    }
                } else {
                    //if the app is running, add a lifecycle listener and process the file when app is terminated.
                    Log.i("MclDroidJava", "Skipping installation of application '" + topInfo.getName() + "': already running. Planning installation on application stop.");
                    // The listener removes itself on termination and retries the whole install
                    // only if the archive still exists.
                    MclApplicationsManager.getInstance().addMclAppLifecycleListener(new MclAppLifecycleListener() {
                        @Override
                        public void onStart() {
                            //do nothing
                        }

                        @Override
                        public void onTerminate() {
                            MclApplicationsManager.getInstance().removeMclAppLifecycleListener(this);
                            if (pdkFile.exists()) {
                                extractPdk(pdkFile);
                            }
                        }
                    });
                    // The pdk must survive so the deferred retry can find it.
                    deleteArchive = false;
                }
            } else {
                Log.e("MclDroidJava", "Cannot find _.inf file in application file " + pdkFile.getPath());
                deleteArchive = false;
            }
        } catch (Exception e) {
            Log.e("MclDroidJava", "Fail to unzip : " + pdkFile.getPath(), e);
            deleteArchive = false;
        } finally {
            org.apache.commons.io.FileUtils.deleteQuietly(tmpDir);
            MclAppsManager.INSTANCE.isUnzipping.set(false);
        }
        // Example: the app is not running but one component is missing, so success is false and
        // deleteArchive is still true; the archive is deleted and the failure toast is shown.
        if (deleteArchive) {
            org.apache.commons.io.FileUtils.deleteQuietly(pdkFile);
        }
        return success;
    }

    /**
     * The destination comes from PARAMETERS/Path, or falls back to "<apps>/" plus the app name,
     * e.g. "<apps>/Demo" for app "Demo". It is resolved through mergeWithAlias, wiped and
     * recreated. Then each component key (a path inside the archive) is moved to its resolved
     * value path.
     */
    private boolean moveFilesToExpectedLocation(File tmpDir, MclProperties topProperties, String appName, String configFileName) {
        String destinationDirPath = topProperties.get("PARAMETERS", "Path");
        if (StringUtil.isEmpty(destinationDirPath) && appName != null) {
            destinationDirPath = "<apps>/" + appName;
        }
        if (!StringUtil.isEmpty(destinationDirPath)) {
            File destinationDir = new File(mergeWithAlias(destinationDirPath));
            if (!isInsideMclRoot(destinationDir)) {
                // Returns before anything is deleted, so an out-of-root Path leaves the file
                // system untouched.
                return false;
            }
            if (destinationDir.exists()) {
                FileUtils.deleteFolderOrFile(destinationDir);
            }
            destinationDir.mkdirs();
        }

        // Set by any failure: a missing source, a destination outside the root, or a failed move.
        // The loop continues so the remaining components are still installed.
        boolean missingFileInArchive = false;
        for (Map.Entry<String, String> pdkFilePathWithDestination : AbstractApplicationInfo.getPdkComponents(topProperties).entrySet()) {
            File source = new File(tmpDir, pdkFilePathWithDestination.getKey());
            if (source.exists()) {
                File dest = new File(mergeWithAlias(pdkFilePathWithDestination.getValue()));
                if (!isInsideMclRoot(dest)) {
                    missingFileInArchive = true;
                    continue;
                }
                dest.getParentFile().mkdirs();
                try {
                    // commons-io moveFile refuses to overwrite an existing destination, so the old
                    // file is deleted first.
                    if (dest.exists()) {
                        dest.delete();
                    }
                    org.apache.commons.io.FileUtils.moveFile(source, dest);
                } catch (IOException e) {
                    // A move failure is logged only if no earlier component has already failed.
                    if (!missingFileInArchive) {
                        Log.e("MclDroidJava", "Pdk installation '" + tmpDir.getName() + "': cannot move file '" + source.getPath()
                                + "' in destination '" + dest.getPath() + "'. Ignoring", e);
                    }
                    missingFileInArchive = true;
                }
            } else {
                Log.w("MclDroidJava", "Pdk installation '" + tmpDir.getName() + "': cannot find source file '"
                        + pdkFilePathWithDestination.getKey() + "' in pdk. Ignoring");
                missingFileInArchive = true;
            }
        }
        return !missingFileInArchive;
    }

    private String mergeWithAlias(String path) {
        // Paths from the archive's properties go through the engine's GetFileLocation; its result
        // is used directly as a filesystem path.
        return MclEngineProxy.GetFileLocation(path);
    }

    // the package's folder and files must stay in the MCL file system
    private boolean isInsideMclRoot(File file) {
        try {
            // Canonical paths resolve ".." and symbolic links, and the appended separator stops a
            // sibling such as "mcl2" from matching root "mcl". The root itself does not count as
            // inside, and an IOException counts as outside.
            return file.getCanonicalPath().startsWith(FileUtils.getMCLRootDirectory().getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Must run on the main thread, which is why extractPdk posts it. It builds the info_dialog
     * layout with a centred black message, and the show and dismiss listeners register and
     * unregister the window's decor view with ScreenshotUtils.
     */
    private Dialog showInProgressDialog() {
        final Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(R.layout.info_dialog);
        d.setCancelable(true);
        ViewGroup root = (ViewGroup) d.findViewById(R.id.infoDialogRoot);

        TextView popTitle = (TextView) d.findViewById(R.id.popupTitle);
        popTitle.setText(R.string.popuptitle);

        TextView textView = new TextView(context);
        textView.setText("Installation in progress...");
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.BLACK);
        // Converts 10 dp to pixels for the current density, e.g. 20 px at density 2.0.
        int pix = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context
                .getResources().getDisplayMetrics());
        textView.setPadding(0, pix, 0, pix);
        root.addView(textView);

        d.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                ScreenshotUtils.addView(dialog,
                        ((Dialog) dialog).getWindow().getDecorView());
            }
        });

        d.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                ScreenshotUtils.removeView(dialog,
                        ((Dialog) dialog).getWindow().getDecorView());
            }
        });

        d.show();
        return d;
    }

    /**
     * Interruption is swallowed and the interrupt flag stays cleared, so the spin loop in
     * doExtractionJob keeps polling.
     */
    private void sleep(long waitTimeInMillis) {
        try {
            Thread.sleep(waitTimeInMillis);
        } catch (InterruptedException e1) {
        }
    }

    /**
     * A mutable holder lets the anonymous runnables, which can only capture effectively final
     * locals, set and clear the dialog; the main thread writes it and the worker thread reads it.
     */
    private class DialogHolder {
        private Dialog dialog;
    }
}
