package com.evdazo.android.comm.util;

import java.util.Locale;

/**
 * The file types known to the comm client, by extension, with their MIME type and whether
 * their content is worth compressing when sent.
 */
public enum BuiltInMimeType {
    TXT("txt", "text/plain", true),
    LOG("log", "text/plain", true),
    INI("ini", "text/plain", true),
    CSV("csv", "text/csv", true),
    XML("xml", "text/xml", true),
    HTM("htm", "text/html", true),
    HTML("html", "text/html", true),
    JSON("json", "application/json", true),
    DAT("dat", "application/octet-stream", true),
    DB("db", "application/octet-stream", true),
    ZIP("zip", "application/zip", false),
    GZ("gz", "application/gzip", false),
    JPG("jpg", "image/jpeg", false),
    JPEG("jpeg", "image/jpeg", false),
    PNG("png", "image/png", false),
    APK("apk", "application/vnd.android.package-archive", false);

    private final String extension;
    private final String mimeType;
    private final boolean compress;

    BuiltInMimeType(String extension, String mimeType, boolean compress) {
        this.extension = extension;
        this.mimeType = mimeType;
        this.compress = compress;
    }

    private static BuiltInMimeType fromExtension(String ext) {
        if (ext == null) {
            return null;
        }
        String e = ext.toLowerCase(Locale.ENGLISH);
        for (BuiltInMimeType t : values()) {
            if (t.extension.equals(e)) {
                return t;
            }
        }
        return null;
    }

    /**
     * @return true if a file with this extension is sent gzip compressed
     */
    public static boolean isCompress(String ext) {
        BuiltInMimeType t = fromExtension(ext);
        return t != null && t.compress;
    }
}
