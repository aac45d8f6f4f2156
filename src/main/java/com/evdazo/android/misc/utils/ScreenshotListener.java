package com.evdazo.android.misc.utils;

import android.graphics.Bitmap;

public interface ScreenshotListener {

    void onImage(Bitmap bmpTaken);
}
