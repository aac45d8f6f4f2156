package com.evdazo.android.remotescreen.acquisition;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.evdazo.android.misc.utils.AcquisitionService;
import com.evdazo.android.misc.utils.ActivityResultCallback;
import com.evdazo.android.misc.utils.ScreenshotListener;
import com.evdazo.android.misc.utils.StarterActivity;
import com.evdazo.android.remotescreen.RemoteScreenUtils;

import java.nio.ByteBuffer;
import java.util.HashSet;

public class MediaProjectionAcquisition extends Service {
    private static final String TAG = "MclRemote-MedProjAcquis";

    private static final int REQUEST_CODE = 100;
    private static final Object[] STOP_LOCKER = new Object[] { };

    private int mDensity = 72;
    private static final int VIRTUAL_DISPLAY_FLAGS = DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC;

    private static final String SCREENCAP_NAME = "screencap";

    private static Intent screenshotPermission = null;
    private static MediaProjection sMediaProjection;

    private MediaProjectionManager mProjectionManager;
    private int mWidth;
    private int mHeight;
    private int mRotation;

    private Handler mHandler;
    private Display mDisplay;

    private VirtualDisplay mVirtualDisplay;
    private OrientationChangeCallback mOrientationChangeCallback;

    private ImageReader mImageReader;

    private int forcedImages = 0;

    private HashSet<ScreenshotListener> screenshotListeners = new HashSet<ScreenshotListener>();

    private IBinder binder = new AcquisitionBinder();

    private boolean started = false;

    private int mininterval = 0;
    private int maxinterval = 0;


