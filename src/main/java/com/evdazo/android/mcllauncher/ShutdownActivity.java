/*
 * Displays the shutdown layout as this activity's whole content once the activity is created.
 */
package com.evdazo.android.mcllauncher;

import android.app.Activity;
import android.os.Bundle;

public class ShutdownActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shutdown);
    }
}
