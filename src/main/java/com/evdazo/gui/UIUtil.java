/*
 * Static view helpers: hit tests, grayscale bitmap copying, and system UI visibility for an
 * immersive full-screen mode. showNavBar stores a timestamp, and enterImmersiveMode ignores calls
 * for the 200 ms after it. A navigation bar that has just been revealed is therefore not hidden
 * again at once.
 */
package com.evdazo.gui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

public class UIUtil {

  private static long ignoreImmersive;
  private static final long IGNORE_IMMERSIVE_MODE_TIME_WINDOW = 200;

  public static boolean isPointInsideView(float x, float y, View view) {
    int location[] = new int[2];
    view.getLocationOnScreen(location);
    int viewX = location[0];
    int viewY = location[1];

    // Bounds are strict, so a point exactly on an edge counts as outside. x and y are compared
    // against getLocationOnScreen, so they must be screen coordinates.
    return (x > viewX && x < (viewX + view.getWidth())) &&
        (y > viewY && y < (viewY + view.getHeight()));
  }

  public static Bitmap greyIt(final Bitmap src) {
    int width, height;
    height = src.getHeight();
    width = src.getWidth();
    Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(bmpGrayscale);
    Paint paint = new Paint();
    ColorMatrix cm = new ColorMatrix();
    // Saturation 0 removes all color. The result is a new ARGB_8888 bitmap of the same size, and
    // src is only drawn from.
    cm.setSaturation(0);
    paint.setColorFilter(new ColorMatrixColorFilter(cm));
    c.drawBitmap(src, 0, 0, paint);
    return bmpGrayscale;
  }

  public static boolean checkIfClicked(final MotionEvent event, final float buttonX, final float buttonY, final int buttonSize) {
    // Accepts a square of side 2*buttonSize centred on the button, exclusive at the edges. For a
    // button at (100, 100) with size 20, x must lie strictly between 80 and 120.
    return event.getX() - buttonX > -buttonSize && event.getX() - buttonX < buttonSize && event.getY() - buttonY > -buttonSize && event.getY() - buttonY < buttonSize;
  }

  public static void enterImmersiveMode(final View window) {
    if (System.currentTimeMillis() < ignoreImmersive + IGNORE_IMMERSIVE_MODE_TIME_WINDOW) {
      return;
    }
    // API 19 and up gets hidden navigation with sticky immersive mode. API 17–18 gets only the
    // fullscreen flag. Lower levels, or a null view, are left unchanged.
    if (Build.VERSION.SDK_INT >= 19 && window != null) {
      window.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    } else if (Build.VERSION.SDK_INT > 16 && window != null) {
      window.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
  }

  public static void showNavBar(final View window) {
    if (Build.VERSION.SDK_INT >= 19 && window != null) {
      // Dropping HIDE_NAVIGATION and IMMERSIVE_STICKY reveals the bar while keeping the status bar
      // hidden.
      window.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
      ignoreImmersive = System.currentTimeMillis();
    } else if (Build.VERSION.SDK_INT > 16 && window != null) {
      window.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
  }
}
