/*
 * Runs the launcher's home screen: a grid of installed applications plus a login button, with a
 * lock overlay, an admin-rights prompt and screen banners that change with the device state.
 * onCreate wires up the receivers, file observers and the background AppDirWatcher thread.
 * onResume and onPause start and stop most of that wiring, and AppDirWatcher checks the static
 * paused flag to choose between polling every second and blocking on APP_DIR_WATCHER_MONITOR.
 * populateListModel is the single refresh path: it always runs on the main thread, refills the
 * shared applications list that AppListAdapter wraps, and records the login application as it
 * goes. Tapping a cell goes through runClick, which may show a PIN dialog, and then through
 * startMclApp and launchMclApp.
 */
package com.evdazo.android.mcllauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.cloud.CloudUtils;
import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.common.util.AbstractApplicationInfo;
import com.evdazo.android.common.util.ApplicationInfo;
import com.evdazo.android.common.util.ApplicationInfoFactory;
import com.evdazo.android.common.util.ExternalApplicationInfo;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.common.util.IApplicationInfo;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.android.common.util.admin.DeviceAdminUtil;
import com.evdazo.android.common.util.device.permission.PermissionManager;
import com.evdazo.android.mcllauncher.events.AppLauncherEventManager;
import com.evdazo.android.mcllauncher.events.AppLauncherEventReceiver;
import com.evdazo.android.mcllauncher.events.MclAppEventReceiver;
import com.evdazo.android.mcllauncher.ftpserver.FtpServerHelper;
import com.evdazo.android.mcllauncher.jobscheduler.MclJobScheduler;
import com.evdazo.android.mcllauncher.observer.ConfigFileObserver;
import com.evdazo.android.mcllauncher.observer.MclInstallDirObserver;
import com.evdazo.android.mcllauncher.pairing.LoaderIniWatcher;
import com.evdazo.android.remotescreen.acquisition.MediaProjectionAcquisition;
import com.evdazo.android.rpc.IAppLauncherProvider;
import com.evdazo.gui.AppDimension;
import com.evdazo.gui.MclToolBar1;
import com.evdazo.gui.UIUtil;
import com.evdazo.intent.Const;
import com.evdazo.remotescreen.ScreenshotUtils;
import com.evdazo.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.io.FilenameUtils;

/**
 * Class which represent the list of MCL Applications. Into this class you have logic about managing and loading
 * MCL Application icons.
 */
public class DesktopActivity extends AppLauncherActivityWithMenu {

    /**
     * One Class of this type used in one launch page icon.
     */
    private class MclAppView extends RelativeLayout {

        /**
         * Constructor. Create the view and initialize fields.
         *
         * @param context The Context the view is running in, through which it can access the current theme,
         *        resources, etc.
         */
        public MclAppView(Context context) {

            // Inflates appllist_item into this layout and styles the label from AppLauncherConfig.
            // Blocking descendant focus lets the grid cell itself take focus and item clicks,
            // rather than the icon or the label inside it.
            super(context);
            LayoutInflater li =
                    (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            li.inflate(R.layout.appllist_item, this, true);
            imageView = (ImageView) findViewById(R.id.appIcon);
            imageView.setBackgroundDrawable(buildBackgroundDrawable(getContext()));
            appName = (TextView) findViewById(R.id.appName);
            appName.setTypeface(AppLauncherConfig.getConfig().getAppNameFont());
            appName.setTextSize(AppLauncherConfig.getConfig().getAppNameFontSize());
            appName.setTextColor(AppLauncherConfig.getConfig().getAppNameColor());
            setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        }

        /**
         *  Function to call when the View is click.
         */
        public void runClick() {
            // When an ApplicationInfo-type app is tapped while another app is marked as started,
            // only the item whose name matches the started app is brought forward, and no PIN is
            // asked. Taps on any other such item are ignored. External applications skip this
            // check and fall through to the PIN logic below.
            if (applicationInfo instanceof ApplicationInfo) {
                if (startedApp != null) {
                    if (startedApp.getName().equals(applicationInfo.getName())) {
                        startMclApp(applicationInfo, "MANUAL");
                    }
                    return;
                }
            }
            // The PIN is looked up by application name each time the item is tapped, so a change
            // in the applications config takes effect without rebuilding the view.
            final String pin = AppLauncherApplicationsConfig.getConfig().getPin(applicationInfo.getName());
            if (StringUtil.isEmpty(pin)) { // No PIN
                startMclApp(applicationInfo, "MANUAL");

            }
            else if (pinDialogApplicationInfo == null) { // PIN check
                // pinDialogApplicationInfo acts as a guard: while it is non-null, further taps on
                // PIN-protected items open no second dialog. Every button handler in
                // buildPinDialog clears it again.
                pinDialogApplicationInfo = applicationInfo;
                buildPinDialog(imageView, appName).show(); // Will trigger the MclApp start
            }
        }

        /**
         * Update the value of the view with information which comes from the MCL Application parameter.
         *
         * @param applicationInfo Parameter to be updated and displayed.
         */
        void update(IApplicationInfo applicationInfo) {
            // Called by AppListAdapter.getView each time a cell is bound, including recycled
            // cells, so every visual field is reset here. The started app is re-read on every call
            // so the greyed state follows the current launch.
            this.applicationInfo = applicationInfo;
            startedApp = MclApplicationsManager.getInstance().getStartedApp();
            Bitmap b = this.applicationInfo.getIcon((int) getResources().getDimension(R.dimen.launcherIconSize));
            // An item is shown as enabled when nothing is started, when it is the started app
            // itself, or when it is an external application. For example, with "Stock" running,
            // "Sales" is greyed while "Stock" stays coloured.
            boolean appEnabled = startedApp == null || this.applicationInfo.getName().equals(startedApp.getName()) || this.applicationInfo instanceof ExternalApplicationInfo;
            // With no icon of its own, the item falls back to the shared default bitmap, or its
            // pre-greyed copy made in onCreate. An item that has its own icon asks the app for a
            // disabled variant instead.
            if (b == null) {
                b = appEnabled ? DEFAULT_APP_ICON : DEFAULT_APP_ICON_DISABLED;
            }

            else {
                if (!appEnabled) {
                    b =
                        this.applicationInfo.getIconDisabled((int) getResources()
                            .getDimension(R.dimen.launcherIconSize));
                }

            }

            imageView.setImageBitmap(b);
            imageView.setContentDescription(this.applicationInfo.getCode());
            appName.setText(this.applicationInfo.getName() != null ? this.applicationInfo.getName() : this.applicationInfo.getAppDirName());
            appName.setContentDescription("label_" + appName.getText());
        }

        /**
         * Builds a state list with the SELECTED_BACKGROUND bitmap for the first state set and a
         * transparent drawable when the view is not focused. SELECTED_BACKGROUND must already be
         * decoded, which onCreate does before any view exists.
         */
        private Drawable buildBackgroundDrawable(Context context) {
            StateListDrawable stateListDrawable = new StateListDrawable();
            stateListDrawable.addState(new int[] { android.R.attr.taskCloseExitAnimation },
                    new BitmapDrawable(context.getResources(), SELECTED_BACKGROUND));
            stateListDrawable.addState(new int[] { -android.R.attr.state_focused }, new ColorDrawable(
                    Color.TRANSPARENT));
            return stateListDrawable;
        }

        /**
         * applicationInfo is the item currently bound to this cell, and startedApp is the snapshot
         * taken in update. runClick relies on both being set, so a cell has to be updated before
         * it can be clicked.
         */
        IApplicationInfo applicationInfo;
        IApplicationInfo startedApp;
        final ImageView imageView;
        final TextView appName;
    }

    /**
     * This class is used as an observer of the apps directory.
     */
    private class AppDirWatcher extends Thread {

        /**
         * Maps each entry path under the apps directory to its last-modified time, as recorded by
         * the last updateState call. An empty map stands for "no apps seen".
         */
        private Map<String, Long> state = new HashMap<String, Long>();
        private boolean running = true;
        private File observed = new File(FileUtils.getMclBaseDirectory(), "apps");
        private File sysAppsDir = new File(FileUtils.getMclBaseDirectory(), "sysapps");
        private File loginAppFolder = new File(sysAppsDir, "login");
        private File mcllicFile = new File(FileUtils.getMclAppsDirectory().getParentFile(), "mcl.lic");
        private File loaderIniFile = new File(FileUtils.getMclAppsDirectory().getParentFile(), "loader.ini");
        /**
         * Captured once when the watcher is built, so the license branch below fires only on the
         * first pass that finds the file after it was missing.
         */
        private boolean mcllicFileExists = mcllicFile.exists();

        private AppDirWatcher() {
            super("apps dir watcher");
        }

