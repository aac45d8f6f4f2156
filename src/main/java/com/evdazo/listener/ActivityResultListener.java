package com.evdazo.listener;

import android.content.Intent;

/**
 * Receives the result of an activity started through an {@link ActivityResultProvider}.
 */
public interface ActivityResultListener {

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
