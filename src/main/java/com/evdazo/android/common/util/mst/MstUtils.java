/*
 * Helpers around MST variables: a one-row lookup in the MST content provider, a parser for the
 * compact UTC timestamp text of the last-contact variable, and a choice of platform icon drawable.
 * The icon choice reads MST_EMP_STATUS from the in-memory MstVariableRepository, not from the
 * provider, so it reflects only what has been put there.
 */
package com.evdazo.android.common.util.mst;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evdazo.android.common.util.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MstUtils {

    public static final Uri CONTENT_PROVIDER_URI = Uri.parse("content://com.evdazo.android.mst/variable");

    /**
     * This method queries the mst-cp.
     * mst_variable_id is a text, e.g. MST_EMP_LAST_CONTACT.
     *
     * @param c        Context
     * @param mst_varName Name of the MST variable, e.g. MST_EMP_LAST_CONTACT
     * @return Value of the variable as a String
     */
    public static String getMstVariableFromContentProvider(Context c, String mst_varName) {

        ContentResolver cr = c.getContentResolver();
        // Null comes back when the cursor is null, when it does not hold exactly one row, or when
        // that row's first column is null.
        Cursor mstData = cr.query(CONTENT_PROVIDER_URI, null, mst_varName, null, null);
        if (mstData != null && mstData.getCount() == 1 && mstData.moveToNext()) {
            String value = mstData.getString(0);
            mstData.close();
            return value;
        }
        return null;
    }

    /**
     * Accepts MST_EMP_LAST_CONTACT (raw text value) and returns the parsed value.
     */
    public static long lastContact(String mstValue) throws ParseException {
        // The pattern has no separators, so it expects 14 digits for year, month, day, hour,
        // minute and second, read as UTC. The result is epoch milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = sdf.parse(mstValue);
        if (date != null) {
            return date.getTime();
        } else {
            throw new ParseException("Could not parse raw value", 0);
        }
    }

    /**
     * The first argument is compared with 15 as minutes. 15 or less picks the under-15 icon, and
     * anything above looks at the employee status. inverted only selects the white variant of the
     * chosen icon.
     */
    public static int getPlatformIcon(long mst_emp_last_contact, boolean inverted) {
        int platformIcon;
        if (mst_emp_last_contact <= 15) {
            // <= 15 min
            platformIcon = inverted ? R.drawable.ic_mobility_platform_last_contact_less_15_min_white : R.drawable.ic_mobility_platform_last_contact_less_15_min;
        } else {
            // > 15 min
            int mst_emp_status = -1;
            MstVariableRepository mstVariableRepository = MstVariableRepository.getInstance();
            String mstEmpStatus = mstVariableRepository.get(MstVariableRepository.MST_EMP_STATUS);
            // Integer.decode also accepts hex and octal prefixes, and a missing or unparsable
            // status stays at -1. Example: "4" gives 4 and the red icon, while "3" or no value
            // gives the orange one.
            try {
                if (mstEmpStatus != null) {
                    mst_emp_status = Integer.decode(mstEmpStatus);
                }
            } catch (NumberFormatException ignore) {

            }

            if (mst_emp_status >= 4) {
                platformIcon = inverted ? R.drawable.ic_mobility_platform_last_contact_over_15_min_red_white : R.drawable.ic_mobility_platform_last_contact_over_15_min_red;
            } else {
                // Last contact > 15 min
                platformIcon = inverted ? R.drawable.ic_mobility_platform_last_contact_over_15_min_orange_white : R.drawable.ic_mobility_platform_last_contact_over_15_min_orange;
            }
        }
        return platformIcon;
    }
}
