/*
 * A horizontal voice-level meter built from two child views. A bar is painted as ten yellow, green
 * and red segments, and its width tracks the level. A thin red marker's left margin shows the
 * recent peak. While the gauge is attached, a background thread posts a task to the main thread
 * about every 150 ms. That task reads VOICE_ENERGY_LEVEL from MclEngineProxy, maps it with
 * normalize, and passes it to setGaugeValue, which animates the bar width and moves the marker.
 * Detaching stops the thread.
 */
package com.evdazo.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.common.util.R;

public class VoiceGauge extends RelativeLayout {
  private static final String TAG = "MclDroidJava";
  private final int yellow = Color.rgb(242, 163, 0);
  private final int green = Color.rgb(19, 117, 1);
  private final int red = Color.rgb(238, 11, 3);
  private int gaugeViewWidth = 165;
  private int gaugeViewHeight = 25;
  private View volumeView;
  private View maxVolumeView;
  private int rectCount = 10;
  private int[] rectColors = new int[]{yellow, yellow, yellow, yellow, green, green, green, green, red, red};
  private int rectSeparatorWidth = 2;
  /**
   * Segment width from the gauge width minus nine 2 px gaps: (165 - 18) / 10 = 14 px.
   */
  private int rectWith = (gaugeViewWidth - (rectCount - 1) * rectSeparatorWidth) / rectCount;
  /**
   * Bar width in pixels from the previous setGaugeValue call; it starts at 1, matching the bar's
   * initial 1 px layout width.
   */
  private int lastValue = 1;
  private RefreshThread refreshThread;
  private Handler handler;

  public VoiceGauge(final Context context) {
    this(context, null);
  }

  public VoiceGauge(final Context context, final AttributeSet set) {
    super(context, set);
    final int margin = dipsToPxs(4, context);
    handler = new Handler(Looper.getMainLooper());
    setLayoutParams(new ViewGroup.LayoutParams(gaugeViewWidth, gaugeViewHeight));
    setBackgroundResource(R.drawable.volume_box);

    Paint paint = new Paint();
    paint.setColor(Color.BLUE);
    final Paint yellowPaint = new Paint();
    yellowPaint.setColor(yellow);
    final Paint greenPaint = new Paint();
    greenPaint.setColor(green);
    final Paint redPaint = new Paint();
    redPaint.setColor(red);

    volumeView = new View(context) {

      @Override
      protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Segments step by 14 + 2 = 16 px and the i-th takes the i-th colour, so the bar's width
        // decides how many segments show.
        for (int i = 0, x = 0; x < canvas.getWidth(); x += rectWith + rectSeparatorWidth, i++) {
          canvas.drawRect(new Rect(x, 0, x + rectWith, canvas.getHeight()), getPaint(i));
        }
      }

      private Paint getPaint(final int i) {
        // Indexes past the ten-entry colour table fall back to red.
        if (i >= rectColors.length) {
          return redPaint;
        }
        if (rectColors[i] == yellow) {
          return yellowPaint;
        } else if (rectColors[i] == green) {
          return greenPaint;
        } else {
          return redPaint;
        }
      }
    };

    // The bar starts 1 px wide and full height, inset by margin; ExpandAnimation later changes
    // this width.
    LayoutParams llp = new LayoutParams(1, LayoutParams.MATCH_PARENT);
    llp.setMargins(margin, margin, 0, margin);
    llp.addRule(ALIGN_PARENT_LEFT);
    volumeView.setLayoutParams(llp);

    addView(volumeView);

