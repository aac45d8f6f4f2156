package com.evdazo;

/**
 * Represent a messaging layer to marshal data from/to an EMP/Terminal server
 *
 */
@Deprecated
public abstract class IMclEMPMessagingDriver {
    /**
     * Every subclass must implement Release, and the whole class is deprecated.
     */
    protected abstract void Release();
}
