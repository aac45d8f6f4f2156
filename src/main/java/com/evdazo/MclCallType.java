package com.evdazo;

/**
 * Encode fill in call type.
 *
 *
 */
public enum MclCallType {
    /**
     * The values MclCall.GetType can return.
     */
    callAbsolute,
    callRelative
}
