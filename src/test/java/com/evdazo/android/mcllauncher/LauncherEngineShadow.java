package com.evdazo.android.mcllauncher;

import com.evdazo.MclDateTimeService;
import com.evdazo.nativeengine.ShadowMclEngineProxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Test side of the engine stand-in (stubs/com/evdazo/nativeengine) for the launcher screens: the engine's
 * date-time service, which the desktop's toolbar title (MclToolBar1) formats the date with. It adds to
 * ShadowMclEngineProxy only GetDateTimeService; the launcher tests apply it with @Config(shadows).
 */
@Implements(className = "com.evdazo.MclEngineProxy", isInAndroidSdk = false)
public class LauncherEngineShadow extends ShadowMclEngineProxy {

    @Implementation
    protected static MclDateTimeService GetDateTimeService() {
        return ReflectionHelpers.callConstructor(MclDateTimeService.class, ClassParameter.from(long.class, 1L));
    }

    /** The engine's date formatting: %LONG% and %SHORT% are the system's long and short date. */
    @Implements(value = MclDateTimeService.class, isInAndroidSdk = false)
    public static class ShadowDateTimeService {
        @Implementation
        protected String FormatDate(long peer, Calendar cal, String format) {
            int style = "%SHORT%".equals(format) ? DateFormat.SHORT : DateFormat.LONG;
            return DateFormat.getDateInstance(style).format(cal.getTime());
        }
    }
}
