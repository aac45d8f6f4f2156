package com.evdazo.gui.voicepanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.evdazo.android.common.util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The voice panel's speech test and calibration report their results to their listeners. */
@RunWith(RobolectricTestRunner.class)
public class GuiVoicePanelTest {

    private static int starRes(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void speechTestResultIsShownByItsFragment() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        VoicePanelSpeechTestFragment fragment = new VoicePanelSpeechTestFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        SpeechTestResultListener listener = fragment;

        listener.onSpeechTestResult("pick up order", 3);
        shadowOf(Looper.getMainLooper()).idle();

        View root = fragment.getView();
        assertEquals("pick up order", ((TextView) root.findViewById(R.id.voiceTestResult)).getText().toString());
        assertEquals(R.drawable.ic_speech_star_full, starRes(root, R.id.imageViewSpeechStar3));
        assertEquals(R.drawable.ic_speech_star_empty, starRes(root, R.id.imageViewSpeechStar4));
    }

    @Test
    public void calibrationStateAndCancelReachTheirListeners() {
        VoiceCalibrationManager manager = VoiceCalibrationManager.getInstance();
        List<Boolean> states = new ArrayList<>();
        CalibrationStateListener listener = states::add;
        boolean[] canceled = {false};
        CalibrationCanceler canceler = () -> canceled[0] = true;
        manager.addCalibrationStateListener(listener);
        manager.setCalibrationCanceler(canceler);

        manager.setCalibrationRunning(true);
        manager.cancelCalibration();
        manager.setCalibrationRunning(false);

        assertEquals(List.of(true, false), states);
        assertTrue(canceled[0]);
        assertEquals(false, manager.isCalibrationRunning());
    }
}
