/*
 * Reads the app's current locale from the application context's resource configuration and derives
 * number-format symbols from it. Each method repeats the same lookup: it starts from the
 * deprecated Configuration.locale field and, on API 24 and later, replaces it with the first entry
 * of the configuration's locale list.
 */
package com.evdazo.util;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.evdazo.android.MclAndroidApplication;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class LocaleHelper {
    /**
     * Returns the separator as a one-character string, for example "," for a French locale and "."
     * for US English.
     */
    public static String getDecimalSeparator() {
        Locale current;
        Resources r = MclAndroidApplication.getAppContext().getResources();
        Configuration c = r.getConfiguration();
        current = c.locale;
        if (Build.VERSION.SDK_INT >= 24) {
            current = MclAndroidApplication.getAppContext().getResources().getConfiguration().getLocales().get(0);
        }
        DecimalFormatSymbols fmt = DecimalFormatSymbols.getInstance(current);

        return String.valueOf(fmt.getDecimalSeparator());
    }

    /**
     * Same lookup as getDecimalSeparator, returning the separator as a char.
     */
    public static char getDecimalSeparatorChar() {
        Locale current;
        Resources r = MclAndroidApplication.getAppContext().getResources();
        Configuration c = r.getConfiguration();
        current = c.locale;
        if (Build.VERSION.SDK_INT >= 24) {
            current = MclAndroidApplication.getAppContext().getResources().getConfiguration().getLocales().get(0);
        }
        DecimalFormatSymbols fmt = DecimalFormatSymbols.getInstance(current);

        return fmt.getDecimalSeparator();
    }

    public static Locale getCurrentLocale() {
        Locale current;
        Resources r = MclAndroidApplication.getAppContext().getResources();
        Configuration c = r.getConfiguration();
        current = c.locale;
        if (Build.VERSION.SDK_INT >= 24) {
            current = MclAndroidApplication.getAppContext().getResources().getConfiguration().getLocales().get(0);
        }
        return current;
    }

    /**
     * Takes the minus sign from the locale's DecimalFormatSymbols and returns it as a
     * one-character string.
     */
    public static String getMinusSign() {
        Locale current;
        Resources r = MclAndroidApplication.getAppContext().getResources();
        Configuration c = r.getConfiguration();
        current = c.locale;
        if (Build.VERSION.SDK_INT >= 24) {
            current = MclAndroidApplication.getAppContext().getResources().getConfiguration().getLocales().get(0);
        }
        DecimalFormatSymbols fmt = DecimalFormatSymbols.getInstance(current);

        return String.valueOf(fmt.getMinusSign());
    }
}
