package com.evdazo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/** The toolbar's clock and battery indicators show live values once on screen. */
@RunWith(RobolectricTestRunner.class)
public class GuiToolbarIndicatorsTest {

    private static Intent battery(int level, int scale, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    @Test
    public void clockAndBatteryShowLiveValues() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        activity.sendStickyBroadcast(battery(42, 100, BatteryManager.BATTERY_STATUS_DISCHARGING));
        MclClock clock = new MclClock(activity);
        DateFormat format = new SimpleDateFormat("HH:mm", Locale.US);
        String before = format.format(new Date());
        clock.setFormat(format);
        MclBatteryIndicator batteryIndicator = new MclBatteryIndicator(activity);
        LinearLayout bar = new LinearLayout(activity);
        bar.addView(clock);
        bar.addView(batteryIndicator);
        activity.setContentView(bar);
        shadowOf(Looper.getMainLooper()).idle();

        // the sticky battery state is shown at once, and each later broadcast updates it
        assertEquals("42%", batteryIndicator.getText().toString());
        activity.sendBroadcast(battery(150, 200, BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("75%+", batteryIndicator.getText().toString());

        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        String after = format.format(new Date());
        assertTrue(clock.getText().toString(), Arrays.asList(before, after).contains(clock.getText().toString()));
    }
}
