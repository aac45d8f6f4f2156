package com.evdazo.nativeengine;

import com.evdazo.SimpleIni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the native side of com.evdazo.SimpleIni (the engine's INI file reader): "[Section]" and
 * "key=value" lines (';' or '#' start a comment), sections and keys found without regard to case.
 */
@Implements(className = "com.evdazo.SimpleIni", isInAndroidSdk = false)
public class ShadowSimpleIni {

    /** The sections of a loaded file, in file order: section name -> (key -> value). */
    static final class Ini {
        final Map<String, Map<String, String>> sections = new LinkedHashMap<>();
        final Map<String, String> names = new LinkedHashMap<>();
    }

    @Implementation
    protected static SimpleIni Load(String file_name) {
        File f = file_name == null ? null : new File(NativeEngine.resolve(file_name, 0));
        if (f == null || !f.isFile()) {
            return null;
        }
        Ini ini = new Ini();
        Map<String, String> current = null;
        try {
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                String l = line.trim();
                if (l.isEmpty() || l.startsWith(";") || l.startsWith("#")) {
                    continue;
                }
                if (l.startsWith("[") && l.endsWith("]")) {
                    String name = l.substring(1, l.length() - 1).trim();
                    String key = name.toLowerCase(Locale.ROOT);
                    current = ini.sections.get(key);
                    if (current == null) {
                        current = new LinkedHashMap<>();
                        ini.sections.put(key, current);
                        ini.names.put(key, name);
                    }
                    continue;
                }
                int eq = l.indexOf('=');
                if (current != null && eq > 0) {
                    current.put(l.substring(0, eq).trim(), l.substring(eq + 1).trim());
                }
            }
        } catch (IOException e) {
            return null;
        }
        return new SimpleIni(NativeEngine.newPeer(ini));
    }

    private static Map<String, String> section(long peer, String section) {
        Ini ini = NativeEngine.peer(peer, Ini.class);
        return ini == null || section == null ? null : ini.sections.get(section.toLowerCase(Locale.ROOT));
    }

    @Implementation
    protected String[] GetAllKeys(long peer, String section) {
        Map<String, String> s = section(peer, section);
        return s == null ? new String[0] : s.keySet().toArray(new String[0]);
    }

    @Implementation
    protected String[] GetAllSections(long peer) {
        Ini ini = NativeEngine.peer(peer, Ini.class);
        return ini == null ? new String[0] : ini.names.values().toArray(new String[0]);
    }

    @Implementation
    protected String GetValue(long peer, String section, String key) {
        Map<String, String> s = section(peer, section);
        if (s == null || key == null) {
            return null;
        }
        for (Map.Entry<String, String> e : s.entrySet()) {
            if (e.getKey().equalsIgnoreCase(key)) {
                return e.getValue();
            }
        }
        return null;
    }

    @Implementation
    protected void Close(long peer) {
        NativeEngine.release(peer);
    }
}
