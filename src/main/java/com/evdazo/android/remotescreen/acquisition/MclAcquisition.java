package com.evdazo.android.remotescreen.acquisition;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextPaint;

/**
 * Images the acquisition hands on in place of the screen.
 */
public class MclAcquisition {
    /** The image sent while the device screen is off (same size as the last image taken). */
    public static Bitmap makeNoScreenSleep(int width, int height) {
        final Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas cs = new Canvas(bmp);
        cs.drawColor(Color.BLACK);
        final TextPaint paint = new TextPaint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(Math.max(12f, width / 20f));
        cs.drawText("Screen off", width * 0.33f, height * 0.5f, paint);
        return bmp;
    }
}
