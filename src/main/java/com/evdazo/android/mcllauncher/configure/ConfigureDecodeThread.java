package com.evdazo.android.mcllauncher.configure;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * Thread decoding the configuration barcode of the camera preview frames (see ConfigureDecodeHandler).
 */
public class ConfigureDecodeThread extends Thread {

    private final Handler successHandler;
    private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    private Handler handler;

    public ConfigureDecodeThread(Handler successHandler) {
        this.successHandler = successHandler;
    }

    public Handler getHandler() {
        try {
            handlerInitLatch.await();
        } catch (InterruptedException ie) {
            // continue?
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new ConfigureDecodeHandler(successHandler);
        handlerInitLatch.countDown();
        Looper.loop();
    }
}
