package com.evdazo.android.common.util;

/**
 * Error of an instruction, reported to the script with its error code (see AbstractMclPlugin#notifyAndLog).
 */
public class InstructionException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    private final long errorCode;

    public InstructionException(String message)
    {
        this(1L, message);
    }

    public InstructionException(long errorCode, String message)
    {
        super(message);
        this.errorCode = errorCode;
    }

    public InstructionException(long errorCode, String message, Throwable cause)
    {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public long getErrorCode()
    {
        return errorCode;
    }
}
