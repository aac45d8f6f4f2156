package com.evdazo.listener;

import android.content.Intent;

/**
 * An activity that starts another one for a result and hands that result to the given listener.
 */
public interface ActivityResultProvider {

    void startExternalActivityAndWaitForResult(Intent intent, int requestCode, ActivityResultListener listener);
}
