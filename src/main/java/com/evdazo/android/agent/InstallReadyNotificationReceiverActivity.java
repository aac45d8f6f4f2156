package com.evdazo.android.agent;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdazo.android.agent.cph.R;
import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.common.util.Notifier;
import com.evdazo.android.mcllauncher.ApkInstallDirObserver;
import com.evdazo.intent.Const;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * InstallReadyNotificationReceiverActivity lists the downloaded APKs waiting in the install directory
 * and installs them one after another.
 */
public class InstallReadyNotificationReceiverActivity extends Activity {
    /**
     * Action set on the commit callback intent; onNewIntent only handles intents carrying it, so
     * the two must stay the same.
     */
    private static final String PACKAGE_INSTALLED_ACTION =
            "com.evdazo.android.SESSION_API_PACKAGE_INSTALLED";
    /**
     * Install queue. Index 0 is always the APK currently being installed; checkIsInstalled either
     * removes it or rescans the directory.
     */
    private ArrayList<File> toInstall = new ArrayList<>();

    /**
     * Set only on the pre-21 path when the system installer is launched, so onResume checks the
     * result once on return.
     */
    private boolean installStarted = false;

    /**
     * Public copy of the APK handed to the system installer on the pre-21 path; null when the APK
     * was already readable in place and no extra file exists.
     */
    private File tempToDelete;

    /**
     * onCreate is called when activity is created.
     * 
     * @param savedInstanceState saved activity state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.install_activity);
        if (getIntent().getStringExtra("PROMPT") != null) {
            ((TextView) findViewById(R.id.textView))
                    .setText(getIntent().getStringExtra("PROMPT"));
        }
        initView();
    }

    /**
     * initView handles finding the views and populating them.
     */
    private void initView() {
        LinearLayout layout = (LinearLayout) findViewById(com.evdazo.cip.R.id.linearLayout);
        PackageManager pm = getPackageManager();

        // The list is rebuilt from the directory, so entries from an earlier pass do not linger.
        toInstall.clear();

        File[] files = BackgroundEngineApp.APK_INSTALL_DIR.listFiles();
        // listFiles returns null when the directory is missing or unreadable; the list then stays
        // empty.
        if (files != null) {
            for (File f : files) {
                if (ApkInstallDirObserver.needInstall(f)) {
                    layout.addView(buildPackageInfoView(
                            pm.getPackageArchiveInfo(f.getAbsolutePath(),
                                    PackageManager.GET_ACTIVITIES
                                            | PackageManager.GET_META_DATA),
                            f.getAbsolutePath()));
                    toInstall.add(f);
                }
            }
        }
    }

    /**
     * builds a layout of the package info.
     * 
     * @param info package info of the APK
     * @param filePath sourceDir path to set package info
     * @return view showing the icon, label and version of the package
     */
    private View buildPackageInfoView(PackageInfo info, String filePath) {
        RelativeLayout layout = new RelativeLayout(InstallReadyNotificationReceiverActivity.this);

        // Assign the correct source dir for this to get the correct logo image
        info.applicationInfo.sourceDir = filePath;
        info.applicationInfo.publicSourceDir = filePath;

        // Must come after the sourceDir assignments above so the icon is taken from this archive.
        Drawable logoDraw = getPackageManager().getApplicationIcon(info.applicationInfo);
        ImageView logo = new ImageView(this);
        logo.setImageDrawable(logoDraw);
        layout.addView(logo);

        int logoWidth = logo.getWidth();

        TextView nametag = new TextView(this);
        nametag.setText(getPackageManager().getApplicationLabel(info.applicationInfo).toString()
                + "\nversion: " + info.versionName);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A fixed 100 pixel offset places the label to the right of the icon, which sits at the
        // left edge of the RelativeLayout.
        params.leftMargin = 100;
        params.topMargin = 3;

        nametag.setLayoutParams(params);
        layout.addView(nametag);

        layout.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

        return layout;
    }

