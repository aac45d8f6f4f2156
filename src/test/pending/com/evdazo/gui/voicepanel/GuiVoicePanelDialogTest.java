package com.evdazo.gui.voicepanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.evdazo.android.common.util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Waits for the engine stand-in's voice service: VoicePanelDialog calls MclEngineProxy.GetVoiceService()
 * (LeaveTestDialog) as it opens on its main page, and the stand-in returns null there (NullPointerException).
 */
@RunWith(RobolectricTestRunner.class)
public class GuiVoicePanelDialogTest {

    @Test
    public void panelOpensOnItsMainPageAndFollowsTheCalibration() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        FragmentActivity activity = controller.setup().get();
        boolean[] canceled = {false};
        VoicePanelDialog panel = new VoicePanelDialog(() -> canceled[0] = true);
        panel.show(activity.getSupportFragmentManager(), VoicePanelDialog.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        View root = panel.getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.buttonCalibration).getVisibility());

        // the voice service reports a calibration: the panel shows it and cannot be cancelled meanwhile
        VoiceCalibrationManager.getInstance().setCalibrationRunning(true);
        panel.onCalibrationBegin();
        panel.setCalibrationMessage("Say: one two three");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.speech_calibration),
                ((TextView) root.findViewById(R.id.voicePanelDialogTitle)).getText().toString());
        assertEquals("Say: one two three", ((TextView) root.findViewById(R.id.calibrationMessage)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.buttonCalibration).getVisibility());
        assertEquals(false, panel.isCancelable());

        root.findViewById(R.id.buttonClose).performClick(); // asks the calibration to stop, the panel stays
        assertTrue(canceled[0]);
        assertTrue(panel.getDialog().isShowing());

        VoiceCalibrationManager.getInstance().setCalibrationRunning(false);
        panel.onCalibrationEnd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.speech_setup),
                ((TextView) root.findViewById(R.id.voicePanelDialogTitle)).getText().toString());
        assertEquals(true, panel.isCancelable());
    }
}
