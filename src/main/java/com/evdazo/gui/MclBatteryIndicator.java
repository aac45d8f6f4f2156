package com.evdazo.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Toolbar battery level, from the battery broadcast; a '+' follows the level while the device charges.
 */
public class MclBatteryIndicator extends TextView{

	private final BroadcastReceiver batteryReceiver = new BroadcastReceiver(){
		public void onReceive(final Context context, final Intent intent){
			onBatteryChanged(intent);
		}
	};

	public MclBatteryIndicator(Context context){
		super(context);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER_VERTICAL);
		setSingleLine();
	}

	private void onBatteryChanged(final Intent intent){
		final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		if(level < 0 || scale <= 0){
			setText("");
			return;
		}
		final int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
		final boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
		final int percent = level * 100 / scale;
		setText(percent + "%" + (charging ? "+" : ""));
		setContentDescription("Battery " + percent + "%");
	}

	protected void onAttachedToWindow(){
		super.onAttachedToWindow();
		final Intent sticky = getContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if(sticky != null){
			onBatteryChanged(sticky);
		}
	}

	protected void onDetachedFromWindow(){
		super.onDetachedFromWindow();
		getContext().unregisterReceiver(batteryReceiver);
	}
}
