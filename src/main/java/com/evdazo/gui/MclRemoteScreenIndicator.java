package com.evdazo.gui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Toolbar mark shown while a remote screen observer is connected (the toolbar shows and hides it).
 */
public class MclRemoteScreenIndicator extends TextView{

	public MclRemoteScreenIndicator(Context context){
		super(context);
		setText("RS");
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER_VERTICAL);
		setContentDescription("RemoteScreenIndicator");
	}
}
