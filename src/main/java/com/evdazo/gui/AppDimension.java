/*
 * Converts positions, sizes and text sizes authored for an application's source width, height and
 * dpi into device pixels, fitting the app inside the screen while keeping its aspect ratio and
 * centring it with margins. setDeviceMetrics must run first: it fills the static device fields
 * that every constructor reads when it builds its ComputedRatio snapshot, then rebuilds DEFAULT
 * from them. changeOrientation and forceReload update static state that the scaling methods read
 * on each call. From that state they choose between the same-orientation and other-orientation
 * factor and margins.
 */
package com.evdazo.gui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.TextView;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclSourceInfo;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.remotescreen.ScreenshotUtils;

public class AppDimension {
    public static boolean isNaturalPortrait = true;
    public static int deviceWidth;
    public static int deviceHeight;
    /**
     * Display sides as reported, before the short/long normalisation applied to deviceWidth and
     * deviceHeight.
     */
    public static int realWidth;
    public static int realHeight;

    /**
     * Start as the short and long sides; changeOrientation swaps them so that orientation value 1
     * leaves width >= height and value 0 leaves width <= height.
     */
    public static int nativeSystemWidth;
    public static int nativeSystemHeight;
    /**
     * One letter from the display rotation (N, W, S or E); stays null until changeOrientation runs
     * and is left unchanged for any other rotation value.
     */
    public static String nativeSystemOrientation;
    public static int deviceDpi;
    /**
     * Rebuilt by every setDeviceMetrics call, so its ratios reflect the latest device size; it is
     * null before the first call.
     */
    public static AppDimension DEFAULT;
    /**
     * Compared only with 0 and 1 by the scaling code; any other value takes the "other
     * orientation" branch of getScaledValue.
     */
    public static int deviceOrientation;

    public static DisplayMetrics displayMetrics;

    /**
     * When true, getScalingFactor always returns the same-orientation factor.
     */
    private static boolean bothOrientationAvailable;

    public static void setDeviceMetrics(DisplayMetrics displayMetrics) {
        AppDimension.displayMetrics = displayMetrics;
        deviceDpi = displayMetrics.densityDpi;
        // Only the first letter counts after upper-casing, so "p" or "Portrait" also select
        // portrait; the default "X" falls through to the device's default orientation.
        String naturalOrientation = MclEngineProxy.GetParameterService().Get("Engine.NaturalOrientation", "X").toUpperCase();
        switch (naturalOrientation.charAt(0)) {
            case 'P':
                isNaturalPortrait = true;
                break;
            case 'L':
                isNaturalPortrait = false;
                break;
            default:
                isNaturalPortrait = MclAndroidApplication.getDeviceDefaultOrientation() == Configuration.ORIENTATION_PORTRAIT;
        }

        realWidth = displayMetrics.widthPixels;
        realHeight = displayMetrics.heightPixels;
        // deviceWidth is always the smaller side and deviceHeight the bigger one
        if(displayMetrics.widthPixels > displayMetrics.heightPixels) {
            deviceWidth = displayMetrics.heightPixels;
            deviceHeight = displayMetrics.widthPixels;
        } else {
            deviceWidth = displayMetrics.widthPixels;
            deviceHeight = displayMetrics.heightPixels;
        }
        // Screenshots get the normalised short and long sides, not the raw ones.
        ScreenshotUtils.lastKnownWidth = deviceWidth;
        ScreenshotUtils.lastKnownHeight = deviceHeight;
        // Resets any swap made by an earlier changeOrientation; it must be called again to restore
        // the orientation match.
        nativeSystemWidth = deviceWidth;
        nativeSystemHeight = deviceHeight;

        // Must come after the device fields are set, because the constructor's ComputedRatio reads
        // deviceWidth, deviceHeight and deviceDpi.
        DEFAULT = new AppDimension(480, 800, 192);
    }


    /**
     * Returns the same-orientation factor whatever the current deviceOrientation is.
     */
    public float getNaturalOrientationScalingFactor() {
        return (float) computedRatio.sameOrientationScalingFactor;
    }

