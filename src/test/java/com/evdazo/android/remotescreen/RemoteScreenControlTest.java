package com.evdazo.android.remotescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.android.mcllauncher.RemoteScreenControlService;
import com.evdazo.android.mcllauncher.jobscheduler.EngineStartTest;
import com.evdazo.android.misc.utils.AcquisitionService;
import com.evdazo.android.misc.utils.StarterActivity;
import com.evdazo.android.remotescreen.acquisition.MediaProjectionAcquisition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;

/** RemoteScreenControlService drives the LAN server; the media projection acquisition asks for the capture. */
@RunWith(RobolectricTestRunner.class)
public class RemoteScreenControlTest {

    @Test
    public void controlServiceStartsAndStopsTheServerAndViewersSetRemoteSession() throws Exception {
        EngineStartTest.startProgram();
        NamedVariableProvider.getInstance().performRegistration(); // as the engine's start does (MclEngineProxyHelper)
        Application app = RuntimeEnvironment.getApplication();
        ComponentName lanName = new ComponentName(app.getPackageName(), RemoteScreenLANServerService.class.getName());
        ServiceController<RemoteScreenLANServerService> lan = Robolectric.buildService(RemoteScreenLANServerService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(lanName), lanName,
                lan.get().onBind(null));

        Intent start = new Intent("com.evdazo.android.ACQUISITION_START")
                .putExtra("mode", "SERVER").putExtra("port", 0).putExtra("secure", "N");
        ServiceController<RemoteScreenControlService> control =
                Robolectric.buildService(RemoteScreenControlService.class, start).create().startCommand(0, 1);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(lanName, started.getComponent());
        lan.withIntent(started).create().startCommand(0, 1); // Android starts the service asked for
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RemoteScreenControlService.isRemoteScreenLanServerRunning());
        assertEquals("N", MclEngineProxy.GetNamedVariable("MCL_REMOTE_SESSION"));

        // a viewer opens the page (secure "N": no pin asked)
        HttpURLConnection viewer = (HttpURLConnection) new URL("http://127.0.0.1:"
                + RemoteScreenControlService.getRemoteScreenPort() + "/").openConnection();
        assertEquals(200, viewer.getResponseCode());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Y", MclEngineProxy.GetNamedVariable("MCL_REMOTE_SESSION"));

        control.withIntent(new Intent("com.evdazo.android.ACQUISITION_STOP").putExtra("mode", "SERVER"))
                .startCommand(0, 2);
        assertEquals(lanName, shadowOf(app).getNextStoppedService().getComponent());
        assertFalse(RemoteScreenControlService.isServerModeRunning());
        lan.destroy(); // Android destroys the stopped service
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("N", MclEngineProxy.GetNamedVariable("MCL_REMOTE_SESSION"));
        control.destroy();
    }

    /**
     * The media projection path as far as Robolectric goes: the acquisition asks the user for the screen capture
     * through StarterActivity and keeps the granted result; MediaProjectionManager gives a MediaProjection only
     * for the system's projection token, which the result of Robolectric's capture activity cannot hold, so no
     * virtual display nor frame follows.
     */
    @Test
    public void mediaProjectionAsksForTheCaptureAndKeepsTheGrant() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<MediaProjectionAcquisition> acquisition =
                Robolectric.buildService(MediaProjectionAcquisition.class).create();
        Intent bind = new Intent(app, MediaProjectionAcquisition.class);
        IBinder binder = acquisition.get().onBind(bind);
        assertTrue(binder instanceof AcquisitionService);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, MediaProjectionAcquisition.class), binder);

        Intent starter = shadowOf(app).getNextStartedActivity();
        assertEquals(StarterActivity.class.getName(), starter.getComponent().getClassName());
        ActivityController<StarterActivity> activity = Robolectric.buildActivity(StarterActivity.class, starter).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult capture = shadowOf(activity.get()).getNextStartedActivityForResult();
        assertNotNull(capture);
        assertNull(MediaProjectionAcquisition.getScreenshotPermission());

        Intent granted = new Intent().putExtra("granted", true);
        shadowOf(activity.get()).receiveResult(capture.intent, Activity.RESULT_OK, granted);
        try {
            assertTrue(MediaProjectionAcquisition.getScreenshotPermission().getBooleanExtra("granted", false));
            assertTrue(activity.get().isFinishing());
        } finally {
            MediaProjectionAcquisition.setScreenshotPermission(null);
            acquisition.destroy();
        }
    }
}
