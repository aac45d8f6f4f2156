package com.evdazo.android.comm;

import static com.evdazo.android.comm.CommProject.errors;
import static com.evdazo.android.comm.CommProject.run;
import static com.evdazo.android.comm.CommProject.var;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.common.util.device.MessageQueueDriver;
import com.evdazo.listener.ActivityResultListener;
import com.evdazo.listener.ActivityResultProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The comm plug-in's device instructions run from a project file: VCR (encryption), SRB (reboot),
 * CPD (phone call).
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
}
