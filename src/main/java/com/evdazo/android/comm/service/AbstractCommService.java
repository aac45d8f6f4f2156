/*
 * Base for the comm services: each subclass turns a method name into CommClient calls for a host,
 * and handleThrowable reports a failure and rethrows it as an InstructionException.
 */
package com.evdazo.android.comm.service;

import android.util.Log;

import com.evdazo.MclEnvironment;
import com.evdazo.android.comm.client.CommClient;
import com.evdazo.android.common.util.InstructionException;
import com.evdazo.android.common.util.SmartCollection;

public abstract class AbstractCommService {

    /**
     * Never returns normally. It sets error code 1 on the environment, using both the top message
     * and the root-cause message, then rethrows an InstructionException unchanged or wraps
     * anything else with code 20.
     */
    public void handleThrowable(Throwable ex, MclEnvironment mAgentEnv) {
        Log.w("COMM SERVICE", ex.getMessage(), ex);
        Throwable frame = ex;
        // Walks to the deepest cause. With no cause, frame stays ex itself, so both messages
        // match.
        while (frame.getCause() != null) {
            frame = frame.getCause();
        }
        mAgentEnv.SetError(1L, "CommService error:" + ex.getMessage() + "(root cause:" + frame.getMessage() + ")");
        if (ex instanceof InstructionException) {
            throw (InstructionException) ex;
        }
        throw new InstructionException(20L, ex.getMessage(), ex);
    }

    public abstract void runMethod(final String method, CommClient mCommClient, String host, SmartCollection args);

}
