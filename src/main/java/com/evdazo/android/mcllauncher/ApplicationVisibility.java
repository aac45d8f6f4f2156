/*
 * Visibility modes for an application entry, with a lenient parser.
 */
package com.evdazo.android.mcllauncher;

import com.evdazo.util.StringUtil;

public enum ApplicationVisibility
{
    ALWAYS,
    HIDDEN,
    IFLOGGED;

    /**
     * Matching is case-sensitive: null, empty or unknown names such as "always" give null instead
     * of an exception.
     */
    public static ApplicationVisibility get(String name)
    {
        if (StringUtil.isEmpty(name))
            return null;
        try
        {
            return valueOf(name);
        } catch (IllegalArgumentException e)
        {
            return null;
        }
    }
}
