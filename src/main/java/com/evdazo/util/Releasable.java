/*
 * Contract for objects that free their resources when release is called.
 */
package com.evdazo.util;

public abstract interface Releasable {
	public abstract void release();
}
