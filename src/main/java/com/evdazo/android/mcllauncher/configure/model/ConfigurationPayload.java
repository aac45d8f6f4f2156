package com.evdazo.android.mcllauncher.configure.model;

import android.util.Log;

import com.evdazo.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuration payload.
 * It is made of a function name, a function version number and a list of parameters paired with their value
 */
public class ConfigurationPayload {
    private String functionName;
    private int functionVersion = -1;
    private Map<String, String> args = new HashMap<String, String>();
    private String rawData;

    public ConfigurationPayload()
    {

    }


    /**
     * Lines are split on carriage return only. The first line is "name|version" and each later
     * line is a key=value pair.
     */
    public ConfigurationPayload(String rawData) {
        this.rawData = rawData;
        String[] lines = rawData.split("\r");
        int i = 0;
        for (String line : lines) {
            line = line.trim();

            //First line, function name
            if (i == 0) {
                String[] tks = line.split("\\|");
                functionName = tks[0].trim();
                // With no '|' part the version is -1; a non-numeric version throws
                // NumberFormatException.
                functionVersion = tks.length > 1 ? Integer.valueOf(tks[1].trim()) : -1;
            }
            //below: '=' will not be the first char.
            else if (line.indexOf("=")>0 && line.indexOf("=") < line.length()) {
                args.put(line.substring(0, line.indexOf("=")), line.substring(line.indexOf("=") + 1));
            }
            ++i;
        }

    }

    public String getRawData() {
        return rawData;
    }

    /**
     * True only when all three of W, WP and WPA are present.
     */
    public boolean hasAuthentifiedProxy() {
        return hasConfig("W") && hasConfig("WP") && hasConfig("WPA");
    }

    /**
     * A key counts as present even when its value is empty.
     */
    public boolean hasConfig(String key) {
        return getStringArg(key, null)!=null;
    }

    public String getFunctionName() {
        return functionName;
    }

    public int getFunctionVersion() {
        return functionVersion;
    }

    public String getStringArg(String key, String defValue) {
        String value = args.get(key);
        if (value != null) {
            return value;
        }
        else {
            return defValue;
        }
    }


    /**
     * An empty or non-numeric value falls back to defValue.
     */
    public int getIntArg(String key, int defValue) {
        String value = args.get(key);
        if (value != null) {
            try {
                return Integer.valueOf(value);
            } catch (Exception e) {
                return defValue;
            }
        }
        else {
            return defValue;
        }
    }

    /**
     * Extract data from a kind of hash structure formatted that way:
     * 123;John Doe;45
     *
     */
    public String extractEscapedString(String key, int index, String defaultValue) {
        return doExtractEscapedString(args.get(key), index, defaultValue);
    }

    /**
     * Fields are separated by ';', and '\' makes the next character literal. For example, with
     * "a\;b;c", index 0 gives "a;b" and index 1 gives "c". A null or empty input, too few fields,
     * a trailing lone '\' or an empty field all give defaultValue.
     */
    static public String doExtractEscapedString(String csvEscapedData, int index, String defaultValue) {
        if (StringUtil.isEmpty(csvEscapedData)) {
            return defaultValue;
        }

        int i = 0;
        int timesFoundSeparator = 0;
        boolean flagNextCharEcaped = false;


        //Go to the beginning of the element we are looking for.
        while (timesFoundSeparator < index && i<csvEscapedData.length()) {
            char c = csvEscapedData.charAt(i);
            //Escaped character, we need to skip it
            if ('\\' == c) {
                // A '\' as the last character makes the whole lookup return defaultValue.
                ++i;
                if (i == csvEscapedData.length()) {
                    return defaultValue;
                }
                c = csvEscapedData.charAt(i);
                flagNextCharEcaped = true;
            }
            // An escaped ';' is not counted as a separator.
            if (! flagNextCharEcaped) {
                if (';' == c) {
                    ++timesFoundSeparator;
                }
            }
            else {
                flagNextCharEcaped = false;
            }
            ++i;
        }
        // Reaching the end here means the wanted field starts past the string. This includes an
        // empty last field, as in "a;" with index 1.
        if (i == csvEscapedData.length()) {
            return defaultValue;    //We got to the end of the string without enough matches for next CSV element.
        }

        StringBuffer str = new StringBuffer();

        //collect the value until the next csv (;), or until the end of the string.
        while (timesFoundSeparator < index +1 && i<csvEscapedData.length()) {
            char c = csvEscapedData.charAt(i);
            //Escaped character, we need to skip it
            if ('\\' == c) {
                ++i;
                if (i == csvEscapedData.length()) {
                    return defaultValue;
                }
                c = csvEscapedData.charAt(i);
                flagNextCharEcaped = true;
            }
            if (! flagNextCharEcaped) {
                if (';' == c) {
                    ++timesFoundSeparator;
                }
                else {
                    str.append(c);
                }
            }
            else {
                //Special characters (' ;' \) :  just append them. Don't consider their specific meaning (';' is a delimiter only without the preceding '\')
                str.append(c);
                flagNextCharEcaped = false;
            }
            ++i;
        }
        // An empty field gives defaultValue, so empty and absent fields look the same to callers.
        if (str.length() == 0) {
            return defaultValue;
        }
        else {
            return str.toString();
        }
    }


    /**
     * Extract data from a kind of hash structure formatted that way:
     * 123;John Doe;45
     *
     */
    public String getStringArgAtIndex(String key, int index, String defValue) {
        String value = args.get(key);
        if (value != null) {
            String[] values = value.split(";");
            if (index >= values.length) {
                return defValue;
            }
            else {
                return values[index];   //Returned value can be empty, but it's not null.
            }
        }
        else {
            return defValue;
        }
    }


    /**
     * Same splitting as getStringArgAtIndex; an empty or non-numeric field gives defValue.
     */
    public int getIntArgAtIndex(String key, int index, int defValue) {
        String value = args.get(key);
        if (value != null) {
            String[] values = value.split(";");
            if (index >= values.length) {
                return defValue;
            }
            else {
                try {
                    return Integer.valueOf(values[index]);   //Returned value can be empty.
                } catch (Exception e) {
                    return defValue;
                }
            }
        }
        else {
            return defValue;
        }
    }

    public void dump() {
        StringBuilder builder = new StringBuilder();
        builder.append("Function: ");
        builder.append(getFunctionName());
        builder.append("  version: ");
        builder.append(getFunctionVersion());
        // Keys come out in HashMap order, not in payload order.
        for (String key : args.keySet()) {
            builder.append("\n\t");
            builder.append(key);
            builder.append(" : ");
            builder.append(getStringArg(key, "<no value>"));
        }
        Log.d("MCLDJ-ConfigPayload", builder.toString());
    }
}
