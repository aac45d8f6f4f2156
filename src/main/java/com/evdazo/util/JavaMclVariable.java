/*
 * Holds an engine variable's value as a plain Java object: each Set overload boxes its argument
 * into the public value field and reports success.
 */
package com.evdazo.util;

import com.evdazo.MclVariable;
import com.evdazo.TriState;

public class JavaMclVariable extends MclVariable {
	@Override
	public boolean Set(String value) {
		this.value = value;
		return true;
	}

	@Override
	public boolean Set(char value) {
		this.value = value;
		return true;
	}

	@Override
	public boolean Set(boolean value) {
		this.value = value;
		return true;
	}

	@Override
	public boolean Set(TriState value) {
		this.value = value;
		return true;
	}

	@Override
	public boolean Set(double value) {
		this.value = value;
		return true;
	}

	@Override
	public boolean Set(long value) {
		this.value = value;
		return true;
	}

	/**
	 * Appends to the current value's text, so a stored 5L followed by Append("x") gives "5x"; a
	 * null value simply takes the appended text.
	 */
	@Override
	public void Append(String value) {
		if (this.value == null) {
			this.value = value;
		}
		else {
			this.value = this.value.toString()+value;
		}
	}

	@SuppressWarnings("WeakerAccess")
	public Object value;

	public JavaMclVariable() {
		super(1L);
	}
}