    @Override
    public IBinder onBind(Intent arg0) {

        Log.d(TAG, "MediaProjectionAcquisition.onBind");

        if (!this.started) {
            IntentFilter forcedImagesIntentFilter = new IntentFilter("com.evdazo.android.FORCED_IMAGES");
            registerReceiver(forcedImagesReceiver, forcedImagesIntentFilter);

            if (screenshotPermission == null) {
                Log.d(TAG, "MediaProjectionAcquisition.onBind...startProjection");
                startProjection(arg0);
            } else {
                Log.d(TAG, "MediaProjectionAcquisition.onBind...Reusing token");
                if (sMediaProjection != null){
                    Log.d(TAG,"Already having sMediaProjection... let's restart it");
                    // must stop the original sMediaProjection
                    synchronized ( STOP_LOCKER ) {
                        sMediaProjection.stop();
                        sMediaProjection = null;
                        try{
                            // wait (at most 1s) for the stop callback to notify
                            STOP_LOCKER.wait(1000);
                        }catch(InterruptedException ex){
                            ex.printStackTrace();
                        }

                    }
                }

                sMediaProjection = ((MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE)).getMediaProjection(Activity.RESULT_OK, (Intent) screenshotPermission.clone());

                startMpjAcquisition();

            }
            this.started = true;

        }

        return this.binder;
    }



    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "MediaProjectionAcquisition.onCreate");

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            this.startForeground(786486322, RemoteScreenUtils.remoteScreenNotificationBuilder(this.getApplicationContext(), 1).build());
        } else {
            this.startForeground(786486322, RemoteScreenUtils.remoteScreenNotificationBuilder(this.getApplicationContext(), 1).build(),ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        }

        mProjectionManager = (MediaProjectionManager) getSystemService(Service.MEDIA_PROJECTION_SERVICE);

        // Handler ligado a un Looper en un hilo propio
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                mHandler = new Handler();
                Looper.loop();
            }

        }.start();

    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "MediaProjection.onDestroy()");
        unregisterReceiver(this.forcedImagesReceiver);
        started = false;
        stopProjection();
        super.onDestroy();

        // cancelar la notificacion del servicio
        NotificationManager notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        notificationManager.cancel(786486322);
    }

    private void startProjection(Intent serviceData) {
        Log.d(TAG, "MediaProjection.startProjection()");
        Intent activityIntent = mProjectionManager.createScreenCaptureIntent();
        StarterActivity.startActivityForResult(this, serviceData, activityIntent, REQUEST_CODE);

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(this.screenReceiver, filter);
    }

    private void stopProjection() {
        Log.d(TAG, "MediaProjection.stopProjection()");
        try {
            unregisterReceiver(this.screenReceiver);
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "MediaProjection already stopped");
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sMediaProjection != null) {
                    Log.d(TAG, "--->  sMediaProjection.stop()");
                    sMediaProjection.stop();
                }
            }
        });
    }


    public static void setScreenshotPermission(Intent screenshotPermission) {
        MediaProjectionAcquisition.screenshotPermission = screenshotPermission;
    }

    public static Intent getScreenshotPermission() {
        return MediaProjectionAcquisition.screenshotPermission;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode != REQUEST_CODE) {
            return;
        }

        Log.d(TAG, "MediaProjectionAcquisition.onActivityResult");

        if (Activity.RESULT_OK == resultCode) {
            screenshotPermission = (Intent) data.clone();
            sMediaProjection = mProjectionManager.getMediaProjection(resultCode, (Intent) screenshotPermission.clone());
        } else {
            screenshotPermission = null;
        }
        startMpjAcquisition();
    }

    private void startMpjAcquisition (){
        Log.d(TAG, "MediaProjectionAcquisition.startMpjAcquisition");
        if (sMediaProjection != null) {
            // display metrics
            Resources resources = getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            mDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // create virtual display depending on device width / height
            createVirtualDisplay();

            // register orientation change callback
            mOrientationChangeCallback = new OrientationChangeCallback(this);
            if (mOrientationChangeCallback.canDetectOrientation()) {
                mOrientationChangeCallback.enable();
            }

            // register media projection stop callback
            sMediaProjection.registerCallback(new MediaProjectionStopCallback(), mHandler);
        } else {
            started = false;
        }

    }
    /****************************************** Factoring Virtual Display creation ****************/
    private void createVirtualDisplay() {
        Log.d(TAG, "MediaProjectionAcquisition.createVirtualDisplay");
        Point point = new Point();
        mDisplay.getRealSize(point);
        this.mWidth = point.x;
        this.mHeight = point.y;


        ImageReader oldImageReader = this.mImageReader;
        VirtualDisplay oldVirtualDisplay = this.mVirtualDisplay;

        this.mImageReader = ImageReader.newInstance(this.mWidth, this.mHeight, PixelFormat.RGBA_8888, 2);
        this.mVirtualDisplay = sMediaProjection.createVirtualDisplay(SCREENCAP_NAME, this.mWidth, this.mHeight,
                this.mDensity, VIRTUAL_DISPLAY_FLAGS, this.mImageReader.getSurface(), null, this.mHandler);
        Log.d(TAG, "MediaProjectionAcquisition...mImageReader.setOnImageAvailableListener");
        this.mImageReader.setOnImageAvailableListener(new ImageAvailableListener(), this.mHandler);
        if (oldImageReader!=null){
            oldImageReader.getSurface().release();
        }
        if (oldVirtualDisplay!=null){
            oldVirtualDisplay.release();
        }
    }

    /******************************************** Callbacks ***************************************/

    private class AcquisitionBinder extends Binder implements AcquisitionService, ActivityResultCallback {

        @Override
        public void registerScreenshotListener(ScreenshotListener screenshotListener) {
            screenshotListeners.add(screenshotListener);
        }

        @Override
        public void onTargetActivityResult(int requestCode, int resultCode, Intent intent) {
            MediaProjectionAcquisition.this.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private class ScreenReceiver extends BroadcastReceiver {

        public boolean wasScreenOn = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                if (this.wasScreenOn && lastKnownHeight > 0 && lastKnownWidth > 0) {
                    Bitmap bitmap = MclAcquisition.makeNoScreenSleep(lastKnownWidth, lastKnownHeight);
                    for(ScreenshotListener listener : screenshotListeners){
                        listener.onImage(bitmap);
                    }
                }
                this.wasScreenOn = false;
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                this.wasScreenOn = true;
            }
        }
    }

    private class OrientationChangeCallback extends OrientationEventListener {

        public OrientationChangeCallback(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            Log.d(TAG, "MediaProjectionAcquisition.onOrientationChanged");
            final int rotation = mDisplay.getRotation();
            if (rotation != mRotation) {
                mRotation = rotation;
                try {
                    // re-create virtual display depending on device width /
                    // height
                    createVirtualDisplay();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /****************************************** Emitter ******************************************/

    private class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image = null;

            try {
                image = reader.acquireLatestImage();
                if (image != null && screenshotListeners.size() > 0 && image.getWidth() > 0 && image.getHeight() > 0) {
                    Image.Plane[] planes = image.getPlanes();
                    ByteBuffer buffer = planes[0].getBuffer();
                    long start = System.currentTimeMillis();

                    // Send if images are forced, if the content differs from the previous one,
                    // or if the maximum interval (at most 30 seconds) has elapsed.
                    if ((forcedImages > 0) || !(sameAsPrevious(buffer)) || ((System.currentTimeMillis() - Math.min((30 * 1000), maxinterval>0 ? maxinterval : 30 * 1000)) > lastSendTimestamp)) {
                        long timestamp = System.currentTimeMillis();
                        forcedImages = Math.max(0, forcedImages - 1);
                        int pixelStride = planes[0].getPixelStride();
                        int rowStride = planes[0].getRowStride();
                        int rowPadding = rowStride - pixelStride * mWidth;

                        // create bitmap
                        Bitmap bitmap = null;
                        bitmap = Bitmap.createBitmap(mWidth + rowPadding / pixelStride, mHeight, Bitmap.Config.ARGB_8888);
                        try{
                            buffer.rewind(); // Must do this as checking with sameAsPrevious rewinds to read the whole buffer.
                            bitmap.copyPixelsFromBuffer(buffer);
                            if (bitmap.getWidth() > mWidth) {
                                bitmap = Bitmap.createBitmap(bitmap, 0, 0, mWidth, mHeight);
                            }
                        }catch (RuntimeException e){
                            // copyPixelsFromBuffer may fail (e.g. buffer not large enough); skip the frame
                            Log.e(TAG,"Skipping image because copyPixelsFromBuffer failed with "+e.getMessage());
                            return;
                        }


                        lastSendTimestamp = System.currentTimeMillis();

                        Log.v("MclRemote-Perf","Extraction from virtual display time : "+(System.currentTimeMillis()-timestamp));

                        lastKnownHeight = bitmap.getHeight();
                        lastKnownWidth = bitmap.getWidth();

                        for(ScreenshotListener listener : screenshotListeners){
                            listener.onImage(bitmap);
                        }
                    } else {
                        Log.v("MclRemote","Skipping image");
                    }
                }
            } finally {
                if (image != null) {
                    image.close();
                }
            }
            Point point = new Point();
            mDisplay.getRealSize(point);
            if (mWidth != point.x){
                try {
                    // re-create virtual display if the screen width changed
                    createVirtualDisplay();
                }catch (SecurityException ex) {

                }
            }

        }
    }

    private byte[] lastSent = null;
    private long lastSendTimestamp = -1;

    private boolean sameAsPrevious (java.nio.ByteBuffer buffer) {
        long start = System.currentTimeMillis();
        if (this.lastSent == null) {
            buffer.rewind();
            this.lastSent = new byte[buffer.remaining()];
            buffer.get(this.lastSent);
            Log.v("MclRemote-Perf", "FastHash time (no previous): "+(System.currentTimeMillis()-start) );
            return false;
        }

        int n = buffer.remaining();
        // sampled comparison: every third byte
        for (int i = 0; i<n; i+=2,i+=1){
            if (this.lastSent.length != n || buffer.get(i) != this.lastSent[i]){
                buffer.rewind();
                this.lastSent = new byte[buffer.remaining()];
                buffer.get(this.lastSent);
                Log.v("MclRemote-Perf", "FastHash time (diff detected): "+(System.currentTimeMillis()-start) );
                return false;
            }
        }
        Log.v("MclRemote-Perf", "FastHash time (identical): "+(System.currentTimeMillis()-start) );
        return true;
    }

    private long lastHash = 0;
    private int lastKnownWidth = 0;
    private int lastKnownHeight = 0;

    private BroadcastReceiver forcedImagesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            forcedImages = intent.getIntExtra("forcedImages", 1);
            int newMinInterval = intent.getIntExtra("mininterval", -1);
            int newMaxInterval = intent.getIntExtra("maxinterval", -1);
            if( newMinInterval > 0 ){
                mininterval = newMinInterval;
            }
            if(newMaxInterval > 0 ){
                maxinterval = newMaxInterval;
            }
        };

    };

    private ScreenReceiver screenReceiver = new ScreenReceiver();

    private class MediaProjectionStopCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            Log.i(TAG, "stopping projection.");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "stopping projection... callback");
                    if (mVirtualDisplay != null)
                        mVirtualDisplay.release();
                    if (mImageReader != null)
                        mImageReader.setOnImageAvailableListener(null, null);
                    if (mOrientationChangeCallback != null)
                        mOrientationChangeCallback.disable();
                    if (sMediaProjection != null)
                        sMediaProjection.unregisterCallback(MediaProjectionStopCallback.this);
                    synchronized ( STOP_LOCKER ) {
                        STOP_LOCKER.notifyAll();
                    }
                }
            });
        }
    }
}
