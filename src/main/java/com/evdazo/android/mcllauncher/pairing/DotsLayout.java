package com.evdazo.android.mcllauncher.pairing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.evdazo.android.mcllauncher.R;

/**
 * Page indicator of the staging screens: one dot per page of the ViewPager beside it, the current one selected.
 */
public class DotsLayout extends LinearLayout {

	public DotsLayout(Context context) {
		super(context);
	}

	public DotsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Shows the dots again, with the page at {@code position} selected. */
	public void refresh(int position) {
		ViewPager pager = ((ViewGroup) getParent()).findViewById(R.id.pager);
		int count = pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
		removeAllViews();
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			View dot = new View(getContext());
			LayoutParams params = new LayoutParams(size, size);
			params.setMargins(size / 2, 0, size / 2, 0);
			dot.setBackgroundResource(android.R.drawable.radiobutton_off_background);
			dot.setSelected(i == position);
			addView(dot, params);
		}
	}
}
