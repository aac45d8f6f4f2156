/*
 * Captures the current activity's window as a compressed image and injects key, swipe and click
 * input into it. It keeps one current activity plus lists of dialogs and their views that sit over
 * it, all in shared static state maintained by setActivity, addView and removeView. getImage posts
 * the capture to the UI thread and blocks on MONITOR until getScreenshot stores its bytes.
 * getScreenshot draws the decor view into a bitmap, paints each offset overlay view on top, and
 * falls back to a cached "No screen" image on failure. The dispatch methods target the most
 * recently added overlay, or the decor view when none is registered.
 */
package com.evdazo.remotescreen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.remotescreen.acquisition.AcquisitionUtils;
import com.evdazo.gui.AppDimension;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ScreenshotUtils {
	/**
	 * Built lazily by getNoScreen and then reused for every later failure, so its pixel size is
	 * fixed by the dimensions known at first use.
	 */
	private static byte[] NO_SCREEN;
	/**
	 * Kept parallel to additionalDialogs: addView appends to both, and dispatchClick pairs the
	 * last dialog with the last view, so both lists must stay the same length and order.
	 */
	private static ArrayList<View> additionalViews=new ArrayList<View>();
	private static ArrayList<DialogInterface> additionalDialogs=new ArrayList<DialogInterface>();
	/**
	 * Fallback size for the "No screen" image when AppDimension reports no positive device size.
	 */
	public static int lastKnownWidth=480;
	public static int lastKnownHeight=800;
	private static Activity activity;
	/**
	 * Holds the activity that was current when setActivity(null) was called, so that returning to
	 * the same activity keeps its registered overlays.
	 */
	private static Activity paused_activity;
	private static Point screen_size=null;
	/**
	 * Zero means not yet initialized; getScreenshot calls initVariables while this is zero or when
	 * the orientation has changed.
	 */
	private static int targetWidth = 0;
	private static int targetHeight = 0;
	private static int orientation = -1;
	/**
	 * Written on the UI thread by getImage's runnable and read by getImage's caller; both accesses
	 * happen while holding MONITOR.
	 */
	private static byte[] response;
	private static Paint bitmapPaint=new Paint();
	private static EventInjector eventInjector = new EventInjector(MclAndroidApplication.getAppContext());

	/**
	 * Lock and wait/notify object shared by getImage and the runnable it posts to the UI thread.
	 */
	public static final Object[] MONITOR = new Object[0];

	public static void addView(DialogInterface di,View v){
		ScreenshotUtils.additionalViews.add(v);
		ScreenshotUtils.additionalDialogs.add(di);
	}
	/**
	 * Removes by object equality; an object that was never added leaves both lists unchanged.
	 */
	public static void removeView(DialogInterface di, View v){
		ScreenshotUtils.additionalDialogs.remove(di);
		ScreenshotUtils.additionalViews.remove(v);
	}
	public static void setActivity(Activity a){
		// The screen size is measured only once, from the first non-null activity passed in.
		if(a!=null&&screen_size==null){
			WindowManager w = (WindowManager) a.getSystemService(Context.WINDOW_SERVICE);
			Display d = w.getDefaultDisplay();
			d.getSize(screen_size=new Point());
		}
		// Example: activity A becomes null, so A is saved as paused; if A comes back, the overlay
		// lists are kept; if B arrives instead, they are cleared because they belonged to A's
		// window.
		if(ScreenshotUtils.activity!=a){
			if(a==null){
				paused_activity=ScreenshotUtils.activity;
			}else{
				if(paused_activity!=a){
					ScreenshotUtils.additionalDialogs.clear();
					ScreenshotUtils.additionalViews.clear();
				}
				
			}
			ScreenshotUtils.activity=a;
		}
		
	}

	public static byte[] getScreenshot(Window window, int[] size) {

		// Re-reads the display size when the orientation flips, for example from portrait to
		// landscape.
		if (ScreenshotUtils.targetWidth == 0 || window.getDecorView().getResources().getConfiguration().orientation != orientation) {
			initVariables(window);
		}

		byte[] result = null;
		long time = System.currentTimeMillis();
		List<Bitmap> screenShot = new ArrayList<Bitmap>();
		View decorView = window.getDecorView();
		Canvas canvas=null;
		try {
			long time_t = System.currentTimeMillis();
			// The decor view's current width and height set the bitmap size; ARGB_8888 uses four
			// bytes per pixel.
			Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
			decorView.draw(canvas);
			Log.v("MclRemote-Perf", "get bitmap took :" + (System.currentTimeMillis() - time_t));
			if (bitmap == null) {
				Log.e("MclDroidJava", "Bitmap is null");
				return getNoScreen(size);
			}
			if(ScreenshotUtils.additionalViews.size()>0){
				for (View view:ScreenshotUtils.additionalViews){
					// Overlay positions are taken relative to the decor view's own screen origin.
					int[] windowLocation=getLocationOnScreen(decorView);
					int[] jlocno=getLocationOnScreen(view);
					// An overlay whose origin matches the decor view's is skipped; for example,
					// with the decor view at (0,0) and a dialog view at (40,300), the dialog is
					// drawn at offset (40,300).
					if (jlocno[0]-windowLocation[0]!=0 || jlocno[1]-windowLocation[1]!=0){
						Bitmap viewBitmap =  Bitmap.createBitmap(view.getWidth(),view.getHeight(), Bitmap.Config.ARGB_8888);
						Canvas viewCanvas=new Canvas(viewBitmap);
						view.draw(viewCanvas);
						screenShot.add(viewBitmap);
						canvas.drawBitmap(viewBitmap,jlocno[0]-windowLocation[0] , jlocno[1]-windowLocation[1], bitmapPaint);

						// getRealMetrics is only available from API level 17 on.
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
							int realHeightLost = bitmap.getHeight();
							DisplayMetrics metrics = new DisplayMetrics();
							activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
							int realHeight = metrics.heightPixels;
							// When the real display is taller than the captured window, the
							// capture is copied to the top-left of a full-size bitmap, leaving the
							// extra rows transparent.
							if (realHeight > realHeightLost) { //status bar
								Bitmap realScreenBitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
								Canvas realScreenCanvas = new Canvas(realScreenBitmap);
								realScreenCanvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
								bitmap = realScreenBitmap;
							}
						}
					}
				}
			}
			// Reports the final bitmap dimensions through the caller's array, so size must have at
			// least two elements.
			size[0] = bitmap.getWidth();
			size[1] = bitmap.getHeight();
			result = AcquisitionUtils.compressToByte(bitmap);
		} catch (Exception e) {
			// Any failure while drawing or compressing returns the placeholder image and sets size
			// to the AppDimension values.
			return getNoScreen(size);
		} finally {
			// Runs on both the success and the failure paths.
			disableDrawingCache(decorView);
			Log.v("MclRemote-Perf", "get screenshot took :" + (System.currentTimeMillis() - time));
		}
		return result;
	}

	/**
	 * Uses the real display size from API 17 on, otherwise the size reported by getSize; with a
	 * null window it uses the application context's window manager and leaves orientation
	 * unchanged.
	 */
	private static void initVariables(Window window) {
		if (window != null) {
			orientation = window.getDecorView().getResources().getConfiguration().orientation;
		}

		WindowManager wm = null;
		if (window != null) {
			wm = window.getWindowManager();
		} else {
			wm = (WindowManager) MclAndroidApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);
		}
		Point size = new Point();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			wm.getDefaultDisplay().getRealSize(size);
		} else {
			wm.getDefaultDisplay().getSize(size);
		}
		targetWidth = size.x;
		targetHeight = size.y;
	}

	private static void disableDrawingCache(View decorView) {
		if (decorView != null) {
			decorView.setDrawingCacheEnabled(false);
		}
		if (ScreenshotUtils.additionalViews.size() > 0) {
			for (View view: ScreenshotUtils.additionalViews){
				view.setDrawingCacheEnabled(false);
			}
		}
	}


    /**
     * Passes the event string unchanged to the shared EventInjector.
     */
    @Deprecated
	public static void handleEvent(String eventDetail) {
		eventInjector.handleEvent(eventDetail);
	}
	@Deprecated
	public static void dispatchButtonAction(final int event ) {
		dispatchAndroidKey(event, false, false, false);
	}
	/**
	 * Maps the three button names to key codes; any other string is ignored.
	 */
	@Deprecated
	public static void dispatchButtonAction(String button) {
		if ("menu".equals(button)) dispatchButtonAction(KeyEvent.KEYCODE_MENU);
		else if ("home".equals(button)) dispatchButtonAction(KeyEvent.KEYCODE_HOME);
		else if ("back".equals(button)) dispatchButtonAction(KeyEvent.KEYCODE_BACK);
	}

	/**
	 * Converts the incoming key code through AcquisitionUtils.translateJsKeyToAndroid; results of
	 * zero or below are dropped without dispatching anything.
	 */
	@Deprecated
	public static void dispatchKey(int key_code, boolean shift, boolean ctrl, boolean alt) {
		if(activity==null) return;
		int androidKey = AcquisitionUtils.translateJsKeyToAndroid(key_code, shift, ctrl, alt);
		if (androidKey > 0) {
			dispatchAndroidKey(androidKey, shift, ctrl, alt);
		}
	}

	@Deprecated
	public static void dispatchAndroidKey(int key_code, boolean shift, boolean ctrl, boolean alt) {
		final Activity act = activity;
		if(act==null) return;
		if(key_code==-1)return;
		// Home is handled by starting the home activity in a new task, and the method returns
		// without sending any key events.
		if(key_code==KeyEvent.KEYCODE_HOME){
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			act.startActivity(startMain);
			return;
		}
			
		View dlgOrView = null;
		try {
			// Picks the most recently added overlay view; any exception during the lookup is
			// swallowed, which leaves the view null so that nothing is sent.
			if (ScreenshotUtils.additionalViews.size() > 0) {
				dlgOrView = ScreenshotUtils.additionalViews.get(ScreenshotUtils.additionalViews.size() - 1);
			}
			if ((dlgOrView == null) && (act != null)) {
				dlgOrView = act.getWindow().getDecorView();
			}
		} catch (Exception e) {
		}
		final View view = dlgOrView;
        if (view != null) {
            final long downTime = SystemClock.uptimeMillis();
            final long eventTime = SystemClock.uptimeMillis() + 100;

            // Modifier flags are ORed together, so any combination of shift, ctrl and alt can be
            // set.
            int metaState = 0;
            if (shift) {
                metaState |= 0xc1;
            }
            if (ctrl) {
                metaState |= 0x7000;
            }
            if (alt) {
                metaState |= 0x32;
            }

            final KeyEvent ev1 = new KeyEvent(downTime, eventTime, KeyEvent.ACTION_DOWN, key_code, 0, metaState);
            final KeyEvent ev = ev1;
            // Down and up events are posted as separate UI-thread tasks; the up event's times are
            // 100 ms later than the down event's.
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.dispatchKeyEvent(ev);
                }
            });

            final KeyEvent ev2 = new KeyEvent(downTime + 100, eventTime + 100, KeyEvent.ACTION_UP, key_code, 0, metaState);
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.dispatchKeyEvent(ev2);
                }
            });
        }

	}

	/**
	 * The chosen view only decides whether anything is sent; both events go to the activity.
	 * Example: x=100, y=500, xMov=0, yMov=-300 sends the up event at (100,200), and the int casts
	 * truncate any fractional movement.
	 */
	@Deprecated
	public static void dispatchSwipe(int x, int y, double xMov, double yMov) {
        final Activity act = activity;
		if(act==null) return;
		View dlgOrView = null;
		try {
			if (ScreenshotUtils.additionalViews.size() > 0) {
				dlgOrView = ScreenshotUtils.additionalViews.get(ScreenshotUtils.additionalViews.size() - 1);
			}
			if ((dlgOrView == null) && (act != null)) {
				dlgOrView = act.getWindow().getDecorView();
			}
		} catch (Exception e) {
		}
        final View view = dlgOrView;
        if (view != null) {
            final long downTime = SystemClock.uptimeMillis();
            final long eventTime = SystemClock.uptimeMillis() + 100;

            final MotionEvent motionEventDown = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, x, y, 0);

            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    act.dispatchTouchEvent(motionEventDown);
                }
            });
            final MotionEvent motionEventUp = MotionEvent.obtain(downTime + 300, eventTime + 400, MotionEvent.ACTION_UP, (int)(x+xMov), (int)(y+yMov), 0);
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    act.dispatchTouchEvent(motionEventUp);
                }
            });
        }

	}
	@Deprecated
	public static void dispatchClick(int x, int y) {
        // either the topmost additional dialog or the activity's decor view
        Object dlgOrView = null;
		int dlgSpaceX = 0;
		int dlgSpaceY = 0;
		try {
			// The last dialog receives the events and the last view supplies the offset, so
			// coordinates become dialog-local: a click at (200,700) with the view at (40,300)
			// becomes (160,400).
			if (ScreenshotUtils.additionalDialogs.size() > 0) {
				dlgOrView = ScreenshotUtils.additionalDialogs.get(ScreenshotUtils.additionalDialogs.size() - 1);
				int[] dxy = ScreenshotUtils.getLocationOnScreen(ScreenshotUtils.additionalViews.get(ScreenshotUtils.additionalViews.size() - 1));
				dlgSpaceX = dxy[0];
				dlgSpaceY = dxy[1];
			}
			if ((dlgOrView == null) && (activity != null)) {
				dlgOrView=activity.getWindow().getDecorView();
			}
		} catch (Exception e) {
		}

        final Object dlgOrView1 = dlgOrView;
		final Activity act = activity;
		if(dlgOrView1 == null || act == null) return;

        final long downTime = SystemClock.uptimeMillis();
        final long eventTime = SystemClock.uptimeMillis() + 100;
        final MotionEvent motionEvent = MotionEvent.obtain(eventTime, downTime, MotionEvent.ACTION_DOWN, x - dlgSpaceX, y - dlgSpaceY, 0);

		// For a FrameLayout no dialog was found, so both offsets are zero, and the down and up
		// events are posted to its first child on the UI thread.
		if (dlgOrView1 instanceof android.app.Dialog) {
			Dialog dialog = (Dialog) dlgOrView1;
			dispatchTouchEvent(act, dialog, motionEvent);
			dispatchTouchEvent(act, dialog, MotionEvent.obtain(SystemClock.uptimeMillis(), eventTime, MotionEvent.ACTION_UP, x - dlgSpaceX, y - dlgSpaceY, 0));
		} else if (dlgOrView1 instanceof FrameLayout) {
			FrameLayout layout = (FrameLayout) dlgOrView1;
			if (layout.getChildCount() > 0) {
				dispatchTouchEvent(act, layout, motionEvent);
				dispatchTouchEvent(act, layout, MotionEvent.obtain(SystemClock.uptimeMillis(), eventTime, MotionEvent.ACTION_UP, x, y, 0));
				return;
			}
			// A layout with no children, or any other view, receives only the down event, and it
			// is dispatched on the calling thread.
			layout.dispatchTouchEvent(motionEvent);
		} else {
			((View) dlgOrView1).dispatchTouchEvent(motionEvent);
		}

	}

	@Deprecated
	private static void dispatchTouchEvent(final Activity act, final FrameLayout layout, final MotionEvent motionEvent) {
		act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					layout.getChildAt(0).dispatchTouchEvent(motionEvent);
				}
			});
	}

	@Deprecated
	private static void dispatchTouchEvent(final Activity act, final Dialog dialog, final MotionEvent motionEvent) {
		act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog.dispatchTouchEvent(motionEvent);
				}
			});
	}

	/**
	 * Uses the AppDimension device size when both values are positive, otherwise lastKnownWidth
	 * and lastKnownHeight; for 480x800, the red text starts at (158.4, 264).
	 */
	private static byte[] makeNoScreen() {
		Bitmap.Config conf = Bitmap.Config.ARGB_8888;
		int appW = AppDimension.deviceWidth;
		int appH = AppDimension.deviceHeight;
		if (appW>0 && appH>0){
			Bitmap bmp = Bitmap.createBitmap(appW, appH, conf); 
			Canvas cs = new Canvas(bmp);
			String msg = "No screen";
			TextPaint paint = new TextPaint();
			paint.setColor(Color.RED);
			cs.drawText(msg, appW*0.33f, appH*0.33f, paint);
			return AcquisitionUtils.compressToByte(bmp);
		} else {
			Bitmap bmp = Bitmap.createBitmap(ScreenshotUtils.lastKnownWidth, ScreenshotUtils.lastKnownHeight, conf); 
			Canvas cs = new Canvas(bmp);
			String msg = "No screen";
			TextPaint paint = new TextPaint();
			paint.setColor(Color.RED);
			cs.drawText(msg, ScreenshotUtils.lastKnownWidth*0.33f, ScreenshotUtils.lastKnownHeight*0.33f, paint);
			return AcquisitionUtils.compressToByte(bmp);
		}
	}
	/**
	 * size reports the AppDimension values even when the cached image was built from the last
	 * known sizes.
	 */
	public static byte[] getNoScreen(int[] size){
		size[0] = AppDimension.deviceWidth;
		size[1] = AppDimension.deviceHeight;
		if(NO_SCREEN==null) NO_SCREEN = makeNoScreen();
		return NO_SCREEN;
	}

	/**
	 * Holds MONITOR while posting the capture, so the runnable cannot store and notify before this
	 * thread starts waiting; wait releases the lock and lets the runnable in. When called on the
	 * UI thread, the capture runs immediately under the reentrant lock, so response is already set
	 * and no wait happens.
	 */
	public static byte[] getImage(final int[] size) throws IOException {
		response = null;
		final Activity activity = getActivity();
		if (activity != null) {
			synchronized (MONITOR) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						synchronized (MONITOR) {
							response = getScreenshot(activity.getWindow(), size);
							MONITOR.notifyAll();
						}
					}
				});
				if (response == null) {
					try {
						MONITOR.wait();
					} catch (InterruptedException e) {
						//do nothing
					}
				}
			}
			Log.v("MclRemote-Perf", "RawImage lenght " + response.length);
		}
		return response;
	}

	public static boolean hasActivity() {
		return getActivity() != null;
	}

	public static Activity getActivity() {
		return ScreenshotUtils.activity;
	}

	/**
	 * Fills a fresh two-element array with the view's x and y position in screen coordinates.
	 */
	private static int[] getLocationOnScreen(View source) {
		int[] l = new int[2];
		source.getLocationOnScreen(l);

		return l;
	}
}
