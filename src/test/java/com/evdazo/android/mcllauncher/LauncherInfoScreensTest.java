package com.evdazo.android.mcllauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PermissionGroupInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.android.common.util.device.permission.Permission;
import com.evdazo.nativeengine.LauncherEngineShadow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The device information and permissions screens, opened from the desktop's menu, show their values; back closes them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LauncherEngineShadow.class, LauncherEngineShadow.ShadowAudioService.class,
        LauncherEngineShadow.ShadowKeyChainService.class})
public class LauncherInfoScreensTest {

    private DesktopActivity desktop;

    @Before
    public void start() {
        LauncherDesktopTest.startDevice();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        permissionGroups();
        desktop = Robolectric.buildActivity(DesktopActivity.class).setup().get();
    }

    /** The platform's permission groups, which a device's package manager knows. */
    static void permissionGroups() {
        for (String group : new String[] {"CAMERA", "STORAGE", "PHONE", "MICROPHONE", "LOCATION"}) {
            PermissionGroupInfo info = new PermissionGroupInfo();
            info.name = "android.permission-group." + group;
            info.packageName = "android";
            info.labelRes = android.R.string.untitled;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionGroupInfo(info);
        }
    }

    /** The texts of the views under a view, in screen order. */
    static List<String> texts(View v, List<String> into) {
        if (v instanceof TextView) {
            into.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), into);
            }
        }
        return into;
    }

    /** The value shown under a label. */
    static String valueOf(List<String> texts, String label) {
        int i = texts.indexOf(label);
        assertTrue(label + " in " + texts, i >= 0 && i + 1 < texts.size());
        return texts.get(i + 1);
    }

    @Test
    public void deviceInfoShowsTheDeviceAndItsAccount() {
        MclEngineProxy.SetNamedVariable("ADM_ACCOUNT", "ACME");
        Intent opened = LauncherDesktopTest.menu(desktop, "Device information");
        DeviceInfo info = Robolectric.buildActivity(DeviceInfo.class, opened).setup().get();

        List<String> texts = texts(info.findViewById(R.id.launcherroot), new ArrayList<>());
        assertEquals(NamedVariableProvider.buildSYS_USN(info), valueOf(texts, info.getString(R.string.device_usn)));
        assertEquals(NamedVariableProvider.buildModel(info), valueOf(texts, info.getString(R.string.device_model)));
        assertEquals(NamedVariableProvider.buildSYS_OS_VER(info), valueOf(texts, info.getString(R.string.os_version)));
        assertEquals("ACME", valueOf(texts, info.getString(R.string.account_id)));
        MclEngineProxy.SetNamedVariable("ADM_ACCOUNT", null);
        info.findViewById(R.id.menubutton).performClick(); // the title bar's back button
        assertTrue(info.isFinishing());
    }

    @Test
    public void permissionsInfoShowsWhichPermissionsAreGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        Intent opened = LauncherDesktopTest.menu(desktop, "Permissions");
        PermissionsInfoActivity screen = Robolectric.buildActivity(PermissionsInfoActivity.class, opened).setup().get();

        Switch camera = switchOf(screen, Permission.CAMERA);
        Switch microphone = switchOf(screen, Permission.MICROPHONE);
        assertTrue(camera.isChecked());
        assertFalse(camera.isClickable());
        assertFalse(microphone.isChecked());
        screen.findViewById(R.id.menubutton).performClick();
        assertTrue(screen.isFinishing());
    }

    /** The switch of the permission's row (the row that shows its description). */
    private static Switch switchOf(PermissionsInfoActivity screen, Permission permission) {
        ArrayList<View> found = new ArrayList<>();
        screen.findViewById(R.id.launcherroot).findViewsWithText(found, permission.getDescription(screen), View.FIND_VIEWS_WITH_TEXT);
        return ((View) found.get(0).getParent()).findViewById(R.id.switchPermissionStatus);
    }
}
