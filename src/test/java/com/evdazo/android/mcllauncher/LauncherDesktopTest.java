package com.evdazo.android.mcllauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.common.util.IApplicationInfo;
import com.evdazo.android.common.util.admin.DeviceAdminUtil;
import com.evdazo.android.mcllauncher.jobscheduler.EngineStartTest;
import com.evdazo.nativeengine.NativeEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.evdazo.nativeengine.LauncherEngineShadow;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The launcher desktop (DesktopActivity, HOME) shows the configured applications and starts them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LauncherEngineShadow.class, LauncherEngineShadow.ShadowAudioService.class,
        LauncherEngineShadow.ShadowKeyChainService.class})
public class LauncherDesktopTest {

    @Before
    public void start() {
        startDevice();
        MclEngineProxy.SetNamedVariable("ADM_DEVICE_STATE", "1"); // in service: the desktop hides its lock image
    }

    /** Starts the program (engine from the manifest's provider) on a device as the launcher screens need it. */
    public static void startDevice() {
        NativeEngine.resetRun();
        EngineStartTest.startProgram();
        device();
    }

    /**
     * A device always holds the sticky battery broadcast (AppLauncherEventManager reads it); its keyguard is up
     * (Robolectric's keyguard calls back a null callback, as KeyguardUtil passes, when it is not).
     */
    static void device() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    public static File app(String dir, String name, String code) throws Exception {
        File d = new File(FileUtils.getMclAppsDirectory(), dir);
        d.mkdirs();
        Files.write(new File(d, "_.inf").toPath(), ("[INFO]\nName=" + name + "\nCode=" + code + "\n[APP_EXEC]\nAction=Run\n")
                .getBytes(StandardCharsets.UTF_8));
        return d;
    }

