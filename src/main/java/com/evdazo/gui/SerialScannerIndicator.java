/*
 * An image view that mirrors the global serial scanner state whenever refresh is called. The view
 * is hidden when the state is UNAVAILABLE and shows a connected icon when PAIRED. It shows a still
 * waiting icon when UNPAIRED, and alternates two waiting frames every 750 ms while
 * PAIRING_IN_PROGRESS. Clicks are forwarded to the installed controller's performIndicatorClick
 * when one exists. On detach, any pending animation callback is removed.
 */
package com.evdazo.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.evdazo.android.common.util.R;

public class SerialScannerIndicator extends ImageView {
  private static final long ANIMATION_DELAY_MS = 750l;
  private static final int[] res_ids = new int[]{R.drawable.serial_scanner_waiting_0, R.drawable.serial_scanner_waiting_1};
  private static Bitmap icon;
  private SerialScannerController.SERIAL_SCANNER_STATE current = SerialScannerController.SERIAL_SCANNER_STATE.UNAVAILABLE;
  int currentIndex = 0;
  int res_ids_count = res_ids.length;

  private Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Shows frame currentIndex and then advances the index, wrapping it to 0 at the frame count, so
   * with two frames the sequence is 0, 1, 0, 1. The animator stops rescheduling once refresh has
   * moved current away from PAIRING_IN_PROGRESS.
   */
  private Runnable animator = new Runnable() {
    @Override
    public void run() {
      if (current != SerialScannerController.SERIAL_SCANNER_STATE.PAIRING_IN_PROGRESS) {
        return;
      }

      setImageResource(res_ids[currentIndex]);// move to next
      currentIndex++;
      if (currentIndex == res_ids_count) {
        currentIndex = 0;
      }
      if (current == SerialScannerController.SERIAL_SCANNER_STATE.PAIRING_IN_PROGRESS) {
        handler.postDelayed(this, ANIMATION_DELAY_MS);
      }
    }
  };

  public SerialScannerIndicator(Context context) {
    super(context);
    setScaleType(ScaleType.FIT_CENTER);
    // Runs before the click listener is attached, so the first image and visibility match the
    // state at construction.
    refresh();
    setClickable(true);
    setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        if (SerialScannerController.get() != null) {
          SerialScannerController.get().performIndicatorClick(v);
        }
      }
    });
  }

  public void refresh() {
    // An unchanged state returns early, so repeated refresh calls while pairing do not post extra
    // animator loops.
    if (current == SerialScannerController.getCurrentState()) {
      return;
    }
    current = SerialScannerController.getCurrentState();
    if (current == SerialScannerController.SERIAL_SCANNER_STATE.UNAVAILABLE) {
      setVisibility(GONE);
    } else {
      if (current == SerialScannerController.SERIAL_SCANNER_STATE.PAIRING_IN_PROGRESS) {
        setVisibility(VISIBLE);
        // Frame 0 is shown at once and the index is reset, so the first animator tick, 750 ms
        // later, sets frame 0 again and moves to 1. Frame 0 is therefore visible for about 1500 ms
        // before the first change.
        setImageResource(R.drawable.serial_scanner_waiting_0);
        currentIndex = 0;
        handler.postDelayed(animator, ANIMATION_DELAY_MS);
      } else if (current == SerialScannerController.SERIAL_SCANNER_STATE.PAIRED) {
        setVisibility(VISIBLE);
        setImageResource(R.drawable.serial_scanner_connected);
      } else if (current == SerialScannerController.SERIAL_SCANNER_STATE.UNPAIRED) {
        setVisibility(VISIBLE);
        setImageResource(R.drawable.serial_scanner_waiting_0);
      }
    }

    invalidate();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Drops any pending animator run so it does not fire against a detached view.
    handler.removeCallbacksAndMessages(null);
  }
}
