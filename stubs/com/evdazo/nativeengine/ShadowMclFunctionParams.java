package com.evdazo.nativeengine;

import com.evdazo.MclDynamicParameter;
import com.evdazo.MclDynamicVariable;
import com.evdazo.MclVariable;
import com.evdazo.TriState;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native side of com.evdazo.MclFunctionParams (the engine's parameters of an instruction call):
 * positional arguments (index 0 is the trigram) and named ones, over {@link NativeEngine}'s call behind m_Peer.
 */
@Implements(className = "com.evdazo.MclFunctionParams", isInAndroidSdk = false)
public class ShadowMclFunctionParams {

    @Implementation
    protected long Count(long peer) {
        return NativeEngine.count(peer);
    }

    @Implementation
    protected boolean IsEmpty(long peer, long index) {
        return NativeEngine.isEmpty(NativeEngine.text(NativeEngine.arg(peer, index)));
    }

    @Implementation
    protected boolean IsEmpty(long peer, String key) {
        return NativeEngine.isEmpty(NativeEngine.text(NativeEngine.arg(peer, key)));
    }

    @Implementation
    protected char GetParamAsByte(long peer, long index, char _default) {
        return NativeEngine.asByte(NativeEngine.text(NativeEngine.arg(peer, index)), _default);
    }

    @Implementation
    protected char GetParamAsByte(long peer, String key, char _default) {
        return NativeEngine.asByte(NativeEngine.text(NativeEngine.arg(peer, key)), _default);
    }

    @Implementation
    protected boolean GetParamAsBool(long peer, long index, boolean _default) {
        return NativeEngine.asBool(NativeEngine.text(NativeEngine.arg(peer, index)), _default);
    }

    @Implementation
    protected boolean GetParamAsBool(long peer, String key, boolean _default) {
        return NativeEngine.asBool(NativeEngine.text(NativeEngine.arg(peer, key)), _default);
    }

    @Implementation
    protected TriState GetParamAsTristate(long peer, long index, TriState _default) {
        return NativeEngine.asTristate(NativeEngine.text(NativeEngine.arg(peer, index)), _default);
    }

    @Implementation
    protected TriState GetParamAsTristate(long peer, String key, TriState _default) {
        return NativeEngine.asTristate(NativeEngine.text(NativeEngine.arg(peer, key)), _default);
    }

    @Implementation
    protected double GetParamAsDouble(long peer, long index, double _default) {
        return NativeEngine.asDouble(NativeEngine.text(NativeEngine.arg(peer, index)), _default);
    }

    @Implementation
    protected double GetParamAsDouble(long peer, String key, double _default) {
        return NativeEngine.asDouble(NativeEngine.text(NativeEngine.arg(peer, key)), _default);
    }

    @Implementation
    protected long GetParamAsLong(long peer, long index, long _default) {
        return NativeEngine.asLong(NativeEngine.text(NativeEngine.arg(peer, index)), _default);
    }

    @Implementation
    protected long GetParamAsLong(long peer, String key, long _default) {
        return NativeEngine.asLong(NativeEngine.text(NativeEngine.arg(peer, key)), _default);
    }

    @Implementation
    protected long GetParamAsUnsignedLong(long peer, long index, long _default) {
        long v = GetParamAsLong(peer, index, _default);
        return v < 0 ? _default : v;
    }

    @Implementation
    protected long GetParamAsUnsignedLong(long peer, String key, long _default) {
        long v = GetParamAsLong(peer, key, _default);
        return v < 0 ? _default : v;
    }

    @Implementation
    protected String GetParamAsIMclString(long peer, long index, String _default) {
        NativeEngine.Arg a = NativeEngine.arg(peer, index);
        return a == null ? _default : a.text() == null ? "" : a.text();
    }

    @Implementation
    protected String GetParamAsIMclString(long peer, String key, String _default) {
        NativeEngine.Arg a = NativeEngine.arg(peer, key);
        return a == null ? _default : a.text() == null ? "" : a.text();
    }

    @Implementation
    protected MclVariable GetParamAsIMclVariable(long peer, long index) {
        long p = NativeEngine.variablePeer(NativeEngine.arg(peer, index));
        return p == 0 ? null : new MclVariable(p);
    }

    @Implementation
    protected MclVariable GetParamAsIMclVariable(long peer, String key) {
        long p = NativeEngine.variablePeer(NativeEngine.arg(peer, key));
        return p == 0 ? null : new MclVariable(p);
    }

    @Implementation
    protected MclDynamicVariable GetParamAsIMclDynamicVariable(long peer, long index, boolean searchLocal) {
        long p = NativeEngine.variablePeer(NativeEngine.arg(peer, index));
        return p == 0 ? null : new MclDynamicVariable(p);
    }

    @Implementation
    protected MclDynamicVariable GetParamAsIMclDynamicVariable(long peer, String key, boolean searchLocal) {
        long p = NativeEngine.variablePeer(NativeEngine.arg(peer, key));
        return p == 0 ? null : new MclDynamicVariable(p);
    }

    @Implementation
    protected MclDynamicParameter GetDynamicParameter(long peer, long index) {
        NativeEngine.Arg a = NativeEngine.arg(peer, index);
        return a == null ? null : new MclDynamicParameter(NativeEngine.newPeer(a));
    }

    @Implementation
    protected MclDynamicParameter GetDynamicParameter(long peer, String key) {
        NativeEngine.Arg a = NativeEngine.arg(peer, key);
        return a == null ? null : new MclDynamicParameter(NativeEngine.newPeer(a));
    }

    private static String filename(NativeEngine.Arg a, boolean completePath, String subPath, StringBuffer filePath) {
        String name = a == null ? null : a.text();
        if (NativeEngine.isEmpty(name)) {
            return null;
        }
        String path = NativeEngine.resolve(name, 0);
        if (completePath && !new java.io.File(path).isAbsolute()) {
            String base = subPath != null ? NativeEngine.resolve(subPath, 0)
                    : NativeEngine.projectDirectory != null ? NativeEngine.resolve(NativeEngine.projectDirectory, 0) : null;
            if (base != null) {
                path = new java.io.File(base, path).getPath();
            }
        }
        if (filePath != null) {
            filePath.setLength(0);
            filePath.append(path);
        }
        return path;
    }

    @Implementation
    protected String GetParamAsFilename(long peer, long index, boolean completePath, String subPath, StringBuffer filePath) {
        return filename(NativeEngine.arg(peer, index), completePath, subPath, filePath);
    }

    @Implementation
    protected String GetParamAsFilename(long peer, String key, boolean completePath, String subPath, StringBuffer filePath) {
        return filename(NativeEngine.arg(peer, key), completePath, subPath, filePath);
    }
}
