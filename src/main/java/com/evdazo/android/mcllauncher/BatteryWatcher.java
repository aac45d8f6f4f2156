/*
 * Checks the battery charge periodically on a background handler thread and plays a warning sound
 * when the charge falls to a low or critical level. enable and disable switch a single shared
 * instance: enabling starts a HandlerThread and posts a check that reschedules itself, and
 * disabling removes pending checks and quits the thread. Thresholds, repeat periods and sound
 * files come from the MCL parameter service when it is available, with built-in defaults
 * otherwise. A charging battery is treated as full, so no alert plays while charging.
 */
package com.evdazo.android.mcllauncher;

import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclParameterService;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.common.util.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Battery watcher for low and critical levels.
 */
public class BatteryWatcher {
    private static final BatteryWatcher INSTANCE = new BatteryWatcher();

    public static void enable()
    {
        // Locks the same monitor the synchronized instance methods use, so enable and disable
        // calls from different threads run one at a time.
        synchronized (INSTANCE)
        {
            INSTANCE._enable();
        }
    }
    public static void disable()
    {
        synchronized (INSTANCE)
        {
            INSTANCE._disable();
        }
    }

    /**
     * Read by checkBattery at the start of each run, so a check that runs after disable does
     * nothing and does not reschedule itself.
     */
    private boolean isEnabled = false;
    private Handler mHandler;
    private HandlerThread mHandlerThread;

    private void startHandlerThread()
    {
        this.mHandlerThread = new HandlerThread("BatteryWatcherThread");
        this.mHandlerThread.start();
        this.mHandler = new Handler(this.mHandlerThread.getLooper());
    }
    private synchronized void _disable()
    {
        if (!isEnabled)
            return;
        isEnabled = false;
        // Queued checks are removed before the looper is quit, so none of them runs afterwards.
        mHandler.removeCallbacksAndMessages(null);
        mHandlerThread.quit();
    }
    private synchronized void _enable()
    {
        if (isEnabled)
            return;
        isEnabled = true;
        // A new thread is created on each enable, because a HandlerThread whose looper has quit
        // cannot be started again.
        startHandlerThread();
        // The first check runs at once; each later check is posted by the previous one.
        mHandler.post(checkBattery);
    }

    private Runnable checkBattery = new Runnable()
    {
        @Override
        public void run()
        {
            if (!isEnabled)
                return;
            int pc = getBatteryPercentage();
            // The low period is the default, and only a critical reading shortens it. With the
            // default settings, 8% plays the critical sound and checks again in 180 s, 15% plays
            // the low sound and checks again in 300 s, and 50% plays nothing and checks again in
            // 300 s.
            int period = lowPeriod();
            try
            {
                // Critical is tested first, so a reading at or below both levels plays only the
                // critical sound.
                if (isCritical(pc))
                {
                    period = criticalPeriod();
                    playCritical();
                } else if (isLow(pc))
                {
                    playLow();
                }
            } catch (IOException e)
            {
                // A failed sound is only logged; the next check is still scheduled below.
                Log.e("MCLDJ","fail to play battery alert wave");
            }
            // Periods are in seconds and are converted to milliseconds for postDelayed.
            mHandler.postDelayed(this, period*1000);
        }
    };
    private int lowPeriod()
    {
        MclParameterService ps = MclEngineProxy.GetParameterService();
        if (ps!=null)
            return (int)ps.GetAsLong("PowerManager.BatteryFeedback.Low.Period",300);
        return 300;
    }
    private int criticalPeriod()
    {
        MclParameterService ps = MclEngineProxy.GetParameterService();
        if (ps!=null)
            return (int)ps.GetAsLong("PowerManager.BatteryFeedback.Critical.Period",180);
        return 180;

    }
    private String getLowWavePath()
    {
        return getWavePath("battery_feedback_low.wav", "PowerManager.BatteryFeedback.Low.Wave");
    }
    private String getCriticalWavePath()
    {
        return getWavePath("battery_feedback_critical.wav","PowerManager.BatteryFeedback.Critical.Wave");
    }
    /**
     * A readable file at the path set in the parameter wins. Otherwise the readable default file
     * under the MCL base directory's system folder is used. Otherwise the result is null, and
     * playWave then does nothing.
     */
    private String getWavePath(String fileName, String param)
    {
        // standard path
        File file = new File(new File(FileUtils.getMclBaseDirectory(), "system"), fileName);
        MclParameterService ps = MclEngineProxy.GetParameterService();
        // get path from parameter
        String path = null;
        if (ps!=null)
            path = ps.Get(param);
        if (path != null && path.length()>0)
        {
            File customWaveFile = new File(path);
            if (customWaveFile.exists() && customWaveFile.canRead())
            {
                return customWaveFile.getAbsolutePath();
            }
        }
        if (file.exists() && file.canRead())
        {
            return file.getAbsolutePath();
        }
        return null;
    }

    private boolean isLow(int pc)
    {
        MclParameterService ps = MclEngineProxy.GetParameterService();
        int lowlevel = 20;
        if (ps!=null)
            lowlevel = (int)ps.GetAsLong("PowerManager.BatteryFeedback.Low.Level",20);
        return pc <=  lowlevel;
    }
    private boolean isCritical(int pc)
    {
        MclParameterService ps = MclEngineProxy.GetParameterService();
        int criticallevel = 10;
        if (ps!=null)
            criticallevel = (int)ps.GetAsLong("PowerManager.BatteryFeedback.Critical.Level",10);
        return pc <= criticallevel;
    }

    private int getBatteryPercentage()
    {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns the
        // last battery intent without subscribing to later ones.
        Intent context = MclAndroidApplication.getAppContext().registerReceiver(null, filter);
        int status = context.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
            status == BatteryManager.BATTERY_STATUS_FULL;
        // Charging or full reports 100, so neither threshold is reached.
        if (isCharging)
            return 100;
        int level = context.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = context.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // For example, level 50 on a scale of 200 gives 0.25 and then 25; the int cast truncates,
        // so 19.9% becomes 19.
        float batteryPct = level / (float) scale;
        return (int) (batteryPct * 100);
    }

    private void playLow() throws IOException
    {
        playWave(getLowWavePath());
    }
    private void playCritical() throws IOException
    {
        playWave(getCriticalWavePath());
    }
    private void playWave(String path) throws IOException
    {
        if (path==null)
            return;
        // Each alert uses a new MediaPlayer, which the completion listener releases when playback
        // ends. prepare is synchronous and runs on the handler thread.
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource(path);
        mp.prepare();
        mp.start();
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                mp.release();
            }
        });
        mp.setLooping(false);
    }
}
