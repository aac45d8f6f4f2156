package com.evdazo.android.mcllauncher.configure;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Container of the configure page (camera preview and its frame); a RelativeLayout that draws its own content.
 */
public class DrawableRelativeLayout extends RelativeLayout {

	public DrawableRelativeLayout(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public DrawableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}
}
