package com.evdazo.android.misc.utils;

import android.content.Intent;

public interface ActivityResultCallback {

    /**
     * Called when the target activity returns its result
     */
    void onTargetActivityResult(int requestCode, int resultCode, Intent data);

}
