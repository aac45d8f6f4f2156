package com.evdazo.android.misc.utils;

public interface AcquisitionService {


    void registerScreenshotListener(ScreenshotListener listener);

}