    /** Idles the main looper until the condition holds (the desktop's apps-dir watcher is a thread). */
    public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    public static String title(GridView grid, int position) {
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.appName)).getText().toString();
    }

    @Test
    public void desktopShowsConfiguredAppsAndStartsOne() throws Exception {
        app("stock", "Stock", "STK");
        app("orders", "Orders", "ORD");
        app("hidden", "Hidden", "HID");
        Files.write(new File(FileUtils.getMclAppsDirectory(), "applications.ini").toPath(),
                "[M_Settings]\nDefaultType=HIDDEN\n[APPLICATIONS]\n1=ORD\n2=STK\n".getBytes(StandardCharsets.UTF_8));

        // HOME opens the desktop (the manifest's LoadingAlias)
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityInfo entry = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(home, 0).activityInfo;
        assertEquals("com.evdazo.android.mcllauncher.LoadingAlias", entry.name);
        assertEquals(DesktopActivity.class.getName(), entry.targetActivity);
        DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class, home).setup().get();
        GridView grid = desktop.findViewById(R.id.gridview);
        await(() -> grid.getAdapter().getCount() == 2);
        assertEquals("Orders", title(grid, 0));
        assertEquals("Stock", title(grid, 1));

        View first = grid.getAdapter().getView(0, null, grid);
        grid.performItemClick(first, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(desktop).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.evdazo.android.displaymanager.JdmMainActivity", started.getComponent().getClassName());
        assertEquals("orders", started.getStringExtra("com.evdazo.mclapp.name"));
        assertEquals("MANUAL", started.getStringExtra("com.evdazo.mclapp.launchtype"));
        assertEquals("Orders", MclApplicationsManager.getInstance().getStartedApp().getName());
    }

    @Test
    public void anAppStartsFromTheApplicationContextWhileAnotherRuns() throws Exception {
        app("stock", "Stock", "STK");
        app("orders", "Orders", "ORD");
        DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class).setup().get();
        IApplicationInfo stock = MclApplicationsManager.getInstance().getAllExistingApplications(true).stream()
                .filter(a -> "Stock".equals(a.getName())).findFirst().get();
        assertTrue(MclApplicationsManager.getInstance().startMclApp(desktop, stock, "MANUAL", false));
        shadowOf(desktop).getNextStartedActivity();

        // as a configuration's APP step or a script's ZRT does, from the application context
        MclApplicationsManager.getInstance().startMclApp(RuntimeEnvironment.getApplication(), "Orders");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("orders", started.getStringExtra("com.evdazo.mclapp.name"));
        // a device refuses a start from outside an activity without a new task
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        MclApplicationsManager.getInstance().markMclAppAsStopped();
    }

    @Test
    public void loginButtonStartsTheLoginAppAndMenuOpensItsScreens() throws Exception {
        File login = new File(FileUtils.getMclSysAppsDirectory(), "login");
        login.mkdirs();
        Files.write(new File(login, "_.inf").toPath(), "[INFO]\nName=Login\nCode=LOGIN\n[APP_EXEC]\nAction=Run\n"
                .getBytes(StandardCharsets.UTF_8));
        app("stock", "Stock", "STK");

        DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class).setup().get();
        View loginButton = desktop.findViewById(R.id.loginbutton);
        assertEquals(View.VISIBLE, loginButton.getVisibility());
        assertEquals("Login", desktop.getLoginApplication().getName());
        loginButton.performClick();
        Intent started = shadowOf(desktop).getNextStartedActivity();
        assertEquals("login", started.getStringExtra("com.evdazo.mclapp.name"));
        MclApplicationsManager.getInstance().markMclAppAsStopped();

        assertEquals(DeviceInfo.class.getName(), menu(desktop, "Device information").getComponent().getClassName());
        assertEquals(PermissionsInfoActivity.class.getName(), menu(desktop, "Permissions").getComponent().getClassName());
        assertEquals(com.evdazo.android.mcllauncher.configure.CameraXStagingActivity.class.getName(),
                menu(desktop, "Staging").getComponent().getClassName());
    }

    /** Opens the desktop's menu (its title bar's button), clicks the item of that label and gives the screen it started. */
    public static Intent menu(AppLauncherActivityWithMenu activity, String label) {
        activity.findViewById(R.id.menubutton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    @Test
    public void enableAdminBannerAsksForTheAdminRole() {
        MclEngineProxy.SetNamedVariable("ADM_ACCOUNT", "ACME"); // paired, the admin role mandatory and not granted
        DeviceAdminUtil.setAdminRoleMandatory(true);
        DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class).setup().get();
        MclEngineProxy.SetNamedVariable("ADM_ACCOUNT", null);
        View banner = desktop.findViewById(R.id.enableAdmin);
        assertEquals(View.VISIBLE, banner.getVisibility());

        banner.performClick();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(desktop).getNextStartedActivity().getAction());
    }

    @Test
    public void lockedDeviceHidesTheAppsAndRefusesToStartThem() throws Exception {
        app("stock", "Stock", "STK");
        MclEngineProxy.SetNamedVariable("ADM_DEVICE_STATE", "3");

        DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, desktop.findViewById(R.id.lock_image).getVisibility());
        assertEquals(desktop.getString(R.string.device_state_locked),
                ((TextView) desktop.findViewById(R.id.lock_reason)).getText().toString());
        assertEquals(View.INVISIBLE, desktop.findViewById(R.id.gridview).getVisibility());

        IApplicationInfo stock = MclApplicationsManager.getInstance().getAllExistingApplications(true).get(0);
        assertFalse(MclApplicationsManager.getInstance().startMclApp(desktop, stock, "MANUAL", false));
        assertNull(shadowOf(desktop).getNextStartedActivity());
    }

    @Test
    public void pinProtectedAppStartsOnlyWithItsPin() throws Exception {
        app("stock", "Stock", "STK");
        Files.write(new File(FileUtils.getMclAppsDirectory(), "applications.ini").toPath(),
                "[APPLICATIONS]\n1=STK\n[Stock]\nPIN=1234\n".getBytes(StandardCharsets.UTF_8));
        DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class).setup().get();
        GridView grid = desktop.findViewById(R.id.gridview);
        await(() -> "1234".equals(AppLauncherApplicationsConfig.getConfig().getPin("Stock")) && grid.getAdapter().getCount() == 1);

        for (String pin : new String[] {"9999", "1234"}) {
            grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) shadowOf(dialog).getView()).setText(pin);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            if (pin.equals("9999")) {
                assertEquals(desktop.getString(R.string.pinDialogInvalidPinToast), ShadowToast.getTextOfLatestToast());
                assertNull(shadowOf(desktop).getNextStartedActivity());
            }
        }
        assertEquals("stock", shadowOf(desktop).getNextStartedActivity().getStringExtra("com.evdazo.mclapp.name"));
    }

    @Test
    public void appNeedingLocationStartsOnceWhenBothLocationPermissionsAreGranted() throws Exception {
        File tracking = app("tracking", "Tracking", "TRK");
        Files.write(new File(tracking, "_.inf").toPath(), "[INFO]\nName=Tracking\nCode=TRK\n[APP_EXEC]\nAction=Run\n[FEATURES]\nGPS=Y\n"
                .getBytes(StandardCharsets.UTF_8));
        Files.write(new File(FileUtils.getMclAppsDirectory(), "applications.ini").toPath(),
                "[APPLICATIONS]\n1=TRK\n".getBytes(StandardCharsets.UTF_8));
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(location);
        DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class).setup().get();
        GridView grid = desktop.findViewById(R.id.gridview);
        await(() -> grid.getAdapter().getCount() == 1 && "Tracking".equals(title(grid, 0)));
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent i; (i = shadowOf(desktop).getNextStartedActivity()) != null; ) {
            assertNull(i.getStringExtra("com.evdazo.mclapp.name")); // only the permission request
        }

        // the user grants the location group in the dialog
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        desktop.onRequestPermissionsResult(shadowOf(desktop).getLastRequestedPermission().requestCode, location,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tracking", shadowOf(desktop).getNextStartedActivity().getStringExtra("com.evdazo.mclapp.name"));
        assertNull(shadowOf(desktop).getNextStartedActivity()); // started once
    }
}