    ShapeDrawable lineDrawable = new ShapeDrawable(new RectShape()) {
      @Override
      public void draw(final Canvas canvas) {
        canvas.save();
        // Shifts the marker drawing by the same margin that insets the bar, so the marker's left
        // margin lines up with bar widths.
        canvas.translate(margin, 0);
        super.draw(canvas);
        canvas.restore();
      }
    };
    lineDrawable.getPaint().setColor(Color.rgb(226, 0, 0));
    lineDrawable.getPaint().setStrokeWidth(1);
    maxVolumeView = new View(context);
    maxVolumeView.setBackgroundDrawable(lineDrawable);
    llp = new LayoutParams(10, LayoutParams.MATCH_PARENT);
    // A negative left margin equal to the view's 10 px width starts the marker outside the left
    // edge.
    llp.setMargins(-10, margin, 0, margin);
    maxVolumeView.setLayoutParams(llp);
    addView(maxVolumeView);
  }

  private int dipsToPxs(final int dips, final Context context) {
    float scale = context.getResources().getDisplayMetrics().density;
    return (int) (dips * scale);
  }

  public void setGaugeValue(final int value) {
    // Maps the value to pixels at 1.5 per unit, capped at 150. For example, 60 gives 90 px and 120
    // gives 180, which is capped to 150.
    int width = (int) (((double) value) * 1.5);
    if (width > 150) {
      width = 150;
    }

    Animation eA = new ExpandAnimation(lastValue, width);
    eA.setDuration(50);

    // The marker goes from its current margin to 3 px past the new bar end, so it sits just right
    // of the bar.
    final Animation meA = new TrAnimation(((LayoutParams) maxVolumeView.getLayoutParams()).leftMargin, width + 3);
    meA.setDuration(50);

    // Its end, volumeView.getWidth(), is read now, so it is the bar width before this call's
    // expand animation runs.
    final TrAnimation slowMoveDownMax = new TrAnimation(width + 3, volumeView.getWidth());
    slowMoveDownMax.setInterpolator(new LinearInterpolator());
    slowMoveDownMax.setDuration(1000);

    meA.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationEnd(final Animation animation) {
        maxVolumeView.startAnimation(slowMoveDownMax);
      }

      @Override
      public void onAnimationRepeat(final Animation animation) {

      }

      @Override
      public void onAnimationStart(final Animation animation) {

      }
    });

    // When the bar grows, the marker jumps in 50 ms and meA's listener then chains the one-second
    // slide. Otherwise the marker drifts linearly over a second to 3 px past the new, narrower
    // bar.
    if (lastValue < width) {
      maxVolumeView.startAnimation(meA);
    } else {
      final TrAnimation eraseMax = new TrAnimation(((LayoutParams) maxVolumeView.getLayoutParams()).leftMargin, width + 3);
      eraseMax.setInterpolator(new LinearInterpolator());
      eraseMax.setDuration(1000);
      maxVolumeView.startAnimation(eraseMax);
    }

    volumeView.startAnimation(eA);

    // Saved as the next call's starting width.
    lastValue = width;

  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    refreshThread = new RefreshThread();
    refreshThread.start();
  }

  @Override
  protected void onDetachedFromWindow() {
    // The thread sees the flag at its next loop check, after up to 150 ms, so one more update may
    // still be posted.
    refreshThread.stopped = true;
    refreshThread = null;
    super.onDetachedFromWindow();

  }

  private class RefreshThread extends Thread {

    private boolean stopped = false;
    private final Object[] WAITER = new Object[0];

    @Override
    public void run() {
      while (!stopped) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            String levelStr = MclEngineProxy.GetNamedVariable("VOICE_ENERGY_LEVEL");
            try {
              // A non-numeric string throws NumberFormatException, which is logged, and this tick
              // leaves the gauge unchanged.
              double level = Double.valueOf(levelStr);
              setGaugeValue(normalize(level));
            } catch (NumberFormatException e) {
              Log.e(TAG, "fail to read:VOICE_ENERGY_LEVEL", e);
            }
            //do stuff in UI thread
          }
        });
        synchronized (WAITER) {
          try {
            // The private lock is not notified in this class, so the timed wait acts as a 150 ms
            // pause between polls.
            WAITER.wait(150);
          } catch (InterruptedException e) {
          }
        }
      }
    }
  }

  /**
   * Shifts the level by 72 and scales it by 1.1. For example, -30 gives 42 * 1.1 = 46.2, truncated
   * to 46, which setGaugeValue turns into 69 px.
   */
  public int normalize(final double value) {
    return (int) ((value + 72d) * 1.1);
  }

  private class ExpandAnimation extends Animation {
    private final int mStartWidth;
    private final int mDeltaWidth;

    public ExpandAnimation(int startWidth, int endWidth) {
      mStartWidth = startWidth;
      mDeltaWidth = endWidth - startWidth;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
      ViewGroup.LayoutParams lp = volumeView.getLayoutParams();
      // Sets the bar width linearly between the start and end widths each frame, changing layout
      // rather than applying a transform.
      lp.width = (int) (mStartWidth + mDeltaWidth * interpolatedTime);
      volumeView.setLayoutParams(lp);
    }

    @Override
    public boolean willChangeBounds() {
      return true;
    }
  }

  private class TrAnimation extends Animation {
    private final int mStartX;
    private final int mDeltaX;

    public TrAnimation(int startX, int endX) {
      mStartX = startX;
      mDeltaX = endX - mStartX;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
      LayoutParams lp = (LayoutParams) maxVolumeView.getLayoutParams();
      // Moves the marker by rewriting its left margin each frame; the marker and the whole gauge
      // are both invalidated so the change is redrawn.
      lp.leftMargin = (int) (mStartX + mDeltaX * interpolatedTime);
      Log.d(TAG, "VoiceGauge:" + lp.leftMargin + "           time:" + interpolatedTime);
      maxVolumeView.setLayoutParams(lp);
      maxVolumeView.invalidate();
      invalidate();
    }

    @Override
    public boolean willChangeBounds() {
      return true;
    }
  }
}
