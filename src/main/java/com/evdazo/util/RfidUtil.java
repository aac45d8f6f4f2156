/*
 * Plays one of two beep samples through a single SoundPool built at class load, using audio
 * attributes on API 21 and later and the stream-type constructor before that. Both samples load on
 * the first playRfidBeep call, and the stored sample ids double as the loaded flag.
 */
package com.evdazo.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.common.util.R;

/**
 * A utility class that can play RFID beeps.
 */
public class RfidUtil {
    private static final int MAX_STREAMS = 10;

    private static final SoundPool SOUND_POOL = createSoundPool();

    private static int BEEP_LOW_ID = -1;
    private static int BEEP_HIGH_ID = -1;

    private static final int NO_LOOP = 0;

    private static SoundPool createSoundPool() {
        if (Build.VERSION.SDK_INT >= 21)
            return createNewSoundPool();

        return createOldSoundPool();
    }

    @TargetApi(21)
    private static SoundPool createNewSoundPool() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        return new SoundPool.Builder()
                .setAudioAttributes(audioAttributes)
                .setMaxStreams(MAX_STREAMS)
                .build();
    }

    @SuppressWarnings("deprecation")
    private static SoundPool createOldSoundPool() {
        return new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
    }

    public enum BeepVolume {LOW, HIGH}

    /**
     * An AUDIO_BEEP_VOLUME of 50 gives 0.5 and 150 is capped at 1, while a non-numeric setting
     * makes Float.valueOf throw.
     */
    public static void playRfidBeep(final Context context, final BeepVolume beepVolume) {
        // percentage setting scaled to SoundPool's 0..1 range
        final float volume = Math.min(Float.valueOf(MclEngineProxy.GetNamedVariable("AUDIO_BEEP_VOLUME")) / 100, 1);

        // On the first call this is still -1 and goes unused, because playback then happens from
        // the load listener.
        final int idToPlay = beepVolume == BeepVolume.HIGH ? BEEP_HIGH_ID : BEEP_LOW_ID;

        // BEEP_LOW_ID is assigned after BEEP_HIGH_ID, so once it changes both sample ids exist.
        if (BEEP_LOW_ID == -1) {
            BEEP_HIGH_ID = SOUND_POOL.load(context, R.raw.rfid_read_1, 1);
            BEEP_LOW_ID = SOUND_POOL.load(context, R.raw.rfid_read_2, 1);

            // Registered once, this listener keeps the volume and beep choice of the first call
            // and plays that beep only when its own sample finishes loading.
            SOUND_POOL.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    int loadedId = beepVolume == BeepVolume.HIGH ? BEEP_HIGH_ID : BEEP_LOW_ID;
                    if (sampleId == loadedId) {
                        soundPool.play(loadedId, volume, volume, 1, NO_LOOP, 1);
                    }
                }
            });
        } else {
            SOUND_POOL.play(idToPlay, volume, volume, 1, NO_LOOP, 1);
        }
    }
}
