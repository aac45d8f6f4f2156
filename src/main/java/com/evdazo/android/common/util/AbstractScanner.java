/*
 * Base class for barcode scanner backends, with one shared instance that is created by reflection
 * unless Scanner.Mode is WEDGE. Each scanner also holds a camera fallback scanner, CameraX or
 * ZXing as Const.useCameraX() selects, and the cancel, release and resume calls are forwarded to
 * it. The profile passed to doScan or prepareForScan is kept as lastProfile; doScanBeep and
 * handleCountryCode read it later. useZebraCrossingFallback decides whether a scan should go
 * through the camera, based on whether the device has a camera, the SDK level, a parameter and the
 * profile's source.
 */
package com.evdazo.android.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclParameterService;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.common.util.scanner.ScannerProfile;
import com.evdazo.android.common.util.scanner.ScannerResultReceiver;
import com.evdazo.android.common.util.scanner.ScannerSymbology;
import com.evdazo.android.common.util.scanner.ScannerSymbologyConfig;
import com.evdazo.android.common.util.scanner.config.ScannerMode;
import com.evdazo.android.common.util.scanner.config.UPCPreamble;
import com.evdazo.intent.Const;

public abstract class AbstractScanner {

    protected static AbstractScanner INSTANCE;
    public static final int HONEYWELL_SCANKEY = 148;
    public static boolean isSoftTrigger = false;
    public ScannerResultReceiver scannerResultReceiver;
    protected ScannerProfile lastProfile;
    protected AbstractScanner fallbackScanner;

    /**
     * Checked once in the constructor and never updated afterwards.
     */
    private boolean cameraExists = true;
    /**
     * Holds -1 until setNoVolume saves the real level, so setNoVolume must run before
     * restoreVolume.
     */
    private int backupVolume = -1;
    private AudioManager audioManager;

