package com.evdazo.android.mcllauncher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.evdazo.remotescreen.ScreenshotUtils;

import java.io.IOException;
import java.io.OutputStream;

public class AppDesktopScreenshotProviderService extends Service {

    private static final String TAG = "EngineScr";

    private final IScreenshotProvider.Stub binder = new IScreenshotProvider.Stub() {

        private long chunckSize = 1000;

        private OutputStream out;

        private String boundary = "myBoundary";

        @Override
        public void configure(ParcelFileDescriptor parcelFileDescriptor, String boundary, long chunckSize) {
            this.boundary = boundary;
            this.chunckSize = chunckSize;
            this.out = null;
        }

        @Override
        public byte[] getImage(int[] dim) {
            try {
                return ScreenshotUtils.getImage(dim);
            } catch (IOException ioe) {
                return ScreenshotUtils.getNoScreen(dim);
            }
        }

        @Override
        public void dispatchClick(int position, int event) {
            ScreenshotUtils.dispatchClick(position, event);
        }

        @Override
        public void dispatchKey(int keyCode, boolean use_main, boolean use_control, boolean use_alt) {
            ScreenshotUtils.dispatchKey(keyCode, use_main, use_control, use_alt);
        }

        @Override
        public void dispatchButtonAction(String action) {
            ScreenshotUtils.dispatchButtonAction(action);
        }

        @Override
        public void handleEvent(String event) {
            ScreenshotUtils.handleEvent(event);
        }

        @Override
        public boolean ready() {
            return ScreenshotUtils.hasActivity();
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind:" + intent);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

}
