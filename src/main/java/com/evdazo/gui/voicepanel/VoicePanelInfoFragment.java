/*
 * Fills the info page with the engine or client package version, the active ASR and TTS languages,
 * and the current audio input device. For a Bluetooth device it adds the battery level, name and
 * MAC address. All values are engine named variables read through MclEngineProxy when the view is
 * created. Headset fields are rebuilt on the UI thread when the dialog forwards a headset change;
 * language and version fields are not refreshed.
 */
package com.evdazo.gui.voicepanel;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.common.util.R;
import com.evdazo.intent.Const;

public class VoicePanelInfoFragment extends Fragment implements HeadsetChangeListener {

    private static final String VOICE_ASR_ACTIVE = "VOICE_ASR_ACTIVE";
    private static final String VOICE_TTS_ACTIVE = "VOICE_TTS_ACTIVE";

    private static final String AUDIO_BTH_BATTERY_LEVEL = "AUDIO_BTH_BATTERY_LEVEL";
    private static final String AUDIO_BTH_MAC = "AUDIO_BTH_MAC";
    private static final String AUDIO_BTH_NAME = "AUDIO_BTH_NAME";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The casts below assume each ID is a TextView in this layout; a missing view would throw.
        final View view = inflater.inflate(R.layout.voice_panel_info_dialog, container, false);
        ((TextView)view.findViewById(R.id.textViewVoiceEngineVersion)).setText(getRuntimeVersionName());
        updateHeadsetInfo(view);
        ((TextView)view.findViewById(R.id.textViewASRLanguages)).setText(MclEngineProxy.GetNamedVariable(VOICE_ASR_ACTIVE));
        ((TextView)view.findViewById(R.id.textViewTTSLanguages)).setText(MclEngineProxy.GetNamedVariable(VOICE_TTS_ACTIVE));
        return view;
    }

    /**
     * Every helper re-reads the audio source variable, so each field reflects the source at the
     * moment it is read.
     */
    private void updateHeadsetInfo(final View view) {
        final String bluetoothHeadsetLevel = getHeadsetBatteryLevel();
        if (!bluetoothHeadsetLevel.isEmpty()) {
            // "%%" emits a literal percent sign, so level "80" gives "Bat 80 %"; an empty level
            // clears the field instead.
            final String batteryLevelString = String.format("Bat %s %%", bluetoothHeadsetLevel);
            ((TextView)view.findViewById(R.id.textViewBTHeadsetBatteryLvl)).setText(batteryLevelString);
        } else {
            ((TextView)view.findViewById(R.id.textViewBTHeadsetBatteryLvl)).setText("");
        }
        ((TextView)view.findViewById(R.id.textViewHeadsetBTname)).setText(getHeadsetBTName());
        ((TextView)view.findViewById(R.id.textViewHeadsetMacAddress)).setText(getHeadsetMacAddress());
    }

    private String getRuntimeVersionName() {
        // In agent context the engine package version is shown; otherwise the client package
        // version is shown.
        if (Const.isAgentContext()) {
            return Const.getPackageVersionName(Const.getEnginePackageName());
        } else {
            return Const.getPackageVersionName(Const.getClientPackageName());
        }
    }

    private String getHeadsetBatteryLevel() {
        final String audioSource = MclEngineProxy.GetNamedVariable(VoicePanelDialog.VOICE_ASR_AUDIO_SOURCE);
        // Only source "B", in any case, yields a battery level; the receiver form here expects a
        // non-null value.
        if (!audioSource.equalsIgnoreCase("B")) {
            return "";
        }
        return MclEngineProxy.GetNamedVariable(AUDIO_BTH_BATTERY_LEVEL);

    }

    private String getHeadsetBTName() {
        final String audioSource = MclEngineProxy.GetNamedVariable(VoicePanelDialog.VOICE_ASR_AUDIO_SOURCE);

        if ("B".equalsIgnoreCase(audioSource)) {
            return MclEngineProxy.GetNamedVariable(AUDIO_BTH_NAME);
        } else if ("W".equalsIgnoreCase(audioSource)) {
            return getString(R.string.wired);
        } else if ("I".equalsIgnoreCase(audioSource)) {
            return getString(R.string.internal);
        }
        return "None";
    }

    private String getHeadsetMacAddress() {
        String audioSource = MclEngineProxy.GetNamedVariable(VoicePanelDialog.VOICE_ASR_AUDIO_SOURCE);
        // The MAC address is shown only for a Bluetooth source; other sources leave the field
        // empty.
        if ("B".equalsIgnoreCase(audioSource)) {
            return MclEngineProxy.GetNamedVariable(AUDIO_BTH_MAC);
        }
        return "";
    }

    @Override
    public void onHeadsetChanged() {
        final View view = getView();
        final Activity activity = getActivity();
        // Does nothing if the fragment has no view or activity. Otherwise the update is posted to
        // the UI thread, since the dialog forwards changes on the caller's thread.
        if (view == null || activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            updateHeadsetInfo(view);
        });
    }
}
