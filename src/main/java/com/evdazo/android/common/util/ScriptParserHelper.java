package com.evdazo.android.common.util;

import android.graphics.Color;

public class ScriptParserHelper
{

    /**
     * converts an AM or Android persona color string and converts it into an integer.
     * @param mclColor the persona color in string form.
     * @return the integer representation of the color in the mclColor string
     * @throws ParsingException if the mclColor cannot be parsed into values
     */
    public static int mclColorToInt(String mclColor) throws ParsingException
    {
        // Components are split on ':'. A null input throws NullPointerException here, outside the
        // try block.
        String[] components = mclColor.split(":");
        // Fewer than three parts throws ArrayIndexOutOfBoundsException, which is reported as a
        // ParsingException. For example, "255:128:0" gives 0xFFFF8000.
        try {
            // Red, green, blue and alpha given
            if (components.length > 3) {
                // With four or more parts, the fourth is alpha and any extra parts are ignored.
                return Color.argb(Integer.parseInt(components[3]),
                        Integer.parseInt(components[0]),
                        Integer.parseInt(components[1]),
                        Integer.parseInt(components[2]));
            }
            else {
                // All parameters passed but with no alpha: fully opaque
                return (255 << 24) + Integer.parseInt(components[0])*256*256 + Integer.parseInt(components[1])*256 + Integer.parseInt(components[2]);
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException nfex) {
            // Parse errors and missing parts both end up here, with the input quoted in the
            // message.
            throw new ParsingException(String.format("Can't parse %s as a color. Must be formatted as [red];[green];[blue] or [red];[green];[blue];[alpha].", mclColor));
        }
    }

    public static class ParsingException extends Exception
    {
        public ParsingException(String msg)
        {
            super(msg);
        }
    }
}
