package com.evdazo.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

/**
 * Toolbar clock: shows the time in its format, refreshed every minute and when the time or zone changes.
 */
public class MclClock extends TextView{
	private DateFormat format;

	private final BroadcastReceiver timeReceiver = new BroadcastReceiver(){
		public void onReceive(final Context context, final Intent intent){
			updateTime();
		}
	};

	public MclClock(Context context){
		super(context);
		setSingleLine();
		setContentDescription("Clock");
		updateTime();
	}

	public void setFormat(final DateFormat format){
		this.format = format;
		updateTime();
	}

	private void updateTime(){
		final DateFormat timeFormat = format != null ? format : DateFormat.getTimeInstance(DateFormat.SHORT);
		setText(timeFormat.format(new Date()));
	}

	protected void onAttachedToWindow(){
		super.onAttachedToWindow();
		final IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		getContext().registerReceiver(timeReceiver, filter);
		updateTime();
	}

	protected void onDetachedFromWindow(){
		super.onDetachedFromWindow();
		getContext().unregisterReceiver(timeReceiver);
	}
}
