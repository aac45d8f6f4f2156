package com.evdazo.android.common.util;

/**
 * An instruction reads an argument that its script line does not have.
 */
public class InvalidNumberOfArgumentsException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public InvalidNumberOfArgumentsException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
