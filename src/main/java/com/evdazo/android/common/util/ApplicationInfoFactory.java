package com.evdazo.android.common.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.apache.commons.io.IOUtils;

public class ApplicationInfoFactory {

    /**
     * List of possible names for the INF file, in order of preference.
     */
    public static final String[] INF_FILE_NAMES = {"_.inf", "Application.inf"};

    /**
     * Creates an Application Info object based on the folder contents.
     *
     * @param appFolder the application folder
     * @return an Application Info representing the folder content, or null if none could be read.
     */
    public static IApplicationInfo build(File appFolder) {
        if (!appFolder.exists()) {
            return null;
        }

        // find and load the description file (first-one found in order of importance)
        FileInputStream inf = null;
        boolean oldFormat = false;
        String configFileName = null;

        // The first file that opens wins, so "_.inf" is used even when "Application.inf" also
        // exists.
        for (int i = 0; i < INF_FILE_NAMES.length; i++) {
            configFileName = INF_FILE_NAMES[i];
            try {
                inf = new FileInputStream(new File(appFolder, configFileName));
                // Only the fallback name "Application.inf" is treated as the old format.
                oldFormat = i > 0; // fallback names use the old format
                break;
            } catch (FileNotFoundException e) {
                // try the next name
            }
        }

        if (inf != null) {
            try {
                MclProperties prop = new MclProperties(inf);
                switch (determineAppType(prop)) {
                    case MCL:
                        return new ApplicationInfo(prop, appFolder, configFileName, oldFormat);
                    case WEB:
                        return new WebApplicationInfo(prop, appFolder);
                    case EXTERNAL:
                        ExternalApplicationInfo externalAppInfo = new ExternalApplicationInfo(prop, appFolder);
                        // The info object is returned even when the external app is missing; the
                        // problem is only logged.
                        if (!externalAppInfo.applicationExists()) {
                            Log.e("MclDroidJava","External app not installed" );
                        }
                        return externalAppInfo;
                    default:
                        // fall back to default Application Info
                        return new ApplicationInfo(prop, appFolder, configFileName, oldFormat);
                }
            } finally {

                // Runs on every return path once the stream is open.
                IOUtils.closeQuietly(inf);
            }
        } else {
            return null;
        }
    }

    private static APP_TYPE determineAppType(MclProperties prop) {
        // A Url entry takes precedence over any Action. Action is compared ignoring case, and a
        // missing or unknown Action is treated as MCL.
        if (prop.get("APP_EXEC", "Url") != null) {
            return APP_TYPE.WEB;
        } else if ("EXE".equalsIgnoreCase(prop.get("APP_EXEC", "Action"))) {
            return APP_TYPE.EXTERNAL;
        } else if ("Run".equalsIgnoreCase(prop.get("APP_EXEC", "Action"))) {
            return APP_TYPE.MCL;
        } else {
            Log.w("MclDroidJava",
                    "Unexpected application descriptor (assuming mclApp). APP_EXEC.Action is :"+ prop.get("APP_EXEC", "Action"));
            return APP_TYPE.MCL;
        }
    }

    enum APP_TYPE {MCL, EXTERNAL, WEB}

}
