/*
 * Controls the volume of the stream that speech currently uses, on a 0–100 percentage scale and on
 * a step scale capped at 20 steps. getActiveStream picks the stream: the TTS service's stream type
 * if there is one, otherwise voice call, and Bluetooth SCO when the headset source is 2. Every
 * getter and setter resolves that stream again and converts between its native range and the
 * chosen scale. The default gain comes from the parameter service with a fallback, and the
 * input-gain methods return constants.
 */
package com.evdazo.android.voice;

import android.content.Context;
import android.media.AudioManager;

import com.evdazo.IMclAudioHelper;
import com.evdazo.IMclHeadsetManager;
import com.evdazo.MclEngineProxy;
import com.evdazo.MclParameterService;
import com.evdazo.android.commons.addon.voice.IMclTTSService;

public class MclAudioHelper implements IMclAudioHelper {

    private final int MAX_STEP = 20;
    private final int STREAM_BLUETOOTH_SCO = 6;
    private final int STREAM_VOICE_CALL = AudioManager.STREAM_VOICE_CALL;

    protected final AudioManager mAudioManager;

    public MclAudioHelper(Context context) {
        super();

        mAudioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
    }

    // volume should be between 0 and 100.
    @Override
    public long getVolume() {
        int activeStream = this.getActiveStream();
        float maxVol = mAudioManager.getStreamMaxVolume(activeStream);
        // Truncates the result: stream volume 5 of max 7 gives 5*100/7 = 71.4, returned as 71.
        long volume = (long) (((float) mAudioManager
                .getStreamVolume(activeStream)) * 100 / maxVol);
        return volume;
    }

    @Override
    public boolean setVolume(long volume) {
        if (volume > 100)
            volume = 100;
        else if (volume < 0)
            volume = 0;

        int activeStream = this.getActiveStream();

        // Rounds back into the stream's range: 71% of max 7 is 4.97, set as 5.
        float vol = (((float) volume) / 100) * mAudioManager.getStreamMaxVolume(activeStream);
        mAudioManager.setStreamVolume(activeStream, Math.round(vol), 0);
        return true;
    }

    public boolean stepVolume(int amount) {
        // setVolumeStep clamps out-of-range steps, so stepping past the top or bottom holds at the
        // limit.
        int step = getVolumeStep() + amount;
        return setVolumeStep(step);
    }

    @Override
    public boolean stepUpVolume() {
        return stepVolume(1);
    }

    @Override
    public boolean stepDownVolume() {
        return stepVolume(-1);
    }

    int getActiveStream() {
        int activeStream = STREAM_VOICE_CALL;
        IMclTTSService tts = MclEngineProxy.GetTTSService();
        if (tts == null)
            activeStream = STREAM_VOICE_CALL;
        else
            activeStream = tts.getStreamType();

        IMclHeadsetManager headset = MclEngineProxy.getHeadsetManager();
        // headset source 2 is routed over Bluetooth SCO
        if (headset != null
                && headset.getSource() == 2)
            activeStream = STREAM_BLUETOOTH_SCO;
        return activeStream;
    }

    @Override
    public int getVolumeStep() {
        int vc_max = mAudioManager.getStreamMaxVolume(getActiveStream());
        // Streams with at most 20 levels use raw levels as steps; larger ranges are scaled onto
        // 20, so level 15 of max 30 gives step 10.
        if (vc_max <= MAX_STEP)
            return mAudioManager.getStreamVolume(getActiveStream());

        return (int) Math.round(((double) mAudioManager.getStreamVolume(getActiveStream()) / vc_max) * MAX_STEP);
    }

    @Override
    public boolean setVolumeStep(int newStep) {
        int max_step = getVolumeMaxStep();
        if (newStep > max_step)
            newStep = max_step;
        else if (newStep < 0)
            newStep = 0;

        int vc_max = mAudioManager.getStreamMaxVolume(getActiveStream());
        if (vc_max > MAX_STEP)
            newStep = (int) Math.round(((double) newStep / MAX_STEP) * vc_max);

        MclParameterService parameter = MclEngineProxy.GetParameterService();
        IMclHeadsetManager headset = MclEngineProxy.getHeadsetManager();
        boolean operatorVisible = false;
        // the volume UI is only shown for headset source 1
        if (headset != null && headset.getSource() == 1) {
            boolean showUi = false;
            if (parameter != null)
                showUi = parameter.GetAsBool("Android.Audio.ShowVolumeUI", true);
            operatorVisible = showUi;
        }

        mAudioManager.setStreamVolume(getActiveStream(), newStep, operatorVisible ? AudioManager.FLAG_SHOW_UI : 0);
        return true;
    }

    @Override
    public int getVolumeMaxStep() {
        int vc_max = mAudioManager.getStreamMaxVolume(getActiveStream());
        if (vc_max <= MAX_STEP)
            return vc_max;
        return MAX_STEP;
    }

    @Override
    public double getDefaultLinearGainDB() {
        MclParameterService parameterService = MclEngineProxy
                .GetParameterService();
        // 32.5 dB is used both when there is no parameter service and as the parameter's default.
        if (parameterService == null)
            return 32.5;

        return parameterService.GetAsDouble("VOICE.ASR.Default.LinearGainDB",
                32.5);
    }

    @Override
    public double getAudioInputGainDB() {
        return 0;
    }

    @Override
    public double getAudioMaxInputGainDB() {
        return 0;
    }

    @Override
    public boolean setAudioInputGainDB(double gainValue) {
        return false;
    }

}
