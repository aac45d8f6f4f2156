/*
 * Runs a given task repeatedly on the main thread every interval milliseconds while the owner view
 * is attached to a window. While the view is not shown, the task is skipped but the schedule keeps
 * going. The updater registers itself as the owner's attach listener, so attaching starts the loop
 * and detaching removes the pending callback.
 */
package com.evdazo.gui;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

public class UIUpdater implements View.OnAttachStateChangeListener{

  private Handler mHandler;
  private Runnable mStatusChecker;
  private final AtomicBoolean isRunning = new AtomicBoolean(false);

  UIUpdater(final Runnable uiUpdater, final int interval, final View owner) {
    if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
      mHandler = new Handler();
    } else {
      mHandler = new Handler(Looper.getMainLooper());
    }
    mStatusChecker = new Runnable() {
      @Override
      public void run() {
        // A hidden view skips the task but still reposts, so updates resume without a new attach
        // once the view is shown again.
        if (owner.isShown()) {
          uiUpdater.run();
        }
        mHandler.postDelayed(this, interval);

      }
    };
    owner.addOnAttachStateChangeListener(this);
  }

  private void startUpdates() {
    // getAndSet ensures repeated attach events start only one loop.
    if(!isRunning.getAndSet(true)){
      mStatusChecker.run();
    }
  }

  private void stopUpdates() {
    // Removing the callback before clearing the flag means a following attach starts a fresh loop.
    mHandler.removeCallbacks(mStatusChecker);
    isRunning.set(false);
  }

  @Override
  public void onViewAttachedToWindow(final View view) {
    startUpdates();
  }

  @Override
  public void onViewDetachedFromWindow(final View view) {
    stopUpdates();
  }
}
