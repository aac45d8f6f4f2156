package com.evdazo.android.remotescreen;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.evdazo.android.mcllauncher.IScreenshotProvider;
import com.evdazo.android.misc.utils.AcquisitionParameters;
import com.evdazo.android.misc.utils.AcquisitionService;
import com.evdazo.android.misc.utils.RemoteControlService;
import com.evdazo.android.misc.utils.ScreenshotListener;
import com.evdazo.android.remotescreen.acquisition.MediaProjectionAcquisition;
import com.evdazo.android.remotescreen.acquisition.RemoteControlServiceProvider;

/**
 * Base of the remote screen services: takes the images of the screen, either from the launcher's
 * AppDesktopScreenshotProviderService (its own view) or, with the acquisition mode "MEDIA_PROJECTION",
 * from {@link MediaProjectionAcquisition} (the whole screen), and hands the viewer's input events on.
 */
public abstract class AbstractRemoteScreenService extends Service implements ScreenshotProvider {
    private static final String TAG = "MclRmt-RemoteScreen";
    public static final String MEDIA_PROJECTION = "MEDIA_PROJECTION";

    protected String mclLauncherPackageName;
    protected String mclEnginePackageName;

    private AcquisitionParameters defaultAcquisitionParameters;
    private IScreenshotProvider screenshotProvider;
    private RemoteControlService remoteControlService;
    private volatile Bitmap lastImage;
    private boolean acquisitionBound = false;

    private final ScreenshotListener screenshotListener = new ScreenshotListener() {
        @Override
        public void onImage(Bitmap bmpTaken) {
            lastImage = bmpTaken;
        }
    };

    private final ServiceConnection acquisitionConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof AcquisitionService) {
                ((AcquisitionService) service).registerScreenshotListener(screenshotListener);
            } else {
                screenshotProvider = IScreenshotProvider.Stub.asInterface(service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            screenshotProvider = null;
        }
    };

    protected AcquisitionParameters buildAcquisitionParameters(Intent intent) {
        final int ratio = intent.getIntExtra("ratio", -1);
        final int quality = intent.getIntExtra("quality", -1);
        return new AcquisitionParameters(ratio > 0 ? ratio / 100f : null, quality > 0 ? quality : null,
                MEDIA_PROJECTION.equalsIgnoreCase(intent.getStringExtra("acquisitionMode")));
    }

    @Override
    public void setDefaultAcquisitionParameters(AcquisitionParameters acquisitionParameters) {
        this.defaultAcquisitionParameters = acquisitionParameters;
    }

    @Override
    public AcquisitionParameters getDefaultAcquisitionParameters() {
        return defaultAcquisitionParameters;
    }

    private boolean isMediaProjection() {
        return defaultAcquisitionParameters != null && defaultAcquisitionParameters.isIncludeNavBar();
    }

    protected synchronized void startAcquisition() {
        if (acquisitionBound) {
            return;
        }
        final Intent intent = new Intent();
        if (isMediaProjection()) {
            intent.setClass(this, MediaProjectionAcquisition.class);
        } else {
            intent.setComponent(new ComponentName(mclLauncherPackageName,
                    "com.evdazo.android.mcllauncher.AppDesktopScreenshotProviderService"));
        }
        acquisitionBound = bindService(intent, acquisitionConnection, Context.BIND_AUTO_CREATE);
    }

    public synchronized void stopAcquisition() {
        if (acquisitionBound) {
            acquisitionBound = false;
            try {
                unbindService(acquisitionConnection);
            } catch (IllegalArgumentException iae) {
                Log.i(TAG, "Acquisition service was not bound");
            }
        }
        screenshotProvider = null;
        if (remoteControlService != null) {
            remoteControlService.terminate();
            remoteControlService = null;
        }
    }

    @Override
    public Bitmap getLastImage() {
        startAcquisition();
        final IScreenshotProvider provider = screenshotProvider;
        if (provider != null) {
            try {
                final byte[] jpeg = provider.getImage(new int[2]);
                if (jpeg != null) {
                    lastImage = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                }
            } catch (RemoteException re) {
                Log.e(TAG, "Fail to get the launcher's screenshot", re);
            }
        }
        return lastImage;
    }

    /**
     * Hands a viewer's input event (JSON) on: to the launcher's screenshot provider, or with media projection
     * to the device's remote control service.
     */
    public void handleEvent(String eventJSON) {
        if (isMediaProjection()) {
            if (remoteControlService == null) {
                remoteControlService = RemoteControlServiceProvider.getInstance(getApplicationContext());
            }
            remoteControlService.handleEvent(eventJSON);
            return;
        }
        startAcquisition();
        final IScreenshotProvider provider = screenshotProvider;
        if (provider != null) {
            try {
                provider.handleEvent(eventJSON);
            } catch (RemoteException re) {
                Log.e(TAG, "Fail to hand the event on", re);
            }
        }
    }

    @Override
    public void onDestroy() {
        stopAcquisition();
        super.onDestroy();
    }
}
