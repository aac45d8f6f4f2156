/*
 * Lists image display modes and maps one-character codes to them.
 */
package com.evdazo.gui;

public enum ImageDisplayType
{
    T,
    F,
    S,
    ONE,
    NINE,
    C;

    /**
     * Matches exactly and case-sensitively; "1" and "9" give ONE and NINE, and null or any other
     * string returns null.
     */
    public static ImageDisplayType get(String imageDesc)
    {
        if ("T".equals(imageDesc))
        {
            return T;
        }
        else if ("F".equals(imageDesc))
        {
            return F;
        }
        else if ("S".equals(imageDesc))
        {
            return S;
        }
        else if ("1".equals(imageDesc))
        {
            return ONE;
        }
        else if ("9".equals(imageDesc))
        {
            return NINE;
        }
        else if ("C".equals(imageDesc))
        {
            return C;
        }

        return null;
    }
}