    /**
     * Reads the contents of the apk install directory(BackgroundEngineApp.APK_INSTALL_DIR) and
     * collects the APKs to be installed. An APK of this app's own package is queued last, every
     * other APK is put first in toInstall.
     */
    private void scanApksToInstall() {
        PackageManager pm = getPackageManager();

        toInstall.clear();
        File[] files = BackgroundEngineApp.APK_INSTALL_DIR.listFiles();
        for (File f : files) {
            if (ApkInstallDirObserver.needInstall(f)) {
                // Other APKs go to the front and this app's own package goes to the end, so the
                // other installs finish before this app is replaced. For example, files [own, a,
                // b] give the queue [b, a, own].
                if (pm.getPackageArchiveInfo(f.getAbsolutePath(), 0).packageName.equals(
                        getPackageName())) {
                    toInstall.add(f);
                } else {
                    toInstall.add(0, f);
                }
            }
        }
    }

    /**
     * Checks whether any APK in the install directory still needs to be installed.
     * 
     * @param context context
     * @return true if there is at least one APK waiting to be installed
     */
    public static boolean havePendingInstallations(Context context) {
        // APK_INSTALL_DIR can be null, which counts as nothing pending.
        if (BackgroundEngineApp.APK_INSTALL_DIR == null) {
            return false;
        }
        File[] files = BackgroundEngineApp.APK_INSTALL_DIR.listFiles();
        if (files == null) {
            return false;
        }

        for (File f : files) {
            if (ApkInstallDirObserver.needInstall(f)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles the actual application installation
     * 
     * @param view the clicked view
     */
    public void doInstall(View view) {
        performInstall(true);
    }

    /**
     * Installs the first pending APK. Before installing an agent package,
     * AbstractAppManager's preAgentInstallHook() is called. When nothing is left to install,
     * the desktop activity is started and this activity finishes.
     * 
     * @param scan if true, the function rescan for apk to install
     */
    private void performInstall(boolean scan) {
        // scan is false when the caller has already removed the head entry and wants to continue
        // with the remaining list instead of rereading the directory.
        if (scan) scanApksToInstall();
        int available = toInstall.size();
        // All updates finished, refresh status for later user visit
        if (available == 0) {
            if (Notifier.NotifierHolder.getInstance() != null) {
                Notifier.NotifierHolder.getInstance().refreshEngineInstalledStatus(null);
            }
            Intent intent = new Intent();
            intent.setClassName(this.getPackageName(),
                    "com.evdazo.android.mcllauncher.DesktopActivity");
            startActivity(intent);
            finish();
        }
        if (toInstall.size() > 0) {
            PackageInstaller.Session session = null;
            // PackageInstaller sessions exist only from API 21, so older devices hand the file to
            // the system installer through ACTION_VIEW.
            if (Build.VERSION.SDK_INT < 21) {
                Intent toStart = new Intent(Intent.ACTION_VIEW);

                File toInstallFile = toInstall.get(0);
                // The installer must be able to read the file. If the same path comes back, it is
                // the permanent copy and must not be deleted as a temporary file.
                String publicReadableLocation = FileUtils.getPublicReadableLocation(toInstallFile.getAbsolutePath());
                File publicFile = new File(publicReadableLocation);
                // Don't delete our file as it is in the permanent storage
                if (!publicFile.getAbsolutePath().equals(toInstallFile.getAbsolutePath())) {
                    tempToDelete = publicFile;
                }
                else {
                    tempToDelete = null;
                }
                PackageManager pm = this.getPackageManager();
                String apkPakcageName =
                        pm.getPackageArchiveInfo(publicFile.getAbsolutePath(),
                                0).packageName;
                String agentPackageName = Const.getAgentPackageName();
                // The agent hook runs only for the agent package, before the installer starts.
                if (apkPakcageName.equals(agentPackageName)) {
                    AbstractAppManager.getManager().preAgentInstallHook();
                }

                toStart.setDataAndType(Uri.fromFile(publicFile),
                        "application/vnd.android.package-archive");
                installStarted = true;
                // The request code 455 must match the case in onActivityResult.
                startActivityForResult(toStart, 455);
            } else {
                // The button stays disabled while the session runs and is re-enabled in
                // onNewIntent when a failure status arrives.
                findViewById(R.id.installButton).setEnabled(false);
                ((TextView) findViewById(R.id.installButton)).setText("Installing...");
                try {
                    PackageInstaller pi = getPackageManager().getPackageInstaller();
                    PackageInstaller.SessionParams sp =
                            new PackageInstaller.SessionParams(
                                    PackageInstaller.SessionParams.MODE_FULL_INSTALL);
                    int sessionId = pi.createSession(sp);
                    session = pi.openSession(sessionId);
                    // The whole APK is written into the session before commit. Commit returns
                    // immediately and the result arrives later.
                    addApkToInstallSession(toInstall.get(0), session);

                    Intent intent = new Intent(this, InstallReadyNotificationReceiverActivity.class);
                    intent.setAction(PACKAGE_INSTALLED_ACTION);
                    // The installer status is delivered through this PendingIntent back to this
                    // activity with PACKAGE_INSTALLED_ACTION, where onNewIntent handles it.
                    PendingIntent pendingIntent =
                            PendingIntent.getActivity(this, 0, intent, 0);
                    session.commit(pendingIntent.getIntentSender());
                } catch (IOException e) {
                    throw new RuntimeException("Couldn't install package", e);
                } catch (RuntimeException e) {
                    // The open session is abandoned on a runtime failure so it is not left
                    // pending, then the error is rethrown.
                    if (session != null) {
                        session.abandon();
                    }
                    throw e;
                }
            }
        }
    }

    /**
     * Handler to add the APK to the package installer session.
     * 
     * @param file APK file to be added
     * @param session installer session
     * @throws IOException error for io operation
     */
    private void addApkToInstallSession(File file, PackageInstaller.Session session)
            throws IOException {
        // The session entry is named "package". Offset 0 and length -1 mean the total size is not
        // declared in advance.
        try (OutputStream packageInSession = session.openWrite("package", 0, -1);
                InputStream is = new FileInputStream(file)) {
            byte[] buffer = new byte[16384];
            int n;
            // read returns -1 only at end of file, so a zero-length read just writes nothing.
            while ((n = is.read(buffer)) >= 0) {
                packageInSession.write(buffer, 0, n);
            }
        }
    }

    /**
     * An activity (the package installer) has completed, and has returned the result to us
     * 
     * @param requestCode request code
     * @param resultCode result code
     * @param data intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check against the same 455 request code used by startActivityForResult above
        switch (requestCode) {
            case 455:
                checkIsInstalled();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (PACKAGE_INSTALLED_ACTION.equals(intent.getAction())) {
            // For this action the installer's extras are expected to be present.
            int status = extras.getInt(PackageInstaller.EXTRA_STATUS);
            String message = extras.getString(PackageInstaller.EXTRA_STATUS_MESSAGE);
            switch (status) {
                case PackageInstaller.STATUS_PENDING_USER_ACTION:
                    // The installer needs the user to confirm, so show its confirmation activity
                    Object confirmExtra = extras.get(Intent.EXTRA_INTENT);
                    // The confirmation intent is started only if it is an Intent that resolves to
                    // another package's activity. Otherwise it is ignored and the queue waits.
                    if (confirmExtra instanceof Intent
                            && resolvesOutsideOwnPackage((Intent) confirmExtra)) {
                        startActivity((Intent) confirmExtra);
                    } else {
                        Log.w("MclDroidJava", "Ignoring installer confirmation intent");
                    }
                    break;
                case PackageInstaller.STATUS_SUCCESS:
                    Toast.makeText(this, "Install succeeded!", Toast.LENGTH_SHORT).show();
                    // Wait a moment so the toast is visible before continuing with the queue
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){
                        public void run() {
                            // An empty queue means nothing else to check. Otherwise
                            // checkIsInstalled verifies the head and moves on to the next APK.
                            if (toInstall.isEmpty()) {
                                finish();
                            } else {
                                checkIsInstalled();
                            }
                        }
                    }, 1000L /* delay millis */);
                    break;
                case PackageInstaller.STATUS_FAILURE:
                case PackageInstaller.STATUS_FAILURE_ABORTED:
                case PackageInstaller.STATUS_FAILURE_BLOCKED:
                case PackageInstaller.STATUS_FAILURE_CONFLICT:
                case PackageInstaller.STATUS_FAILURE_INCOMPATIBLE:
                case PackageInstaller.STATUS_FAILURE_INVALID:
                case PackageInstaller.STATUS_FAILURE_STORAGE:
                    // A failed install re-enables the button so doInstall can retry with a fresh
                    // scan.
                    findViewById(R.id.installButton).setEnabled(true);
                    ((TextView) findViewById(R.id.installButton)).setText("Install");
                    Toast.makeText(this,
                            "Install failed! " + status + ", " + message,
                            Toast.LENGTH_LONG).show();
                    break;
                default:
                    findViewById(R.id.installButton).setEnabled(true);
                    ((TextView) findViewById(R.id.installButton)).setText("Install");
                    Toast.makeText(this,
                            "Unrecognized status received from installer: " + status,
                            Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Checks that the given intent resolves to an activity of another package and strips any
     * URI permission grants from it.
     *
     * @param target intent to check
     * @return true if the intent resolves to an activity outside this package
     */
    private boolean resolvesOutsideOwnPackage(Intent target) {
        ComponentName component = target.resolveActivity(getPackageManager());
        if (component == null || getPackageName().equals(component.getPackageName())) {
            return false;
        }
        // URI grant flags are cleared so starting this intent cannot pass this app's URI access to
        // the other package.
        target.setFlags(target.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (installStarted) {
            checkIsInstalled();
        }
        // The flag is cleared after the check so later resumes do not check again.
        installStarted = false;
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     *
     * Handler to track asynchronous processing of installation request from the UI so that we can
     * continue on with any subsequent installation. Called after the installer has returned.
     */
    private void checkIsInstalled() {
        // If the install succeeded, scrub the installed file (and its temporary copy)
        // from the downloads directory
        if (toInstall.size() > 0) {
            if (isInstalled(toInstall.get(0))) {
                try {
                    // The installed APK is deleted before the rescan, otherwise the rescan would
                    // queue it again.
                    org.apache.commons.io.FileUtils.forceDelete(toInstall.get(0));
                    if (tempToDelete != null) {
                        org.apache.commons.io.FileUtils.forceDelete(tempToDelete);
                        tempToDelete = null;
                    }
                    performInstall(true);
                } catch (IOException e) {
                    Log.e("MclDroidJava", "Fail to delete", e);
                    // If deletion fails, the head is dropped from memory and the rest of the
                    // current list continues without a rescan, because the directory still holds
                    // the file.
                    toInstall.remove(0);
                    performInstall(false);
                }
            } else {
                // Try to install to the next file to avoid infinite loop
                toInstall.remove(0);
                // No rescan here, because the file is still in the directory.
                performInstall(false);
            }
        }
    }

    /**
     * Checks if the file is installed.
     * 
     * @param file APK file
     * @return boolean if the installation was successful
     */
    private boolean isInstalled(File file) {
        // Check if file is installed
        PackageInfo pkgInfo =
                this.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
        // An archive that cannot be parsed counts as installed, so it is deleted and the queue
        // moves on.
        if (pkgInfo == null) {
            return true;
        }
        try {
            PackageInfo oldInfo =
                    this.getPackageManager().getPackageInfo(pkgInfo.packageName, 0);
            // Only versionName is compared. For example, archive "2.1" with installed "2.0" gives
            // false.
            return oldInfo.versionName.equals(pkgInfo.versionName);
        } catch (PackageManager.NameNotFoundException notFound) {
            // The package is not installed at all; proceed to the next update
            return false;
        }
    }

}
