package com.evdazo.android.common.util;

/**
 * Shut-down receiver for the engine.
 */
public class EngineShutDownReceiver extends ShutDownReceiver
{
}
