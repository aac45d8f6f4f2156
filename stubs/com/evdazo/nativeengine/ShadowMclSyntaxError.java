package com.evdazo.nativeengine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native side of com.evdazo.MclSyntaxError (the engine's syntax error of an instruction call):
 * what is raised is recorded and stops the project.
 */
@Implements(className = "com.evdazo.MclSyntaxError", isInAndroidSdk = false)
public class ShadowMclSyntaxError {

    private static void raise(long peer, String what) {
        NativeEngine.Syntax s = NativeEngine.peer(peer, NativeEngine.Syntax.class);
        if (s != null) {
            s.raised = what;
        }
    }

    @Implementation
    protected void Reset(long self) {
        raise(self, null);
    }

    @Implementation
    protected void Raise(long self, String message) {
        raise(self, message);
    }

    @Implementation
    protected void RaiseSyntaxError(long self, long resId) {
        raise(self, "syntax error " + resId);
    }

    @Implementation
    protected void RaiseInvalidNumerOfArguments(long self) {
        raise(self, "invalid number of arguments");
    }

    @Implementation
    protected void RaiseStackOverflow(long self) {
        raise(self, "stack overflow");
    }
}
