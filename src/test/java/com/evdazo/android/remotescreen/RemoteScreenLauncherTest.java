package com.evdazo.android.remotescreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evdazo.android.mcllauncher.AppDesktopScreenshotProviderService;
import com.evdazo.android.mcllauncher.jobscheduler.EngineStartTest;
import com.evdazo.remotescreen.ScreenshotUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * The LAN server shows the running launcher: its screenshot comes from the launcher's
 * AppDesktopScreenshotProviderService, and a viewer's input event is injected into the launcher's screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteScreenLauncherTest {
    private ActivityController<Activity> desktop;
    private ServiceController<RemoteScreenLANServerService> server;
    private IRemoteScreenLANServerService binder;

    @Before
    public void startLauncherAndServer() {
        EngineStartTest.startProgram();
        Application app = RuntimeEnvironment.getApplication();
        // the launcher's activities do not start under Robolectric yet (launcher area): a plain activity on screen,
        // handed to ScreenshotUtils as AppLauncherActivityWithMenu.onResume hands itself
        desktop = Robolectric.buildActivity(Activity.class).setup();
        ScreenshotUtils.setActivity(desktop.get());
        // Android binds the launcher's screenshot provider by its component; Robolectric is told which binder that is
        ComponentName provider = new ComponentName(app.getPackageName(),
                "com.evdazo.android.mcllauncher.AppDesktopScreenshotProviderService");
        IBinder providerBinder = Robolectric.buildService(AppDesktopScreenshotProviderService.class).create().get()
                .onBind(new Intent().setComponent(provider));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(provider),
                provider, providerBinder);
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);

        Intent intent = new Intent();
        intent.putExtra("mclLauncherPackageName", app.getPackageName());
        intent.putExtra("port", 0);
        intent.putExtra("secure", false);
        intent.putExtra("controlEnabled", true);
        server = Robolectric.buildService(RemoteScreenLANServerService.class, intent).create().startCommand(0, 1);
        binder = IRemoteScreenLANServerService.Stub.asInterface(server.get().onBind(intent));
    }

    @After
    public void stopServer() {
        server.destroy();
        ScreenshotUtils.setActivity(null);
        desktop.pause().stop().destroy();
    }

    /** Runs a request on another thread while the main looper turns (the screenshot is taken on the UI thread). */
    private byte[] request(final String path, final String postedJson) throws Exception {
        FutureTask<byte[]> task = new FutureTask<>(new Callable<byte[]>() {
            @Override
            public byte[] call() throws Exception {
                HttpURLConnection connection = (HttpURLConnection) new URL(
                        "http://127.0.0.1:" + binder.getPort() + path).openConnection();
                if (postedJson != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(postedJson.getBytes(StandardCharsets.UTF_8));
                    }
                }
                assertEquals(200, connection.getResponseCode());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        });
        new Thread(task).start();
        long deadline = System.currentTimeMillis() + 20000;
        while (!task.isDone() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return task.get(1, TimeUnit.SECONDS);
    }

    @Test
    public void serverServesTheLaunchersScreenshot() throws Exception {
        View decor = desktop.get().getWindow().getDecorView();

        BufferedImage image = ImageIO.read(new ByteArrayInputStream(request("/screen", null)));

        assertNotNull(image);
        assertEquals(decor.getWidth(), image.getWidth());
        assertEquals(decor.getHeight(), image.getHeight());
        assertTrue(binder.getLastImageTimestamp() > 0);
    }

    @Test
    public void viewersClickReachesTheLaunchersView() throws Exception {
        final List<Integer> actions = new ArrayList<>();
        final List<Float> positions = new ArrayList<>();
        View view = new View(desktop.get());
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                actions.add(event.getActionMasked());
                positions.add(event.getX());
                positions.add(event.getY());
                return true;
            }
        });
        desktop.get().addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        shadowOf(Looper.getMainLooper()).idle();
        int[] origin = new int[2];
        view.getLocationInWindow(origin);

        assertEquals("OK", new String(request("/event", "{\"type\":\"click\",\"x\":40,\"y\":60}"),
                StandardCharsets.UTF_8));

        assertEquals(List.of(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP), actions);
        assertArrayEquals(new Object[]{40f - origin[0], 60f - origin[1], 40f - origin[0], 60f - origin[1]},
                positions.toArray());
    }
}