    /**
     * The application context must already exist, because both fields are read from it here.
     */
    protected AbstractScanner() {
        cameraExists = MclAndroidApplication.getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        audioManager = (AudioManager) MclAndroidApplication.applicationContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * The checks run in order. With no camera or an SDK below 16 the result is false, even if
     * Scanner.AlwaysUseCamera is set. Next, that parameter forces true, and a null or INTERNAL
     * profile gives false. For CAMERA the result is true unless the manufacturer scans with the
     * camera natively. For example, an AUTO profile holding 2D symbologies gives false under the
     * default internalScannerSupport2DSymbologies() of true.
     */
    protected boolean useZebraCrossingFallback(ScannerProfile scannerProfile) {
        if (!cameraExists) {
            return false;
        }
        if (Build.VERSION.SDK_INT < 16) {
            return false;
        }
        MclParameterService service = MclEngineProxy.GetParameterService();
        if (service != null && service.GetAsBool("Scanner.AlwaysUseCamera", false)) {
            return true;
        }
        if (scannerProfile == null || scannerProfile.getScannerSource() == ScannerProfile.ScannerSource.INTERNAL) {
            return false;
        }
        if (scannerProfile.getScannerSource() == ScannerProfile.ScannerSource.CAMERA || (scannerProfile.getScannerSource() == ScannerProfile.ScannerSource.AUTO && scannerProfile.contains2DSymbologies())) {
            if (scannerProfile.getScannerSource() == ScannerProfile.ScannerSource.AUTO) {
                //Si le scanner interne gère les codes 2D, pas de Zebra Crossing
                if (internalScannerSupport2DSymbologies()) {
                    return false;
                }
            }
            return !manufacturerSupportCameraNatively();
        }

        return false;
    }

    /**
     * Saves the current level of the beep stream, then mutes it; flag 0 means no volume UI or
     * sound.
     */
    protected void setNoVolume() {
        backupVolume = audioManager.getStreamVolume(getBeepStreamType());
        audioManager.setStreamVolume(getBeepStreamType(), 0, 0);
    }

    protected void restoreVolume() {
        audioManager.setStreamVolume(getBeepStreamType(), backupVolume, 0);
    }

    public abstract boolean isScanTriggered(int keyCode, KeyEvent event);

    public boolean isGenericScanner() {
        return false;
    }

    public boolean manufacturerSupportCameraNatively() {
        return false;
    }

    public boolean internalScannerSupport2DSymbologies() {
        return true;
    }

    public void softPause() {
    }

    public void softResume() {
    }
    
    /**
     * Always passes true to the fallback, whatever userCancel says.
     */
    public void cancelScan(boolean userCancel) {
        if (fallbackScanner!=null) {
            fallbackScanner.cancelScan(true);
        }
    }

    /**
     * Returns true only when a ZXing or CameraX fallback is currently open; in that case it is
     * cancelled.
     */
    public boolean closeFallbackScanner() {
        if (fallbackScanner instanceof ZXingScanner) {
            if(((ZXingScanner) fallbackScanner).isOpen()){
                fallbackScanner.cancelScan(true);
                return true;
            }
        } else if (fallbackScanner instanceof CameraXScanner) {
            if (((CameraXScanner) fallbackScanner).isOpen()) {
                fallbackScanner.cancelScan(true);
                return true;
            }
        }
        return false;
    }

    public void release() {
        if (fallbackScanner != null) {
            fallbackScanner.release();
        }
    }

    public void syncRelease() {
        release();
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
        if (fallbackScanner != null) {
            fallbackScanner.resume(context);
        }
    }

    /**
     * Makes sure the fallback scanner exists before the first use.
     */
    public void create(Context context) {
        oneTimeInit();
    }

    /**
     * Replaces the shared instance with an inert scanner: no key triggers a scan, doScan does
     * nothing, and resume, release and cancelScan leave the fallback untouched.
     */
    public static void fallbackToNoScanner() {
        INSTANCE = new AbstractScanner() {

            @Override
            public boolean isScanTriggered(int keyCode, KeyEvent event) {
                return false;
            }

            @Override
            public void doScan(ScannerResultReceiver scannerResultReceiver, ScannerProfile scannerProfile) {
                //do nothing
            }

            @Override
            public void resume(Context context) {
                //do nothing
            }

            @Override
            public void release() {
                //do nothing
            }

            @Override
            public void cancelScan(boolean userCancel) {
                //do nothing
            }

        };
    }

    /**
     * Static, so only the first failure to instantiate the scanner is logged per process, even
     * though each getScanner call retries.
     */
    static boolean errorLogged;

    /**
     * Only records the profile; subclasses perform the actual scan.
     */
    public void doScan(final ScannerResultReceiver scannerResultReceiver, final ScannerProfile scannerProfile) {
        this.lastProfile = scannerProfile;
    }

    public void destroy() {
        //do nothing;
    }

    public void dsfHook(MclProjectContext projectContext) {
    }

    public int getBeepStreamType() {
        return AudioManager.STREAM_MUSIC;
    }

    /**
     * Runs on a new thread. When a profile exists, the beep plays only if its beep type is the Mcl
     * beep; with no profile it always plays.
     */
    public void doScanBeep() {
        new Thread() {
            @Override
            public void run() {
                if (lastProfile != null) {
                    //only the Mcl beep is played here
                    if (lastProfile.getBeepType().isMclBeep()) {
                        NamedVariableProvider.getInstance().playScanBeep();
                    }
                } else {
                    //mclBeep by default !
                    NamedVariableProvider.getInstance().playScanBeep();
                }
            }
        }.start();
    }

    /**
     * The WEDGE comparison ignores case because the parameter is upper-cased first. In WEDGE mode,
     * or after a reflection failure, null is returned and the next call tries again. Each non-null
     * return runs oneTimeInit, which creates the fallback only once.
     */
    public static AbstractScanner getScanner() {
        if (INSTANCE == null) {
            String mode = MclEngineProxy.GetParameterService().Get("Scanner.Mode");
            if ((mode != null) && (ScannerMode.WEDGE.toString().equals(mode.toUpperCase()))){
                INSTANCE = null;
            } else {
                try {
                    Class scannerClass = Class.forName("com.evdazo.scanner.ScannerImpl");
                    INSTANCE = (AbstractScanner) scannerClass.newInstance();
                } catch (InstantiationException ie) {
                    if (!errorLogged) {
                        Log.e("SCANNER", "Cannot instantiate scanner implementation : instantiation exception", ie);
                        errorLogged = true;
                    }
                } catch (IllegalAccessException iae) {
                    if (!errorLogged) {
                        Log.e("SCANNER", "Cannot instantiate scanner implementation : illegal access exception", iae);
                        errorLogged = true;
                    }
                } catch (ClassNotFoundException cnfe) {
                    if (!errorLogged) {
                        Log.e("SCANNER", "Cannot instantiate scanner implementation : class not found exception", cnfe);
                        errorLogged = true;
                    }
                }
            }
        }
        if(INSTANCE!=null) {
            INSTANCE.oneTimeInit();
        }
        return INSTANCE;
    }

    public void oneTimeInit() {
        if(fallbackScanner==null){
            if(Const.useCameraX()){
                fallbackScanner = new CameraXScanner();
            }else{
                fallbackScanner = new ZXingScanner();
            }
        }
    }

    public void prepareForScan(ScannerResultReceiver scannerResultReceiver, ScannerProfile scannerProfile) {
        this.lastProfile = scannerProfile;
    }

    /**
     * Changes only 12-character UPC-A codes when the last profile has a config for them. For
     * example, "012345678905" with convertToEAN13 becomes "0012345678905" as EAN_13. With the
     * ADD0AFTER_OR_ADDCOUNTRYANDSYSTEMCHAR preamble it gets the same leading "0" but stays UPC_A.
     * Any other input is returned unchanged.
     */
    protected Pair<String, ScannerSymbology> handleCountryCode(String scannedCode, ScannerSymbology symbology) {
        String result = scannedCode;
        if (symbology == ScannerSymbology.UPC_A && lastProfile != null) {
            ScannerSymbologyConfig scannerSymbologyConfig = lastProfile.getSymbologyConfig(symbology);
            if (scannerSymbologyConfig != null) {
                if (scannerSymbologyConfig.isConvertToEAN13() && result.length() == 12) {
                    result = "0" + result;
                    symbology = ScannerSymbology.EAN_13;
                } else {
                    if (scannerSymbologyConfig.getUpc_Preamble() == UPCPreamble.ADD0AFTER_OR_ADDCOUNTRYANDSYSTEMCHAR && result.length() == 12) {
                        result = "0" + result;
                    }
                }
            }
        }
        return new Pair<>(result, symbology);
    }

    /**
     * Passing null makes the next getScanner call build the instance again.
     */
    public static void setScanner(AbstractScanner newScanner) {
        INSTANCE = newScanner;
    }
}
