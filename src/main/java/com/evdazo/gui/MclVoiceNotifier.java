/*
 * Shows the voice recognition state as an icon, picking one of four drawable sets by the audio
 * source that the headset manager reports. The drawables are loaded once into static arrays shared
 * by every instance. setState and onHeadsetStateChanged recompute the icon from the stored state
 * plus live headset data, and onAsrStateChange lets other threads reach setState through the main
 * looper. Blinking alternates the OFF and ON drawables of the last chosen source. A click asks the
 * voice service to show its settings.
 */
package com.evdazo.gui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.common.util.R;

public class MclVoiceNotifier extends ImageView implements View.OnClickListener {
    /**
     * States accepted by setState; any other value falls to the default branch and shows the OFF
     * drawable.
     */
    public static final int STATE_OFF = 0;
    public static final int STATE_ACCEPT = 1;
    public static final int STATE_REJECT = 2;
    public static final int STATE_DETECT = 3;
    public static final int STATE_ON = 4;
    public static final int STATE_ERROR = 5;
    public static final int STATE_MUTE = 6;
    public static final int STATE_ACCEPT_LOW = 7;

    /**
     * Indexes into the four-slot drawable arrays: 0 default, 1 external, 2 the bluetooth set, 3
     * the bluetooth set for low battery.
     */
    private static final int SOURCE_DEFAULT = 0;
    private static final int SOURCE_EXTERNAL = 1;
    public static final int SOURCE_BLUETOOTH_LOW = 3;

    /**
     * Static, so shared by every instance and filled once by the first constructor.
     */
    private static Drawable DRAWABLE_OFF[] = new Drawable[4];
    private static Drawable DRAWABLE_ACCEPT[] = new Drawable[4];
    private static Drawable DRAWABLE_ACCEPT_LOW[] = new Drawable[4];
    private static Drawable DRAWABLE_REJECT[] = new Drawable[4];
    private static Drawable DRAWABLE_DETECT[] = new Drawable[4];
    private static Drawable DRAWABLE_ON[] = new Drawable[4];
    private static Drawable DRAWABLE_ERROR[] = new Drawable[4];
    private static Drawable DRAWABLE_MUTE[] = new Drawable[4];

    private int currentState = STATE_OFF;

    /**
     * Source index chosen by the last getImageDrawable call; the blinker reads it so blinking
     * stays within the same drawable set.
     */
    int currentSource = 0;

    /**
     * Both run on the main looper, so posted work may touch the view. They are static, so
     * removeCallbacksAndMessages(null) on blinkerHandler clears blink posts of every instance.
     */
    private static final Handler blinkerHandler = new Handler(Looper.getMainLooper());
    private static final Handler asrStateHandler = new Handler(Looper.getMainLooper());

    public MclVoiceNotifier(Context context) {
        super(context);
        // The first slot serves as the marker that all 32 drawables are loaded; they come from the
        // resources of the first instance's context.
        if ( DRAWABLE_OFF[SOURCE_DEFAULT] == null ) {
            DRAWABLE_OFF[SOURCE_DEFAULT] = getResources().getDrawable(R.drawable.internal_pause);
            DRAWABLE_ACCEPT[SOURCE_DEFAULT] = getResources().getDrawable(R.drawable.internal_high);
            DRAWABLE_ACCEPT_LOW[SOURCE_DEFAULT] = getResources().getDrawable(R.drawable.internal_medium);
            DRAWABLE_REJECT[SOURCE_DEFAULT] = getResources().getDrawable(R.drawable.internal_low);
            DRAWABLE_DETECT[SOURCE_DEFAULT] = getResources().getDrawable(R.drawable.internal_speech);
            DRAWABLE_ON[SOURCE_DEFAULT] = getResources().getDrawable(R.drawable.internal_base);
            DRAWABLE_MUTE[SOURCE_DEFAULT] = getResources().getDrawable(R.drawable.internal_mute);
            DRAWABLE_ERROR[SOURCE_DEFAULT] = getResources().getDrawable(R.drawable.internal_error);

            DRAWABLE_OFF[SOURCE_EXTERNAL] = getResources().getDrawable(R.drawable.external_pause);
            DRAWABLE_ACCEPT[SOURCE_EXTERNAL] = getResources().getDrawable(R.drawable.external_high);
            DRAWABLE_ACCEPT_LOW[SOURCE_EXTERNAL] = getResources().getDrawable(R.drawable.external_medium);
            DRAWABLE_REJECT[SOURCE_EXTERNAL] = getResources().getDrawable(R.drawable.external_low);
            DRAWABLE_DETECT[SOURCE_EXTERNAL] = getResources().getDrawable(R.drawable.external_speech);
            DRAWABLE_ON[SOURCE_EXTERNAL] = getResources().getDrawable(R.drawable.external_base);
            DRAWABLE_MUTE[SOURCE_EXTERNAL] = getResources().getDrawable(R.drawable.external_mute);
            DRAWABLE_ERROR[SOURCE_EXTERNAL] = getResources().getDrawable(R.drawable.external_error);

            DRAWABLE_OFF[2] = getResources().getDrawable(R.drawable.bluetooth_pause);
            DRAWABLE_ACCEPT[2] = getResources().getDrawable(R.drawable.bluetooth_high);
            DRAWABLE_ACCEPT_LOW[2] = getResources().getDrawable(R.drawable.bluetooth_medium);
            DRAWABLE_REJECT[2] = getResources().getDrawable(R.drawable.bluetooth_low);
            DRAWABLE_DETECT[2] = getResources().getDrawable(R.drawable.bluetooth_speech);
            DRAWABLE_ON[2] = getResources().getDrawable(R.drawable.bluetooth_base);
            DRAWABLE_MUTE[2] = getResources().getDrawable(R.drawable.bluetooth_mute);
            DRAWABLE_ERROR[2] = getResources().getDrawable(R.drawable.bluetooth_error);

            DRAWABLE_OFF[SOURCE_BLUETOOTH_LOW] = getResources().getDrawable(R.drawable.bluetooth_pause_low);
            DRAWABLE_ACCEPT[SOURCE_BLUETOOTH_LOW] = getResources().getDrawable(R.drawable.bluetooth_high_low);
            DRAWABLE_ACCEPT_LOW[SOURCE_BLUETOOTH_LOW] = getResources().getDrawable(R.drawable.bluetooth_medium_low);
            DRAWABLE_REJECT[SOURCE_BLUETOOTH_LOW] = getResources().getDrawable(R.drawable.bluetooth_low_low);
            DRAWABLE_DETECT[SOURCE_BLUETOOTH_LOW] = getResources().getDrawable(R.drawable.bluetooth_speech_low);
            DRAWABLE_ON[SOURCE_BLUETOOTH_LOW] = getResources().getDrawable(R.drawable.bluetooth_base_low);
            DRAWABLE_MUTE[SOURCE_BLUETOOTH_LOW] = getResources().getDrawable(R.drawable.bluetooth_mute_low);
            DRAWABLE_ERROR[SOURCE_BLUETOOTH_LOW] = getResources().getDrawable(R.drawable.bluetooth_error_low);
        }

        // Shows the OFF state initially, already adjusted for the headset source.
        setImageDrawable(getImageDrawable());
        setOnClickListener(this);
    }

