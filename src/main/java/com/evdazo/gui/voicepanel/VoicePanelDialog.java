/*
 * Hosts the voice settings dialog, a three-page ViewPager2 (info, main, speech test) whose title
 * and close button change with the page and whose controls switch between setup and calibration
 * modes. The dialog registers itself with the VoiceCalibrationManager singleton on construction,
 * and calibration state changes toggle whether it can be cancelled. Close, back and pause go
 * through the injected canceler before the dialog closes. The public On... methods read engine
 * named variables through MclEngineProxy into seek bars, or forward test results and headset
 * changes to weakly held page listeners.
 */
package com.evdazo.gui.voicepanel;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.common.util.R;
import com.evdazo.gui.MclDialog;
import com.evdazo.gui.voicepanel.seekbar.SeekBarHint;
import com.evdazo.listener.ActivityLifecycleListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VoicePanelDialog extends AppCompatDialogFragment implements ActivityLifecycleListener, MclDialog, CalibrationStateListener {

    public static final String TAG = VoicePanelDialog.class.getSimpleName();

    /**
     * Starts as an empty reference rather than null, and is replaced each time the adapter creates
     * a speech test page.
     */
    private WeakReference<SpeechTestResultListener> speechTestResultListener = new WeakReference<>(null);
    private ViewPager2 viewPager;
    /**
     * The adapter appends each info or main page it creates; entries are never removed, so cleared
     * references stay and are skipped on notification.
     */
    private final List<WeakReference<HeadsetChangeListener>> headsetChangeListeners = new ArrayList<>();
    /**
     * Keys of engine named variables; the audio source key is also read by the info page.
     */
    static final String VOICE_TTS_SPEED = "VOICE_TTS_SPEED";
    static final String VOICE_TTS_PITCH = "VOICE_TTS_PITCH";
    static final String VOICE_ASR_AUDIO_SOURCE = "VOICE_ASR_AUDIO_SOURCE";
    static final String AUDIO_MIXER_VOLUME_STEP = "AUDIO_MIXER_VOLUME_STEP";
    static final String AUDIO_MIXER_VOLUME_MAXSTEP = "AUDIO_MIXER_VOLUME_MAXSTEP";
    private DialogInterface.OnDismissListener onDismissListener = null;

    private final CalibrationCanceler calibrationCanceler;

    public VoicePanelDialog(CalibrationCanceler calibrationCanceler) {
        this.calibrationCanceler = calibrationCanceler;
        // The manager holds this dialog only weakly and the listener is never removed.
        VoiceCalibrationManager.getInstance().addCalibrationStateListener(this);
        // Starts non-cancelable; onCreateView then sets cancelability from the current calibration
        // state.
        setCancelable(false);
    }


    public void setupSettingsScreenLayout() {
    }

    public void setCalibrationProgress(int progress) {
    }

    @Override
    public void onPause() {
        // When the host pauses, any calibration is cancelled and the dialog dismissed; the
        // state-loss variant avoids an exception if instance state has already been saved.
        calibrationCanceler.cancelCalibration();
        dismissAllowingStateLoss();
        super.onPause();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Applied before the view is inflated, so a dialog opened mid-calibration cannot be
        // cancelled.
        updateCancelOnTouchOutside(VoiceCalibrationManager.getInstance().isCalibrationRunning());
        final View view = inflater.inflate(R.layout.voice_panel_dialog_root, null);
        final TextView voicePanelDialogTitle = view.findViewById(R.id.voicePanelDialogTitle);
        // Kept in a variable so the same listener can be restored when returning to the main page.
        final ImageButton buttonClose = view.findViewById(R.id.buttonClose);
        // Kept in a variable so the main page can reinstall it. It dismisses only if the running
        // flag is clear after the cancel call; if it is still set, the dialog stays open.
        final View.OnClickListener onMainFragmentCloseButtonClickListener = view1 -> {
            calibrationCanceler.cancelCalibration();
            if (!VoiceCalibrationManager.getInstance().isCalibrationRunning()) {
                dismiss();
            }
        };
        if(buttonClose != null) buttonClose.setOnClickListener(onMainFragmentCloseButtonClickListener);
        viewPager = view.findViewById(R.id.viewPager);
        // Page state is neither saved nor restored, and swiping is off, so the page changes only
        // through setCurrentItem calls.
        viewPager.setSaveEnabled(false);
        viewPager.setUserInputEnabled(false);
        VoicePanelFragmentAdapter voicePanelFragmentAdapter = new VoicePanelFragmentAdapter(this);
        viewPager.setAdapter(voicePanelFragmentAdapter);
        viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        if(buttonClose != null) {
            // Registered only when the layout has a close button. Without one, page changes also
            // skip the title update and the voice service enter and leave test calls.
            viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    final View view = getView();
                    switch (position) {
                        case VoicePanelFragmentAdapter.PAGE_INFO:
                        case VoicePanelFragmentAdapter.PAGE_SPEECH_TEST:
                            // Entering the test page notifies the voice service and clears the
                            // previous result by sending empty text with time 0.
                            if(position == VoicePanelFragmentAdapter.PAGE_SPEECH_TEST) {
                                MclEngineProxy.GetVoiceService().EnterTestDialog();
                                final SpeechTestResultListener speechTestResultListener = VoicePanelDialog.this.speechTestResultListener.get();
                                if(speechTestResultListener != null) {
                                    speechTestResultListener.onSpeechTestResult("", 0);
                                }
                            }
                            voicePanelDialogTitle.setText(position == VoicePanelFragmentAdapter.PAGE_INFO ? R.string.speech_info : R.string.speech_test);
                            // On the info and test pages the close button acts as a back button
                            // that returns to the main page.
                            buttonClose.setOnClickListener(view1 -> {
                                viewPager.setCurrentItem(VoicePanelFragmentAdapter.PAGE_MAIN);
                            });
                            buttonClose.setImageResource(R.drawable.ic_back_white);
                            break;
                        case VoicePanelFragmentAdapter.PAGE_MAIN:
                            // Returning to the main page leaves the test dialog, restores the
                            // original close listener and icon, and reapplies setup or calibration
                            // mode from the manager's current flag.
                            MclEngineProxy.GetVoiceService().LeaveTestDialog();
                            buttonClose.setOnClickListener(onMainFragmentCloseButtonClickListener);
                            buttonClose.setImageResource(R.drawable.ic_close_white);
                            if (view != null) {
                                setUIMode(VoiceCalibrationManager.getInstance().isCalibrationRunning(), view);
                            }
                            break;
                    }
                }
            });
        }
        // Opens on the main page, position 1, rather than on position 0, the info page, and does
        // so without animation.
        viewPager.setCurrentItem(VoicePanelFragmentAdapter.PAGE_MAIN, false);
        return view;
    }

    /**
     * Only the latest listener is kept; an earlier one is replaced.
     */
    void registerSpeechTestResultListener(SpeechTestResultListener speechTestResultListener) {
        this.speechTestResultListener = new WeakReference<>(speechTestResultListener);
    }

    void registerHeadsetChangeListener(HeadsetChangeListener headsetChangeListener) {
        headsetChangeListeners.add(new WeakReference<>(headsetChangeListener));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Only the Back key-down is consumed; every other key or action returns false for default
        // handling. During calibration Back only cancels; from the info or test page it returns to
        // main; on main it dismisses.
        dialog.setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
            if(keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                if (VoiceCalibrationManager.getInstance().isCalibrationRunning()) {
                    calibrationCanceler.cancelCalibration();
                } else if(viewPager != null) {
                    final int currentPagePosition = viewPager.getCurrentItem();
                    if(currentPagePosition == VoicePanelFragmentAdapter.PAGE_SPEECH_TEST || currentPagePosition == VoicePanelFragmentAdapter.PAGE_INFO) {
                        viewPager.setCurrentItem(VoicePanelFragmentAdapter.PAGE_MAIN);
                    } else {
                        dismiss();
                    }
                }
                return true;
            }
            return false;
        });
        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // These voice service calls run on every dismissal, even if the test page was never
        // opened; the optional external listener is told afterwards.
        MclEngineProxy.GetVoiceService().LeaveTestDialog();
        MclEngineProxy.GetVoiceService().OnCloseUserPreferences();
        if(onDismissListener != null) onDismissListener.onDismiss(dialog);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /**
     * The title reflects calibration or setup, and the control visibility is applied to views
     * under the given root.
     */
    private void setUIMode(boolean isCalibrating, final View view) {
        final TextView voicePanelDialogTitle = view.findViewById(R.id.voicePanelDialogTitle);
        voicePanelDialogTitle.setText(isCalibrating ? R.string.speech_calibration : R.string.speech_setup);
        setUiModeForFragment(isCalibrating, view);
    }

    /**
     * Each view is looked up under the given root and skipped if absent. Calibrating shows the
     * cancel button and message and hides the calibration, test and info buttons and the gauges;
     * otherwise the reverse.
     */
    static void setUiModeForFragment(final boolean isCalibrating, final View view) {
        final View cancelCalibrationButton = view.findViewById(R.id.buttonCancelCalibration);
        final View calibrationButton = view.findViewById(R.id.buttonCalibration);
        final View speechTestButton = view.findViewById(R.id.buttonSpeechTest);
        final View infoButton = view.findViewById(R.id.buttonInfoScreen);
        final TextView calibrationMessage = view.findViewById(R.id.calibrationMessage);
        final View gaugesLayout = view.findViewById(R.id.speechGauges);
        if(cancelCalibrationButton != null) cancelCalibrationButton.setVisibility(isCalibrating ? View.VISIBLE : View.GONE);
        if(calibrationButton != null) calibrationButton.setVisibility(isCalibrating ? View.GONE : View.VISIBLE);
        if(speechTestButton != null) speechTestButton.setVisibility(isCalibrating ? View.GONE : View.VISIBLE);
        if(infoButton != null) infoButton.setVisibility(isCalibrating ? View.GONE : View.VISIBLE);
        if(calibrationMessage != null) calibrationMessage.setVisibility(isCalibrating ? View.VISIBLE : View.GONE);
        if(gaugesLayout != null) gaugesLayout.setVisibility(isCalibrating ? View.GONE : View.VISIBLE);
    }

    /**
     * Does nothing when the fragment has no view, before creation or after destruction.
     */
    public void onCalibrationBegin() {
        final View view = getView();
        if (view != null) {
            setUIMode(true, view);
        }
    }

    public void onCalibrationEnd() {
        final View view = getView();
        if (view != null) {
            setUIMode(false, view);
            // getHandler is null when the view is not attached; in that case the message is never
            // scheduled to be cleared.
            final Handler pidBackgroundThreadHandler = view.getHandler();
            if (pidBackgroundThreadHandler != null) {
                // Removing first means repeated end events restart the 5000 ms delay instead of
                // queuing several clears.
                pidBackgroundThreadHandler.removeCallbacks(eraseCalibrationMessageTextViewRunnable);
                pidBackgroundThreadHandler.postDelayed(eraseCalibrationMessageTextViewRunnable, 5000);
            }
        }
    }

    /**
     * After the delay the text is blanked and the mode is re-read, so if a new calibration started
     * within the 5 s, the calibration layout stays.
     */
    final Runnable eraseCalibrationMessageTextViewRunnable = () -> {
        final View view = getView();
        if (view != null) {
            final TextView calibrationMessageTextView = view.findViewById(R.id.calibrationMessage);
            if (calibrationMessageTextView != null) {
                calibrationMessageTextView.setText("");
            }
            setUIMode(VoiceCalibrationManager.getInstance().isCalibrationRunning(), view);
        }
    };

    public void setCalibrationMessage(final String message) {
        final View view = getView();
        if (view != null) {
            // The mode is reapplied first, so the message view is visible only while calibration
            // is running.
            setUIMode(VoiceCalibrationManager.getInstance().isCalibrationRunning(), view);
            final TextView calibrationMessageTextView = view.findViewById(R.id.calibrationMessage);
            if (calibrationMessageTextView != null) {
                calibrationMessageTextView.setText(message);
            }
        }
    }

    public void OnVolumeChange() {
        final String value =  MclEngineProxy.GetNamedVariable(AUDIO_MIXER_VOLUME_STEP);
        final String max = MclEngineProxy.GetNamedVariable(AUDIO_MIXER_VOLUME_MAXSTEP);
        try {
            final View view = getView();
            if(view != null) {
                final SeekBarHint volumeSeekBar = view.findViewById(R.id.seekBarVolume);
                // Integer division maps the step onto 0–100: step 7 of max 15 gives 700 / 15 = 46.
                if(volumeSeekBar != null) volumeSeekBar.setProgress(Integer.parseInt(value) * 100 / Integer.parseInt(max));
            }
        } catch (final NumberFormatException e) {
            Log.e(TAG, String.format("One of \"%s\" or \"%s\" of variable %s and %s is not number.", value, max, AUDIO_MIXER_VOLUME_STEP, AUDIO_MIXER_VOLUME_MAXSTEP), e);
        }
    }

    public void OnSpeedChange() {
        final String value = MclEngineProxy.GetNamedVariable(VOICE_TTS_SPEED);
        try {
            final View view = getView();
            if(view != null) {
                final SeekBarHint speedSeekBar = view.findViewById(R.id.seekBarSpeed);
                // The raw variable value is used as the progress, without the percent scaling used
                // for volume.
                if(speedSeekBar != null) speedSeekBar.setProgress(Integer.parseInt(value));
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, String.format("Value \"%s\" of variable %s is not number.", value, VOICE_TTS_SPEED));
        }
    }

    public void OnPitchChanged() {
        final String value = MclEngineProxy.GetNamedVariable(VOICE_TTS_PITCH);
        try {
            final View view = getView();
            if(view != null) {
                final SeekBarHint pitchSeekBar = view.findViewById(R.id.seekBarPitch);
                if(pitchSeekBar != null) pitchSeekBar.setProgress(Integer.parseInt(value));
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, String.format("Value \"%s\" of variable %s is not number.", value, VOICE_TTS_PITCH));
        }
    }

    @Override
    public View getVoiceMclView() {
        return null;
    }

    @Override
    public void interruptMe() {
        //do nothing
    }

    public void OnUserTestResult(String result, long timeMsec) {
        // The result is dropped if no test page has been created or if that page has been
        // collected.
        if(speechTestResultListener != null) {
            final SpeechTestResultListener speechTestResultListener = this.speechTestResultListener.get();
            if(speechTestResultListener != null){
                speechTestResultListener.onSpeechTestResult(result, timeMsec);
            }
        }
    }

    public void OnHeadsetChanged() {
        // Walks every stored reference by index and skips collected ones; listeners run on the
        // caller's thread.
        for(int i = 0; i < headsetChangeListeners.size(); ++i) {
            final HeadsetChangeListener headsetChangeListener = headsetChangeListeners.get(i).get();
            if(headsetChangeListener != null) {
                headsetChangeListener.onHeadsetChanged();
            }
        }
    }

    @Override
    public void onCalibrationStateChanged(boolean isCalibrationRunning) {
        // Ignored while the dialog is detached; the next onCreateView reads the current state
        // again.
        final FragmentActivity activity = getActivity();
        if(activity == null) {
            return;
        }
        // Posted to the UI thread because the manager notifies on whichever thread set the flag.
        activity.runOnUiThread(() -> {
            updateCancelOnTouchOutside(isCalibrationRunning);
        });
    }

    /**
     * Sets full cancelability, covering both Back and outside touches, to the opposite of the
     * running flag.
     */
    private void updateCancelOnTouchOutside(boolean isCalibrationRunning) {
        setCancelable(!isCalibrationRunning);
    }
}
