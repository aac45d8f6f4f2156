package com.evdazo.nativeengine;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native side of com.evdazo.MclParameterService (the engine's parameters): the values that the
 * Java side or a parameter file sets are kept in {@link NativeEngine} and read back with the callers' defaults.
 */
@Implements(className = "com.evdazo.MclParameterService", isInAndroidSdk = false)
public class ShadowMclParameterService {

    /** Reads the engine's parameters again: the files given to SetParameterFile, then the values Set since. */
    @Implementation
    protected void Reset(long p) {
        synchronized (NativeEngine.parametersSet) {
            NativeEngine.parameters.clear();
            for (String file : NativeEngine.parameterFiles.toArray(new String[0])) {
                read(file);
            }
            for (java.util.Map.Entry<String, String> e : NativeEngine.parametersSet.entrySet()) {
                put(e.getKey(), e.getValue());
            }
        }
    }

    /** A parameter file: "name=value" lines ('#' or ';' start a comment); its values stand over those Set before. */
    @Implementation
    protected boolean SetParameterFile(long p, @ClassName("com.evdazo.MclParameterService$Scope") Object sc, String lpFileName) {
        String file = lpFileName == null ? null : NativeEngine.resolve(lpFileName, 0);
        synchronized (NativeEngine.parametersSet) {
            java.util.List<String> names = file == null ? null : read(file);
            if (names == null) {
                return false;
            }
            NativeEngine.parameterFiles.remove(file);
            NativeEngine.parameterFiles.add(file);
            NativeEngine.parametersSet.keySet().removeAll(names);
            return true;
        }
    }

    /** Reads a parameter file into the parameters: the names it sets, or null when it cannot be read. */
    private static java.util.List<String> read(String file) {
        java.io.File f = new java.io.File(file);
        if (!f.isFile()) {
            return null;
        }
        java.util.List<String> names = new java.util.ArrayList<>();
        try {
            for (String line : java.nio.file.Files.readAllLines(f.toPath(), java.nio.charset.StandardCharsets.UTF_8)) {
                String l = line.trim();
                int eq = l.indexOf('=');
                if (l.isEmpty() || l.startsWith("#") || l.startsWith(";") || eq <= 0) {
                    continue;
                }
                String name = l.substring(0, eq).trim();
                names.add(name);
                NativeEngine.parameters.put(name, l.substring(eq + 1).trim());
            }
            return names;
        } catch (java.io.IOException e) {
            return null;
        }
    }

    private static void put(String name, String value) {
        if (value == null) {
            NativeEngine.parameters.remove(name);
        } else {
            NativeEngine.parameters.put(name, value);
        }
    }

    @Implementation
    protected boolean Set(long p, String name, String value) {
        if (name == null) {
            return false;
        }
        synchronized (NativeEngine.parametersSet) {
            NativeEngine.parametersSet.put(name, value);
            put(name, value);
        }
        return true;
    }

    @Implementation
    protected boolean Set(long p, String name, long value) {
        return Set(p, name, Long.toString(value));
    }

    @Implementation
    protected boolean Set(long p, String name, boolean value) {
        return Set(p, name, NativeEngine.format(value));
    }

    @Implementation
    protected boolean Set(long p, String name, double value) {
        return Set(p, name, NativeEngine.format(value));
    }

    @Implementation
    protected String Get(long p, String key) {
        return key == null ? null : NativeEngine.parameters.get(key);
    }

    @Implementation
    protected String Get(long p, String name, String defaultvalue) {
        String v = Get(p, name);
        return v == null ? defaultvalue : v;
    }

    @Implementation
    protected long GetAsLong(long p, String name, long defaultvalue) {
        return NativeEngine.asLong(Get(p, name), defaultvalue);
    }

    @Implementation
    protected boolean GetAsBool(long p, String name, boolean defaultvalue) {
        return NativeEngine.asBool(Get(p, name), defaultvalue);
    }

    @Implementation
    protected double GetAsDouble(long p, String name, double defaultvalue) {
        return NativeEngine.asDouble(Get(p, name), defaultvalue);
    }

    /** A section: the parameters whose names start with "<section>." (case aside), keyed by the rest of the name. */
    @Implementation
    protected com.evdazo.MclParameterMap GetSection(long p, String section) {
        if (section == null) {
            return null;
        }
        String prefix = section + ".";
        java.util.List<String[]> entries = new java.util.ArrayList<>();
        for (java.util.Map.Entry<String, String> e : new java.util.TreeMap<>(NativeEngine.parameters).entrySet()) {
            if (e.getKey().length() > prefix.length() && e.getKey().regionMatches(true, 0, prefix, 0, prefix.length())) {
                entries.add(new String[] {e.getKey().substring(prefix.length()), e.getValue()});
            }
        }
        return NativeEngine.wrap(com.evdazo.MclParameterMap.class, new ShadowMclParameterMap.Section(entries));
    }

    @Implementation
    protected boolean ApplyChange(long p, String context) {
        return true;
    }
}
