package com.evdazo.gui;

import android.content.Context;
import android.widget.ImageView;

/**
 * Toolbar place for MCL notifications (the toolbar sizes it); empty while there is nothing to show.
 */
public class MclNotifier extends ImageView{

	public MclNotifier(Context context){
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}
}
