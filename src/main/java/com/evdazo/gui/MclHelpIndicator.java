package com.evdazo.gui;

import android.content.Context;
import android.widget.ImageView;

import com.evdazo.android.common.util.R;

/**
 * Toolbar help button; the toolbar opens the help dialog when it is clicked.
 */
public class MclHelpIndicator extends ImageView{

	public MclHelpIndicator(Context context){
		super(context);
		setContentDescription("Help");
		setScaleType(ScaleType.FIT_CENTER);
		setImageResource(R.drawable.button_help_icon);
		setClickable(true);
	}
}
