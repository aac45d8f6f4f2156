/*
 * Stores INI-style sections of string keys and values, read line by line from a stream or added
 * with put, with section names and keys lower-cased. Reads go first to the engine's parameter
 * service when one is available, mapping the settings, events and remotescreen sections onto its
 * names, and fall back to the local maps. serialize writes the sections back as text, copy
 * re-parses that text, and mergeWith builds such a copy and overlays another instance's values.
 */
package com.evdazo.android.common.util;

import android.util.Log;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclParameterMap;
import com.evdazo.MclParameterService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.io.input.BOMInputStream;

public class MclProperties {

    public static final String SECTION_SETTINGS = "settings";
    public static final String SECTION_EVENTS = "events";
    public static final String SECTION_REMOTE_SCREEN = "remotescreen";

    /**
     * Lower-cased section name to a map of lower-cased keys to trimmed values.
     */
    private final Map<String, Map<String, String>> sections = new HashMap<>();

    /**
     * Called once per line by LineReaderTemplate; currentSection carries over between calls, so
     * each key line goes into the latest header's section.
     */
    private LineReaderTemplate.LineExecutor executor = new LineReaderTemplate.LineExecutor() {
        private Map<String, String> currentSection;

        @Override
        public boolean execute(String content) {
            // "[Settings]" becomes section "settings"; the last character is cut without checking
            // it is "]". A repeated header replaces the earlier map with a new empty one, dropping
            // its keys.
            if (content.startsWith("[")) {
                currentSection = new HashMap<>();
                sections.put(content.substring(1, content.length() - 1).toLowerCase(Locale.ENGLISH), currentSection);
            }
            else {
                // Lines before the first header are logged and reported with false.
                if (currentSection == null) {
                    Log.w("MclProperties", "Ignoring line :'" + content + "' it doesn't belong to any section !");
                    return false;
                }
                else {
                    // Splits at the first "=": "Host = a=b" gives key "host" and value "a=b". A
                    // line without "=" makes substring(0, -1) throw
                    // StringIndexOutOfBoundsException.
                    String key = content.substring(0, content.indexOf("=")).trim();
                    String value = content.substring(content.indexOf("=") + 1).trim();
                    currentSection.put(key.toLowerCase(Locale.ENGLISH), value);
                }
            }
            return true;
        }
    };

    public MclProperties() { }

    public MclProperties(InputStream stream) {
        // BOMInputStream drops a leading UTF-8 byte order mark so the first header line still
        // starts with "[".
        new LineReaderTemplate(executor).doRead(new BOMInputStream(stream), "UTF-8");
    }

    /**
     * A null section gives null; a section the engine does not map falls through to the local
     * lookup.
     */
    public String get(String section, String key) {
        if (section == null) {
            return null;
        }

        String value;

        // Values from the engine's parameter service take precedence over the locally parsed sections;
        // "events.<name>" sections map to nested "Desktop.events.<name>" sections
        section = section.toLowerCase(Locale.ENGLISH);

        MclParameterService parameterService = MclEngineProxy.GetParameterService();

        if (parameterService != null) {
            value = null;
            switch (section) {
                case SECTION_EVENTS:
                    value = parameterService.Get("Desktop.events." + key);
                    break;

                case SECTION_REMOTE_SCREEN:
                    value = parameterService.Get("RemoteScreen." + key);
                    break;

                case SECTION_SETTINGS:
                    value = parameterService.Get("Desktop." + key);
                    break;

                default:
                    value = null;
                    break;

            }

            // Checked after the switch, so get("events.login", "x") asks for
            // "Desktop.events.login.x"; a null result still falls back locally.
            if (section.startsWith("events.")) {
                value = parameterService.Get("Desktop." + section + "." + key);
            }

        } else {
            value = null;
        }

        if (value == null) {
            if (sections.get(section) == null) {
                return null;
            }
            else {
                // Lower-casing matches how keys were stored by parsing and put.
                key = key.toLowerCase(Locale.ENGLISH);
                return sections.get(section).get(key);
            }
        }
        else {
            return value;
        }
    }

