package com.evdazo.nativeengine;

import android.util.Log;

import com.evdazo.LoggerSeverity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native side of com.evdazo.MclEnvironment (the engine's environment of a running instruction):
 * its error, system and script variables and Sleep, over {@link NativeEngine}'s environment behind m_Peer.
 */
@Implements(className = "com.evdazo.MclEnvironment", isInAndroidSdk = false)
public class ShadowMclEnvironment {

    private static NativeEngine.Env env(long peer) {
        NativeEngine.Env env = NativeEngine.peer(peer, NativeEngine.Env.class);
        if (env == null) {
            throw new IllegalStateException("no engine environment behind peer " + peer);
        }
        return env;
    }

    @Implementation
    protected void SetError(long peer, long id, String message) {
        NativeEngine.recordError(env(peer), id, message);
    }

    @Implementation
    protected void ResetError(long peer) {
        NativeEngine.Env env = env(peer);
        env.errorCode = null;
        env.errorMessage = null;
    }

    @Implementation
    protected String GetSystemVariableValue(long peer, long id) {
        return env(peer).systemVariables.get(id);
    }

    @Implementation
    protected boolean SetSystemVariableValue(long peer, long id, String value) {
        env(peer).systemVariables.put(id, value == null ? "" : value);
        return true;
    }

    @Implementation
    protected boolean SetSystemVariableValue(long peer, long id, long value) {
        env(peer).systemVariables.put(id, Long.toString(value));
        return true;
    }

    @Implementation
    protected String GetVariableValue(long peer, String name) {
        env(peer);
        NativeEngine.Variable v = name == null ? null : NativeEngine.scriptVariables.get(name.toUpperCase(java.util.Locale.ROOT));
        return v != null ? v.value : NativeEngine.getNamedVariable(name);
    }

    @Implementation
    protected boolean Sleep(long peer, long milliseconds) {
        try {
            Thread.sleep(Math.max(0, milliseconds));
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    @Implementation
    protected long GetInstanceID(long peer) {
        return env(peer).interpreterId;
    }

    @Implementation
    protected void Log(long peer, LoggerSeverity severity, String text) {
        Log.i("MclDroidJava", "script line " + env(peer).line + " [" + severity + "] " + text);
    }
}
