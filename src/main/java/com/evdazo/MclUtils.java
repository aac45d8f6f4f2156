/*
 * Static native helpers: one tests a string against a pattern, and one turns image data into PCX
 * bytes.
 */
package com.evdazo;

public class MclUtils
{
	public static native boolean CheckPattern(String data, String pattern);
	public static native byte[] ConvertToPCX(byte[] bmpData, long imageRef, long pageNum);
}
