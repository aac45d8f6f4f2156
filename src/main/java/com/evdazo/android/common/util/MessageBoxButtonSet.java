package com.evdazo.android.common.util;

/**
 * Converts the button set of the MessageBox method to meaningful types.
 * Any value not listed here maps to CUSTOM.
 *
 */
public enum MessageBoxButtonSet {


    NO_BUTTON, OK_ONLY, OK_CANCEL, YES_NO, RETRY_CANCEL, YES_NO_CANCEL, ABORT_RETRY_IGNORE, CUSTOM;

    /**
     * Only the exact strings "0" to "6" match; null, " 1", "01" and anything else give CUSTOM
     * without throwing.
     */
    public static MessageBoxButtonSet get(String buttonString)
    {
        if("0".equals(buttonString))
        {
            return NO_BUTTON;
        }

        if("1".equals(buttonString))
        {
            return OK_ONLY;
        }

        if("2".equals(buttonString))
        {
            return OK_CANCEL;
        }

        if("3".equals(buttonString))
        {
            return YES_NO;
        }

        if("4".equals(buttonString))
        {
            return RETRY_CANCEL;
        }

        if("5".equals(buttonString))
        {
            return YES_NO_CANCEL;
        }

        if("6".equals(buttonString))
        {
            return ABORT_RETRY_IGNORE;
        }

        return CUSTOM;

    }

}
