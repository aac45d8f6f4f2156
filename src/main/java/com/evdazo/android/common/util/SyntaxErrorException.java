/*
 * Syntax error tied to a script line; the (String, int) constructor passes its own message, while
 * the others pass the fixed text "Syntax Error".
 */
package com.evdazo.android.common.util;

public class SyntaxErrorException extends InstructionException
{
    private static final long serialVersionUID = 1L;

    public SyntaxErrorException(int line)
    {
        super(line, "Syntax Error");
    }

    public SyntaxErrorException(int line, String message)
    {
        super(line, "Syntax Error");
    }

    public SyntaxErrorException(String message, int line)
    {
        super(line, message);
    }
}
