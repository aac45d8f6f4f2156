package com.evdazo.android.mcllauncher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Text field of the PIN dialog: it takes its digits from the dialog's own keypad, so focusing it does not show
 * the soft keyboard.
 */
public class KeyboardlessEditText extends EditText {

	public KeyboardlessEditText(Context context) {
		super(context);
		setShowSoftInputOnFocus(false);
	}

	public KeyboardlessEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setShowSoftInputOnFocus(false);
	}
}
