package com.evdazo.nativeengine;

import com.evdazo.MclDateTimeService;
import com.evdazo.util.DateUtil;

import java.text.DateFormat;
import java.util.Calendar;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for the native side of com.evdazo.MclDateTimeService (the engine's date and time formats): the system
 * hour format of the locale (2: 12-hour clock) and FormatDate with an MCL pattern; the named styles %SHORT%, %MEDIUM%, %LONG%
 * and %FULL% go to the class's own DefaultFormatDate, other patterns through DateUtil's MCL pattern conversion.
 */
@Implements(className = "com.evdazo.MclDateTimeService", isInAndroidSdk = false)
public class ShadowMclDateTimeService {

    private static final String[] STYLES = {"%FULL%", "%LONG%", "%MEDIUM%", "%SHORT%"}; // DateFormat.FULL = 0 ...

    @Implementation
    protected long GetSystemHourFormat(long peer) {
        String time = ((java.text.SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT)).toPattern();
        return time.indexOf('a') >= 0 ? 2 : 1; // the locale's clock has an AM/PM marker: 12-hour
    }

    @Implementation
    protected String FormatDate(long peer, Calendar cal, String fillinFormatString) {
        if (cal == null || fillinFormatString == null) {
            return null;
        }
        for (int style = 0; style < STYLES.length; style++) {
            if (STYLES[style].equalsIgnoreCase(fillinFormatString)) {
                return ReflectionHelpers.callStaticMethod(MclDateTimeService.class, "DefaultFormatDate",
                        ClassParameter.from(int.class, cal.get(Calendar.YEAR)),
                        ClassParameter.from(int.class, cal.get(Calendar.MONTH) + 1),
                        ClassParameter.from(int.class, cal.get(Calendar.DAY_OF_MONTH)),
                        ClassParameter.from(int.class, cal.get(Calendar.HOUR_OF_DAY)),
                        ClassParameter.from(int.class, cal.get(Calendar.MINUTE)),
                        ClassParameter.from(int.class, cal.get(Calendar.SECOND)),
                        ClassParameter.from(int.class, cal.get(Calendar.MILLISECOND)),
                        ClassParameter.from(int.class, style));
            }
        }
        DateFormat format = (DateFormat) DateUtil.buildDateFormatFromMclMDFPattern(fillinFormatString).clone();
        format.setTimeZone(cal.getTimeZone());
        return format.format(cal.getTime());
    }
}
