/*
 * Six single-letter message box type constants with no behaviour of their own.
 */
package com.evdazo.android.common.util;

public enum MessageBoxType {

	I, Q, W, E, N, S;
}