    /**
     * Must run on the UI thread because it sets the drawable directly; other threads go through
     * onAsrStateChange.
     */
    public void setState(int newState) {
        currentState= newState;
        setImageDrawable(getImageDrawable());
    }

    /**
     * Maps state and headset data to a drawable and records currentSource. Example: bluetooth
     * source 2, battery low, mic muted, state ACCEPT gives source 3 and state MUTE, so
     * DRAWABLE_MUTE[3]; with state ERROR instead the result is DRAWABLE_ERROR[3].
     */
    private Drawable getImageDrawable() {
        int source = 0;
        boolean batteryLow = false;
        boolean micMuted = false;

        currentSource = 0;

        // Without a headset manager the default source, not low and not muted are used.
        if (MclEngineProxy.getHeadsetManager() != null) {
            source = MclEngineProxy.getHeadsetManager().getSource();
            batteryLow = MclEngineProxy.getHeadsetManager().isBatteryLow();
            micMuted = MclEngineProxy.getHeadsetManager().isMute();
        }

        int adjustedState = currentState;
        if (source == -2) {
            // source -2 shows the mute drawable of the default source
            adjustedState = STATE_MUTE;
            source = SOURCE_DEFAULT;
        } else if (source == 2) {
            if (batteryLow) {
                source = SOURCE_BLUETOOTH_LOW;
            }
            // An error state is still shown while muted; only the other states turn into MUTE.
            if (micMuted && adjustedState != STATE_ERROR) {
                adjustedState = STATE_MUTE;
            }
        }

        // Sources other than -2 are used as the array index as they are, so they must lie between
        // 0 and 3.
        currentSource = source;
        switch (adjustedState) {
            case STATE_ACCEPT:
                return DRAWABLE_ACCEPT[source];
            case STATE_REJECT:
                return DRAWABLE_REJECT[source];
            case STATE_DETECT:
                return DRAWABLE_DETECT[source];
            case STATE_ON:
                return  DRAWABLE_ON[source];
            case STATE_ERROR:
                return DRAWABLE_ERROR[source];
            case STATE_MUTE:
                return DRAWABLE_MUTE[source];
            case STATE_ACCEPT_LOW:
                return DRAWABLE_ACCEPT_LOW[source];
            default:
                return DRAWABLE_OFF[source];
        }
    }


    @Override
    public void onClick(View v) {
        MclEngineProxy.GetVoiceService().RequestShowSettings();
    }

    /**
     * Safe to call from any thread; the state change runs later on the main looper.
     */
    public void onAsrStateChange(final int newState) {
        asrStateHandler.post(new Runnable() {
            @Override
            public void run() {
                setState(newState);
            }
        });
    }

    /**
     * Refreshes for a new source, battery or mute status while keeping currentState.
     */
    public void onHeadsetStateChanged() {
        setImageDrawable(getImageDrawable());
    }

    /**
     * Removing pending posts first keeps a single blink chain; two chains would each repost and
     * double the rate.
     */
    public void startBlinking() {
        blinkerHandler.removeCallbacksAndMessages(null);
        blinkerHandler.post(blinker);
    }

    public void stopBlinking() {
        blinkerHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Shows ON on its first run, then alternates every 1000 ms by reposting itself until
     * stopBlinking. toggle is kept across stop and start, so a restart may begin with OFF, and a
     * setState during blinking is overwritten by the next tick.
     */
    private Runnable blinker = new Runnable() {

        private boolean toggle = false;
        @Override
        public void run() {
            setImageDrawable(toggle ? DRAWABLE_OFF[currentSource] : DRAWABLE_ON[currentSource]);
            toggle = !toggle;
            blinkerHandler.postDelayed(this, 1000);
        }
    };
}
