package com.evdazo.android.comm.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers of the HTTP comm client: URL encoding and header parsing.
 */
public class MiscHttpUtils {

    private static final String URL_ALLOWED =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~:/?#[]@!$&'()*+,;=%";

    /**
     * Percent-encodes (as UTF-8) the characters of the URL that may not appear in a URL,
     * such as spaces, and leaves the others (and existing %XX escapes) as they are.
     */
    public static String encodeUrl(String url) {
        if (url == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(url.length());
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (URL_ALLOWED.indexOf(c) >= 0) {
                sb.append(c);
            } else {
                int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
                try {
                    for (byte b : url.substring(i, end).getBytes("UTF-8")) {
                        sb.append('%').append(String.format(Locale.ENGLISH, "%02X", b & 0xFF));
                    }
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }
                i = end - 1;
            }
        }
        return sb.toString();
    }

    /**
     * Parses a block of header lines ("Name: value", CRLF separated, continuation lines starting
     * with a blank are joined to the previous one).
     *
     * @param headers        the header block
     * @param lowerCaseNames whether the names (the keys of the map) are lower-cased
     * @return the headers by name, in their order
     */
    public static Map<String, HeaderContent> parseHeaders(String headers, boolean lowerCaseNames) {
        Map<String, HeaderContent> result = new LinkedHashMap<String, HeaderContent>();
        if (headers == null) {
            return result;
        }
        String[] lines = headers.split("\r\n|\n");
        StringBuilder current = null;
        for (String line : lines) {
            if (current != null && line.length() > 0 && (line.charAt(0) == ' ' || line.charAt(0) == '\t')) {
                current.append(' ').append(line.trim());
                continue;
            }
            if (current != null) {
                addHeader(result, current.toString(), lowerCaseNames);
            }
            current = line.trim().length() > 0 ? new StringBuilder(line) : null;
        }
        if (current != null) {
            addHeader(result, current.toString(), lowerCaseNames);
        }
        return result;
    }

    private static void addHeader(Map<String, HeaderContent> result, String line, boolean lowerCaseNames) {
        int colon = line.indexOf(':');
        if (colon <= 0) {
            return;
        }
        String name = line.substring(0, colon).trim();
        HeaderContent content = new HeaderContent(line.substring(colon + 1).trim());
        result.put(lowerCaseNames ? name.toLowerCase(Locale.ENGLISH) : name, content);
    }

    /**
     * The content of one header: its full value, its main value (before the first ';') and its
     * sub elements (the "key=value" pairs after it, keys lower-cased, quotes removed).
     */
    public static class HeaderContent {
        private final String fullValue;
        private final String value;
        private final Map<String, String> subElements = new LinkedHashMap<String, String>();

        HeaderContent(String fullValue) {
            this.fullValue = fullValue;
            String[] tokens = splitOutsideQuotes(fullValue);
            this.value = tokens.length > 0 ? tokens[0].trim() : "";
            for (int i = 1; i < tokens.length; i++) {
                String token = tokens[i].trim();
                int eq = token.indexOf('=');
                if (eq > 0) {
                    subElements.put(token.substring(0, eq).trim().toLowerCase(Locale.ENGLISH),
                            unquote(token.substring(eq + 1).trim()));
                }
            }
        }

        public String getFullValue() {
            return fullValue;
        }

        public String getValue() {
            return value;
        }

        public Map<String, String> getSubElements() {
            return subElements;
        }

        private static String unquote(String s) {
            if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
                return s.substring(1, s.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
            }
            return s;
        }

        private static String[] splitOutsideQuotes(String s) {
            List<String> parts = new ArrayList<String>();
            StringBuilder sb = new StringBuilder();
            boolean quoted = false;
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"' && (i == 0 || s.charAt(i - 1) != '\\')) {
                    quoted = !quoted;
                }
                if (c == ';' && !quoted) {
                    parts.add(sb.toString());
                    sb.setLength(0);
                } else {
                    sb.append(c);
                }
            }
            parts.add(sb.toString());
            return parts.toArray(new String[0]);
        }
    }
}
