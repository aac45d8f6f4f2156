/*
 * Static holder for the current MclProjectContext; its accessors answer null, false or 0 while no
 * context is set.
 */
package com.evdazo.android.common.util;

@Deprecated
public class MclContext {
    private static MclProjectContext mclProjectContext;

    public static String getAppName() {
        return mclProjectContext == null ? null : mclProjectContext.getAppName();
    }

    public static boolean isForceLogoffOnExit() {
        return mclProjectContext == null ? false : mclProjectContext.isForceLogoffOnExit();
    }

    public static long getForceExitOnIdleTimeout() {
        return mclProjectContext == null ? 0L : mclProjectContext.getForceExitOnIdleTimeout();
    }

    /**
     * A previous context is terminated only when the new one is not equal to it; passing null also
     * terminates the old one, since equals(null) is false.
     */
    public static void setContext(MclProjectContext context) {
        if (mclProjectContext != null && !mclProjectContext.equals(context)) {
            mclProjectContext.terminate();
        }

        mclProjectContext = context;
    }

    public static MclProjectContext getContext() {
        return mclProjectContext;
    }
}
