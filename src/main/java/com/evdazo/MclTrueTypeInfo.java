/*
 * Holds a font family name and a style bit mask for a font file path, from native Load. Each Is
 * method tests one bit, so the styles combine. For example, mStyles 33, which is 1 + 32, reads as
 * italic and bold but not underscored.
 */
package com.evdazo;

public class MclTrueTypeInfo
{
	private String mFamilyName;
	/**
	 * Bit mask read by the Is methods. Nothing in this class writes it.
	 */
	private int mStyles;

	public String getFamilyName()
	{
		return mFamilyName;
	}
	
	public boolean IsItalic()
	{
		return (mStyles & 1) != 0;
	}

	public boolean IsUnderscored()
	{
		return (mStyles & 2) != 0;
	}

	public boolean IsStrikeOut()
	{
		return (mStyles & 16) != 0;
	}

	public boolean IsBold()
	{
		return (mStyles & 32) != 0;
	}

	public boolean IsRegular()
	{
		return (mStyles & 64) != 0;
	}
	
	public static native MclTrueTypeInfo Load(String path);
}
