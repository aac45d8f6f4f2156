package com.evdazo.android.misc.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

public class StarterActivity extends Activity implements ServiceConnection {

    public final static String TARGET_ACTIVITY_INTENT = "TARGET_ACTIVITY_INTENT";
    public final static String CALLING_SERVICE_INTENT = "CALLING_SERVICE_INTENT";
    public final static String TARGET_ACTIVITY_REQUESTCODE = "TARGET_ACTIVITY_REQUESTCODE";

    private ActivityResultCallback callingService;

    public static void startActivityForResult(Context context, Intent callingServiceIntent, Intent targetActivityIntent, int requestCode) {
        Intent starter = new Intent(context, StarterActivity.class);
        starter.putExtra(TARGET_ACTIVITY_INTENT, targetActivityIntent);
        starter.putExtra(CALLING_SERVICE_INTENT, callingServiceIntent);
        starter.putExtra(TARGET_ACTIVITY_REQUESTCODE, requestCode);
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // connect to the calling service; the target activity is started once it is bound
        if (savedInstanceState == null) {
            bindService((Intent) getIntent().getParcelableExtra(CALLING_SERVICE_INTENT), this, 0);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

        if (service instanceof ActivityResultCallback) {
            this.callingService = (ActivityResultCallback) service;
            startActivityForResult((Intent)(getIntent().getParcelableExtra(TARGET_ACTIVITY_INTENT)),
                    getIntent().getIntExtra(TARGET_ACTIVITY_REQUESTCODE, 200));
        } else {
            throw new IllegalStateException("Calling service must have a Binder implementing ActivityResultCallback");
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        if (callingService != null) {
            callingService.onTargetActivityResult(requestCode, resultCode, data);
            try
            {
                unbindService(this);
            } catch (IllegalArgumentException e) {}
            finish();
        } else {

            //we were re-created
            //need to rebind before we get the data back

            ServiceConnection tempConn = new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    callingService = (ActivityResultCallback) service;
                    callingService.onTargetActivityResult(requestCode, resultCode, data);

                    try
                    {
                        unbindService(this);
                    } catch (IllegalArgumentException e) {}
                    finish();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            };
            bindService((Intent)(getIntent().getParcelableExtra(CALLING_SERVICE_INTENT)), tempConn, 0);
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        callingService = null;
    }
}
