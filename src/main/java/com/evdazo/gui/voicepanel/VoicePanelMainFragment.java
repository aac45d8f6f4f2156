/*
 * Drives the voice settings page. It reads engine named variables to set up the volume, TTS speed
 * and TTS pitch seek bars, writes each new value back as a bar moves, and speaks the new step
 * through the TTS service. A background thread, started on attach and stopped on detach, polls the
 * voice energy and threshold variables every 150 ms to drive the meters. Each pass also enables or
 * disables the calibration and speech test buttons from the ASR audio source. initUi fills the
 * cached view fields that this thread reads, and a headset change reloads the volume range.
 */
package com.evdazo.gui.voicepanel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.common.util.R;
import com.evdazo.android.commons.addon.voice.IMclTTSService;
import com.evdazo.gui.voicepanel.seekbar.SeekBarHint;

public class VoicePanelMainFragment extends Fragment implements HeadsetChangeListener {

    private static final String TAG = VoicePanelMainFragment.class.getSimpleName();
    /**
     * Named variable keys polled by the refresh thread; energy is read as-is, the threshold is
     * stored scaled by 100.
     */
    private static final String VOICE_ENERGY_LEVEL = "VOICE_ENERGY_LEVEL";
    private static final String VOICE_FX_THRESHOLD = "VOICE_FX_THRESHOLD";
    /**
     * Speed and pitch are handled as steps 1..10, shown on a seek bar as progress 0..9 and stored
     * as 10..100.
     */
    private static final int PITCH_MIN = 1;
    private static final int PITCH_MAX = 10;
    private static final int SPEED_MIN = 1;
    private static final int SPEED_MAX = 10;
    private static final int UI_REFRESH_RATE = 150; // ms
    /**
     * Created in onAttach and cleared in onDetach, so a new thread runs for each attachment.
     */
    @Nullable
    private RefreshThread refreshThread;
    /**
     * View fields stay null until initUi runs, which is after the refresh thread has started, so
     * the thread null-checks them.
     */
    @Nullable
    private ProgressBar vumeter;
    @Nullable
    private ProgressBar vumeterThreshold;
    @Nullable
    private SeekBar seekBarThreshold;
    @Nullable
    private AppCompatImageButton buttonCalibration;
    @Nullable
    private AppCompatButton buttonSpeechTest;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.voice_panel_dialog_main, container, false);

        ImageButton infoButton = view.findViewById(R.id.buttonInfoScreen);
        if (infoButton != null) {
            infoButton.setOnClickListener(btn -> {
                // The pager is looked up through the root view rather than this fragment's own
                // layout, then switched to page index 0.
                ViewPager2 viewPager2 = btn.getRootView().findViewById(R.id.viewPager);
                viewPager2.setCurrentItem(0);
            });
        }

        Button speechTestButton = view.findViewById(R.id.buttonSpeechTest);
        if (speechTestButton != null) {
            speechTestButton.setOnClickListener(btn -> {
                ViewPager2 viewPager = btn.getRootView().findViewById(R.id.viewPager);
                viewPager.setCurrentItem(2);
            });
        }
        //event listeners
        initUi(view);
        // Applies the current calibration state so a panel reopened mid-calibration shows the
        // matching mode and last message.
        VoicePanelDialog.setUiModeForFragment(VoiceCalibrationManager.getInstance().isCalibrationRunning(), view);
        ((TextView) view.findViewById(R.id.calibrationMessage)).setText(VoiceCalibrationManager.getInstance().getLastCalibrationMessage());
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Starts before onCreateView, so the first polls may find the view fields still null.
        refreshThread = new RefreshThread();
        refreshThread.start();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (refreshThread != null) {
            // Only sets the flag; the thread finishes its current pass and its wait of up to 150
            // ms before exiting.
            refreshThread.flagStop();
            refreshThread = null;
        }
    }

    private void initUi(View view) {
        ((TextView) view.findViewById(R.id.operator_name))
                .setText(MclEngineProxy.GetNamedVariable("USR_NAME"));
        final SeekBarHint volumeHint = (SeekBarHint) view.findViewById(R.id.seekBarVolume);
        try {
            // The max is set before the progress so the stored step is not clamped against the
            // bar's previous max.
            int vol = getInt("AUDIO_MIXER_VOLUME_STEP");
            volumeHint.setMax(getInt("AUDIO_MIXER_VOLUME_MAXSTEP"));
            volumeHint.setProgress(vol);
        } catch (InvalidNamedVariableValueException e) {
            // On a non-numeric value the bar keeps its layout defaults, but the listener below is
            // still attached.
            Log.e(TAG, String.format("Could not initialize Volume speed gauge (sys var %s => %s)", e.variableName, e.rawValue), e);
        }
        volumeHint.setOnSeekBarChangeListener(new SetSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Volume progress is stored as the raw step; setBoundedInt rejects anything
                // outside 0..100.
                setBoundedInt("AUDIO_MIXER_VOLUME_STEP", progress);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                say(seekBar.getProgress());
            }
        });
        final SeekBarHint speedHint = (SeekBarHint) view.findViewById(R.id.seekBarSpeed);
        try {
            // A stored speed of 70 gives progress 70/10 - 1 = 6; a value such as 75 truncates to 6
            // and is rewritten as 70 on the next change.
            speedHint.setMax(SPEED_MAX - SPEED_MIN);
            speedHint.setProgress((getInt("VOICE_TTS_SPEED") / 10) - 1);
        } catch (InvalidNamedVariableValueException e) {
            Log.e(TAG, String.format("Could not initialize TTS speed gauge (sys var %s => %s)", e.variableName, e.rawValue), e);
        }
        speedHint.setOnSeekBarChangeListener(new SetSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Inverse of the mapping above: progress 6 becomes step 7 and is stored as 70.
                setBoundedInt("VOICE_TTS_SPEED", getScaledValueFromProgress(progress + SPEED_MIN));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Announces the 1-based step, not the stored percentage.
                say(seekBar.getProgress() + 1);
            }
        });
        final SeekBarHint pitchHint = (SeekBarHint) view.findViewById(R.id.seekBarPitch);
        try {
            final int maxPitchSeekBarValue = PITCH_MAX - PITCH_MIN;
            pitchHint.setMax(maxPitchSeekBarValue);
            final int currentVoicePitchValue = getInt("VOICE_TTS_PITCH");
            // Same mapping as speed: a stored pitch of 40 gives progress 3.
            pitchHint.setProgress((currentVoicePitchValue / 10) - 1); //int division
        } catch (InvalidNamedVariableValueException e) {
            Log.e(TAG, String.format("Could not initialize TTS pitch gauge (sys var %s => %s)", e.variableName, e.rawValue), e);
        }
        pitchHint.setOnSeekBarChangeListener(new SetSeekBarListener() {
            @Override
            public void onProgressChanged(@NonNull SeekBar seekBar, int progress, boolean fromUser) {
                int newProgress = progress + PITCH_MIN;
                int scaledValue = getScaledValueFromProgress(newProgress);
                setBoundedInt("VOICE_TTS_PITCH", scaledValue);
            }

            @Override
            public void onStopTrackingTouch(@NonNull SeekBar seekBar) {
                say(seekBar.getProgress() + PITCH_MIN);
            }
        });
        // buttons
        final AppCompatImageButton set_v = view.findViewById(R.id.buttonVolumeDown);
        final AppCompatImageButton add_v = view.findViewById(R.id.buttonVolumeUp);
        final AppCompatImageButton set_s = view.findViewById(R.id.buttonSpeedDown);
        final AppCompatImageButton add_s = view.findViewById(R.id.buttonSpeedUp);
        final AppCompatImageButton set_p = view.findViewById(R.id.buttonPitchDown);
        final AppCompatImageButton add_p = view.findViewById(R.id.buttonPitchUp);
        // incrementProgressBy fires onProgressChanged, which stores the value, and the bar clamps
        // at 0 and max. The step is announced even when the bar was already at a limit.
        set_v.setOnClickListener(v -> {
            volumeHint.incrementProgressBy(-1);
            say(volumeHint.getProgress());
        });
        add_v.setOnClickListener(v -> {
            volumeHint.incrementProgressBy(1);
            say(volumeHint.getProgress());
        });
        set_s.setOnClickListener(v -> {
            speedHint.incrementProgressBy(-1);
            // Speed and pitch buttons announce progress + 1 to match the 1..10 step the listeners
            // use.
            say(speedHint.getProgress() + 1);
        });
        add_s.setOnClickListener(v -> {
            speedHint.incrementProgressBy(1);
            say(speedHint.getProgress() + 1);
        });
        set_p.setOnClickListener(v -> {
            pitchHint.incrementProgressBy(-1);
            say(pitchHint.getProgress() + 1);
        });
        add_p.setOnClickListener(v -> {
            pitchHint.incrementProgressBy(1);
            say(pitchHint.getProgress() + 1);
        });

        this.vumeter = view.findViewById(R.id.progressBarVuMeterEnergy);
        this.vumeterThreshold = view.findViewById(R.id.progressBarVuMeterThreshold);
        this.seekBarThreshold = view.findViewById(R.id.seekBarThreshold);
        this.buttonCalibration = view.findViewById(R.id.buttonCalibration);
        this.buttonSpeechTest = view.findViewById(R.id.buttonSpeechTest);
        // The threshold bar is display-only; the refresh thread sets its progress.
        seekBarThreshold.setEnabled(false);

        View buttonCalibration = view.findViewById(R.id.buttonCalibration);
        // Starting a calibration goes through the voice service, while cancelling goes through
        // VoiceCalibrationManager.
        buttonCalibration.setOnClickListener(b -> {
            MclEngineProxy.GetVoiceService().RequestCalibration();
        });

        View buttonCancelCalibration = view.findViewById(R.id.buttonCancelCalibration);
        if (buttonCancelCalibration != null) {
            buttonCancelCalibration.setOnClickListener(b -> {
                VoiceCalibrationManager.getInstance().cancelCalibration();
            });
        }
    }

    @Override
    public void onHeadsetChanged() {
        // Repeats the volume setup from initUi so the range and step are re-read from the engine
        // after the headset state changes.
        final SeekBarHint volumeHint = getView().findViewById(R.id.seekBarVolume);
        try {
            int vol = getInt("AUDIO_MIXER_VOLUME_STEP");
            volumeHint.setMax(getInt("AUDIO_MIXER_VOLUME_MAXSTEP"));
            volumeHint.setProgress(vol);
        } catch (InvalidNamedVariableValueException e) {
            Log.e(TAG, String.format("Could not initialize Volume speed gauge (sys var %s => %s)", e.variableName, e.rawValue), e);
        }
    }

    /**
     * The refresh thread
     */
    private class RefreshThread extends Thread {
        /**
         * Read and written only through synchronized methods, so the UI thread's stop request is
         * seen by the polling loop.
         */
        private boolean isRunning = true;

        protected synchronized void flagStop() {
            this.isRunning = false;
        }

        private synchronized boolean isRunning() {
            return this.isRunning;
        }

        @SuppressLint("DefaultLocale")
        @Override
        public void run() {


            while (isRunning()) {
                if (VoicePanelMainFragment.this.vumeter != null) {
                    try {
                        // The float is truncated to int before scaling.
                        int value = (int) VoicePanelMainFragment.this.getFloat(VOICE_ENERGY_LEVEL);
                        // Maps -72..18 to 0..100; for example -27 gives (45*100)/90 = 50, and
                        // values outside that range give progress outside 0..100.
                        value = ((value + 72) * 100) / 90; //[-72;18] -> [0,100]
                        VoicePanelMainFragment.this.vumeter.setProgress(value);
                        int valueThreshold;
                        if (VoicePanelMainFragment.this.vumeterThreshold != null && VoicePanelMainFragment.this.seekBarThreshold != null) {
                            valueThreshold = (int) VoicePanelMainFragment.this.getFloat(VOICE_FX_THRESHOLD);
                            // A stored -3600 becomes -36, then (36*100)/90 = 40.
                            valueThreshold = (((valueThreshold / 100) + 72) * 100) / 90; // VOICE_FX_THRESHOLD is stored scaled by 100
                            // the threshold indicator never goes past the energy indicator
                            VoicePanelMainFragment.this.vumeterThreshold.setProgress(Math.min(valueThreshold, value));
                            // The seek bar gets the unclamped threshold; only the overlay meter is
                            // limited to the energy level.
                            VoicePanelMainFragment.this.seekBarThreshold.setProgress(valueThreshold);
                        }
                    } catch (InvalidNamedVariableValueException e) {
                        Log.e(TAG, String.format("could not update gauge (sys var %s => %s)", e.variableName, e.rawValue), e);
                    }
                }
                FragmentActivity activity = VoicePanelMainFragment.this.getActivity();
                if (activity != null) {
                    // Button state is set on the UI thread. An audio source of "N", compared
                    // case-insensitively, disables both buttons; any other value enables them.
                    activity.runOnUiThread(() -> {
                        String audioSource = MclEngineProxy.GetNamedVariable("VOICE_ASR_AUDIO_SOURCE");
                        if (VoicePanelMainFragment.this.buttonCalibration != null && VoicePanelMainFragment.this.buttonSpeechTest != null) {
                            if ("N".equalsIgnoreCase(audioSource)) {
                                VoicePanelMainFragment.this.buttonCalibration.setEnabled(false);
                                VoicePanelMainFragment.this.buttonSpeechTest.setEnabled(false);
                            } else {
                                VoicePanelMainFragment.this.buttonCalibration.setEnabled(true);
                                VoicePanelMainFragment.this.buttonSpeechTest.setEnabled(true);
                            }
                        }
                    });
                }
                // Waiting on the thread's own monitor acts as a 150 ms pause per pass, since
                // nothing in this class calls notify on it.
                synchronized (this){
                    try {
                        this.wait(UI_REFRESH_RATE);
                    } catch (InterruptedException ex) {
                        Log.e(TAG, "", ex);
                    }
                }
            }
        }
    }

    @SuppressWarnings("WeakerAccess")
    private static class InvalidNamedVariableValueException extends Exception {
        /**
         * Carries the variable name and raw text so callers can log which variable failed and why.
         */
        private final String variableName;
        private final String rawValue;

        InvalidNamedVariableValueException(String variableName, String rawValue) {
            this.variableName = variableName;
            this.rawValue = rawValue;
        }
    }

    /**
     * Parse failures are logged here at debug level and rethrown as a checked exception, so each
     * caller must decide how to degrade.
     */
    private int getInt(String namedVariable) throws InvalidNamedVariableValueException {
        String rawValue = MclEngineProxy.GetNamedVariable(namedVariable);
        try {
            return Integer.parseInt(rawValue);
        } catch (NumberFormatException e) {
            Log.d(TAG, String.format("System variable %s has value \"%s\", which is not an integer", namedVariable, rawValue));
            throw new InvalidNamedVariableValueException(namedVariable, rawValue);
        }
    }

    private float getFloat(String namedVariable) throws InvalidNamedVariableValueException {
        String rawValue = MclEngineProxy.GetNamedVariable(namedVariable);
        try {
            return Float.parseFloat(rawValue);
        } catch (NumberFormatException e) {
            Log.d(TAG, String.format("System variable %s has value \"%s\", which is not a float", namedVariable, rawValue));
            throw new InvalidNamedVariableValueException(namedVariable, rawValue);
        }
    }

    /**
     * Accepts only 0..100 inclusive, which covers the volume step and the 10..100 speed and pitch
     * values; anything else is logged and not stored.
     */
    private void setBoundedInt(String namedVariable, int value) {
        // validation for common mistakes
        if (value >= 0 && value <= 100) {
            MclEngineProxy.SetNamedVariable(namedVariable, String.valueOf(value));
        } else {
            Log.e(TAG, String.format("Trying to set variable \"%s\" with value %d. Must be an integer between 0 and 100.", namedVariable, value));
        }
    }

    /**
     * The OP_VOLUME_PROMPT template has %1 replaced by the value, or the bare number is spoken
     * when there is no template. Nothing is spoken if no TTS service is available.
     */
    private void say(int value) {
        IMclTTSService tts = MclEngineProxy.GetTTSService();
        if (tts != null) {
            String txt = MclEngineProxy.GetVoiceService().GetStringResource("OP_VOLUME_PROMPT");
            if (txt == null) {
                tts.PromptOut(Integer.toString(value));
            } else {
                tts.PromptOut(txt.replace("%1", Integer.toString(value)));
            }
        }
    }

    /**
     * calculate the speed/pitch percentage value from the given seekBar step
     *
     * @param value speed/pitch step
     * @return percentage value (step * 10)
     */
    private static int getScaledValueFromProgress(int value) {
        // Step 7 gives 7*100/10 = 70.
        return value * 100 / 10;
    }

    /**
     * Supplies an empty onStartTrackingTouch so each seek bar listener only implements the other
     * two callbacks.
     */
    private abstract static class SetSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

    }
}