    public Set<String> getSectionKeys(String section) {
        return getSectionKeys(section, true);
    }

    /**
     * With expression support, a non-empty engine section "Desktop." + section (not lower-cased)
     * replaces the local keys entirely; an empty or missing one falls back to them.
     */
    public Set<String> getSectionKeys(String section, boolean expressionSupport) {

        if (expressionSupport) {
            MclParameterService parameterService = MclEngineProxy.GetParameterService();

            if (parameterService != null) {
                MclParameterMap settings = parameterService.GetSection("Desktop." + section);
                if (settings != null && settings.Count() > 0) {
                    Set<String> result = new HashSet<>();
                    for (long i = 0; i < settings.Count(); i++) {
                        result.add(settings.GetKeyName(i));
                    }
                    return result;
                }
            }

        }

        section = section.toLowerCase(Locale.ENGLISH);
        Map<String, String> strings = sections.get(section);
        if (strings == null) {
            return new HashSet<>();
        }
        // The live key set of the stored map, so removing from it removes entries here.
        return strings.keySet();
    }

    public SortedMap<String, String> getSortedSectionKeyValues(String section) {
        // Plain String ordering, e.g. "a10" sorts before "a9".
        Comparator<String> comparator = (o1, o2) -> o1.toString().compareTo(o2.toString());
        TreeMap<String, String> result = new TreeMap<>(comparator);

        section = section.toLowerCase(Locale.ENGLISH);
        Map<String, String> strings = sections.get(section);
        if (strings != null) {
            result.putAll(strings);
        }

        return result;
    }

    /**
     * Section names go out upper-cased, and keys and values come from getSectionKeys and get, so
     * engine values and engine-only keys can appear in the text. HashMap iteration leaves the
     * order of sections and keys unspecified.
     */
    public String serialize() {
        StringBuilder builder = new StringBuilder();
        for (String section : sections.keySet()) {
            builder.append("[");
            builder.append(section.toUpperCase(Locale.US));
            builder.append("]\n");

            for (String key : getSectionKeys(section)) {
                builder.append(key);
                builder.append("=");
                builder.append(get(section, key));
                builder.append("\n");
            }
        }
        return builder.toString();
    }

    public void put(String section, String key, String value) {
        section = section.toLowerCase(Locale.ENGLISH);
        Map<String, String> strings = sections.get(section);
        if (strings == null) {
            strings = new HashMap<>();
            sections.put(section, strings);
        }

        // Keys are lower-cased as the parser does, so put("S", "Key", v) is found by get("s",
        // "KEY").
        strings.put(key.toLowerCase(Locale.US), value);
    }

    /**
     * Returns true when the section does not exist; otherwise true only if the key was there.
     */
    public boolean remove(String section, String key) {
        section = section.toLowerCase(Locale.ENGLISH);
        Map<String, String> strings = sections.get(section);
        if (strings == null) {
            return true;
        }
        else {
            String remove = strings.remove(key.toLowerCase(Locale.US));

            return remove != null;
        }
    }

    public Set<String> getSections() {
        return sections.keySet();
    }

    /**
     * Goes through serialize and re-parsing, so the copy holds engine-overridden values and
     * lower-cased names, not the exact local maps.
     */
    private MclProperties copy() {
        String serialize = serialize();

        InputStream stream = null;
        try {
            try {
                stream = new ByteArrayInputStream(serialize.getBytes("UTF-8"));
                return new MclProperties(stream);
            }
            catch (UnsupportedEncodingException e) {
                return null;
            }
        }
        finally {
            try {
                // Closed in finally so the byte stream is closed on both return paths.
                stream.close();
            }
            catch (IOException e) {
            }
        }
    }

    /**
     * Values from the argument overwrite equal keys in the copy; neither this instance nor the
     * argument is changed.
     */
    public MclProperties mergeWith(MclProperties properties) {
        MclProperties copy = copy();

        for (String section : properties.getSections()) {
            for (String key : properties.getSectionKeys(section)) {
                copy.put(section, key, properties.get(section, key));
            }
        }
        return copy;
    }

    public void clear() {
        this.sections.clear();
    }
}
