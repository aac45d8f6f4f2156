package com.evdazo.gui.voicepanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.evdazo.IMclAbortable;
import com.evdazo.IMclVoiceDialogProvider;
import com.evdazo.MclEngineProxy;
import com.evdazo.MclEngineProxyHelper;
import com.evdazo.android.common.util.R;
import com.evdazo.android.commonsplugin.PluginsProjectRunner;
import com.evdazo.gui.AppDimension;
import com.evdazo.gui.GuiToolbarButtonsTest;
import com.evdazo.gui.MclToolBar1;
import com.evdazo.gui.MclVoiceNotifier;
import com.evdazo.nativeengine.NativeEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The voice parts of a project that uses voice, with the host's part played as README.md shows it: the toolbar's
 * voice notifier, the voice panel the host opens, the voice key codes; and the panel's listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class GuiVoicePanelTest {

    /** The host's screen in the engine's process: its toolbar, and the voice dialog provider that opens the panel. */
    public static class VoiceHostActivity extends GuiToolbarButtonsTest.FormActivity implements IMclVoiceDialogProvider {
        final List<String> heard = new ArrayList<>();
        MclToolBar1 toolbar;
        private IMclAbortable calibration;
        private final CalibrationCanceler calibrationCanceler = () -> {
            if (calibration != null) calibration.Abort();
        };

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            MclEngineProxy.RegisterVoiceDialogProvider(this);
            toolbar = new MclToolBar1(this, null, null, Color.WHITE, AppDimension.DEFAULT, true, null);
            setContentView(toolbar);
        }

        @Override
        public boolean OnShowUserPreferences(String app) {
            heard.add("preferences " + app);
            runOnUiThread(() -> new VoicePanelDialog(calibrationCanceler).show(getSupportFragmentManager(), VoicePanelDialog.TAG));
            return true;
        }

        @Override
        public boolean OnCalibrationBegin(IMclAbortable op) {
            heard.add("calibration begins");
            calibration = op;
            VoiceCalibrationManager.getInstance().setCalibrationRunning(true);
            return true;
        }

        @Override
        public boolean OnCalibrationEnd(boolean success) {
            heard.add("calibration ends " + success);
            calibration = null;
            VoiceCalibrationManager.getInstance().setCalibrationRunning(false);
            return true;
        }

        @Override public boolean OnCalibrationSetMessage(String msg) { return true; }
        @Override public boolean OnCalibrationSetProgress(int percent) { return true; }
        @Override public void OnTrigger() { }
        @Override public void OnPitchChange() { }
        @Override public void OnSpeedChange() { }
        @Override public void OnVolumeChange() { }
        @Override public void OnHeadsetChanged() { }
        @Override public boolean OnUserTestResult(String test, long result) { return true; }
    }

    @Before
    public void startProgram() {
        PluginsProjectRunner.registerPlugins();
    }

    @After
    public void endProcess() {
        PluginsProjectRunner.endProcess();
        NativeEngine.resetRun(); // no voice project left for the next test
    }

    private static MclVoiceNotifier voiceNotifier(VoiceHostActivity host) {
        for (int i = 0; i < host.toolbar.getChildCount(); i++) {
            if (host.toolbar.getChildAt(i) instanceof MclVoiceNotifier) {
                return (MclVoiceNotifier) host.toolbar.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void voiceKeycodesReachTheVoiceServiceOfAVoiceProjectOnly() throws Exception {
        assertTrue(PluginsProjectRunner.run("@A=1")); // a project without voice
        assertNull(voiceNotifier(Robolectric.setupActivity(VoiceHostActivity.class)));
        MclEngineProxyHelper.onVoiceKeycode("V+"); // no voice service: it goes nowhere

        assertTrue(PluginsProjectRunner.run("#!VOICE", "@A=1"));
        MclEngineProxyHelper.onVoiceKeycode("V-");

        assertEquals(List.of("V-"), NativeEngine.voice().keycodes());
    }

    @Test
    public void voiceNotifierOpensThePanelThatTellsTheEngineItsSpeechTestCalibrationAndClose() throws Exception {
        assertTrue(PluginsProjectRunner.run("#!VOICE"));
        VoiceHostActivity host = Robolectric.setupActivity(VoiceHostActivity.class);
        voiceNotifier(host).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog panel = ((VoicePanelDialog) host.getSupportFragmentManager().findFragmentByTag(VoicePanelDialog.TAG)).getDialog();
        NativeEngine.Voice voice = NativeEngine.voice();
        assertEquals(List.of("preferences " + PluginsProjectRunner.lastProjectDir().getName()), host.heard);
        assertTrue(panel.isShowing());
        assertTrue(voice.showsUserPreferences());

        panel.findViewById(R.id.buttonSpeechTest).performClick();
        assertTrue(voice.inTestDialog());
        panel.findViewById(R.id.buttonClose).performClick(); // back to the main page
        assertFalse(voice.inTestDialog());

        panel.findViewById(R.id.buttonCalibration).performClick();
        assertEquals(List.of("calibration begins", "calibration ends true"), host.heard.subList(1, 3));

        panel.findViewById(R.id.buttonClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(panel.isShowing());
        assertFalse(voice.showsUserPreferences());
    }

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
