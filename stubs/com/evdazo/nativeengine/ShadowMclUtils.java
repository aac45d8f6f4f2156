package com.evdazo.nativeengine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native side of com.evdazo.MclUtils (the engine's helpers): CheckPattern matches a text against
 * the engine's wildcard pattern, '*' standing for any run of characters (none too) and '?' for any one character.
 */
@Implements(className = "com.evdazo.MclUtils", isInAndroidSdk = false)
public class ShadowMclUtils {

    @Implementation
    protected static boolean CheckPattern(String data, String pattern) {
        if (data == null || pattern == null) {
            return false;
        }
        int d = 0;
        int p = 0;
        int star = -1; // the last '*' seen, and the first character of the data it stands for
        int from = 0;
        while (d < data.length()) {
            if (p < pattern.length() && (pattern.charAt(p) == '?' || pattern.charAt(p) == data.charAt(d))) {
                d++;
                p++;
            } else if (p < pattern.length() && pattern.charAt(p) == '*') {
                star = p++;
                from = d;
            } else if (star >= 0) {
                p = star + 1; // the '*' takes one more character
                d = ++from;
            } else {
                return false;
            }
        }
        while (p < pattern.length() && pattern.charAt(p) == '*') {
            p++;
        }
        return p == pattern.length();
    }
}
