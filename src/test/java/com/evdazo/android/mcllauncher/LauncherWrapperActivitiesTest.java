package com.evdazo.android.mcllauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.common.util.IApplicationInfo;
import com.evdazo.android.common.util.admin.DeviceAdminUtil;
import com.evdazo.android.misc.utils.StarterActivity;
import com.evdazo.android.remotescreen.acquisition.MediaProjectionAcquisition;
import com.evdazo.android.service.activitywrapper.ExternalActivityWrapper;
import com.evdazo.nativeengine.LauncherEngineShadow;
import com.evdazo.util.ServiceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The launcher's small screens: shutdown, the admin-privilege request before an application starts, and the
 * wrappers that start an activity for a service or a background thread and hand its result back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LauncherEngineShadow.class, LauncherEngineShadow.ShadowAudioService.class,
        LauncherEngineShadow.ShadowKeyChainService.class})
public class LauncherWrapperActivitiesTest {

    private Application app;

    @Before
    public void start() {
        LauncherDesktopTest.startDevice();
        app = RuntimeEnvironment.getApplication();
    }

    /** The next activity that the application context started (from any thread). */
    private Intent nextStarted() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no activity started");
    }

    @Test
    public void shutdownScreenShows() {
        ShutdownActivity shutdown = Robolectric.buildActivity(ShutdownActivity.class).setup().get();
        assertNotNull(shutdown.findViewById(R.id.exitbutton));
    }

    /** A paired device whose admin role is mandatory starts an application only through the admin request. */
    private Intent appStartAskingAdmin() throws Exception {
        MclEngineProxy.SetNamedVariable("ADM_ACCOUNT", "ACME");
        MclEngineProxy.SetNamedVariable("ADM_DEVICE_STATE", "1");
        DeviceAdminUtil.setAdminRoleMandatory(true);
        LauncherDesktopTest.app("stock", "Stock", "STK");
        DesktopActivity desktop = Robolectric.buildActivity(DesktopActivity.class).setup().get();
        IApplicationInfo stock = MclApplicationsManager.getInstance().getAllExistingApplications(true).get(0);
        assertTrue(MclApplicationsManager.getInstance().startMclApp(desktop, stock, "MANUAL", false));
        MclEngineProxy.SetNamedVariable("ADM_ACCOUNT", null);
        Intent ask = shadowOf(desktop).getNextStartedActivity();
        assertEquals(AskAdminPrivilegeWrapperActivity.class.getName(), ask.getComponent().getClassName());
        return ask;
    }

    @Test
    public void grantedAdminPrivilegeLetsTheApplicationStart() throws Exception {
        Intent ask = appStartAskingAdmin();
        AskAdminPrivilegeWrapperActivity wrapper = Robolectric.buildActivity(AskAdminPrivilegeWrapperActivity.class, ask).setup().get();
        Intent request = shadowOf(wrapper).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());

        ComponentName admin = AbstractAppManager.getManager().getDeviceAdminReceiver(wrapper);
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        shadowOf(wrapper).receiveResult(request, Activity.RESULT_OK, null);

        Intent started = shadowOf(wrapper).getNextStartedActivity();
        assertEquals("stock", started.getStringExtra("com.evdazo.mclapp.name"));
        assertTrue(wrapper.isFinishing());
        MclApplicationsManager.getInstance().markMclAppAsStopped();
    }

    @Test
    public void refusedMandatoryAdminPrivilegeKeepsTheApplicationStopped() throws Exception {
        Intent ask = appStartAskingAdmin();
        AskAdminPrivilegeWrapperActivity wrapper = Robolectric.buildActivity(AskAdminPrivilegeWrapperActivity.class, ask).setup().get();
        Intent request = shadowOf(wrapper).getNextStartedActivityForResult().intent;
        shadowOf(wrapper).receiveResult(request, Activity.RESULT_CANCELED, null);

        for (Intent i; (i = shadowOf(wrapper).getNextStartedActivity()) != null; ) {
            assertNull(i.getStringExtra("com.evdazo.mclapp.name"));
        }
        assertTrue(wrapper.isFinishing());
        MclApplicationsManager.getInstance().markMclAppAsStopped();
    }

    @Test
    public void starterActivityHandsTheScreenCapturePermissionToTheRemoteScreenService() throws Exception {
        MediaProjectionAcquisition.setScreenshotPermission(null);
        MediaProjectionAcquisition service = Robolectric.setupService(MediaProjectionAcquisition.class);
        Intent bind = new Intent(app, MediaProjectionAcquisition.class);
        IBinder binder = service.onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaProjectionAcquisition.class), binder);

        Intent starter = nextStarted();
        assertEquals(StarterActivity.class.getName(), starter.getComponent().getClassName());
        StarterActivity activity = Robolectric.buildActivity(StarterActivity.class, starter).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent granted = new Intent().putExtra("token", "screen");
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, granted);

        assertEquals("screen", MediaProjectionAcquisition.getScreenshotPermission().getStringExtra("token"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void starterActivityRecreatedWhileTheCaptureScreenIsOpenAsksOnlyOnce() throws Exception {
        MediaProjectionAcquisition.setScreenshotPermission(null);
        MediaProjectionAcquisition service = Robolectric.setupService(MediaProjectionAcquisition.class);
        IBinder binder = service.onBind(new Intent(app, MediaProjectionAcquisition.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaProjectionAcquisition.class), binder);

        ActivityController<StarterActivity> controller = Robolectric.buildActivity(StarterActivity.class, nextStarted()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent capture = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        controller.recreate(); // e.g. rotated while the capture screen is open
        shadowOf(Looper.getMainLooper()).idle();
        StarterActivity activity = controller.get();
        for (ShadowActivity.IntentForResult i; (i = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            assertFalse(capture.filterEquals(i.intent)); // the capture screen is not asked for again
        }

        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("token", "screen"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("screen", MediaProjectionAcquisition.getScreenshotPermission().getStringExtra("token"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void externalActivityWrapperReturnsTheInstallerResultToTheWaitingThread() throws Exception {
        CompletableFuture<Integer> result = CompletableFuture.supplyAsync(() ->
                ExternalActivityWrapper.startExternalActivityAndWait(app, "/sdcard/update.apk", Intent.ACTION_VIEW,
                        "application/vnd.android.package-archive", null, false));
        Intent wrapperIntent = nextStarted();
        ExternalActivityWrapper wrapper = Robolectric.buildActivity(ExternalActivityWrapper.class, wrapperIntent).setup().get();
        Intent install = shadowOf(wrapper).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(new java.io.File("/sdcard/update.apk")), install.getData());

        shadowOf(wrapper).receiveResult(install, Activity.RESULT_OK, null);
        assertEquals(Integer.valueOf(Activity.RESULT_OK), result.get(10, TimeUnit.SECONDS));
        assertTrue(wrapper.isFinishing());
    }

    @Test
    public void serviceActivityReturnsTheTargetResultToTheCallingThread() throws Exception {
        AtomicReference<Intent> data = new AtomicReference<>();
        Intent target = new Intent("com.example.PICK");
        CompletableFuture<Void> done = CompletableFuture.runAsync(() ->
                ServiceActivity.startForResults(app, target, 10000, null, (code, intent) -> data.set(intent)));
        ServiceActivity activity = Robolectric.buildActivity(ServiceActivity.class, nextStarted()).setup().get();
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.example.PICK", started.getAction());

        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("picked", "42"));
        done.get(10, TimeUnit.SECONDS);
        assertEquals("42", data.get().getStringExtra("picked"));
    }
}
