package com.evdazo.android.comm;

import static com.evdazo.android.comm.CommProject.errors;
import static com.evdazo.android.comm.CommProject.run;
import static com.evdazo.android.comm.CommProject.var;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.common.util.IoTSensor.IoTSensorManager;
import com.evdazo.android.common.util.device.MessageQueueDriver;
import com.evdazo.listener.ActivityResultListener;
import com.evdazo.listener.ActivityResultProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * The comm plug-in's device instructions run from a project file: VCR (encryption), SRB (reboot),
 * CPD (phone call), CMQ (message queue), SXA (silent uninstall, install) and CSM (IoT sensor monitoring).
 */
@RunWith(RobolectricTestRunner.class)
public class CommDeviceInstructionTest {

    /** An engine screen that starts external activities for a result, as the program's do. */
    public static class CallingActivity extends Activity implements ActivityResultProvider {
        Intent started;
        int requestCode;

        @Override
        public void startExternalActivityAndWaitForResult(Intent intent, int requestCode, ActivityResultListener listener) {
            this.started = intent;
            this.requestCode = requestCode;
        }
    }

    @Test
    public void vcrEncryptsAndDecryptsWithTheSecret() throws Exception {
        CommProject.start();
        run("VCR|@ENC|PBES2Enc;s3cret|card 4242", "VCR|@DEC|PBES2Dec;s3cret|@ENC");
        assertEquals(Collections.emptyList(), errors());
        assertNotNull(var("ENC"));
        assertNotEquals("card 4242", var("ENC"));
        assertEquals("card 4242", var("DEC"));
    }

    @Test
    public void srbRebootsThroughTheAppManager() throws Exception {
        AbstractAppManager.getManager().initialize(RuntimeEnvironment.getApplication());
        CommProject.start();
        run("SRB|S");
        PowerManager pm = (PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE);
        assertEquals(1, shadowOf(pm).getTimesRebooted());
    }

    @Test
    public void cpdStartsTheCallIntent() throws Exception {
        AbstractAppManager.getManager().initialize(RuntimeEnvironment.getApplication());
        CallingActivity activity = Robolectric.buildActivity(CallingActivity.class).setup().get();
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        CommProject.start(activity);
        run("CPD|+331234|Y");
        assertEquals(Collections.emptyList(), errors());
        assertEquals(Intent.ACTION_CALL, activity.started.getAction());
        assertEquals("tel:+331234", activity.started.getData().toString());
        assertEquals(911, activity.requestCode);
    }

    @Test
    public void cpdWithoutPhoneSetsTheError() throws Exception {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        CommProject.start();
        run("CPD|+331234|Y");
        assertEquals(Collections.singletonList(
                "line 1: ERROR 1 Phone is not available on this device because:No phone on this device"), errors());
    }

    @Test
    public void cmqSetsUpAQueueDriverAndStartsOnlyKnownOnes() throws Exception {
        CommProject.AppContext context = new CommProject.AppContext(RuntimeEnvironment.getApplication());
        CommProject.start(context);
        run("CMQ|SETUP|Q1|UTF-8;1000;ACK|F;0|orders||TCP;RAW;x;127.0.0.1:9100;N",
                "CMQ|START|NOPE");
        MessageQueueDriver driver = context.getMclProjectContext().getMessageQueueRepository().getDriver("Q1");
        assertNotNull(driver);
        assertEquals("orders", driver.getQueueName());
        assertEquals("127.0.0.1:9100", driver.getIp());
        assertEquals(1000, driver.getFrameTimeout());
        assertEquals(Collections.singletonList("line 2: ERROR 1 Driver NOPE has not been initialized"), errors());
    }

    @Test
    public void sxaUninstallsSilentlyThroughThePackageManager() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        PackageInfo old = new PackageInfo();
        old.packageName = "com.example.old";
        shadowOf(pm).installPackage(old);
        AbstractAppManager.getManager().initialize(app);
        CommProject.start();
        Thread engine = new Thread(() -> {
            try {
                run("SXA|U|com.example.old|5000|Y");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        engine.start();
        Map<String, ?> deletionsAsked = ReflectionHelpers.getStaticField(ShadowPackageManager.class, "pendingDeleteCallbacks");
        while (engine.isAlive() && !deletionsAsked.containsKey("com.example.old")) {
            engine.join(20);
        }
        shadowOf(pm).deletePackage("com.example.old"); // the system deletes it as asked
        engine.join(5000);
        assertEquals(Collections.emptyList(), errors());
        assertEquals("APPDESKTOP_NEED_REFRESH", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void sxaInstallOfAFileThatIsNoAppIsAnError() throws Exception {
        File notAnApk = File.createTempFile("sxa", ".apk");
        Files.write(notAnApk.toPath(), "not an app".getBytes("UTF-8"));
        AbstractAppManager.getManager().initialize(RuntimeEnvironment.getApplication());
        CommProject.start();
        run("SXA|I|" + notAnApk.getAbsolutePath() + "|1000|Y|N");
        assertEquals(Collections.singletonList("line 1: ERROR 1 Signature inconsistency"), errors());
        assertTrue(notAnApk.exists());
    }

    @Test
    public void csmCreatesTheSensorOfTheProfileAndChecksItsArguments() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (IoTSensorManager.getInstance() == null) {
            new IoTSensorManager(app);
        }
        File res = Files.createTempDirectory("res").toFile();
        Files.write(new File(res, "THERMO.iot").toPath(), ("[Service]\nTemp=f000aa00-0451-4000-b000-000000000000\n"
                + "[Service.Temp.temperature]\nData=f000aa01-0451-4000-b000-000000000000\n"
                + "[Service.Temp.temperature.TEMP]\nType=S16\nDivideBy=10\n").getBytes("UTF-8"));
        MclEngineProxy.SetAliasLocation("RES", res.getAbsolutePath() + File.separator);
        CommProject.start();
        run("CSM|fridge|00:11:22:33:44:55|THERMO",
                "CSM||00:11:22:33:44:55|THERMO",
                "CSM|fridge|00-11|THERMO",
                "CSM|freezer|00:11:22:33:44:66|NOPROFILE");
        assertEquals(Arrays.asList("line 2: ERROR 1 Invalid Alias Name", "line 3: ERROR 2 Invalid MAC adress",
                "line 4: ERROR 2 Invalid profile"), errors());
    }
}