    /**
     * Swapping is idempotent: with native 720x1280 and value 1 the sides become 1280x720, and
     * calling again with 1 leaves them unchanged.
     */
    public static void changeOrientation(Context context, int newOrientation) {
        deviceOrientation = newOrientation;
        //swap width and height if needed to match orientation
        if((deviceOrientation == 1 && nativeSystemWidth < nativeSystemHeight)
                || (deviceOrientation == 0 && nativeSystemWidth > nativeSystemHeight)) {
            int swapValue = nativeSystemHeight;
            nativeSystemHeight = nativeSystemWidth;
            nativeSystemWidth = swapValue;
        }

        WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        int rotation = d.getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                nativeSystemOrientation = "W";
                break;
            case Surface.ROTATION_180:
                nativeSystemOrientation = "S";
                break;
            case Surface.ROTATION_270:
                nativeSystemOrientation = "E";
                break;
            case Surface.ROTATION_0:
                nativeSystemOrientation = "N";
                break;
        }
    }

    /**
     * Only sets the flag; existing ComputedRatio snapshots are not recomputed.
     */
    public static void forceReload(boolean enableBothOrientations) {
        bothOrientationAvailable = enableBothOrientations;
    }

    private final int appWidth;
    private final int appHeight;
    private final int appDpi;
    /**
     * Computed once per instance; later setDeviceMetrics calls do not update it.
     */
    private final ComputedRatio computedRatio;

    /**
     * Parameters are narrowed with int casts, so values outside the int range wrap.
     */
    public AppDimension(long appWidth, long appHeight, long appDpi) {
        this.appWidth = (int) appWidth;
        this.appHeight = (int) appHeight;
        this.appDpi = (int) appDpi;
        // reload reads the three final fields through the getters, so it must follow their
        // assignment.
        this.computedRatio = new ComputedRatio().reload();
    }

    public AppDimension(MclSourceInfo appInfo) {
        this(appInfo.GetSourceWidth(), appInfo.GetSourceHeight(), appInfo.GetSourceDPI());
    }

    public int getAppWidth() {
        return appWidth;
    }

    public int getAppHeight() {
        return appHeight;
    }

    public int getAppDpi() {
        return appDpi;
    }

    public int getComputedMarginWidth() {
        return computedRatio.getMarginWidth();
    }

    public int getComputedMarginHeight() {
        return computedRatio.getMarginHeight();
    }

    public boolean isMainPortrait() {
        return computedRatio.isMainPortrait();
    }

    public boolean isAppPortrait() {
        return computedRatio.isAppPortrait();
    }

    /**
     * Picks one of the two raw values without scaling: with a portrait main layout, orientation 1
     * and (100, 200) it returns 200; if the preferred value is null it falls back to the other.
     */
    public int getUnscaledValue(Integer portraitValueW, Integer portraitValueH) {
        Integer landscapeValueW = portraitValueW;
        Integer landscapeValueH = portraitValueH;
        if (!computedRatio.isMainPortrait()) {
            landscapeValueW = portraitValueH;
            landscapeValueH = portraitValueW;
        }
        if ((deviceOrientation == 0 && landscapeValueW != null)
                || (deviceOrientation == 1 && landscapeValueH != null)) {
            return (deviceOrientation == 0) ? landscapeValueW : landscapeValueH;
        } else if (deviceOrientation == 0) {
            return landscapeValueH;
        }
        return landscapeValueW;
    }

    /**
     * @param portraitValue  original value to be transformed for portrait device
     * @param landscapeValue original value to be transformed for landscape device
     * @return transformed value scaled to the device orientation and screen with margin
     */
    public int getScaledX(Integer portraitValue, Integer landscapeValue) {
        // Only the X variant passes addMargin true; Y, width and height get no centring offset.
        return getScaledValue(portraitValue, landscapeValue, true);
    }

    public int getScaledWidth(Integer portraitValue, Integer landscapeValue) {
        return getScaledValue(portraitValue, landscapeValue, false);
    }

    public int getScaledY(Integer portraitValue, Integer landscapeValue) {
        return getScaledValue(portraitValue, landscapeValue, false);
    }

    public int getScaledHeight(Integer portraitValue, Integer landscapeValue) {
        return getScaledValue(portraitValue, landscapeValue, false);
    }

    /**
     * @param addMargin      determine if margin is about to be added. True for X-position, false for width and y-position.
     * @return transformed value scaled to the device orientation and screen with margin (optional)
     */
    private int getScaledValue(Integer portraitValue, Integer landscapeValue, boolean addMargin) {
        // Example: app 480x800 on a 1080x1920 device gives a same factor of 2.25 with height
        // margin 120. At orientation 1, getScaledX(100, 50) takes 50, scales it to 112 (112.5
        // truncated) and adds 60, returning 172.
        final int scaledValue;
        Integer portraitValueW = portraitValue;
        Integer portraitValueH = landscapeValue;
        if (!computedRatio.isMainPortrait()) {
            portraitValueW = landscapeValue;
            portraitValueH = portraitValue;
        }
        if ((deviceOrientation == 0 && portraitValueW != null)
                || (deviceOrientation == 1 && portraitValueH != null)) {
            // use same orientation
            final Integer curentOrientationValue = (deviceOrientation == 0) ? portraitValueW : portraitValueH;
            // Negative values are returned as given, with no scaling and no margin.
            if (curentOrientationValue < 0) {
                return curentOrientationValue; // No scaling needed
            }
            // The int cast truncates toward zero.
            scaledValue = (int) (curentOrientationValue * computedRatio.sameOrientationScalingFactor);
            if (!addMargin) {
                return scaledValue;
            } else {
                // add margin for x-geometry
                int margin = (deviceOrientation == 0 ?
                        computedRatio.sameOrientationWidthMargin : computedRatio.sameOrientationHeightMargin);
                // Half the leftover space goes on each side, which centres the scaled content.
                margin = margin / 2;
                return scaledValue + margin;
            }
        } else {
            // use other orientation
            final Integer otherOrientationValue = (deviceOrientation == 0) ? portraitValueH : portraitValueW;
            if (otherOrientationValue < 0) {
                return otherOrientationValue; // No scaling needed
            }
            // In the example above the other factor is 1.35, so orientation 0 with
            // getScaledX(null, 50) gives 67 plus half of otherOrientationHeightMargin (0).
            scaledValue = (int) (otherOrientationValue * computedRatio.otherOrientationScalingFactor);
            if (!addMargin) {
                return scaledValue;
            } else {
                // add margin for x-geometry
                int margin = (deviceOrientation == 0 ?
                        computedRatio.otherOrientationHeightMargin : computedRatio.otherOrientationWidthMargin);
                margin = margin / 2;
                return scaledValue + margin;
            }
        }
    }

    @Deprecated
    public Bitmap scaleBitmapToScreenAndMaxHeight(Bitmap bitmap, int height) {
        if (bitmap == null) {
            return null;
        }
        // Both orientation arguments are the same size, so the result does not depend on which
        // branch getScaledValue takes.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, getScaledWidth(
                bitmap.getWidth(),
                bitmap.getWidth()), getScaledHeight(bitmap.getHeight(), bitmap.getHeight()), true);

        // Shrinks again to the height cap while keeping the aspect ratio: 300x600 capped at 400
        // becomes 200x400.
        if (scaledBitmap.getHeight() > height) {
            return Bitmap.createScaledBitmap(scaledBitmap,
                    (int) ((float) height / scaledBitmap.getHeight() * scaledBitmap.getWidth()),
                    height, true);
        } else {
            return scaledBitmap;
        }
    }

    @Deprecated
    public Bitmap scaleNinePatchToScreen(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        int width, height;
        width = getScaledWidth(bitmap.getWidth(), bitmap.getWidth());
        height = getScaledHeight(bitmap.getHeight(), bitmap.getHeight());

        Bitmap result = bitmap;

        //Max texture size is 2048*2048, bigger sizes are left unscaled
        if (height <= 2048 && width <= 2048) {
            try {
                //total scaling of nine patch size
                result = Bitmap.createScaledBitmap(bitmap,
                        width > 0 ? width : 1, height > 0 ? height : 1, true);
            } catch (OutOfMemoryError oome) {
                Log.e(AppDimension.class.getSimpleName(), "Not enough memory for loading NinePatch",
                        oome);
                // Callers receive null when scaling runs out of memory, but get the original
                // bitmap when a side exceeds 2048.
                result = null;
            }
        }
        return result;
    }

    @Deprecated
    public Bitmap scaleBitmapToScreen(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Clamped to 1 because scaled sizes can truncate to 0 for tiny bitmaps.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, getScaledWidth(bitmap.getWidth(),
                bitmap.getWidth())), Math.max(1, getScaledHeight(bitmap.getHeight(), bitmap.getHeight())), true);

        return scaledBitmap;
    }

    /**
     * @param px size in points (1/72 inch)
     * @return size in pixels at the application dpi
     */
    private int toAppPixels(int px) {
        // Integer arithmetic: 12 points at 192 dpi gives 12*192/72 = 32 pixels.
        return px * getAppDpi() / 72;
    }

    public float getPixelTextSize(int pixel) {
        // Continuing the example, 12 points become 32 * 2.25 = 72 device pixels.
        return toAppPixels(pixel) * getScalingFactor();
    }

    public float getScalingFactor() {
        // Because isAppPortrait implies a landscape main layout, orientation 1 always matches. The
        // other factor is used only at orientation 0 with a landscape app on a device whose
        // default is not landscape, or at orientation values other than 0 and 1, in both cases
        // only while the flag is false.
        if ((deviceOrientation == 0 && isMainPortrait())
                || (deviceOrientation == 1 && !isMainPortrait())
                || (deviceOrientation == 0 && isAppPortrait())
                || (deviceOrientation == 1 && !isAppPortrait())
                || bothOrientationAvailable) {
            return (float) computedRatio.sameOrientationScalingFactor;
        } else {
            return (float) computedRatio.otherOrientationScalingFactor;
        }
    }

    @Deprecated
    public float getDIPTextSize(int pixel) {
        // Divides by the density relative to 160 dpi: 72 px at 480 dpi gives 24.
        return getPixelTextSize(pixel) * 160f / deviceDpi;
    }

    public void applyMclTextSize(int pixel, TextView textView) {
        // The pixel unit stops TextView from applying display density a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPixelTextSize(pixel));
    }

    public int getPixelSize(int sp) {
        // The pixel unit returns the value unchanged, so this is getPixelTextSize truncated to
        // int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getPixelTextSize(sp), displayMetrics);
    }

    int getToolbarHeight() {
        // implicit MCL style
        return 36 * deviceDpi / 192;
    }

    /**
     * Snapshot of app and device sizes taken by reload. The same-orientation fields fit the app's
     * short side to the device's short side; the other-orientation fields fit it to the device's
     * long side.
     */
    private class ComputedRatio {
        private int appWidthWhenComputed;
        private int appHeightWhenComputed;
        private int appDpiWhenComputed;
        private int sameOrientationWidthMargin;
        private int sameOrientationHeightMargin;
        private double sameOrientationScalingFactor;
        private int otherOrientationWidthMargin;
        private int otherOrientationHeightMargin;
        private double otherOrientationScalingFactor;

        /**
         * App dpi over device dpi: 192 over 480 gives 0.4.
         */
        private double dpiFactor;

        public ComputedRatio(){}

        public int getMarginWidth() {
            return sameOrientationWidthMargin;
        }

        public int getMarginHeight() {
            return sameOrientationHeightMargin;
        }

        private double getFactor(int applicationW, int applicationH,
                                 int factorPartW, int factorPartH) {
            // The smaller factor keeps the aspect ratio, the other side gets a margin
            double factorW = (double) factorPartW / applicationW;
            double factorH = (double) factorPartH / applicationH;
            return ((factorW < factorH)
                    ? factorW
                    : factorH);
        }

        public ComputedRatio reload() {
            appWidthWhenComputed = getAppWidth();
            appHeightWhenComputed = getAppHeight();
            appDpiWhenComputed = getAppDpi();

            // Normalises the app to short and long sides, as is done for the device, so a
            // landscape app compares like a portrait one.
            int applicationWidth = (appWidthWhenComputed > appHeightWhenComputed ?
                    appHeightWhenComputed : appWidthWhenComputed);
            int applicationHeight = (appWidthWhenComputed > appHeightWhenComputed ?
                    appWidthWhenComputed : appHeightWhenComputed);

            sameOrientationScalingFactor = getFactor(applicationWidth, applicationHeight,
                    deviceWidth, deviceHeight);
            // Margin is the device side minus the rounded scaled app side; for 480x800 on
            // 1080x1920 this is 0 for width and 1920 - 1800 = 120 for height.
            sameOrientationWidthMargin = (int) (deviceWidth
                    - Math.round(sameOrientationScalingFactor * applicationWidth));
            sameOrientationHeightMargin = (int) (deviceHeight
                    - Math.round(sameOrientationScalingFactor * applicationHeight));

            otherOrientationScalingFactor = getFactor(applicationWidth, applicationHeight,
                    deviceHeight, deviceWidth);
            // For the example this gives 1920 - 648 = 1272 and 1080 - 1080 = 0.
            otherOrientationWidthMargin = (int)(deviceHeight
                    - Math.round(otherOrientationScalingFactor * applicationWidth));
            otherOrientationHeightMargin =(int)(deviceWidth
                    - Math.round(otherOrientationScalingFactor * applicationHeight));

            dpiFactor = getAppDpi() / (double)deviceDpi;

            return this;
        }

        public boolean isValid() {
            // Compares only the app dimensions; device metric changes are not detected here.
            return appWidthWhenComputed == getAppWidth()
                    && appHeightWhenComputed == getAppHeight()
                    && appDpiWhenComputed == getAppDpi();
        }

        public boolean isMainPortrait() {
            // A square app counts as portrait.
            return appWidthWhenComputed <= appHeightWhenComputed;
        }

        public boolean isAppPortrait() {
            // True only for a landscape app on a device whose default orientation is landscape.
            return appWidthWhenComputed > appHeightWhenComputed &&
                    MclAndroidApplication.getDeviceDefaultOrientation() == Configuration.ORIENTATION_LANDSCAPE;
        }
    }
}
