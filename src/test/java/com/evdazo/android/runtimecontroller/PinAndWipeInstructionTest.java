package com.evdazo.android.runtimecontroller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.evdazo.MclEnvironment;
import com.evdazo.MclFunctionParams;
import com.evdazo.android.common.util.SmartCollection;
import com.evdazo.nativeengine.NativeEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDevicePolicyManager;

/** SKG's refusals under the device's password policy (the instruction as the plug-in builds it; the jobs run from projects in RuntimeControllerPluginTest). */
@RunWith(RobolectricTestRunner.class)
public class PinAndWipeInstructionTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    private final ShadowDevicePolicyManager shadowDpm = shadowOf(dpm);

    /** Runs the instruction of a project line; returns the error it set, or null. */
    private String skg(String... fields) {
        long env = NativeEngine.newEnvironment();
        SmartCollection line = new SmartCollection(new MclFunctionParams(NativeEngine.newFunctionParams(fields)), new MclEnvironment(env));
        new SKGInstruction(line).execute(context, line.getMclEnvironment());
        return NativeEngine.environmentError(env);
    }

    @Test
    public void skgReportsAPinRefusedByThePasswordPolicy() {
        ComponentName admin = new ComponentName(context, "com.evdazo.android.common.util.admin.MclDeviceAdminReceiver");
        shadowDpm.setActiveAdmin(admin);
        dpm.setPasswordQuality(admin, DevicePolicyManager.PASSWORD_QUALITY_NUMERIC);
        dpm.setPasswordMinimumLength(admin, 6);
        assertEquals("1 Fail to set pin code : new pin code is not meeting quality requirements", skg("SKG", "S", "12"));
        assertEquals("1 Fail to clear pin code : current password policy requires pin code", skg("SKG", "C"));
    }
}
