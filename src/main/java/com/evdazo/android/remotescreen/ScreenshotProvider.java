package com.evdazo.android.remotescreen;

import android.graphics.Bitmap;

import com.evdazo.android.misc.utils.AcquisitionParameters;

public interface ScreenshotProvider {
    Bitmap getLastImage();
    void setDefaultAcquisitionParameters(AcquisitionParameters acquisitionParameters);
    AcquisitionParameters getDefaultAcquisitionParameters();
}
