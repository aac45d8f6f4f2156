package com.evdazo.android.mcllauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.mcllauncher.configure.CameraXStagingActivity;
import com.evdazo.gui.GuiToolbarButtonsTest;
import com.evdazo.gui.MclWifiIndicator;
import com.evdazo.nativeengine.LauncherEngineShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * On a phone of 360 by 740 dp, the screens within three touches of the desktop are reached by touching their
 * controls where they are drawn; each control the walk passes has a size and lies on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi", shadows = {LauncherEngineShadow.class,
        LauncherEngineShadow.ShadowAudioService.class, LauncherEngineShadow.ShadowKeyChainService.class})
public class LauncherScreenWalkTest {

    /** Fails unless the view is shown with a size inside its window, which lies on the screen. */
    static void onScreen(View v) {
        shadowOf(Looper.getMainLooper()).idle();
        String name = v.getId() == View.NO_ID ? v.toString() : v.getResources().getResourceEntryName(v.getId());
        View window = v.getRootView();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        assertTrue(name + " is shown", v.isShown());
        assertTrue(name + " has a size", v.getWidth() > 0 && v.getHeight() > 0);
        assertTrue(name + " lies in its window", at[0] >= 0 && at[1] >= 0
                && at[0] + v.getWidth() <= window.getWidth() && at[1] + v.getHeight() <= window.getHeight());
        assertTrue(name + "'s window fits the screen", window.getWidth() <= 720 && window.getHeight() <= 1480);
    }

    /** Touches the middle of the view, through its window as the screen does. */
    static void tap(View v) {
        onScreen(v);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The view under a group that shows this text. */
    static View text(View group, String label) {
        if (group instanceof TextView && label.equals(((TextView) group).getText().toString())) {
            return group;
        }
        if (group instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) group).getChildCount(); i++) {
                View found = text(((ViewGroup) group).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the activity's menu by its button and touches the item of that label. */
    static Intent menu(AppLauncherActivityWithMenu activity, String label) {
        tap(activity.findViewById(R.id.menubutton));
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        tap(text(items, label));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Swipes the view from its right to its left side, as a finger turns a page. */
    static void swipeLeft(View v) {
        onScreen(v);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, at[0] + v.getWidth() * (0.9f - 0.08f * i), y, 0);
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
        for (int frame = 0; frame < 30; frame++) { // the frames that draw the page settling in place
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            v.computeScroll();
        }
    }

    /** The pager's page that holds this view. */
    static View page(ViewPager pager, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        View page = pager.findViewById(id);
        while (page.getParent() != pager) {
            page = (View) page.getParent();
        }
        return page;
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().visible().get();
    }

    @Test
    public void fromTheDesktopEachScreenIsReachedByTouch() throws Exception {
        LauncherDesktopTest.startDevice();
        MclEngineProxy.SetNamedVariable("ADM_DEVICE_STATE", "1");
        LauncherInfoScreensTest.permissionGroups();
        File login = new File(FileUtils.getMclSysAppsDirectory(), "login");
        login.mkdirs();
        Files.write(new File(login, "_.inf").toPath(), "[INFO]\nName=Login\nCode=LOGIN\n[APP_EXEC]\nAction=Run\n"
                .getBytes(StandardCharsets.UTF_8));
        LauncherDesktopTest.app("stock", "Stock", "STK");
        Files.write(new File(FileUtils.getMclBaseDirectory(), "desktop.ini").toPath(),
                "[settings]\nExitPassword=2468\n".getBytes(StandardCharsets.UTF_8));
        DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class).setup().visible().get();
        GridView grid = desktop.findViewById(R.id.gridview);
        LauncherDesktopTest.await(() -> grid.getChildCount() == 1);

        // the applications' icons and the login button start their applications
        tap(grid.getChildAt(0).findViewById(R.id.appIcon));
        assertEquals("stock", shadowOf(desktop).getNextStartedActivity().getStringExtra("com.evdazo.mclapp.name"));
        MclApplicationsManager.getInstance().markMclAppAsStopped();
        tap(desktop.findViewById(R.id.loginbutton));
        assertEquals("login", shadowOf(desktop).getNextStartedActivity().getStringExtra("com.evdazo.mclapp.name"));
        MclApplicationsManager.getInstance().markMclAppAsStopped();

        // the menu's screens, each closed by its back button
        DeviceInfo info = open(DeviceInfo.class, menu(desktop, "Device information"));
        tap(info.findViewById(R.id.menubutton));
        assertTrue(info.isFinishing());
        PermissionsInfoActivity permissions = open(PermissionsInfoActivity.class, menu(desktop, "Permissions"));
        onScreen(permissions.findViewById(R.id.switchPermissionStatus));
        tap(permissions.findViewById(R.id.menubutton));
        assertTrue(permissions.isFinishing());

        // the toolbar's network indicator opens the network information, closed by its button
        tap(GuiToolbarButtonsTest.child(desktop.findViewById(R.id.toolbar), MclWifiIndicator.class));
        DialogFragment network = (DialogFragment) desktop.getSupportFragmentManager().findFragmentByTag("network_pop_up");
        onScreen(network.getDialog().findViewById(R.id.connectivityType));
        tap(network.getDialog().findViewById(R.id.buttonClose));
        assertFalse(network.isAdded());

        // the staging screen's pages, turned by a swipe: the camera's, then manual pairing
        shadowOf(desktop.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(desktop.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(desktop.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MclEngineProxy.GetParameterService().Set("scanner.camera.SDK", "zxing");
        CameraXStagingActivity staging = open(CameraXStagingActivity.class, menu(desktop, "Staging"));
        ViewPager pager = staging.findViewById(R.id.pager);
        onScreen(page(pager, R.id.sub_container).findViewById(R.id.menubutton));
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
        View pairing = page(pager, R.id.show_advanced_link);
        tap(pairing.findViewById(R.id.show_advanced_link));
        onScreen(pairing.findViewById(R.id.account_domain));
        onScreen(pairing.findViewById(R.id.manualPairing));
        tap(pairing.findViewById(R.id.menubutton));
        assertTrue(staging.isFinishing());

        // the advanced items behind the PIN pad
        menu(desktop, "Advanced");
        Dialog pinPad = ShadowDialog.getLatestDialog();
        for (int key : new int[] {R.id.btn2, R.id.btn4, R.id.btn6, R.id.btn8}) {
            tap(pinPad.findViewById(key));
        }
        for (int key : new int[] {R.id.btn0, R.id.btn1, R.id.btn3, R.id.btn5, R.id.btn7, R.id.btn9, R.id.btnC, R.id.btnX}) {
            onScreen(pinPad.findViewById(key));
        }
        tap(pinPad.findViewById(R.id.btnOK));
        View exit = text(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), "Exit");
        onScreen(exit);
    }
}