        @Override
        public void run() {
            // Each pass refreshes the admin prompt, the license flag and the lock overlay, then
            // rescans the apps directory. The loop condition is read only at the top of a pass, so
            // setting running to false ends the thread after the current wait returns.
            while (running) {
                // updating the displayed enable admin rights view
                if (enableAdminView.getVisibility() == View.VISIBLE && !displayEnableAdmin()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            enableAdminView.setVisibility(View.INVISIBLE);
                            populateListModel();
                        }
                    });
                }
                // While loader.ini exists, every pass queues a UI-thread check. It toggles the
                // admin view and repopulates only when the view's visibility disagrees with
                // displayEnableAdmin.
                if (loaderIniFile.exists()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if ((enableAdminView.getVisibility() == View.VISIBLE) != displayEnableAdmin()) {
                                enableAdminView
                                        .setVisibility(displayEnableAdmin() ? View.VISIBLE : View.INVISIBLE);
                                populateListModel();
                            }
                        }
                    });
                }

                // Setting isActivated here feeds the client-context branch of displayEnableAdmin,
                // which the queued runnable then uses to decide whether the admin prompt is shown.
                if (mcllicFile.exists() && !mcllicFileExists) {
                    mcllicFileExists = true;
                    isActivated = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            enableAdminView
                                .setVisibility(displayEnableAdmin() ? View.VISIBLE : View.INVISIBLE);
                        }
                    });
                }

                // A local holder class lets the main-thread lambda hand the view back, because a
                // lambda cannot assign a captured local variable.
                class ViewHolder {
                    View v;
                }

                final ViewHolder holder = new ViewHolder();
                // findViewById must run on the main thread, so the lookup is posted there and this
                // thread blocks on the latch until it has run. If the wait is interrupted,
                // holder.v may stay null, and checkLocked then treats the device as unlocked
                // unless the state changed.
                CountDownLatch latch = new CountDownLatch(1);
                runOnMainThread(() -> {
                        holder.v = findViewById(R.id.lock_image);
                        latch.countDown();
                });
                try {
                    latch.await(); // Wait for the lock image view from the main thread
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The directory rescan is skipped while the device is locked. That keeps the grid
                // from being repopulated behind the lock overlay.
                if (!checkLocked(holder.v)) {
                    if (changeDetected()) {
                        // applications.ini is reloaded before the list is rebuilt, so visibility,
                        // PIN and sort rules match the new set of apps. updateState runs before
                        // populateListModel, so the same change is not detected again on the next
                        // pass.
                        File appIni = new File(FileUtils.getMclAppsDirectory(), "applications.ini");
                        if (appIni.exists()) {
                            AppLauncherApplicationsConfig.getConfig().reload(appIni, DesktopActivity.this);
                        }
                        updateState();
                        populateListModel();
                    }
                }
                // wait 1 sec, or until resumed when paused
                synchronized (APP_DIR_WATCHER_MONITOR) {
                    try {
                        // While paused, the thread blocks with no timeout until onResume calls
                        // notifyAll. Otherwise it polls once a second, for example about 60 scans
                        // per minute while the desktop is showing.
                        if (paused) {
                            APP_DIR_WATCHER_MONITOR.wait();
                        }
                        else {
                            APP_DIR_WATCHER_MONITOR.wait(1000);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Reports a change when the apps directory disappears or appears relative to the recorded
         * state, when the entry count differs, or when any entry is new or has a different
         * timestamp. Only if all of that matches is the login app checked.
         */
        private boolean changeDetected() {
            if (!observed.exists() && state.size() == 0) {
                return false;
            }
            if (!observed.exists()) {
                return true;
            }
            File[] mclApps = observed.listFiles();
            if (mclApps == null || mclApps.length == 0) {
                // An empty or unreadable listing counts as a change only when entries were
                // recorded before. For example, three recorded apps and an empty directory return
                // true.
                return state.size() != 0 ? true : false;
            }
            // A count mismatch is enough. For example, four entries against three recorded paths
            // returns true without looking at timestamps.
            if (mclApps.length != state.size()) {
                return true;
            }

            for (File mclApp : mclApps) {
                Long stateTs = state.get(mclApp.getPath());
                if (stateTs == null) {
                    return true;
                }
                if (!stateTs.equals(mclApp.lastModified())) {
                    return true;
                }
            }
            // Reached only when every directory entry matches the recorded path and timestamp, so
            // a change in the login app is the last thing left to detect.
            return loginAppChangeDetected();
        }

        /**
         * Detects a login app that appeared or vanished: no known login app while sysapps/login
         * exists, or a known login app whose folder is gone. Once populateListModel sets
         * loginApplication, the first case no longer fires.
         */
        private boolean loginAppChangeDetected() {
            if (loginApplication == null) {
                return loginAppFolder.exists();
            }
            return !loginAppFolder.exists();
        }

        /**
         * Rebuilds the map from scratch, so deleted entries drop out. A missing or empty directory
         * leaves it empty, which matches the "nothing recorded" case in changeDetected.
         */
        private void updateState() {
            if (!observed.exists()) {
                state.clear();
                return;
            }
            File[] mclApps = observed.listFiles();
            if (mclApps == null || mclApps.length == 0) {
                state.clear();
                return;
            }

            state.clear();
            for (File mclApp : mclApps) {
                state.put(mclApp.getPath(), mclApp.lastModified());
            }
        }
    }

    private class SysAppObserver extends FileObserver {

        public SysAppObserver(String path) {
            super(path);
        }

        /**
         * Debounces bursts of file events: the first event schedules one populateListModel on the
         * main looper after 1000 ms. Later events are ignored while that runnable is pending,
         * because it clears sysAppsUpdater only when it runs.
         */
        @Override
        public void onEvent(int event, String path) {
            if (sysAppsUpdater == null) {
                sysAppsUpdater = new Runnable() {

                    @Override
                    public void run() {
                        populateListModel();
                        sysAppsUpdater = null;
                    }
                };
                new Handler(Looper.getMainLooper()).postDelayed(sysAppsUpdater, 1000);
            }
        }

    }

    /**
     * GridView which inherits default GridView to modify the width of an item.
     */
    public static class CustomGridView extends GridView {

        /**
         * Constructor. This works just as if the object was constructed directly in Java code.
         *
         * @param context The Context the view is running in, through which it can access the current theme,
         *        resources, etc.
         */
        public CustomGridView(Context context) {

            super(context);
            // Four columns sized from the device width minus a margin. For example, a width of
            // 1080 gives (1080 - 20) / 4 = 265 pixels per column.
            setColumnWidth((AppDimension.deviceWidth - (10 * 2)) / 4);
        }

        /**
         * Constructor. This works just as if the object was constructed directly in Java code.
         *
         * @param context The Context the view is running in, through which it can access the current theme,
         *        resources, etc.
         * @param attrs Reference to a collection of attributes.
         */
        public CustomGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
            // The XML-inflated constructor subtracts 30 instead of 20. With a width of 1080, that
            // gives (1080 - 30) / 4 = 262 after integer division.
            setColumnWidth((AppDimension.deviceWidth - (15 * 2)) / 4);
        }

        /**
         * Constructor. This works just as if the object was constructed directly in Java code. An
         * AttributeSet is a collection of attributes, each with a name and a value, that may be associated
         * with an element in an XML document.
         *
         * @param context The Context the view is running in, through which it can access the current theme,
         *        resources, etc.
         * @param attrs The attributes of the XML tag that is inflating the view.
         * @param defStyle An attribute in the current theme that contains a reference to a style resource
         *        that supplies default values for the view. Can be 0 to not look for defaults.
         */
        public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            setColumnWidth((AppDimension.deviceWidth - (10 * 2)) / 4);
        }

        /**
         * The scroll arrows are updated after every measure pass, so they follow changes in the
         * grid's content size. In edit mode, the cast to the activity is skipped.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            if (!isInEditMode()) {
                ((DesktopActivity) getContext()).setScrollIndicatorVisibility(this);
            }
        }
    }

    private class AdminEventReceiver extends BroadcastReceiver {

        /**
         * Handles the AdminDisabled and AdminEnabled broadcasts registered in onCreate. Each one
         * changes the enable-admin view only when displayEnableAdmin agrees with the new state.
         * Enabling also repopulates the list, because AppListAdapter.isEnabled depends on that
         * view's visibility.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.evdazo.android.mcllauncher.AdminDisabled".equals(action)) {
                if (enableAdminView != null) {
                    if (displayEnableAdmin()) {
                        enableAdminView.setVisibility(View.VISIBLE);
                    }
                }
            }
            else if ("com.evdazo.android.mcllauncher.AdminEnabled".equals(action)) {
                if (enableAdminView != null) {
                    if (!displayEnableAdmin()) {
                        enableAdminView.setVisibility(View.INVISIBLE);
                        populateListModel();
                    }
                }
            }
        }
    }

    /**
     * Set to the newest instance in onCreate, before super.onCreate, so other code can reach the
     * activity during its setup.
     */
    public static DesktopActivity INSTANCE;

    /**
     * Static timestamp of the last touch or key. onUserInteraction uses it to rate-limit refresh
     * broadcasts, and getLastUserInteraction exposes it.
     */
    private static long lastUserInteraction = System.currentTimeMillis();
    /**
     * Lock and condition object shared by AppDirWatcher's waits and onResume's notifyAll.
     */
    private static final Object[] APP_DIR_WATCHER_MONITOR = new Object[0];
    private static boolean mHasLoginAppBeenStarted = false;

    /**
     * Allows a single auto start. The posted auto-start runnable clears it after its first run,
     * whether or not the start succeeded.
     */
    public static boolean autoStartAllowed = true;
    /**
     * Starts as true, so AppDirWatcher blocks after its first pass until the first onResume sets
     * it to false and notifies the monitor.
     */
    public static boolean paused = true;

    private ImageView splash;
    private ProgressBar progressBar;
    /**
     * Non-null only while a debounced refresh from SysAppObserver is pending.
     */
    private Runnable sysAppsUpdater;
    private ApkInstallDirObserver apkInstallDirObserver;
    private MclAppEventReceiver mclAppEventReceiver;
    private SysAppObserver sysAppObserver;
    private final MclApplicationsManager applicationsManager = MclApplicationsManager.getInstance();
    /**
     * Resolved in onCreate from the "<APKINSTALL>" file location, and created there if it is
     * missing.
     */
    public static File APK_INSTALL_DIR;
    private AppLauncherEventReceiver appLauncherEventReceiver;

    private AppListAdapter appListAdapter;
    private MclInstallDirObserver mclInstallDirObserver;
    private Handler appListRefreshHandler;
    /**
     * Created during construction on the main thread. runOnMainThread compares against its
     * looper's thread, and launchMclApp clears its queue.
     */
    private Handler handler = new Handler();
    private Handler autoStartHandler = new Handler();
    private Bitmap DEFAULT_APP_ICON;
    private Bitmap DEFAULT_APP_ICON_DISABLED;
    private Bitmap SELECTED_BACKGROUND;
    /**
     * The same list object backs AppListAdapter, so populateListModel changes it in place and then
     * notifies the adapter. Replacing the reference would disconnect the grid.
     */
    private List<IApplicationInfo> applications = new ArrayList<IApplicationInfo>();
    private Handler mclAppDirObserverHandler = new Handler(Looper.getMainLooper());

    private AppDirWatcher mclAppDirObserver;
    private boolean isActivated = false;
    private View enableAdminView = null;
    private View userBlockedView = null;
    private View timeZoneView = null;
    private AdminEventReceiver adminEventReceiver;
    private EditText pinEditText;
    private IApplicationInfo pinDialogApplicationInfo;

    private Handler autoLogOffHandler = new Handler(Looper.getMainLooper());

    /**
     * Registered in each path out of onResume and unregistered in onPause. It refreshes the grid
     * and the bottom text whenever an APPDESKTOP_NEED_REFRESH broadcast arrives.
     */
    private BroadcastReceiver appDesktopNeedRefresh = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            populateListModel();
            ((TextView) findViewById(R.id.engineVersion)).setText(getDesktopBottomText());
        }
    };

    /**
     * Starts at "-1", so the first non-null ADM_DEVICE_STATE always counts as a change in
     * checkLocked and sets the overlay.
     */
    private String deviceStateCache = "-1";
    private String lockReason = "";
    private Runnable autoStartRunner = null;
    /**
     * True only between the end of a full onResume and the next onPause. setAutoStartRunner uses
     * it to choose between running a runner now and deferring it.
     */
    private boolean willDisplayDesktop = false;
    private RelativeLayout.LayoutParams lockImageLayoutParam;
    private int lockImageSize;
    private boolean mIsAutoLoginAllowed = true;
    /**
     * Set as a side effect of filterAndSortApplications, either from the listed apps or from
     * sysapps/login. The login button, auto logon and auto logoff all use it.
     */
    private IApplicationInfo loginApplication;
    private Button loginButton;
    private Handler appDesktopRefrehHandler = new Handler(Looper.getMainLooper());
    private ConfigFileObserver configFileObserver;

    /**
     * The order here matters. Bitmaps are decoded before setContentView, because grid cells need
     * them. The list is populated before the directory watcher starts, so its first scan already
     * has a model. The config observer is started with a delay that depends on whether a config
     * request was broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The screen-capture permission is requested early only above Lollipop and only when
        // REMOTE.ANTICIPATE_PERMISSION is true. The result comes back in onActivityResult with
        // request code 101.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                && MclEngineProxy.GetParameterService().GetAsBool("REMOTE.ANTICIPATE_PERMISSION", false)) {
            requestPreemptiveMediaProjectionToken();
        }
        INSTANCE = this;
        this.appListRefreshHandler = new Handler();
        super.onCreate(savedInstanceState);
        // Outside the MP13 target, a LoaderIniWatcher is started and no reference to it is kept.
        if (!MclAndroidApplication.isTargetMP13()) {
            // fire and forget.
            new LoaderIniWatcher().start();
        }
        // Two receivers are registered: one for application start and terminate actions, and one
        // for terminate, power connect and disconnect, and the launcher ALARM action. onDestroy
        // unregisters both.
        IntentFilter filter = new IntentFilter("com.evdazo.android.mclapp.action.ACTION_MCLAPP_TERMINATE");
        filter.addAction("com.evdazo.android.mclapp.action.ACTION_MCLAPP_START");
        mclAppEventReceiver = new MclAppEventReceiver(NamedVariableProvider.isLogged());
        registerReceiver(mclAppEventReceiver, filter);

        filter = new IntentFilter("com.evdazo.android.mclapp.action.ACTION_MCLAPP_TERMINATE");
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction("com.evdazo.android.mcllauncher.events.ALARM");
        appLauncherEventReceiver = new AppLauncherEventReceiver();
        registerReceiver(appLauncherEventReceiver, filter);
        AppLauncherEventManager.getInstance().init(this, AppLauncherConfig.getConfig());
        AppLauncherApplicationsConfig.init(this);
        // The disabled icon is a grey copy of the default one, made once here and shared by all
        // cells.
        DEFAULT_APP_ICON = BitmapFactory.decodeResource(getResources(), R.drawable.component);
        DEFAULT_APP_ICON_DISABLED = UIUtil.greyIt(DEFAULT_APP_ICON);
        SELECTED_BACKGROUND = BitmapFactory.decodeResource(getResources(), R.drawable.selector);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.launcher);
        enableAdminView = findViewById(R.id.enableAdmin);
        userBlockedView = findViewById(R.id.userBlocked);
        timeZoneView = findViewById(R.id.setTimezone);
        
        // The time-zone banner is hidden when the manager reports the time zone as correct.
        // onResume checks this again.
        timeZoneView.setVisibility(AbstractAppManager.getManager().isTimeZoneCorrect() ? View.GONE : View.VISIBLE);

        setupLayout(findViewById(R.id.launcherroot), (MclToolBar1) findViewById(R.id.toolbar),
            (TextView) findViewById(R.id.title), AppLauncherConfig.getConfig().getTitle(this));
        GridView gridview = (GridView) findViewById(R.id.gridview);
        appListAdapter = new AppListAdapter();
        gridview.setAdapter(appListAdapter);
        gridview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                setScrollIndicatorVisibility(view);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            }
        });
        // Only MclAppView cells react to clicks. Whether a position can be clicked at all is
        // decided by AppListAdapter.isEnabled.
        gridview.setOnItemClickListener((parent, v, position, id) -> {
            if (v instanceof MclAppView) {
                MclAppView mav = (MclAppView) v;
                mav.runClick();
            }
        });
        loginButton = (Button) findViewById(R.id.loginbutton);
        loginButton.setContentDescription("sysapp_login");
        
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Device states "0", "3", "4" and "5" are the ones checkLocked treats as locked,
                // so the login button does nothing in any of them.
                if ("0".equals(deviceStateCache) || "3".equals(deviceStateCache)
                        || "4".equals(deviceStateCache) || "5".equals(deviceStateCache)) {
                    return;
                }
                IApplicationInfo app = MclApplicationsManager.getInstance().getStartedApp();
                // When a user is logged in and another app is running, that app is killed first
                // and the login app starts 200 ms later on the main looper. Otherwise the login
                // app starts right away.
                if (NamedVariableProvider.isLogged() && !isLoginApplication(app)) {
                    MclApplicationsManager.getInstance()
                        .killMclApp("User logged... and login-app must be started on user request");
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            startLoginMclApp();
                        }
                    }, 200);
                }
                else {
                    startLoginMclApp();
                }
            }
        });
        // The login button is made square, with each side equal to the configured title bar height
        // converted to pixels.
        ViewGroup.LayoutParams lp = loginButton.getLayoutParams();
        lp.height = AppDimension.DEFAULT.getPixelSize(AppLauncherConfig.getConfig().getTitleBarHeight());
        lp.width = AppDimension.DEFAULT.getPixelSize(AppLauncherConfig.getConfig().getTitleBarHeight());
        loginButton.setLayoutParams(lp);
        String engineInfo = getDesktopBottomText();
        ((TextView) findViewById(R.id.engineVersion)).setText(engineInfo);

        // The sysapps observer is only created here. Its watching is started in onResume and
        // stopped in onPause.
        sysAppObserver = new SysAppObserver(FileUtils.getMclSysAppsDirectory().getAbsolutePath());
        populateListModel();
        mclAppDirObserver = new AppDirWatcher();
        mclInstallDirObserver = new MclInstallDirObserver(FileUtils.getMCLInstallDirectory());
        mclInstallDirObserver.setContext(this);
        filter = new IntentFilter("com.evdazo.android.mcllauncher.AdminDisabled");
        filter.addAction("com.evdazo.android.mcllauncher.AdminEnabled");
        adminEventReceiver = new AdminEventReceiver();
        registerReceiver(adminEventReceiver, filter);
        mclAppDirObserver.start();
        // mkdirs runs before the observer is created, so the watched directory exists when
        // watching begins.
        APK_INSTALL_DIR = new File(MclEngineProxy.GetFileLocation("<APKINSTALL>"));
        if (!APK_INSTALL_DIR.exists()) {
            APK_INSTALL_DIR.mkdirs();
        }
        apkInstallDirObserver = ApkInstallDirObserver.createAndStart(APK_INSTALL_DIR);
        apkInstallDirObserver.startWatching();
        // On ACTION_DOWN, the right half of the title bar opens the icon context menu and the left
        // half clicks the login button if it is visible. For example, with an 800-pixel-wide bar,
        // a touch at x = 500 opens the menu. Returning true consumes every event.
        findViewById(R.id.titleBar).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (event.getX() > (v.getWidth() / 2)) {
                        showIconContextMenu(null);
                    }
                    else {
                        View loginView = findViewById(R.id.loginbutton);
                        if (loginView.getVisibility() == View.VISIBLE) {
                            loginView.performClick();
                        }
                    }
                }
                return true;
            }

        });
        
        // The lock image is a centred square sized from the display height: a fifth on
        // landscape-default devices and a third otherwise. For example, 1080 / 5 = 216 pixels or
        // 1920 / 3 = 640 pixels.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int heightPixels = metrics.heightPixels;
        int widthPixels = metrics.widthPixels;
        if (MclAndroidApplication.getDeviceDefaultOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            lockImageSize = heightPixels / 5;
        } else { // This is a portrait orientation device.
            lockImageSize = heightPixels / 3;
        }
        lockImageLayoutParam = new RelativeLayout.LayoutParams(lockImageSize, lockImageSize);
        lockImageLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        findViewById(R.id.lock_image).setLayoutParams(lockImageLayoutParam);
        checkLocked(findViewById(R.id.lock_image));
        int delay = 0;
        // When the device is unpaired, the microagent is installed and the target is not MP13, a
        // one-shot receiver is registered for the configdata reply, and an explicit configrequest
        // is sent to the staging receiver.
        if (!CloudUtils.isPaired() && Const.isMicroAgentInstalled() && !MclAndroidApplication.isTargetMP13()) {
            // Request the config broadcast from the microagent.
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d("AppDesktopConfig", "Received intent in config receiver");
                    // A non-empty "conf" extra is written as the string's bytes to microagent.mcfg
                    // in the install directory, and the descriptor is synced before the stream is
                    // closed. Write errors are only logged.
                    String confBytes = intent.getStringExtra("conf");
                    if (confBytes != null && confBytes.length() > 0) {
                        Log.d("AppDesktopConfig", "Received intent in config receiver... with configbytes");
                        File microAgentCfg = new File(FileUtils.getMCLInstallDirectory(), "microagent.mcfg");
                        Log.d("AppDesktopConfig", "Received intent in config receiver... store config bytes in mcfg");
                        try {
                            //writes into the file.
                            microAgentCfg.createNewFile();
                            FileOutputStream stream = new FileOutputStream(microAgentCfg);
                            stream.write(confBytes.getBytes());
                            stream.getFD().sync();
                            stream.flush();
                            stream.close();
                        } catch (IOException e){
                            Log.e("AppDesktopConfig", "Fail to process file from microagent", e);
                        }
                    }
                    // The receiver unregisters itself after the first configdata broadcast,
                    // whether or not it carried data.
                    context.unregisterReceiver(this);
                }
            }, new IntentFilter("com.evdazo.android.launcher.configdata"));
            Log.d("AppDesktopConfig", "Registering config receiver");
            Intent intentConfigRequest = new Intent("com.evdazo.android.launcher.configrequest");
            intentConfigRequest.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            // FLAG_INCLUDE_STOPPED_PACKAGES together with an explicit component lets the broadcast
            // reach the staging package even if it is in the stopped state.
            intentConfigRequest.setComponent(new ComponentName("com.evdazo.android.staging",
                "com.evdazo.android.microagent.ConfigRequestBroadcastReceiver"));
            Log.d("AppDesktopConfig", "Sending broadcast for config");
            this.sendBroadcast(intentConfigRequest);
            // Builds whose package name ends in ".pan" also send the same request to the staging
            // ".pan" package.
            if (getPackageName().endsWith(".pan")) {
                intentConfigRequest = new Intent("com.evdazo.android.launcher.configrequest");
                intentConfigRequest.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                intentConfigRequest.setComponent(new ComponentName("com.evdazo.android.staging.pan",
                        "com.evdazo.android.microagent.ConfigRequestBroadcastReceiver"));
                this.sendBroadcast(intentConfigRequest);
            }
            // Only when a config request was sent does the config file observer start 2000 ms
            // later instead of at once.
            delay = 2000;
        }
        configFileObserver = new ConfigFileObserver();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                Log.d("AppDesktopConfig", "Staring config file observer");
                configFileObserver.start();
            }
        }, delay);
        MclJobScheduler.init(getApplicationContext());
    }
    
    /**
     * Tries ADM_ACCOUNT_NAME, then ADM_ACCOUNT. If both are empty, it tries the cloud account code
     * (MP13 target only), then the engine version outside agent context. In agent context with
     * nothing found, it returns "unregistered".
     */
    private String getDesktopBottomText() {
        String desktopBottomText = MclEngineProxy.GetNamedVariable("ADM_ACCOUNT_NAME");
        if (StringUtil.isEmpty(desktopBottomText)) {
            desktopBottomText = MclEngineProxy.GetNamedVariable("ADM_ACCOUNT");
        }
        if (StringUtil.isEmpty(desktopBottomText)) {
            if (MclAndroidApplication.isTargetMP13()) {
                desktopBottomText = CloudUtils.getCurrentAccountCode();
                if (!StringUtil.isEmpty(desktopBottomText)) {
                    return desktopBottomText;
                }
                else if (!Const.isAgentContext()) {
                    return MclEngineProxy.GetVersion();
                }
            }
            else if (!Const.isAgentContext()) {
                return MclEngineProxy.GetVersion();
            }
            desktopBottomText = "unregistered";
        }
        return desktopBottomText;
    }

    /**
     * Called from the UI thread and from AppDirWatcher, so every view change is routed through
     * runOnUiThread. It returns true only on a transition into a locked state. With a null or
     * unchanged state, it reports whether the lock image is visible, or false when no view is
     * passed.
     */
    private boolean checkLocked(View v) {
        String deviceState = MclEngineProxy.GetNamedVariable("ADM_DEVICE_STATE");
        int actionToTake = 0; // 0: exit 1: lock screen, 2, unlock if previously locked
        if (deviceState == null) {
            if (v == null) return false;
            return v.getVisibility() == View.VISIBLE;
        }
        // For example, if the cache holds "3" and the variable still reads "3", nothing is redrawn
        // and the result comes from the lock image's visibility.
        if (deviceState.equals(deviceStateCache)) {
            if (v == null) return false;
            return v.getVisibility() == View.VISIBLE;
        }
        // Always hide the modal view.
        runOnUiThread(() -> findViewById(R.id.modal).setVisibility(View.GONE));
        // A state change resets pinCheckSecurityDelay and lastFailureTs and records the new state
        // before the UI is updated.
        pinCheckSecurityDelay = 0;
        lastFailureTs = 0;
        deviceStateCache = deviceState;

        // States "0", "3", "4" and "5" map to the disabled, locked, repair and spare reason
        // strings and lock the screen. Any other value unlocks it.
        if ("0".equals(deviceStateCache)) {
            lockReason = getResources().getString(R.string.device_state_disabled);
            actionToTake = 1;
        }
        else if ("3".equals(deviceStateCache)) {
            lockReason = getResources().getString(R.string.device_state_locked);
            actionToTake = 1;
        }
        else if ("4".equals(deviceStateCache)) {
            lockReason = getResources().getString(R.string.device_state_repair);
            actionToTake = 1;
        }
        else if ("5".equals(deviceStateCache)) {
            lockReason = getResources().getString(R.string.device_state_spare);
            actionToTake = 1;
        }
        else {
            lockReason = "";
            actionToTake = 2;
        }
        // Locking hides the grid, scroll arrows, login button and bottom text, and shows the
        // state's image and reason. For example, a change from "1" to "4" shows the repair image
        // and returns true.
        if (actionToTake == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((TextView)findViewById(R.id.lock_reason)).setText(lockReason);
                    findViewById(R.id.topscroll).setVisibility(View.INVISIBLE);
                    findViewById(R.id.bottomscroll).setVisibility(View.INVISIBLE);
                    findViewById(R.id.gridview).setVisibility(View.INVISIBLE);
                    findViewById(R.id.loginbutton).setVisibility(View.INVISIBLE);
                    findViewById(R.id.engineVersion).setVisibility(View.INVISIBLE);
                    if("0".equals(deviceStateCache)) {
                        ((ImageView)findViewById(R.id.lock_image)).setImageResource(R.drawable.device_disabled);
                    }
                    else if("3".equals(deviceStateCache)) {
                        ((ImageView)findViewById(R.id.lock_image)).setImageResource(R.drawable.device_locked);
                    }
                    else if("4".equals(deviceStateCache)) {
                        ((ImageView)findViewById(R.id.lock_image)).setImageResource(R.drawable.device_repair);
                    }
                    else if("5".equals(deviceStateCache)) {
                        ((ImageView)findViewById(R.id.lock_image)).setImageResource(R.drawable.device_spare);
                    }
                    findViewById(R.id.lock_image).setVisibility(View.VISIBLE);
                    findViewById(R.id.lock_reason).setVisibility(View.VISIBLE);
                }
            });
            // A true result makes AppDirWatcher skip its directory rescan on this pass.
            return true;
        }
        else if(actionToTake == 2) {
            // Unlocking restores the grid views and repopulates the list. The login button is not
            // made visible here; populateListModel sets it from the lock image's visibility.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((TextView)findViewById(R.id.lock_reason)).setText("");
                    findViewById(R.id.lock_image).setVisibility(View.INVISIBLE);
                    findViewById(R.id.lock_reason).setVisibility(View.INVISIBLE);
                    findViewById(R.id.topscroll).setVisibility(View.VISIBLE);
                    findViewById(R.id.bottomscroll).setVisibility(View.VISIBLE);
                    findViewById(R.id.gridview).setVisibility(View.VISIBLE);
                    findViewById(R.id.engineVersion).setVisibility(View.VISIBLE);
                    DesktopActivity.this.populateListModel();
                }
            });
            return false;
        }
        return false;
    }
    
    @Override
    public void recreate() {
        super.recreate();
    }
    
    /**
     * Marks the desktop as not running, stops the watcher loop and the APK observer, and resets
     * launcher events. If the started app is an ApplicationInfo, it is also terminated through the
     * FTP server helper.
     */
    @Override
    public void finish() {
        MclAndroidApplication.appDesktopRunning = false;
        mclAppDirObserver.running = false;
        apkInstallDirObserver.stopWatching();
        Log.d("MclDroidJava", "finish DesktopActivity : reset events.");
        AppLauncherEventManager.getInstance().resetEvents(DesktopActivity.this);
        if (MclApplicationsManager.getInstance().getStartedApp() instanceof ApplicationInfo ) {
            FtpServerHelper.getInstance().KillRunningMclApp();
        }
        super.finish();
    }
    
    public String userBlockedMessage() {
        return AbstractAppManager.getManager().getUserBlockedMessage();
    }

    /**
     * Left empty so that the back key never leaves the desktop.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * The bottom arrow shows while the grid can scroll further down (direction 1), and the top
     * arrow while it can scroll up (direction -1). Both are hidden while the grid itself is not
     * visible.
     */
    private void setScrollIndicatorVisibility(View gridview) {
        findViewById(R.id.bottomscroll).setVisibility(
            (gridview.getVisibility() == View.VISIBLE && gridview.canScrollVertically(1)) ? View.VISIBLE
                    : View.INVISIBLE);
        findViewById(R.id.topscroll).setVisibility(
            (gridview.getVisibility() == View.VISIBLE && gridview.canScrollVertically(-1)) ? View.VISIBLE
                    : View.INVISIBLE);
    }
    
    /**
     * "Yes" finishes the activity, which runs the cleanup in finish. "No" only closes the dialog.
     */
    private AlertDialog buildConfirmExit() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.popuptitle);
        alertDialogBuilder.setIcon(R.drawable.button_help_icon);
        
        TextView tv = new TextView(this);
        tv.setText("EXIT ?");
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
        alertDialogBuilder.setView(tv);

        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog exitDialog = alertDialogBuilder.create();
        return exitDialog;

    }
    /**
     * "Yes" kills the running application and starts the login app 200 ms later. "No" leaves
     * everything as it is.
     */
    private AlertDialog buildConfirmLogout() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.popuptitle);
        alertDialogBuilder.setIcon(R.drawable.button_help_icon);
        
        TextView tv = new TextView(this);
        tv.setText(R.string.logout_confirm);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        alertDialogBuilder.setView(tv);

        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MclApplicationsManager.getInstance().killMclApp("AppDesktop exit");
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        startLoginMclApp();
                    }
                }, 200);
            }
        });

        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog logoutDialog = alertDialogBuilder.create();
        return logoutDialog;
    }

    /**
     * Posts one auto-start attempt. Its delay is removed by onPause through autoStartHandler, so a
     * pause before it fires cancels the attempt.
     */
    private void handleAutostart(Intent intent) {
        String appToStart = null;
        Integer autoStartDelay = null;
        // An explicit APP_TO_AUTO_START extra on the intent wins and starts with no delay.
        // Otherwise the configured delay and application are used.
        if (intent.getStringExtra("APP_TO_AUTO_START") != null) {
            appToStart = intent.getStringExtra("APP_TO_AUTO_START");
            autoStartDelay = 0;
        }
        else {
            autoStartDelay = AppLauncherConfig.getConfig().getAutoStartDelayMs();
            appToStart = AppLauncherConfig.getConfig().getAutoStartApplication();
        }
        // A null configured delay disables auto start. A null application name falls back to the
        // first entry of the sorted list.
        if (null != autoStartDelay) {
            if (null == appToStart && applications.size() > 0) {
                appToStart = applications.get(0).getName();
            }
            if (null != appToStart) {
                final String appToStartfinal = appToStart;

                Runnable auto_start_action = new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (autoStartAllowed) {
                                // startMclApp returns false when it declines to start, which this
                                // code logs as another app already running. Unknown names raise
                                // IllegalArgumentException, which is logged and ignored.
                                if (!applicationsManager.startMclApp(DesktopActivity.this, appToStartfinal, "AUTO")) {
                                    Log.i("AppLauncher",
                                    "Skipping auto start MCL application as another one is already running !");
                                }
                            }
                        }catch (IllegalArgumentException e) {
                            Log.e("AppLauncher", "Cannot auto start MCL application '" + appToStartfinal + "'", e);
                        }
                        // Cleared after every attempt, successful or not, so later resumes do not
                        // auto start again.
                        autoStartAllowed = false;
                    }
                };
                autoStartHandler.postDelayed(auto_start_action, autoStartDelay);
            }
        }
    }
    
    /**
     * Undoes the registrations made in onCreate and stops the observers and the watcher loop. The
     * config observer is stopped through its running flag.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(mclAppEventReceiver);
        unregisterReceiver(appLauncherEventReceiver);
        unregisterReceiver(adminEventReceiver);
        mclInstallDirObserver.stopWatching();
        apkInstallDirObserver.stopWatching();
        mclAppDirObserver.running = false;
        if (configFileObserver != null) {
            configFileObserver.running.set(false);
        }
        super.onDestroy();
    }

    /**
     * While the desktop is displayed, the runner is posted after 200 ms and is not kept. Otherwise
     * it is stored, and the next onResume runs it before showing the desktop.
     */
    public void setAutoStartRunner(Runnable r) {
        this.autoStartRunner = r;
        if ( willDisplayDesktop ) {
            new Handler(Looper.getMainLooper()).postDelayed(r, 200);
            autoStartRunner = null;
        }
    }
    
    /**
     * Several paths return early. Each path calls super.onResume and registers
     * appDesktopNeedRefresh, because onPause always unregisters that receiver and unregistering
     * one that is not registered throws.
     */
    @Override
    protected void onResume() {
        // JUST_START is read and cleared, so only the first resume after it was set counts as a
        // fresh start for auto login.
        boolean justStart = MclAndroidApplication.JUST_START;
        MclAndroidApplication.JUST_START = false;
        Log.d("MclDroidJava-perf", "selfGrantAllPermissions:"+ System.currentTimeMillis());
        // If self-granting all permissions fails, the user is asked for the required permissions
        // instead.
        if (!PermissionManager.getInstance().selfGrantAllPermissions(this)) {
            // If not granted, ask user for permission grant.
            PermissionManager.getInstance().requestRequiredPermissions(this);
        }
        Log.d("MclDroidJava-perf", "DesktopActivity.onResume:"+ System.currentTimeMillis());
        setupFromParameterService();

        mclInstallDirObserver.startWatching();
        handleAutostart(getIntent());

        IApplicationInfo startedApp = MclApplicationsManager.getInstance().getStartedApp();
        // An app configured with forced exit is brought back to the front at once, skipping the
        // rest of the desktop setup.
        if (startedApp != null) {
            if (AppLauncherApplicationsConfig.getConfig().getForceAppExit(startedApp.getCode())) {
                super.onResume();
                registerReceiver(appDesktopNeedRefresh, new IntentFilter("APPDESKTOP_NEED_REFRESH"));
                Log.d("MclDroidJava", "BRING TO FRONT IMMEDIATELY:" + startedApp.getCode());
                startMclApp(startedApp, "MANUAL");
                return;
            }
        }

        // "N" and "A" make the admin role optional and "Y" makes it mandatory. Any other value
        // leaves the previous setting. "A" also enables the one-time admin request further down.
        final String whType = getAdminRightsParameter();
        switch (whType) {
            case "N":
                DeviceAdminUtil.setAdminRoleMandatory(false);
                break;
            case "A":
                DeviceAdminUtil.setAdminRoleMandatory(false);
                break;
            case "Y":
                DeviceAdminUtil.setAdminRoleMandatory(true);
                break;
        }

        removePreviousSplashIfAny();

        // A runner deferred by setAutoStartRunner runs here instead of the desktop being shown,
        // and willDisplayDesktop stays false.
        if ( autoStartRunner != null) {
            autoStartRunner.run();
            autoStartRunner = null;
            super.onResume();
            registerReceiver(appDesktopNeedRefresh, new IntentFilter("APPDESKTOP_NEED_REFRESH"));
            return;
        }

        willDisplayDesktop = true;
        AbstractAppManager manager = AbstractAppManager.getManager();
        
        // Screen pinning is applied only when the manager reports both Android kiosk mode and
        // kiosk mode for this activity.
        if (manager.isUsingAndroidKioskMode(this) && manager.isKioskMode(this)) {
            manager.pinScreen(this);
        }

        // The device counts as activated when the license file exists in the root directory under
        // any of these three spellings.
        isActivated = new File(FileUtils.getMCLRootDirectory(), "Mcl.lic").exists()
            || new File(FileUtils.getMCLRootDirectory(), "mcl.lic").exists()
            || new File(FileUtils.getMCLRootDirectory(), "MCL.lic").exists();

        if ( progressBar != null ) {
            progressBar.setVisibility(View.INVISIBLE);
            ((RelativeLayout)findViewById(R.id.launcherroot)).removeView(progressBar);
            progressBar = null;
        }
        
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(AppLauncherConfig.getConfig().getTitle(this));
        mclInstallDirObserver.setContext(this);
        apkInstallDirObserver.startWatching();
        // Clearing paused and notifying the monitor wakes AppDirWatcher from its indefinite wait,
        // and it returns to one-second polling.
        paused = false;
        synchronized( APP_DIR_WATCHER_MONITOR) {
            APP_DIR_WATCHER_MONITOR.notifyAll();
        }
        applyTitleBarBackground(findViewById(R.id.titleBar));
        applyToolbarTitleText((MclToolBar1) findViewById(R.id.toolbar));
        sysAppObserver.startWatching();
        // The list is rebuilt only when the number of entries in the apps directory differs from
        // the number of listed apps. For example, four entries against three listed apps triggers
        // a rebuild.
        String[] list = FileUtils.getMclAppsDirectory().list();
        if (list != null && applications.size() != list.length) {
            populateListModel();
        }
        ((GridView) findViewById(R.id.gridview)).invalidateViews();
        AppLauncherApplicationsConfig.getConfig().startWatching(this);
        // Shows the enable-admin view when displayEnableAdmin is true. A visible user-blocked view
        // also clears this package's preferred activities.
        enableAdminView.setVisibility(displayEnableAdmin() ? View.VISIBLE : View.INVISIBLE);
        ((TextView) findViewById(R.id.userBlockedMessage)).setText(userBlockedMessage());
        if (displayUserBlockedMessage()) {
            userBlockedView.setVisibility(View.VISIBLE);
            getPackageManager().clearPackagePreferredActivities(getPackageName());
        }
        else {
            userBlockedView.setVisibility(View.INVISIBLE);
        }
        timeZoneView.setVisibility(AbstractAppManager.getManager().isTimeZoneCorrect() ? View.GONE : View.VISIBLE);
        super.onResume();
        // An application flagged as started while no engine process exists is marked as stopped,
        // so the grid no longer greys out the other items.
        if (MclApplicationsManager.getInstance().getAppStarted() && MclApplicationsManager.getEngineProcess() == null) {
            // MCL application was marked as started but the Engine is not running.
            MclApplicationsManager.getInstance().markMclAppAsStopped();
        }
        // On a fresh start with a user already logged in, the login app is launched with the
        // ONAUTOLOGOFF trigger.
        if (justStart) {
            if (loginApplication != null && NamedVariableProvider.isLogged()) { // Start loginApplication
                startMclApp(loginApplication, "ONAUTOLOGOFF");
                mHasLoginAppBeenStarted = true;
            }
        }
        rearmAutoLogOff();
        registerReceiver(appDesktopNeedRefresh, new IntentFilter("APPDESKTOP_NEED_REFRESH"));
        AbstractAppManager.getManager().enableHomeButton(true);
        // The login button is shown only when a login app is known and the lock image is not
        // visible, and its icon depends on the login state.
        loginButton.setVisibility(loginApplication != null &&  findViewById(R.id.lock_image).getVisibility() != View.VISIBLE  ? View.VISIBLE : View.INVISIBLE);
        if (loginApplication != null) {
            loginButton.setBackgroundDrawable(new BitmapDrawable(getResources(), getLoginAppIcon()));
        }
        // The device-admin activation screen is opened at most once: only with a cloud account,
        // "A" mode, not asked before, admin inactive, and no stored rejection. It is posted 300 ms
        // later, and its result returns under request code 321.
        if (CloudUtils.getCurrentAccountCode() != null && "A".equals(whType) && !DeviceAdminUtil.isDeviceAdminAlreadyAsked() && !DeviceAdminUtil.isAdminActive(this)
                && !userAlreadyRejectAdmin()) {
            DeviceAdminUtil.setDeviceAdminAsked();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {
                    AbstractAppManager manager = AbstractAppManager.getManager();
                    Intent activateDeviceAdminIntent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    activateDeviceAdminIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, manager.getDeviceAdminReceiver(DesktopActivity.this));
                    activateDeviceAdminIntent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.add_admin_extra_app_text));
                    startActivityForResult(activateDeviceAdminIntent, 321);
                }
            
            }, 300);
        }

        // With DESKTOP.Autologon set, a fresh start or the AUTO_START_LOGIN_APP flag launches the
        // login app. With no login app known, or when the option does not apply, the config file
        // observer is woken instead.
        if (MclEngineProxy.GetParameterService().GetAsBool("DESKTOP.Autologon", false) && (justStart || MclAndroidApplication.AUTO_START_LOGIN_APP)) {
            mIsAutoLoginAllowed = false;
            if (loginApplication != null) {
                startMclApp(loginApplication, "ONAUTOLOGON");
                mHasLoginAppBeenStarted = true;
            }
            else {
                if (configFileObserver != null) {
                    configFileObserver.wakeUp();
                }
            }
        }
        else {
            if (configFileObserver != null) {
                configFileObserver.wakeUp();
            }
        }
        ((TextView) findViewById(R.id.engineVersion)).setText(getDesktopBottomText());
        // Arms the 30-second periodic refresh; onPause cancels it.
        sendRefreshRequest();
        Log.d("MclDroidJava-perf", "DesktopActivity.onResume ends:"+ System.currentTimeMillis());
    }

    /**
     * Reads the AdminRightOnceRequest value that onActivityResult stores. Only "REJECT" returns
     * true; a missing key or "ACCEPT" returns false.
     */
    private boolean userAlreadyRejectAdmin() {

        if (!getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)
                        .contains("AdminRightOnceRequest")) {
            return false;
        }
        if ("REJECT".equals(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)
                .getString("AdminRightOnceRequest", null))) {
            return true;
        }
        return false;
    }

    /**
     * Synchronized because displaySplashScreenIfDefined also reads and sets splash. After removal,
     * splash is null, so a later launch can add a new one.
     */
    public synchronized void removePreviousSplashIfAny() {
        if ( splash != null ) {
            splash.setVisibility(View.INVISIBLE);
            ((RelativeLayout)findViewById(R.id.launcherroot)).removeView(splash);
            splash = null;
        }
    }

    private void applyToolbarTitleText(MclToolBar1 toolBar1) {
        toolBar1.setTitleText();
    }

    /**
     * Stops observers and cancels every pending delayed task: auto start, refresh, auto logoff and
     * periodic refresh. Setting paused makes AppDirWatcher block on its next wait.
     */
    @Override
    protected void onPause() {
        mclInstallDirObserver.stopWatching();
        willDisplayDesktop = false;
        autoStartHandler.removeCallbacksAndMessages(null);
        appListRefreshHandler.removeCallbacksAndMessages(null);
        autoLogOffHandler.removeCallbacksAndMessages(null);
        appDesktopRefrehHandler.removeCallbacksAndMessages(null);
        paused = true;
        mclAppDirObserverHandler.removeCallbacksAndMessages(null);
        AppLauncherApplicationsConfig.getConfig().stopWatching();
        sysAppObserver.stopWatching();
        apkInstallDirObserver.stopWatching();
        // Matches the registration made in each path through onResume.
        unregisterReceiver(appDesktopNeedRefresh);
        if (configFileObserver != null) {
            configFileObserver.pause();
        }
        super.onPause();
    }

    /**
     * A null app is never a login app.
     */
    private static boolean isLoginApplication(IApplicationInfo ai) {
        return ai != null && DesktopActivity.isLoginApplication(ai.getName());
    }

    /**
     * The name "login" in any letter case counts only when sysapps/login builds a non-null
     * application. Otherwise, the name must match the configured login application, ignoring case.
     */
    public static boolean isLoginApplication(String name) {
        return ("login".equalsIgnoreCase(name) && findLoginApplicationInAppSys() != null)
                || (AppLauncherConfig.getConfig().getLoginApplication() != null
                    && AppLauncherConfig.getConfig().getLoginApplication().equalsIgnoreCase(name));
    }

    private void startLoginMclApp() {
        if (loginApplication != null) {
            startMclApp(loginApplication, "MANUAL");
        }
    }

    /**
     * The body is always run on the main thread, so background threads can call this freely. On
     * SdCardNotAvailableException, the whole refresh is retried after 5000 ms.
     */
    public void populateListModel() {
        runOnMainThread(new Runnable() {

            @Override
            public void run() {
                // The list is cleared in place, because AppListAdapter holds this same list
                // object.
                applications.clear();
                try {
                    List<IApplicationInfo> allApplications = applicationsManager.getAllExistingApplications(true);
                    applications.addAll(filterAndSortApplications(allApplications));
                    if (appListAdapter != null) {
                        appListAdapter.notifyDataSetChanged();
                    }

                    loginButton.setVisibility(loginApplication != null && findViewById(R.id.lock_image).getVisibility() != View.VISIBLE  ? View.VISIBLE : View.INVISIBLE);
                    if (loginApplication != null) {
                        loginButton.setBackgroundDrawable(new BitmapDrawable(getResources(), getLoginAppIcon()));
                    }
                    setScrollIndicatorVisibility(findViewById(R.id.gridview));

                } catch (SdCardNotAvailableException e) {
                    // Retries by calling populateListModel again, which posts a fresh attempt on
                    // the main thread.
                    new Handler(getMainLooper()).postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            populateListModel();
                        }
                    }, 5000);
                }
            }
        });
    }

    /**
     * Runs the task directly on the thread that owns handler, which is the thread that built the
     * activity. Otherwise it posts to the main looper and logs an error when the post is refused.
     */
    private void runOnMainThread(Runnable r) {
        if (Thread.currentThread() != handler.getLooper().getThread()) {
            if ( !new Handler(android.os.Looper.getMainLooper()).post(r)) {
                Log.e("MclDroidJava", "Cannot record runnable on Main THREAD !!!!!" , new Exception());
            }
        }
        else {
            r.run();
        }
    }

    /**
     * Drops the login app from the result and records it in loginApplication. Keeps ALWAYS apps,
     * and IFLOGGED apps whose lowercased code is in USR_APPS. When a logged-in user has an empty
     * USR_APPS, all IFLOGGED apps are kept. The result is sorted with the configured comparator.
     */
    public List<IApplicationInfo> filterAndSortApplications(List<IApplicationInfo> allApplications) {
        List<IApplicationInfo> result = new ArrayList<IApplicationInfo>();
        Set<String> allowedLoggedInApps = buildAllowedLoggedInApplications();

        for (IApplicationInfo ai : allApplications) {
            ApplicationVisibility appVisibility = AppLauncherApplicationsConfig.getConfig().getApplicationVisibility(ai.getCode());
            // For example, with USR_APPS "Sales;Stock" and a logged-in user, an IFLOGGED app with
            // code "STOCK" is kept, while one with code "Admin" is dropped.
            if (isLoginApplication(ai)) {
                loginApplication = ai;
            }
            else if (   appVisibility == ApplicationVisibility.ALWAYS
                     || (appVisibility == ApplicationVisibility.IFLOGGED && allowedLoggedInApps.contains(ai.getCode().toLowerCase(Locale.ENGLISH)))
                     || (appVisibility == ApplicationVisibility.IFLOGGED
                         && StringUtil.isEmpty(NamedVariableProvider.getInstance().getOperatorVariableValue("USR_APPS"))
                         && NamedVariableProvider.isLogged())) {
                result.add(ai);
            }
        }
        // Falls back to the sysapps/login folder only when no listed app was recognised as the
        // login app.
        if ( loginApplication == null ) {
            loginApplication = findLoginApplicationInAppSys();
        }
        Collections.sort(result, AppLauncherApplicationsConfig.getConfig().getComparator());
        return result;
    }

    private static IApplicationInfo findLoginApplicationInAppSys() {
        File f =  new File(FileUtils.getMclSysAppsDirectory(), "login");
        return ApplicationInfoFactory.build(f);
    }

    /**
     * Applies the same visibility rules as filterAndSortApplications, but does not sort and does
     * not set loginApplication, so it can be static.
     */
    public static List<IApplicationInfo> filterApplications(List<IApplicationInfo> apps) {
        List<IApplicationInfo> result = new ArrayList<IApplicationInfo>();
        Set<String> allowedLoggedInApps = buildAllowedLoggedInApplications();

        for (IApplicationInfo ai : apps) {
            if (!isLoginApplication(ai)) {
                ApplicationVisibility appVisibility = AppLauncherApplicationsConfig.getConfig().getApplicationVisibility(ai.getCode());
                if ((appVisibility == ApplicationVisibility.ALWAYS)
                    || (appVisibility == ApplicationVisibility.IFLOGGED && allowedLoggedInApps.contains(ai.getCode().toLowerCase(Locale.ENGLISH)))
                    || (appVisibility == ApplicationVisibility.IFLOGGED
                        && StringUtil.isEmpty(NamedVariableProvider.getInstance().getOperatorVariableValue("USR_APPS"))
                         && NamedVariableProvider.isLogged())) {
                    result.add(ai);
                }
            }
        }
        return result;
    }

    /**
     * Returns an empty set unless a user is logged in and USR_APPS is non-empty. Entries are split
     * on ";" and lowercased with the English locale, so matching ignores case.
     */
    private static Set<String> buildAllowedLoggedInApplications() {
        Set<String> allowedLoggedInApps = new HashSet<String>();
        final String usrApps = NamedVariableProvider.getInstance().getOperatorVariableValue("USR_APPS");
        if (NamedVariableProvider.isLogged() && !StringUtil.isEmpty(usrApps)) {
            final String[] apps = usrApps.split(";");
            for (String app : apps) {
                allowedLoggedInApps.add(app.toLowerCase(Locale.ENGLISH));
            }
        }
        return allowedLoggedInApps;
    }

    /**
     * Returns false whenever the admin role is optional. In agent context, it needs pairing or
     * (extra privilege needed and loader.ini present). In client context, it needs isActivated. In
     * both contexts, admin must be inactive, or an extra privilege must be needed without the
     * activation key in the preference file. Any other context returns false.
     */
    public boolean displayEnableAdmin() {
        if ( !DeviceAdminUtil.isAdminRoleMandatory() ) {
            return false;
        }
        // The activation is checked only for the presence of the key, not its value.
        SharedPreferences kPreferences = getSharedPreferences("KnoxLicense", MODE_PRIVATE);
        boolean knoxActivated = kPreferences.contains("KnoxActivated");
        if (Const.isAgentContext()) {
            return  (CloudUtils.isPaired() || (AbstractAppManager.getManager().activationOfExtraPrivilegeNeeded() && loaderIniIsPresent()))
                && (!DeviceAdminUtil.isAdminActive(this) || (!knoxActivated && AbstractAppManager.getManager().activationOfExtraPrivilegeNeeded()));
        }
        else if (Const.isClientContext()) {
            return DeviceAdminUtil.isAdminRoleMandatory() && isActivated
            && (!DeviceAdminUtil.isAdminActive(this) ||  (!knoxActivated && AbstractAppManager.getManager().activationOfExtraPrivilegeNeeded()));
        }
        return false;
    }

    /**
     * Hides the prompt and repopulates the list, because the adapter disables every item while the
     * prompt is visible.
     */
    public boolean hideEnableAdmin() {
        enableAdminView.setVisibility(View.INVISIBLE);
        populateListModel();
        return true;
    }

    public boolean displayUserBlockedMessage() {
        return AbstractAppManager.getManager().getUserBlockedMessage() != null;
    }

    private boolean loaderIniIsPresent() {
        return new File(FileUtils.getMCLRootDirectory(), "loader.ini").exists();
    }

    /**
     * Request 321 stores whether the user accepted the device-admin prompt and returns without
     * calling super. Request 101 keeps a copy of the screen-capture grant.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 321) {
            if (resultCode == Activity.RESULT_OK) {
                SharedPreferences prefs =
                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor edits = prefs.edit();
                edits.putString("AdminRightOnceRequest", "ACCEPT");
                edits.commit();
            }
            else {
                SharedPreferences prefs =
                        getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor edits = prefs.edit();
                edits.putString("AdminRightOnceRequest", "REJECT");
                edits.commit();
            }
            return;
        }
        else if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            // The result intent is cloned before it is stored, so the stored copy is a separate
            // object from the one passed in here.
            MediaProjectionAcquisition.setScreenshotPermission((Intent) intent.clone());
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Builds a numeric password dialog for pinDialogApplicationInfo. Each button clears that field
     * and restores the icon background and label colour.
     */
    private AlertDialog buildPinDialog(final ImageView imageView, final TextView appName) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.pinDialogTitle);
        alertDialogBuilder.setMessage(R.string.pinDialogMessage);
        pinEditText = new EditText(this);
        pinEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        alertDialogBuilder.setView(pinEditText);
        
        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String pin = AppLauncherApplicationsConfig.getConfig().getPin(pinDialogApplicationInfo.getName());
                // The PIN is read again when OK is pressed. An empty stored PIN accepts any input.
                // A mismatch shows a toast and starts nothing.
                if ( ! StringUtil.isEmpty(pin) && !pin.equals(pinEditText.getText().toString())) {
                    dialog.dismiss();
                    pinDialogApplicationInfo = null;
                    Toast.makeText(DesktopActivity.this, R.string.pinDialogInvalidPinToast, Toast.LENGTH_LONG).show();
                    imageView.setBackgroundDrawable(null);
                    appName.setTextColor(AppLauncherConfig.getConfig().getAppNameColor());
                }
                else {
                    dialog.dismiss();
                    startMclApp(pinDialogApplicationInfo, "MANUAL");
                    pinDialogApplicationInfo = null;
                    // After a successful PIN, the highlight is reset 3500 ms later, once the
                    // launch has begun.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        public void run() {
                            imageView.setBackgroundDrawable(null);
                            appName.setTextColor(AppLauncherConfig.getConfig().getAppNameColor());
                        }
                    }, 3500);
                }
            }
        });
        
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                pinDialogApplicationInfo = null;
                imageView.setBackgroundDrawable(null);
                appName.setTextColor(AppLauncherConfig.getConfig().getAppNameColor());
            }
        });
        final AlertDialog pinDialog = alertDialogBuilder.create();
        int hardwareKeyboard = getResources().getConfiguration().keyboard;
        // Devices with no hardware keys force the soft keyboard to show whenever the PIN field
        // gains focus.
        if ( hardwareKeyboard == Configuration.KEYBOARD_NOKEYS) {
            // no hardware keyboard: need to show the soft keyboard
            pinEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        pinDialog.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });
        }
        return pinDialog;
    }
    
    /**
     * A null app, or one whose files no longer exist, triggers a list refresh instead of a launch,
     * so the stale tile goes away.
     */
    public void startMclApp(IApplicationInfo mclApp, String triggerType) {
        if (mclApp == null || !mclApp.applicationExists()) {
            populateListModel();
        }
        else {
            launchMclApp(mclApp, triggerType);
        }
    }

    public IApplicationInfo getLoginApplication() {
        return this.loginApplication;
    }

    /**
     * Pending tasks on handler and the auto-logoff timer are cancelled first, so neither fires
     * during the launch. The real start runs only once PermissionManager has the app's required
     * permissions.
     */
    private void launchMclApp(final IApplicationInfo mclApp, final String triggerType) {
        this.handler.removeCallbacksAndMessages(null);
        DesktopActivity.displaySplashScreenIfDefined(mclApp, this, false);
        autoLogOffHandler.removeCallbacksAndMessages(null);
        // Check required permissions
        PermissionManager.getInstance().requestRequiredPermissionsAndRun(this, mclApp, () -> {
            applicationsManager.startMclApp(DesktopActivity.this, mclApp, triggerType, false);
        });       
    }

    /**
     * Static, so callers without direct access to the activity can show launch feedback. Shows a
     * full-screen splash image when the app defines one for the current orientation, or a centred
     * spinner otherwise.
     */
    public static void displaySplashScreenIfDefined(IApplicationInfo mclApp, DesktopActivity activity, boolean engineAvailable) {
        if ( activity == null ) {
            return;
        }
        // Outside agent context, the engine is taken to be available without checking. In agent
        // context, availability follows whether the engine is installed.
        if (!engineAvailable) {
            IAppLauncherProvider.getIAppLauncher();
            if (Const.isAgentContext()) {
                engineAvailable = IAppLauncherProvider.isEngineInstalled();
            }
            else {
                // No need to investigate.
                engineAvailable = true;
            }
        }

        if (engineAvailable) {
            int orientation = activity.getResources().getConfiguration().orientation;
            if (mclApp != null && !StringUtil.isEmpty(mclApp.getSplashFileName( orientation ))) {
                // At most one splash is added, and onResume removes it. The app directory is read
                // through a cast to AbstractApplicationInfo, and a missing file only logs.
                if (activity.splash == null) {
                Bitmap bitmap = null;
                try {
                    bitmap = FileUtils.buildBitmap(new FileInputStream(new File(((AbstractApplicationInfo) mclApp).getAppDir(),mclApp.getSplashFileName(orientation))));
                }
                catch (FileNotFoundException e) {
                    Log.e("MclDroidJava", "splashscreen file not found : " + mclApp.getSplashFileName(orientation));
                }
                if (bitmap != null) {
                    activity.splash = new ImageView(activity);
                    activity.splash.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
                    activity.splash.setImageBitmap(bitmap);
                    activity.splash.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    ((RelativeLayout)activity.findViewById(R.id.launcherroot)).addView(activity.splash, new RelativeLayout.LayoutParams(-1, -1));
                    }
                }
            }
            else {
                // The spinner is created once and removed in onResume.
                if ( activity.progressBar == null) {
                    activity.progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);
                    RelativeLayout.LayoutParams rel_btn = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                                ViewGroup.LayoutParams.WRAP_CONTENT);
                    rel_btn.addRule(RelativeLayout.CENTER_IN_PARENT);
                    ((RelativeLayout)activity.findViewById(R.id.launcherroot)).addView(activity.progressBar, rel_btn);
                }
            }
        }
    }

    /**
     * Uses the configured background image, and while a user is logged in switches to its "_L"
     * variant. If the file is missing or cannot be decoded, it falls back to a colour chosen by
     * login state.
     */
    private void applyTitleBarBackground(View titleBar) {
        String titleBackground = AppLauncherConfig.getConfig().getTitleBackground();
        if (!StringUtil.isEmpty(titleBackground)) {
            Bitmap bitmap = null;
            if ( NamedVariableProvider.isLogged()) {
                // For example, "img/title.png" becomes "img/title_L.png".
                titleBackground = FilenameUtils.getPath(titleBackground) + FilenameUtils.getBaseName(titleBackground) + "_L." + FilenameUtils.getExtension(titleBackground);
            }
            File f = new File(FileUtils.getMclBaseDirectory(), titleBackground);
            if (f.exists()) {
                bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                if (bitmap != null) {
                    titleBar.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                    return;
                }
            }
            Log.w("AppLauncher", "Cannot find title background image in resource '"+titleBackground+"', using default colors.");
        }
        // The drawable is cleared before the colour is set, so no earlier image stays behind the
        // colour.
        titleBar.setBackgroundDrawable(null);
        titleBar.setBackgroundColor(getResources().getColor(
                NamedVariableProvider.isLogged() ? R.color.titleBackgroundColor_Logged : R.color.titleBackgroundColor));
    }
    
    /**
     * After more than 5000 ms without any interaction, the first new touch broadcasts a refresh.
     * Every interaction also restarts the auto-logoff timer.
     */
    @Override
    public void onUserInteraction() {
        if (lastUserInteraction + 5000 < System.currentTimeMillis()) {
            // request a desktop refresh after more than 5 seconds without interaction
            sendBroadcast(new Intent("APPDESKTOP_NEED_REFRESH"));
        }
        lastUserInteraction = System.currentTimeMillis();
        rearmAutoLogOff();
    }

    public static long getLastUserInteraction() {
        return lastUserInteraction;
    }

    /**
     * Any pending logoff is cancelled first. A negative delay disables auto logoff, and the timer
     * is armed only while a user is logged in.
     */
    private void rearmAutoLogOff() {
        autoLogOffHandler.removeCallbacksAndMessages(null);
        if (getAutoLogoffDelay() >= 0) {
            if (NamedVariableProvider.isLogged()) {
                autoLogOffHandler.postDelayed(autoLogOffJob, getAutoLogoffDelay());
            }
        }
    }

    /**
     * Kills the running app, then starts the login app 200 ms later. If the login app is null,
     * startMclApp repopulates the list instead.
     */
    private Runnable autoLogOffJob = new Runnable() {
        public void run() {
                MclApplicationsManager.getInstance().killMclApp("Auto logoff required soon");
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        startMclApp(loginApplication,"ONAUTOLOGOFF");
                    }
                }, 200);
        }
    };
    
    /**
     * Broadcasts a refresh every 30000 ms for as long as this activity is the one ScreenshotUtils
     * reports. Once another activity is reported, the runnable stops posting itself.
     */
    private void sendRefreshRequest() {
        appDesktopRefrehHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Activity activity = ScreenshotUtils.getActivity();
                // Clearing the queue before posting again keeps only one cycle pending, even if
                // sendRefreshRequest was called more than once.
                if (activity == DesktopActivity.this) {
                    sendBroadcast(new Intent("APPDESKTOP_NEED_REFRESH"));
                    appDesktopRefrehHandler.removeCallbacksAndMessages(null);
                    appDesktopRefrehHandler.postDelayed(this, 30000);
                }
            }
        }, 30000);
    }

    /**
     * Multiplies the configured value by 1000 to get the milliseconds postDelayed expects, so 60
     * becomes 60000 ms.
     */
    private long getAutoLogoffDelay() {
        return AppLauncherConfig.getConfig().getAutoLogoff() * 1000;
    }

    /**
     * Picks the configured logged-in or logged-out icon, and falls back to the bundled
     * op_login_128 or op_logout_128 image when none is configured.
     */
    private Bitmap getLoginAppIcon() {
        if (NamedVariableProvider.isLogged()) {
            if (AppLauncherConfig.getConfig().getLoginAppLoggedInIcon() != null) {
                return AppLauncherConfig.getConfig().getLoginAppLoggedInIcon();
            }
            else {
                return BitmapFactory.decodeResource(getResources(), R.drawable.op_login_128);
            }
        }
        else {
            if (AppLauncherConfig.getConfig().getLoginAppLoggedOutIcon() != null) {
                return AppLauncherConfig.getConfig().getLoginAppLoggedOutIcon();
            }
            else {
                return BitmapFactory.decodeResource(getResources(), R.drawable.op_logout_128);
            }
        }
    }

    /**
     * Asks for screen capture only below Android Q and only when no grant is stored yet. The grant
     * is stored in onActivityResult under request code 101.
     */
    public void requestPreemptiveMediaProjectionToken() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Intent storedScreenshotPermission = MediaProjectionAcquisition.getScreenshotPermission();
            if (storedScreenshotPermission == null) {
                MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                startActivityForResult(projectionManager.createScreenCaptureIntent(), 101);
            }
        }
    }
    /**
     * Enables or disables the LoadingAlias component according to Desktop.Android.EnableHome
     * (default true). DONT_KILL_APP keeps the process running while the change is applied.
     */
    public static void setupFromParameterService() {
        if ( MclEngineProxy.GetParameterService().GetAsBool("Desktop.Android.EnableHome", true) ) {
            MclAndroidApplication.getAppContext().getPackageManager().setComponentEnabledSetting(new ComponentName(MclAndroidApplication.getAppContext(), "com.evdazo.android.mcllauncher.LoadingAlias"), PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
        }
        else {
            MclAndroidApplication.getAppContext().getPackageManager().setComponentEnabledSetting(new ComponentName(MclAndroidApplication.getAppContext(), "com.evdazo.android.mcllauncher.LoadingAlias"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
        // Battery feedback is enabled only when PowerManager.BatteryFeedback.Enabled is true and
        // is disabled otherwise.
        if (MclEngineProxy.GetParameterService().GetAsBool("PowerManager.BatteryFeedback.Enabled", false)) {
            BatteryWatcher.enable();
        }
        else {
            BatteryWatcher.disable();
        }
    }


    /**
     * Adapter over the activity's applications list. It uses a single view type and recycles
     * MclAppView cells.
     */
    private class AppListAdapter extends ArrayAdapter<IApplicationInfo> {

        public AppListAdapter() {
            // The resource id -1 is never inflated, because getView builds its own cells.
            super(DesktopActivity.this, -1, applications);
        }

        /**
         * A recycled view can be cast straight to MclAppView, because this adapter creates no
         * other view type.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MclAppView view;
            if (convertView != null) {
                view = (MclAppView) convertView;
            }
            else {
                view = new MclAppView(getContext());
            }
            IApplicationInfo ai = getItem(position);
            view.update(ai);
            return view;
        }

        /**
         * An item is disabled while another non-external app is running, or while the enable-admin
         * or user-blocked view is showing. For example, with "Stock" running, "Sales" cannot be
         * clicked.
         */
        @Override
        public boolean isEnabled(int position) {
            IApplicationInfo startedApp = MclApplicationsManager.getInstance().getStartedApp();
            IApplicationInfo item = getItem(position);
            if (startedApp != null && !item.getName().equals(startedApp.getName()) && !(item instanceof ExternalApplicationInfo)) {
                return false;
            }
            if (enableAdminView.getVisibility() == View.VISIBLE) {
                return false;
            }
            if (userBlockedView.getVisibility() == View.VISIBLE) {
                return false;
            }
            return true;
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

        /**
         * Returning a single view type guarantees the recycled-view cast in getView.
         */
        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

    }
    /**
     * Hands the permission results to PermissionManager, which drives the grant flow started in
     * onResume and launchMclApp.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionManager.getInstance().onRequestPermissionResults(requestCode, permissions, grantResults);
    }

}
