package com.evdazo.gui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Toolbar navigation icon: hidden until the toolbar shows it, white while navigation is connected, grey otherwise.
 */
public class MclNavigationIndicator extends TextView{
	private boolean connected = false;

	public MclNavigationIndicator(Context context){
		super(context);
		setText("NAV");
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER_VERTICAL);
		setVisibility(GONE);
		setConnected(false);
	}

	public void setConnected(final boolean isConnected){
		connected = isConnected;
		setTextColor(connected ? Color.WHITE : Color.GRAY);
		setContentDescription(connected ? "NavigationConnected" : "NavigationDisconnected");
	}
}
