package com.evdazo.nativeengine;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native side of com.evdazo.MclParameterMap (a section of the engine's parameters, which
 * MclParameterService.GetSection returns): its keys and values by index, as they were when the section was read.
 */
@Implements(className = "com.evdazo.MclParameterMap", isInAndroidSdk = false)
public class ShadowMclParameterMap {

    /** The parameters of a section: each its key (the name after "<section>.") and its value. */
    static final class Section {
        final List<String[]> entries;

        Section(List<String[]> entries) {
            this.entries = entries;
        }
    }

    private static String[] entry(long p, long index) {
        Section s = NativeEngine.peer(p, Section.class);
        return s == null || index < 0 || index >= s.entries.size() ? null : s.entries.get((int) index);
    }

    @Implementation
    protected long Count(long p) {
        Section s = NativeEngine.peer(p, Section.class);
        return s == null ? 0 : s.entries.size();
    }

    @Implementation
    protected String GetKeyName(long p, long keyIdx) {
        String[] e = entry(p, keyIdx);
        return e == null ? null : e[0];
    }

    @Implementation
    protected String Get(long p, long value, String defaultvalue) {
        String[] e = entry(p, value);
        return e == null ? defaultvalue : e[1];
    }
}
