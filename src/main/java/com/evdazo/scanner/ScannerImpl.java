/*
 * Drives a hardware barcode reader through the ReaderManager library: it turns a ScannerProfile
 * into decoder on/off flags, user preferences, output and notification settings and per-symbology
 * parameter objects, and pushes them to the reader. A typical scan runs in this order:
 * prepareForScan stores the result receiver, activates the reader and applies the profile if it is
 * a different object from the last one applied. doScan then posts a message to a private looper
 * thread, which calls SoftScanTrigger. Decoded data comes back as a broadcast; the inner receiver
 * trims it, maps the numeric code type to a ScannerSymbology, hands it to the stored receiver,
 * clears that receiver and deactivates the reader. pause and resume release and re-create the
 * ReaderManager, and unregister and re-register the broadcast receiver with it.
 */
package com.evdazo.scanner;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.eltalia.barcode.ReaderManager;
import com.eltalia.barcode.decoder.AddonsType;
import com.eltalia.barcode.decoder.AimerMode;
import com.eltalia.barcode.decoder.BeepType;
import com.eltalia.barcode.decoder.ClResult;
import com.eltalia.barcode.decoder.Decoders;
import com.eltalia.barcode.decoder.DigitAlgorithm;
import com.eltalia.barcode.decoder.Enable_State;
import com.eltalia.barcode.decoder.KeyboardEmulationType;
import com.eltalia.barcode.decoder.NumberOfCheck;
import com.eltalia.barcode.decoder.Preamble;
import com.eltalia.barcode.decoder.SecurityLevel;
import com.eltalia.barcode.decoder.TelepenFormat;
import com.eltalia.barcode.decoder.TransmitCodeIDType;
import com.eltalia.barcode.decoder.UpcMode;
import com.eltalia.barcode.decoderparams.Codabar;
import com.eltalia.barcode.decoderparams.Code11;
import com.eltalia.barcode.decoderparams.Code128;
import com.eltalia.barcode.decoderparams.Code39;
import com.eltalia.barcode.decoderparams.Code93;
import com.eltalia.barcode.decoderparams.Composite;
import com.eltalia.barcode.decoderparams.Ean13;
import com.eltalia.barcode.decoderparams.Ean8;
import com.eltalia.barcode.decoderparams.GS1DataBar14;
import com.eltalia.barcode.decoderparams.GS1DataBarLimited;
import com.eltalia.barcode.decoderparams.Industrial2Of5;
import com.eltalia.barcode.decoderparams.Interleaved2Of5;
import com.eltalia.barcode.decoderparams.Matrix2Of5;
import com.eltalia.barcode.decoderparams.Msi;
import com.eltalia.barcode.decoderparams.NotificationParams;
import com.eltalia.barcode.decoderparams.PDF417;
import com.eltalia.barcode.decoderparams.Plessey;
import com.eltalia.barcode.decoderparams.ReaderOutputConfiguration;
import com.eltalia.barcode.decoderparams.Telepen;
import com.eltalia.barcode.decoderparams.UKPostal;
import com.eltalia.barcode.decoderparams.USPostal;
import com.eltalia.barcode.decoderparams.UpcA;
import com.eltalia.barcode.decoderparams.UpcE;
import com.eltalia.barcode.decoderparams.UpcE1;
import com.eltalia.barcode.decoderparams.UserPreference;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.common.util.AbstractScanner;
import com.evdazo.android.common.util.scanner.ScannerProfile;
import com.evdazo.android.common.util.scanner.ScannerResultReceiver;
import com.evdazo.android.common.util.scanner.ScannerSymbology;
import com.evdazo.android.common.util.scanner.ScannerSymbologyConfig;
import com.evdazo.android.common.util.scanner.config.CheckDigit;
import com.evdazo.android.common.util.scanner.config.CheckDigitVerify;
import com.evdazo.android.common.util.scanner.config.Redundancy;
import com.evdazo.android.common.util.scanner.config.UCCLinkMode;
import com.evdazo.android.common.util.scanner.config.UPCPreamble;
import com.evdazo.android.common.util.scanner.config.UpcEanSupplemental;

import java.util.concurrent.CountDownLatch;

/**
 * Scanner backend for one reader library. It shares mReaderManager, the inherited
 * scannerResultReceiver and currentProfile between the broadcast callback, the soft-scan thread
 * and the calling thread, and it does so without locking.
 */
public class ScannerImpl extends AbstractScanner {

    /**
     * Looper thread whose handler runs SoftScanTrigger. It is started in the constructor, before
     * its handler is fetched, and it is never restarted afterwards.
     */
    private SoftScanThread softScanThread = new SoftScanThread();
    /**
     * Handler bound to softScanThread's looper. Messages posted from doScan are handled on that
     * thread, not on the caller's thread.
     */
    private Handler softScanHandler;
    /**
     * Null between pause and the next resume. The broadcast receiver, prepareForScan, the UPC-E
     * config builders and the soft-scan handler all dereference it without a null check, so they
     * must only run while it is set.
     */
    private ReaderManager mReaderManager;
    /**
     * Holds the three broadcast actions the receiver handles. It is kept so that resume can
     * register the receiver again with the same actions.
     */
    private IntentFilter filter;
    /**
     * Last profile pushed to the reader by applyProfile. prepareForScan compares it by reference,
     * so edits made later to the same ScannerProfile object are not sent again unless a different
     * instance is passed in.
     */
    private ScannerProfile currentProfile;
    /**
     * Static cache of the library's API version. The constructor fills it, or getBarcodeApiVersion
     * fills it on first use when no instance has been built yet.
     */
    private static String barcodeApiVersion = null;

    /**
     * Handles all three registered actions on the thread that delivers the broadcast. The two data
     * actions are processed in the same way, and service-connected reconfigures the reader output.
     */
    private final BroadcastReceiver myDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Result of a soft trigger. Data and code type are read from the intent extras and
            // passed on once to the pending receiver.
            if (intent.getAction().equals("com.eltalia.barcodebaseapi.SOFTTRIGGER_DATA")) {
                String result = intent.getStringExtra("Decoder_Data");
                // Strips leading and trailing whitespace, such as a line terminator, before the
                // value reaches the receiver.
                result = result.trim();
                // A missing extra gives 0. 0 is not a case in toScannerSymbology, so it falls to
                // the default branch and reports UNKNOWN.
                int codeType = intent.getIntExtra("Decoder_CodeType", 0);
                if (scannerResultReceiver != null) {
                    // The third argument is passed as null in both data branches.
                    scannerResultReceiver.scanComplete(result, toScannerSymbology(codeType), null);
                }
                // Clearing the receiver makes each prepareForScan good for a single result. A
                // second broadcast that arrives before the next prepareForScan finds it null and
                // is not delivered.
                scannerResultReceiver = null;
                // Turns the reader off after every result. prepareForScan turns it back on, so a
                // scan without a fresh prepareForScan will meet an inactive reader.
                mReaderManager.SetActive(false);
            } else if (intent.getAction().equals("com.eltalia.barcodebaseapi.PASS_DATA_2_APP")) {
                String result = intent.getStringExtra("Decoder_Data");
                result = result.trim();
                int codeType = intent.getIntExtra("Decoder_CodeType", 0);
                if (scannerResultReceiver != null) {
                    scannerResultReceiver.scanComplete(result, toScannerSymbology(codeType), null);
                }
                scannerResultReceiver = null;

                // Deactivates for the same reason as the soft-trigger branch, keeping the reader
                // off until the next prepareForScan.
                mReaderManager.SetActive(false);
            } else if (intent.getAction().equals("com.eltalia.barcodebaseapi.SERVICE_CONNECTED")) {
                mReaderManager.GetReaderType();
                // Read-modify-write: the current output configuration is fetched first, so that
                // only keyboard emulation changes and every other output field keeps its present
                // value.
                ReaderOutputConfiguration readerOutputConfig = new ReaderOutputConfiguration();
                mReaderManager.Get_ReaderOutputConfiguration(readerOutputConfig);
                // With keyboard emulation off, decoded data is not typed into the focused view. It
                // reaches the app only through the broadcasts this receiver handles.
                readerOutputConfig.enableKeyboardEmulation = KeyboardEmulationType.None;
                mReaderManager.Set_ReaderOutputConfiguration(readerOutputConfig);
                // Leaves the reader inactive until a scan is prepared.
                mReaderManager.SetActive(false);
            }
        }
    };

    /**
     * Sets up everything a scan needs: the ReaderManager instance, the cached API version, the
     * registered broadcast receiver and the running soft-scan thread.
     */
    public ScannerImpl() {
        String processName;
        // Application.getProcessName exists only from API 28. Older releases get a fixed
        // placeholder that is used only in the log line.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = Application.getProcessName();
        } else {
            processName = "process ?";
        }
        Log.d("MCLDJCPH", "constructor " + processName);
        // Creates the instance on the application context, so it does not hold an Activity. The
        // same call also fills the static version cache, and getBarcodeApiVersion then skips its
        // temporary instance.
        barcodeApiVersion = (mReaderManager = ReaderManager.InitInstance(MclAndroidApplication.getAppContext())).GetBarcodeAPIVersion();
        filter = new IntentFilter();
        filter.addAction("com.eltalia.barcodebaseapi.SOFTTRIGGER_DATA");
        filter.addAction("com.eltalia.barcodebaseapi.PASS_DATA_2_APP");
        filter.addAction("com.eltalia.barcodebaseapi.SERVICE_CONNECTED");
        // Registered once here. Because mReaderManager is now non-null, a resume before any pause
        // skips registration, so the receiver is not registered twice.
        MclAndroidApplication.getAppContext().registerReceiver(this.myDataReceiver, filter);
        // The thread must be started before getHandler: the latch is counted down only inside run,
        // so getHandler on an unstarted thread would block forever.
        this.softScanThread.start();
        this.softScanHandler = this.softScanThread.getHandler();
    }

    /**
     * Returns the cached version. If no ScannerImpl has been built yet, it opens a temporary
     * ReaderManager, reads the version and releases it. Later calls return the cached string
     * without touching the reader.
     */
    public static String getBarcodeApiVersion() {
        if (barcodeApiVersion == null) {
            ReaderManager readerManager = ReaderManager.InitInstance(MclAndroidApplication.getAppContext());
            barcodeApiVersion = readerManager.GetBarcodeAPIVersion();
            readerManager.Release();
        }
        return barcodeApiVersion;
    }

    @Override
    public void resume(Context context) {
        if (mReaderManager == null) {
            Log.d("MCLDJCPH", "register receiver");
            // Registration comes first, so that a SERVICE_CONNECTED broadcast sent while the new
            // instance starts up is received.
            MclAndroidApplication.getAppContext().registerReceiver(this.myDataReceiver, filter);
            mReaderManager = ReaderManager.InitInstance(MclAndroidApplication.getAppContext());
        }
        super.resume(context);
    }

    @Override
    public void pause(Context context) {
        if (mReaderManager != null) {
            Log.d("MCLDJCPH", "unregister receiver");
            MclAndroidApplication.getAppContext().unregisterReceiver(this.myDataReceiver);
            mReaderManager.Release();
            // Nulling the field signals resume to re-initialise. It also means that any broadcast
            // or scan handled until then would find no reader.
            mReaderManager = null;
        }
        super.pause(context);
    }

    @Override
    public void release() {
        super.release();
        pause(MclAndroidApplication.getAppContext());
    }

    @Override
    public void doScan(ScannerResultReceiver scannerResultReceiver, ScannerProfile scannerProfile) {
        Log.d("MCLDJCPH", "do scan");
        if (useZebraCrossingFallback(scannerProfile)) {
            fallbackScanner.doScan(scannerResultReceiver, scannerProfile);
        } else {
            // The message carries no what or payload, because SoftScanHandler triggers a scan for
            // any message. Posting returns at once and the trigger runs on the looper thread.
            softScanHandler.obtainMessage().sendToTarget();
        }
    }

    @Override
    public void prepareForScan(ScannerResultReceiver scannerResultReceiver, ScannerProfile scannerProfile) {
        super.prepareForScan(scannerResultReceiver, scannerProfile);
        this.scannerResultReceiver = scannerResultReceiver;
        // The timestamp is taken just before activation, so the logged duration covers GetActive
        // and SetActive and not the profile work that follows.
        long time = System.currentTimeMillis();
        // Activation is skipped when the reader is already active, for example when no result came
        // in since the previous prepare.
        if (!this.mReaderManager.GetActive()) {
            this.mReaderManager.SetActive(true);
        }
        Log.d("MCLDJCPH", "prepareForScan " + (System.currentTimeMillis() - time) + "ms");
        // Reference comparison: passing the same profile object twice skips applyProfile, while a
        // different but equal object is applied again.
        if (currentProfile != scannerProfile) {
            applyProfile(scannerProfile);
        }
        super.prepareForScan(scannerResultReceiver, scannerProfile);


    }

    @Override
    public void cancelScan(boolean b) {
        super.cancelScan(b);
    }


    /**
     * Fixed output settings that ignore the profile: no keyboard emulation, no code type or length
     * in the output, and empty prefix and suffix. Fields not set here keep the
     * ReaderOutputConfiguration defaults.
     */
    private ReaderOutputConfiguration getReaderOutputConfiguration(ScannerProfile scannerProfile) {
        ReaderOutputConfiguration readerOutputConfig = new ReaderOutputConfiguration();
        readerOutputConfig.enableKeyboardEmulation = KeyboardEmulationType.None;
        readerOutputConfig.showCodeType = Enable_State.FALSE;
        readerOutputConfig.showCodeLen = Enable_State.FALSE;
        readerOutputConfig.szPrefixCode = "";
        readerOutputConfig.szSuffixCode = "";
        return readerOutputConfig;
    }

    /**
     * Mutes the reader beep for every profile. The argument is not read, and other notification
     * fields keep their defaults.
     */
    private NotificationParams getNotificationParams(ScannerProfile scannerProfile) {
        NotificationParams params = new NotificationParams();
        params.ReaderBeep = BeepType.Mute;
        return params;
    }

    /**
     * Pushes a whole profile in two stages. First come four global settings: decoder flags,
     * preferences, output and notifications. Then, for each enabled symbology that has a builder
     * here, a detailed parameter object follows. Failures are only logged, and the method
     * continues to the next setting.
     */
    private void applyProfile(ScannerProfile scannerProfile) {
        ClResult result;
        // All four results are collected before any is checked, so one failure does not stop the
        // other global settings from being sent.
        ClResult result4 = mReaderManager.Set_Decoders_Status(this.getSymbologies(scannerProfile));
        ClResult result5 = mReaderManager.Set_UserPreferences(this.getUserPreferences(scannerProfile));
        ClResult result6 = mReaderManager.Set_ReaderOutputConfiguration(this.getReaderOutputConfiguration(scannerProfile));
        ClResult result7 = mReaderManager.Set_NotificationParams(this.getNotificationParams(scannerProfile));
        if (result4 != ClResult.S_OK) {
            Log.w("CypherLab Scanner", "Fail to apply enabled symbologies : " + result4);
        }
        if (result5 != ClResult.S_OK) {
            Log.w("CypherLab Scanner", "Fail to apply preferences : " + result5);
        }
        if (result6 != ClResult.S_OK) {
            Log.w("CypherLab Scanner", "Fail to apply output config : " + result6);
        }
        if (result7 != ClResult.S_OK) {
            Log.w("CypherLab Scanner", "Fail to apply notification config : " + result7);
        }
        // Each block below follows the same rule: a parameter object is sent only for a symbology
        // in the enabled set. Disabled ones are switched off only through the flags from
        // getSymbologies.
        if (scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.Codabar)) {
            result = mReaderManager.Set_Symbology(this.getCodabarConfig(scannerProfile.getSymbologyConfig(ScannerSymbology.Codabar)));
            if (result != ClResult.S_OK) {
                Log.w("CypherLab Scanner", "Fail to apply symbology config for : " + ScannerSymbology.Codabar);
            }
        }
        if (scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.Code11)) {
            result = mReaderManager.Set_Symbology(this.getCode11Config(scannerProfile.getSymbologyConfig(ScannerSymbology.Code11)));
            if (result != ClResult.S_OK) {
                Log.w("CypherLab Scanner", "Fail to apply symbology config for : " + ScannerSymbology.Code11);
            }
        }
        if (scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.Code39)) {
            result = mReaderManager.Set_Symbology(this.getCode39Config(scannerProfile.getSymbologyConfig(ScannerSymbology.Code39)));
            if (result != ClResult.S_OK) {
                Log.w("CypherLab Scanner", "Fail to apply symbology config for : " + ScannerSymbology.Code39);
            }
        }
        if (scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.Code93)) {
            result = mReaderManager.Set_Symbology(this.getCode93Config(scannerProfile.getSymbologyConfig(ScannerSymbology.Code93)));
            if (result != ClResult.S_OK) {
                Log.w("CypherLab Scanner", "Fail to apply symbology config for : " + ScannerSymbology.Code93);
            }
        }
        if (scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.Code128)) {
            result = mReaderManager.Set_Symbology(this.getCode128Config(scannerProfile.getSymbologyConfig(ScannerSymbology.Code128)));
            if (result != ClResult.S_OK) {
                Log.w("CypherLab Scanner", "Fail to apply symbology config for : " + ScannerSymbology.Code128);
            }
        }
        // IATA is configured with an Industrial2Of5 object, as is Standard2Of5 below. If both are
        // enabled, the Standard2Of5 object is sent second and is the last one the reader receives.
        if (scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.IATA)) {
            result = mReaderManager.Set_Symbology(this.getIATAConfig(scannerProfile.getSymbologyConfig(ScannerSymbology.IATA)));
            if (result != ClResult.S_OK) {
                Log.w("CypherLab Scanner", "Fail to apply symbology config for : " + ScannerSymbology.IATA);
            }
        }
        if (scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.Interleaved2Of5)) {
            result = mReaderManager.Set_Symbology(this.getInterleaved2Of5Config(scannerProfile.getSymbologyConfig(ScannerSymbology.Interleaved2Of5)));
            if (result != ClResult.S_OK) {
                Log.w("CypherLab Scanner", "Fail to apply symbology config for : " + ScannerSymbology.Interleaved2Of5);
            }
        }
        // Built by getIndustrial2Of5Config, which unlike getIATAConfig also sets
        // transmitCheckDigit.
        if (scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.Standard2Of5)) {
            result = mReaderManager.Set_Symbology(this.getIndustrial2Of5Config(scannerProfile.getSymbologyConfig(ScannerSymbology.Standard2Of5)));
            if (result != ClResult.S_OK) {
                Log.w("CypherLab Scanner", "Fail to apply symbology config for : " + ScannerSymbology.Standard2Of5);
            }
        }
        if (scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.Matrix2Of5)) {
            result = mReaderManager.Set_Symbology(this.getMatrix2Of5Config(scannerProfile.getSymbologyConfig(ScannerSymbology.Matrix2Of5)));
            if (result != ClResult.S_OK) {
                Log.w("CypherLab Scanner", "Fail to apply symbology config for : " + ScannerSymbology.Matrix2Of5);
            }
        }
        if (scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.RSS14)) {
            result = mReaderManager.Set_Symbology(this.getRSS14Config(scannerProfile.getSymbologyConfig(ScannerSymbology.RSS14)));
            if (result != ClResult.S_OK) {
                Log.w("CypherLab Scanner", "Fail to apply symbology config for : " + ScannerSymbology.RSS14);
            }
        }
        if (scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.RSSLimited)) {
            result = mReaderManager.Set_Symbology(this.getRSSLimitedConfig(scannerProfile.getSymbologyConfig(ScannerSymbology.RSSLimited)));
            if (result != ClResult.S_OK) {
                Log.w("CypherLab Scanner", "Fail to apply symbology config for : " + ScannerSymbology.RSSLimited);
            }
        }
        if (scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.MSI)) {
            result = mReaderManager.Set_Symbology(this.getMsiConfig(scannerProfile.getSymbologyConfig(ScannerSymbology.MSI)));
            if (result != ClResult.S_OK) {
                Log.w("CypherLab Scanner", "Fail to apply symbology config for : " + ScannerSymbology.MSI);
            }
        }
        if (scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.EAN_8)) {
            result = mReaderManager.Set_Symbology(this.getEan8Config(scannerProfile.getSymbologyConfig(ScannerSymbology.EAN_8)));
            if (result != ClResult.S_OK) {
                Log.w("CypherLab Scanner", "Fail to apply symbology config for : " + ScannerSymbology.EAN_8);
            }
        }
        if (scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.EAN_13)) {
            result = mReaderManager.Set_Symbology(this.getEan13Config(scannerProfile.getSymbologyConfig(ScannerSymbology.EAN_13)));
            if (result != ClResult.S_OK) {
                Log.w("CypherLab Scanner", "Fail to apply symbology config for : " + ScannerSymbology.EAN_13);
            }
        }
        if (scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.UPC_A)) {
            result = mReaderManager.Set_Symbology(this.getUpcAConfig(scannerProfile.getSymbologyConfig(ScannerSymbology.UPC_A)));
            if (result != ClResult.S_OK) {
                Log.w("CypherLab Scanner", "Fail to apply symbology config for : " + ScannerSymbology.UPC_A);
            }
        }
        if (scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.UPC_E0)) {
            result = mReaderManager.Set_Symbology(this.getUpcE0Config(scannerProfile.getSymbologyConfig(ScannerSymbology.UPC_E0)));
            if (result != ClResult.S_OK) {
                Log.w("CypherLab Scanner", "Fail to apply symbology config for : " + ScannerSymbology.UPC_E0);
            }
        }
        if (scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.UPC_E1)) {
            result = mReaderManager.Set_Symbology(this.getUpcE1Config(scannerProfile.getSymbologyConfig(ScannerSymbology.UPC_E1)));
            if (result != ClResult.S_OK) {
                Log.w("CypherLab Scanner", "Fail to apply symbology config for : " + ScannerSymbology.UPC_E1);
            }
        }
        // getCompositeConfig sets both the CC-A/B and CC-C flags from the whole profile. When both
        // symbologies are enabled, a Composite object is sent twice, the second time built from
        // CompositeC's config entry.
        if (scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.CompositeAB)) {
            result = mReaderManager.Set_Symbology(this.getCompositeConfig(scannerProfile.getSymbologyConfig(ScannerSymbology.CompositeAB), scannerProfile));
            if (result != ClResult.S_OK) {
                Log.w("CypherLab Scanner", "Fail to apply symbology config for : " + ScannerSymbology.CompositeAB);
            }
        }
        // This second call passes CompositeC's config, but getCompositeConfig reads the link mode
        // through getCompositeAB_uccLinkMode on whichever config it receives.
        if (scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.CompositeC)) {
            result = mReaderManager.Set_Symbology(this.getCompositeConfig(scannerProfile.getSymbologyConfig(ScannerSymbology.CompositeC), scannerProfile));
            if (result != ClResult.S_OK) {
                Log.w("CypherLab Scanner", "Fail to apply symbology config for : " + ScannerSymbology.CompositeC);
            }
        }
        // getPostnetConfig reads neither argument, so the Postnet entry's settings have no effect
        // on the object sent.
        if (scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.Postnet)) {
            result = mReaderManager.Set_Symbology(this.getPostnetConfig(scannerProfile.getSymbologyConfig(ScannerSymbology.Postnet), scannerProfile));
            if (result != ClResult.S_OK) {
                Log.w("CypherLab Scanner", "Fail to apply symbology config for : " + ScannerSymbology.Postnet);
            }
        }
        if (scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.BritishPostal)) {
            result = mReaderManager.Set_Symbology(this.getBritishPostalConfig(scannerProfile.getSymbologyConfig(ScannerSymbology.BritishPostal)));
            if (result != ClResult.S_OK) {
                Log.w("CypherLab Scanner", "Fail to apply symbology config for : " + ScannerSymbology.BritishPostal);
            }
        }
        if (scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.PDF417)) {
            result = mReaderManager.Set_Symbology(this.getPDF417Config(scannerProfile.getSymbologyConfig(ScannerSymbology.PDF417)));
            if (result != ClResult.S_OK) {
                Log.w("CypherLab Scanner", "Fail to apply symbology config for : " + ScannerSymbology.PDF417);
            }
        }
        if (scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.Telepen)) {
            result = mReaderManager.Set_Symbology(this.getTelepenConfig(scannerProfile.getSymbologyConfig(ScannerSymbology.Telepen)));
            if (result != ClResult.S_OK) {
                Log.w("CypherLab Scanner", "Fail to apply symbology config for : " + ScannerSymbology.Telepen);
            }
        }

        if (scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.Plessey)) {
            result = mReaderManager.Set_Symbology(this.getPlesseyConfig(scannerProfile.getSymbologyConfig(ScannerSymbology.Plessey)));
            if (result != ClResult.S_OK) {
                Log.w("CypherLab Scanner", "Fail to apply symbology config for : " + ScannerSymbology.Plessey);
            }
        }
        // Recorded even if some settings above failed, so prepareForScan will not retry this
        // profile object until a different one has been applied.
        this.currentProfile = scannerProfile;
    }

    /**
     * Maps the numeric code type from a result broadcast to ScannerSymbology. Several ids collapse
     * to one value, for example 94, 95 and 96 all give UPC_A. Any id without a case, such as 0 or
     * 121, gives UNKNOWN.
     */
    private static ScannerSymbology toScannerSymbology(int codeId) {
        switch (codeId) {
            case 63:
                return ScannerSymbology.UCC_EAN128;
            case 64:
                return ScannerSymbology.UCC_EAN128;
            case 65:
                return ScannerSymbology.Code39;
            case 66:
                return ScannerSymbology.UNKNOWN;
            // 66 and 67 are listed explicitly, but they return the same value as the default
            // branch.
            case 67:
                return ScannerSymbology.UNKNOWN;
            case 68:
                return ScannerSymbology.IATA;
            case 69:
                return ScannerSymbology.Interleaved2Of5;
            case 70:
                return ScannerSymbology.Matrix2Of5;
            case 71:
                return ScannerSymbology.Codabar;
            case 72:
                return ScannerSymbology.Code93;
            case 73:
                return ScannerSymbology.Code128;
            // 74, 75 and 76 all give UPC_E0, so the receiver cannot tell these ids apart.
            case 74:
                return ScannerSymbology.UPC_E0;
            case 75:
                return ScannerSymbology.UPC_E0;
            case 76:
                return ScannerSymbology.UPC_E0;
            case 77:
                return ScannerSymbology.EAN_8;
            case 78:
                return ScannerSymbology.EAN_8;
            case 79:
                return ScannerSymbology.EAN_8;
            case 80:
                return ScannerSymbology.EAN_13;
            case 81:
                return ScannerSymbology.EAN_13;
            case 82:
                return ScannerSymbology.EAN_13;
            case 83:
                return ScannerSymbology.MSI;
            case 84:
                return ScannerSymbology.Plessey;
            case 85:
                return ScannerSymbology.UCC_EAN128;
            case 90:
                return ScannerSymbology.Telepen;
            case 91:
                return ScannerSymbology.RSS14;
            case 92:
                return ScannerSymbology.RSSLimited;
            case 93:
                return ScannerSymbology.RSSExpanded;
            case 94:
                return ScannerSymbology.UPC_A;
            case 95:
                return ScannerSymbology.UPC_A;
            case 96:
                return ScannerSymbology.UPC_A;
            case 97:
                return ScannerSymbology.UPC_E1;
            case 98:
                return ScannerSymbology.UPC_E1;
            case 99:
                return ScannerSymbology.UPC_E1;
            case 100:
                return ScannerSymbology.TCIFLinkedCode39;
            case 101:
                return ScannerSymbology.Trioptic39;
            case 102:
                return ScannerSymbology.UCC_EAN128;
            case 103:
                return ScannerSymbology.Code11;
            case 104:
                return ScannerSymbology.Code39;
            // Both 105 and 106 give Standard2Of5, while decoding for it is enabled through the
            // IATA flag in getSymbologies.
            case 105:
                return ScannerSymbology.Standard2Of5;
            case 106:
                return ScannerSymbology.Standard2Of5;
            case 107:
                return ScannerSymbology.PDF417;
            case 108:
                return ScannerSymbology.Micro_PDF;
            case 109:
                return ScannerSymbology.Datamatrix;
            case 110:
                return ScannerSymbology.Maxicode;
            case 111:
                return ScannerSymbology.QRCode;
            case 112:
                return ScannerSymbology.Postnet;
            case 113:
                return ScannerSymbology.Postnet;
            case 114:
                return ScannerSymbology.BritishPostal;
            case 115:
                return ScannerSymbology.JapanPostal;
            case 116:
                return ScannerSymbology.AustalianPostal;
            case 117:
                return ScannerSymbology.DutchPostal;
            case 118:
                return ScannerSymbology.CompositeC;
            case 119:
                return ScannerSymbology.Micro_PDF;
            case 120:
                return ScannerSymbology.UCC_EAN128;
            case 122:
                return ScannerSymbology.Aztec;
            // Case labels in a switch need not be in order: 126 sits before 123, and 55, 47 and 57
            // come last, which does not change the mapping.
            case 126:
                return ScannerSymbology.Micro_PDF;
            case 123:
                return ScannerSymbology.MicroQRCode;
            case 55:
                return ScannerSymbology.CompositeAB;
            case 47:
                return ScannerSymbology.CompositeAB;
            case 57:
                return ScannerSymbology.UCC_EAN128;
            default:
                return ScannerSymbology.UNKNOWN;
        }
    }

    /**
     * Like most builders below, it starts from a new parameter object, forces enable on and copies
     * only the profile values that are set. Fields not assigned keep the defaults of the library
     * class's constructor.
     */
    private Codabar getCodabarConfig(ScannerSymbologyConfig symbologyConfig) {
        Codabar config = new Codabar();
        config.enable = Enable_State.TRUE;
        // The check digit is transmitted only for CheckDigit.TRANSMITTED. Any other value,
        // including null, gives FALSE.
        config.transmitCheckDigit = (symbologyConfig.getCheckDigit() == CheckDigit.TRANSMITTED) ? Enable_State.TRUE : Enable_State.FALSE;
        config.clsiEditing = symbologyConfig.getCodabar_clsiFormatting() ? Enable_State.TRUE : Enable_State.FALSE;
        config.notisEditing = symbologyConfig.getCodabar_notisFormatting() ? Enable_State.TRUE : Enable_State.FALSE;
        // length1 takes the minimum and length2 the maximum. A null bound leaves the object's own
        // default instead of overwriting it.
        if (symbologyConfig.getMinLength() != null) {
            config.length1 = symbologyConfig.getMinLength();
        }
        if (symbologyConfig.getMaxLength() != null) {
            config.length2 = symbologyConfig.getMaxLength();
        }
        return config;
    }

    /**
     * Null getters leave defaults in place. The check-digit count maps 1 to One and 2 to Two, and
     * any other number, for example 3, to NotSupport.
     */
    private Code11 getCode11Config(ScannerSymbologyConfig symbologyConfig) {
        Code11 config = new Code11();
        config.enable = Enable_State.TRUE;
        if (symbologyConfig.getCode11_checkDigitNumber() != null) {
            config.numberOfCheckDigits = symbologyConfig.getCode11_checkDigitNumber() == 1
                    ? NumberOfCheck.One : symbologyConfig.getCode11_checkDigitNumber() == 2
                    ? NumberOfCheck.Two : NumberOfCheck.NotSupport;
        }
        config.transmitCheckDigit = (symbologyConfig.getCheckDigit() == CheckDigit.TRANSMITTED) ? Enable_State.TRUE : Enable_State.FALSE;
        if (symbologyConfig.getMinLength() != null) {
            config.length1 = symbologyConfig.getMinLength();
        }
        if (symbologyConfig.getMaxLength() != null) {
            config.length2 = symbologyConfig.getMaxLength();
        }
        return config;
    }

    /**
     * Check digit handling depends on one setting: TRANSMITTED gives transmit TRUE and verify
     * FALSE, VERIFIED_NOTREPORTED gives transmit FALSE and verify TRUE, and any other value turns
     * both off.
     */
    private Code39 getCode39Config(ScannerSymbologyConfig symbologyConfig) {
        Code39 config = new Code39();
        config.enable = Enable_State.TRUE;
        config.fullASCII = symbologyConfig.getCode39_fullAsciiConversion() ? Enable_State.TRUE : Enable_State.FALSE;
        config.transmitCheckDigit = (symbologyConfig.getCheckDigit() == CheckDigit.TRANSMITTED) ? Enable_State.TRUE : Enable_State.FALSE;
        config.checkDigitVerification = (symbologyConfig.getCheckDigit() == CheckDigit.VERIFIED_NOTREPORTED) ? Enable_State.TRUE : Enable_State.FALSE;
        if (symbologyConfig.getMinLength() != null) {
            config.length1 = symbologyConfig.getMinLength();
        }
        if (symbologyConfig.getMaxLength() != null) {
            config.length2 = symbologyConfig.getMaxLength();
        }
        return config;
    }

    /**
     * Only enable and the length limits are sent for Code 93. Its other fields stay at their
     * defaults.
     */
    private Code93 getCode93Config(ScannerSymbologyConfig symbologyConfig) {
        Code93 config = new Code93();
        config.enable = Enable_State.TRUE;
        if (symbologyConfig.getMinLength() != null) {
            config.length1 = symbologyConfig.getMinLength();
        }
        if (symbologyConfig.getMaxLength() != null) {
            config.length2 = symbologyConfig.getMaxLength();
        }
        return config;
    }

    /**
     * Only enable and the length limits are sent for Code 128. Check digit and security settings
     * from this entry are not used here.
     */
    private Code128 getCode128Config(ScannerSymbologyConfig symbologyConfig) {
        Code128 config = new Code128();
        config.enable = Enable_State.TRUE;
        if (symbologyConfig.getMinLength() != null) {
            config.length1 = symbologyConfig.getMinLength();
        }
        if (symbologyConfig.getMaxLength() != null) {
            config.length2 = symbologyConfig.getMaxLength();
        }
        return config;
    }

    /**
     * Sends an Industrial2Of5 object with enable and lengths only. transmitCheckDigit is not set,
     * unlike in getIndustrial2Of5Config.
     */
    private Industrial2Of5 getIATAConfig(ScannerSymbologyConfig symbologyConfig) {
        Industrial2Of5 config = new Industrial2Of5();
        config.enable = Enable_State.TRUE;
        if (symbologyConfig.getMinLength() != null) {
            config.length1 = symbologyConfig.getMinLength();
        }
        if (symbologyConfig.getMaxLength() != null) {
            config.length2 = symbologyConfig.getMaxLength();
        }
        return config;
    }

    /**
     * Adds check digit transmission and EAN-13 conversion to the length limits. The conversion
     * flag is unboxed directly from getConvertToEAN13.
     */
    private Interleaved2Of5 getInterleaved2Of5Config(ScannerSymbologyConfig symbologyConfig) {
        Interleaved2Of5 config = new Interleaved2Of5();
        config.enable = Enable_State.TRUE;
        if (symbologyConfig.getMinLength() != null) {
            config.length1 = symbologyConfig.getMinLength();
        }
        if (symbologyConfig.getMaxLength() != null) {
            config.length2 = symbologyConfig.getMaxLength();
        }
        config.transmitCheckDigit = (symbologyConfig.getCheckDigit() == CheckDigit.TRANSMITTED) ? Enable_State.TRUE : Enable_State.FALSE;
        config.convertToEan13 = symbologyConfig.getConvertToEAN13() ? Enable_State.TRUE : Enable_State.FALSE;
        return config;
    }

    /**
     * Same as getIATAConfig, plus the transmit check digit flag from the profile.
     */
    private Industrial2Of5 getIndustrial2Of5Config(ScannerSymbologyConfig symbologyConfig) {
        Industrial2Of5 config = new Industrial2Of5();
        config.enable = Enable_State.TRUE;
        if (symbologyConfig.getMinLength() != null) {
            config.length1 = symbologyConfig.getMinLength();
        }
        if (symbologyConfig.getMaxLength() != null) {
            config.length2 = symbologyConfig.getMaxLength();
        }
        config.transmitCheckDigit = (symbologyConfig.getCheckDigit() == CheckDigit.TRANSMITTED) ? Enable_State.TRUE : Enable_State.FALSE;
        return config;
    }

    /**
     * Verification is on when getCheckDigitVerify is set to anything but NO_CHECK_DIGIT, and null
     * gives FALSE. Redundancy is off only for Redundancy.NO, so null or any other value turns it
     * on.
     */
    private Matrix2Of5 getMatrix2Of5Config(ScannerSymbologyConfig symbologyConfig) {
        Matrix2Of5 config = new Matrix2Of5();
        config.enable = Enable_State.TRUE;
        if (symbologyConfig.getMinLength() != null) {
            config.length1 = symbologyConfig.getMinLength();
        }
        if (symbologyConfig.getMaxLength() != null) {
            config.length2 = symbologyConfig.getMaxLength();
        }
        config.transmitCheckDigit = (symbologyConfig.getCheckDigit() == CheckDigit.TRANSMITTED) ? Enable_State.TRUE : Enable_State.FALSE;
        config.checkDigitVerification = symbologyConfig.getCheckDigitVerify() != null && symbologyConfig.getCheckDigitVerify() != CheckDigitVerify.NO_CHECK_DIGIT ? Enable_State.TRUE : Enable_State.FALSE;
        config.redundancy = symbologyConfig.getRedundancy() == Redundancy.NO ? Enable_State.FALSE : Enable_State.TRUE;
        return config;
    }

    /**
     * The conversion flag is tested for null before unboxing, so a missing setting gives FALSE.
     */
    private GS1DataBar14 getRSS14Config(ScannerSymbologyConfig symbologyConfig) {
        GS1DataBar14 config = new GS1DataBar14();
        config.enable = Enable_State.TRUE;
        config.convertToUpcEan = symbologyConfig.getConvertToEAN13() != null && symbologyConfig.getConvertToEAN13() ? Enable_State.TRUE : Enable_State.FALSE;
        return config;
    }

    /**
     * Check digit transmission and the null-safe conversion flag. No length limits are sent for
     * this symbology.
     */
    private GS1DataBarLimited getRSSLimitedConfig(ScannerSymbologyConfig symbologyConfig) {
        GS1DataBarLimited config = new GS1DataBarLimited();
        config.enable = Enable_State.TRUE;
        config.transmitCheckDigit = symbologyConfig.getCheckDigit() == CheckDigit.TRANSMITTED ? Enable_State.TRUE : Enable_State.FALSE;
        config.convertToUpcEan = symbologyConfig.getConvertToEAN13() != null && symbologyConfig.getConvertToEAN13() ? Enable_State.TRUE : Enable_State.FALSE;
        return config;
    }

    /**
     * MOD_10 selects Modulo_10_11 and DOUBLE_MOD10 selects DoubleModulo_10. A null or other enum
     * value leaves checkDigitAlgorithm at its default.
     */
    private Msi getMsiConfig(ScannerSymbologyConfig symbologyConfig) {
        Msi config = new Msi();
        config.enable = Enable_State.TRUE;
        if (symbologyConfig.getMinLength() != null) {
            config.length1 = symbologyConfig.getMinLength();
        }
        if (symbologyConfig.getMaxLength() != null) {
            config.length2 = symbologyConfig.getMaxLength();
        }
        config.transmitCheckDigit = symbologyConfig.getCheckDigit() == CheckDigit.TRANSMITTED ? Enable_State.TRUE : Enable_State.FALSE;
        if (symbologyConfig.getMsi_checkDigitNumber() != null) {
            switch (symbologyConfig.getMsi_checkDigitNumber()) {
                case MOD_10:
                    config.checkDigitAlgorithm = DigitAlgorithm.Modulo_10_11;
                    break;
                case DOUBLE_MOD10:
                    config.checkDigitAlgorithm = DigitAlgorithm.DoubleModulo_10;
                    break;
            }
        }
        return config;
    }

    /**
     * The supplemental setting drives both addon fields. SUPPLEMENTAL_2 gives addon2
     * AutoDiscriminate and addon5 IgnoresAddons. SUPPLEMENTAL_5 gives AutoDiscriminate for both.
     * null or any other value gives IgnoresAddons for both.
     */
    private Ean8 getEan8Config(ScannerSymbologyConfig symbologyConfig) {
        Ean8 config = new Ean8();
        config.enable = Enable_State.TRUE;
        config.transmitCheckDigit = symbologyConfig.getCheckDigit() == CheckDigit.TRANSMITTED ? Enable_State.TRUE : Enable_State.FALSE;
        config.convertToEan13 = symbologyConfig.getConvertToEAN13() != null && symbologyConfig.getConvertToEAN13() ? Enable_State.TRUE : Enable_State.FALSE;
        config.addon2 = symbologyConfig.getUpcEan_supplemental() != UpcEanSupplemental.SUPPLEMENTAL_2 && symbologyConfig.getUpcEan_supplemental() != UpcEanSupplemental.SUPPLEMENTAL_5 ? AddonsType.IgnoresAddons : AddonsType.AutoDiscriminate;
        config.addon5 = symbologyConfig.getUpcEan_supplemental() != UpcEanSupplemental.SUPPLEMENTAL_5 && symbologyConfig.getUpcEan_supplemental() != UpcEanSupplemental.SUPPLEMENTAL_5 ? AddonsType.IgnoresAddons : AddonsType.AutoDiscriminate;
        return config;
    }

    /**
     * ISBN conversion follows the bookland flag, ISSN conversion is turned off for every profile,
     * and the addon fields follow the same supplemental rule as EAN-8.
     */
    private Ean13 getEan13Config(ScannerSymbologyConfig symbologyConfig) {
        Ean13 config = new Ean13();
        config.enable = Enable_State.TRUE;
        config.transmitCheckDigit = symbologyConfig.getCheckDigit() == CheckDigit.TRANSMITTED ? Enable_State.TRUE : Enable_State.FALSE;
        config.convertToISBN = symbologyConfig.getUpcEan_bookland() ? Enable_State.TRUE : Enable_State.FALSE;
        config.convertToISSN = Enable_State.FALSE;
        config.addon2 = symbologyConfig.getUpcEan_supplemental() != UpcEanSupplemental.SUPPLEMENTAL_2 && symbologyConfig.getUpcEan_supplemental() != UpcEanSupplemental.SUPPLEMENTAL_5 ? AddonsType.IgnoresAddons : AddonsType.AutoDiscriminate;
        config.addon5 = symbologyConfig.getUpcEan_supplemental() != UpcEanSupplemental.SUPPLEMENTAL_5 && symbologyConfig.getUpcEan_supplemental() != UpcEanSupplemental.SUPPLEMENTAL_5 ? AddonsType.IgnoresAddons : AddonsType.AutoDiscriminate;
        return config;
    }

    /**
     * The number system preamble resolves in three ways: transmitNumberSystem false gives None,
     * true with ADD0AFTER_OR_ADDCOUNTRYANDSYSTEMCHAR gives SysNumAndCtyCode, and true with any
     * other preamble gives SysNumOnly.
     */
    private UpcA getUpcAConfig(ScannerSymbologyConfig symbologyConfig) {
        UpcA config = new UpcA();
        config.enable = Enable_State.TRUE;
        config.transmitCheckDigit = symbologyConfig.getCheckDigit() == CheckDigit.TRANSMITTED ? Enable_State.TRUE : Enable_State.FALSE;
        config.transmitSystemNumber = symbologyConfig.getUpc_transmitNumberSystem() ? (symbologyConfig.getUpc_Preamble() == UPCPreamble.ADD0AFTER_OR_ADDCOUNTRYANDSYSTEMCHAR ? Preamble.SysNumAndCtyCode : Preamble.SysNumOnly) : Preamble.None;
        config.convertToEan13 = symbologyConfig.getConvertToEAN13() != null && symbologyConfig.getConvertToEAN13() ? Enable_State.TRUE : Enable_State.FALSE;
        config.addon2 = symbologyConfig.getUpcEan_supplemental() != UpcEanSupplemental.SUPPLEMENTAL_2 && symbologyConfig.getUpcEan_supplemental() != UpcEanSupplemental.SUPPLEMENTAL_5 ? AddonsType.IgnoresAddons : AddonsType.AutoDiscriminate;
        config.addon5 = symbologyConfig.getUpcEan_supplemental() != UpcEanSupplemental.SUPPLEMENTAL_5 && symbologyConfig.getUpcEan_supplemental() != UpcEanSupplemental.SUPPLEMENTAL_5 ? AddonsType.IgnoresAddons : AddonsType.AutoDiscriminate;

        return config;
    }

    /**
     * Unlike the builders above, it first loads the reader's current UPC-E settings with
     * Get_Symbology. Fields not overwritten here keep the values the reader already has, and
     * mReaderManager must be non-null.
     */
    private UpcE getUpcE0Config(ScannerSymbologyConfig symbologyConfig) {
        UpcE config = new UpcE();
        mReaderManager.Get_Symbology(config);
        config.enable = Enable_State.TRUE;
        config.transmitCheckDigit = symbologyConfig.getCheckDigit() == CheckDigit.TRANSMITTED ? Enable_State.TRUE : Enable_State.FALSE;
        config.transmitSystemNumber = symbologyConfig.getUpc_transmitNumberSystem() ? (symbologyConfig.getUpc_Preamble() == UPCPreamble.ADD0AFTER_OR_ADDCOUNTRYANDSYSTEMCHAR ? Preamble.SysNumAndCtyCode : Preamble.SysNumOnly) : Preamble.None;
        // Unboxed directly from getConvertToUpcA, with no null fallback.
        config.convertToUpcA = symbologyConfig.getConvertToUpcA() ? Enable_State.TRUE : Enable_State.FALSE;
        config.addon2 = symbologyConfig.getUpcEan_supplemental() != UpcEanSupplemental.SUPPLEMENTAL_2 && symbologyConfig.getUpcEan_supplemental() != UpcEanSupplemental.SUPPLEMENTAL_5 ? AddonsType.IgnoresAddons : AddonsType.AutoDiscriminate;
        config.addon5 = symbologyConfig.getUpcEan_supplemental() != UpcEanSupplemental.SUPPLEMENTAL_5 && symbologyConfig.getUpcEan_supplemental() != UpcEanSupplemental.SUPPLEMENTAL_5 ? AddonsType.IgnoresAddons : AddonsType.AutoDiscriminate;
        return config;
    }

    /**
     * Same steps as getUpcE0Config, applied to the UPC-E1 object: it loads the current settings
     * first, then overwrites enable, check digit, preamble, conversion and addons.
     */
    private UpcE1 getUpcE1Config(ScannerSymbologyConfig symbologyConfig) {
        UpcE1 config = new UpcE1();
        mReaderManager.Get_Symbology(config);
        config.enable = Enable_State.TRUE;
        config.transmitCheckDigit = symbologyConfig.getCheckDigit() == CheckDigit.TRANSMITTED ? Enable_State.TRUE : Enable_State.FALSE;
        config.transmitSystemNumber = symbologyConfig.getUpc_transmitNumberSystem() ? (symbologyConfig.getUpc_Preamble() == UPCPreamble.ADD0AFTER_OR_ADDCOUNTRYANDSYSTEMCHAR ? Preamble.SysNumAndCtyCode : Preamble.SysNumOnly) : Preamble.None;
        config.convertToUpcA = symbologyConfig.getConvertToUpcA() ? Enable_State.TRUE : Enable_State.FALSE;
        config.addon2 = symbologyConfig.getUpcEan_supplemental() != UpcEanSupplemental.SUPPLEMENTAL_2 && symbologyConfig.getUpcEan_supplemental() != UpcEanSupplemental.SUPPLEMENTAL_5 ? AddonsType.IgnoresAddons : AddonsType.AutoDiscriminate;
        config.addon5 = symbologyConfig.getUpcEan_supplemental() != UpcEanSupplemental.SUPPLEMENTAL_5 && symbologyConfig.getUpcEan_supplemental() != UpcEanSupplemental.SUPPLEMENTAL_5 ? AddonsType.IgnoresAddons : AddonsType.AutoDiscriminate;

        return config;
    }

    /**
     * Builds one Composite object. The CC-C, CC-A/B and TLC-39 flags come from the profile's
     * enabled set, whichever entry's config is passed. The link mode is read from the given config
     * only.
     */
    private Composite getCompositeConfig(ScannerSymbologyConfig symbologyConfig, ScannerProfile scannerProfile) {
        Composite config = new Composite();
        config.enableCc_C = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.CompositeC) ? Enable_State.TRUE : Enable_State.FALSE;
        config.enableCc_AB = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.CompositeAB) ? Enable_State.TRUE : Enable_State.FALSE;
        config.enableTlc39 = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.TCIFLinkedCode39) ? Enable_State.TRUE : Enable_State.FALSE;

        if (scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.CompositeAB)) {
            if (symbologyConfig.getCompositeAB_uccLinkMode() != null) {
                // AUTO_DISCRIMINATE gives Auto and LINKED gives AlwaysLinksUPC. Any other non-null
                // mode gives NeverLinksUPC, while a null mode leaves the default.
                config.enableUpcMode = symbologyConfig.getCompositeAB_uccLinkMode() == UCCLinkMode.AUTO_DISCRIMINATE ? UpcMode.Auto : symbologyConfig.getCompositeAB_uccLinkMode() == UCCLinkMode.LINKED ? UpcMode.AlwaysLinksUPC : UpcMode.NeverLinksUPC;
            }
        }
        return config;
    }

    /**
     * Fixed values: Postnet on, Planet off and check digit transmitted. Neither argument is read.
     */
    private USPostal getPostnetConfig(ScannerSymbologyConfig symbologyConfig, ScannerProfile scannerProfile) {
        USPostal config = new USPostal();
        config.enablePlanet = Enable_State.FALSE;
        config.enablePostnet = Enable_State.TRUE;
        config.transmitCheckDigit = Enable_State.TRUE;
        return config;
    }

    /**
     * Enable plus check digit transmission, which is on only for CheckDigit.TRANSMITTED.
     */
    private UKPostal getBritishPostalConfig(ScannerSymbologyConfig symbologyConfig) {
        UKPostal config = new UKPostal();
        config.enable = Enable_State.TRUE;
        config.transmitCheckDigit = symbologyConfig.getCheckDigit() == CheckDigit.TRANSMITTED ? Enable_State.TRUE : Enable_State.FALSE;
        return config;
    }

    /**
     * Only enable is set. The config argument is not read.
     */
    private PDF417 getPDF417Config(ScannerSymbologyConfig symbologyConfig) {
        PDF417 config = new PDF417();
        config.enable = Enable_State.TRUE;
        return config;
    }

    /**
     * Lengths follow the usual null rule. The format maps ASCII and NUMERIC to the library's
     * values, and null or any other format keeps the default.
     */
    private Telepen getTelepenConfig(ScannerSymbologyConfig symbologyConfig) {
        Telepen config = new Telepen();
        config.enable = Enable_State.TRUE;
        if (symbologyConfig.getMinLength() != null) {
            config.length1 = symbologyConfig.getMinLength();
        }
        if (symbologyConfig.getMaxLength() != null) {
            config.length2 = symbologyConfig.getMaxLength();
        }
        if (symbologyConfig.getTelepenFormat() != null) {
            switch (symbologyConfig.getTelepenFormat()) {
                case ASCII:
                    config.format = TelepenFormat.ASCII;
                    break;
                case NUMERIC:
                    config.format = TelepenFormat.Numeric;
                    break;
            }
        }
        return config;
    }

    /**
     * Enable, the length limits and check digit transmission. The transmission flag is on only for
     * CheckDigit.TRANSMITTED.
     */
    private Plessey getPlesseyConfig(ScannerSymbologyConfig symbologyConfig) {
        Plessey config = new Plessey();
        config.enable = Enable_State.TRUE;
        if (symbologyConfig.getMinLength() != null) {
            config.length1 = symbologyConfig.getMinLength();
        }
        if (symbologyConfig.getMaxLength() != null) {
            config.length2 = symbologyConfig.getMaxLength();
        }
        config.transmitCheckDigit = symbologyConfig.getCheckDigit() == CheckDigit.TRANSMITTED ? Enable_State.TRUE : Enable_State.FALSE;

        return config;
    }

    /**
     * Collects reader-wide preferences: pick-list mode from the profile, no code ID character,
     * aimer mode NotSupport, one security level, and illumination from the flash mode.
     */
    private UserPreference getUserPreferences(ScannerProfile scannerProfile) {
        UserPreference userPrefs = new UserPreference();
        userPrefs.pickListMode = scannerProfile.isPickListMode() ? Enable_State.TRUE : Enable_State.FALSE;
        userPrefs.transmitCodeIdChar = TransmitCodeIDType.None;
        userPrefs.aimerMode = AimerMode.NotSupport;

        // translate the UPC/EAN security setting into the reader's security level
        {
            // Candidates are tried in a fixed order: Code128, Code93, UPC_A, UPC_E0, UPC_E1, then
            // UCC_EAN128. The first one that is enabled and whose getUpcEan_security is non-null
            // and non-zero decides the level.
            Integer security = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.Code128) ? scannerProfile.getSymbologyConfig(ScannerSymbology.Code128).getUpcEan_security() : null;
            // Worked example: Code128 enabled with security 0 falls through, Code93 disabled
            // yields null, and UPC_A enabled with 2 sets SecurityLevel.Two and stops there. A
            // value such as 4 would give NotSupport.
            if (security != null && security != 0) {
                userPrefs.securityLevel = security == 1 ? SecurityLevel.One
                        : security == 2 ? SecurityLevel.Two
                        : security == 3 ? SecurityLevel.Three
                        : SecurityLevel.NotSupport;
            } else {
                {
                    security = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.Code93) ? scannerProfile.getSymbologyConfig(ScannerSymbology.Code93).getUpcEan_security() : null;
                    if (security != null && security != 0) {
                        userPrefs.securityLevel = security == 1 ? SecurityLevel.One
                                : security == 2 ? SecurityLevel.Two
                                : security == 3 ? SecurityLevel.Three
                                : SecurityLevel.NotSupport;
                    } else {
                        {
                            security = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.UPC_A) ? scannerProfile.getSymbologyConfig(ScannerSymbology.UPC_A).getUpcEan_security() : null;
                            if (security != null && security != 0) {
                                userPrefs.securityLevel = security == 1 ? SecurityLevel.One
                                        : security == 2 ? SecurityLevel.Two
                                        : security == 3 ? SecurityLevel.Three
                                        : SecurityLevel.NotSupport;
                            } else {
                                {
                                    security = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.UPC_E0) ? scannerProfile.getSymbologyConfig(ScannerSymbology.UPC_E0).getUpcEan_security() : null;
                                    if (security != null && security != 0) {
                                        userPrefs.securityLevel = security == 1 ? SecurityLevel.One
                                                : security == 2 ? SecurityLevel.Two
                                                : security == 3 ? SecurityLevel.Three
                                                : SecurityLevel.NotSupport;
                                    } else {
                                        {
                                            security = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.UPC_E1) ? scannerProfile.getSymbologyConfig(ScannerSymbology.UPC_E1).getUpcEan_security() : null;
                                            if (security != null && security != 0) {
                                                userPrefs.securityLevel = security == 1 ? SecurityLevel.One
                                                        : security == 2 ? SecurityLevel.Two
                                                        : security == 3 ? SecurityLevel.Three
                                                        : SecurityLevel.NotSupport;
                                            } else {
                                                // Last candidate. If it too is absent or holds 0,
                                                // securityLevel is never assigned and keeps the
                                                // UserPreference default.
                                                if (scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.UCC_EAN128)) {
                                                    security = scannerProfile.getSymbologyConfig(ScannerSymbology.UCC_EAN128).getUpcEan_security();
                                                    if (security != null && security != 0) {
                                                        userPrefs.securityLevel = security == 1 ? SecurityLevel.One
                                                                : security == 2 ? SecurityLevel.Two
                                                                : security == 3 ? SecurityLevel.Three
                                                                : SecurityLevel.NotSupport;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        userPrefs.transmitCodeIdChar = TransmitCodeIDType.None;
        // Only FlashMode.ALWAYS_ON turns decoding illumination on. Every other mode, including
        // null, gives FALSE.
        userPrefs.decodingIllumination = scannerProfile.getFlashMode() == ScannerProfile.FlashMode.ALWAYS_ON ? Enable_State.TRUE : Enable_State.FALSE;
        return userPrefs;
    }

    /**
     * Produces the on/off flag for each decoder the Decoders object exposes. Most flags mirror
     * membership in the enabled set, some are forced off, and a few profile symbologies feed more
     * than one flag.
     */
    private Decoders getSymbologies(ScannerProfile scannerProfile) {
        Decoders decoders = new Decoders();
        decoders.enableAustrailianPostal = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.AustalianPostal) ? Enable_State.TRUE : Enable_State.FALSE;
        decoders.enableAztec = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.Aztec) ? Enable_State.TRUE : Enable_State.FALSE;
        // Decoders with no matching profile symbology, such as this one, are turned off for every
        // profile.
        decoders.enableChinese2Of5 = Enable_State.FALSE;
        decoders.enableCip39 = Enable_State.FALSE;
        decoders.enableCodabar = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.Codabar) ? Enable_State.TRUE : Enable_State.FALSE;
        decoders.enableCode11 = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.Code11) ? Enable_State.TRUE : Enable_State.FALSE;
        decoders.enableCode39 = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.Code39) ? Enable_State.TRUE : Enable_State.FALSE;
        decoders.enableCode93 = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.Code93) ? Enable_State.TRUE : Enable_State.FALSE;
        decoders.enableCode128 = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.Code128) ? Enable_State.TRUE : Enable_State.FALSE;
        decoders.enableCompositeCC_AB = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.CompositeAB) ? Enable_State.TRUE : Enable_State.FALSE;
        decoders.enableCompositeCC_C = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.CompositeC) ? Enable_State.TRUE : Enable_State.FALSE;
        decoders.enableCompositeTlc39 = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.TCIFLinkedCode39) ? Enable_State.TRUE : Enable_State.FALSE;
        decoders.enableDataMatrix = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.Datamatrix) ? Enable_State.TRUE : Enable_State.FALSE;
        decoders.enableDotCode = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.DotCode) ? Enable_State.TRUE : Enable_State.FALSE;
        decoders.enableDutchPostal = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.DutchPostal) ? Enable_State.TRUE : Enable_State.FALSE;
        decoders.enableEanJan8 = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.EAN_8) ? Enable_State.TRUE : Enable_State.FALSE;
        decoders.enableEanJan13 = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.EAN_13) ? Enable_State.TRUE : Enable_State.FALSE;
        decoders.enableFrenchPharmacode = Enable_State.FALSE;
        decoders.enableGs1DataBar14 = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.RSS14) ? Enable_State.TRUE : Enable_State.FALSE;
        decoders.enableGs1DataBarLimited = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.RSSLimited) ? Enable_State.TRUE : Enable_State.FALSE;
        // RSSExpanded, DotCode, ISPT128 and several 2D codes are switched only here. applyProfile
        // sends no detailed parameters for them.
        decoders.enableGs1DataBarExpanded = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.RSSExpanded) ? Enable_State.TRUE : Enable_State.FALSE;
        decoders.enableGs1128 = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.UCC_EAN128) ? Enable_State.TRUE : Enable_State.FALSE;
        decoders.enableHanxin = Enable_State.FALSE;
        // The Industrial 2 of 5 decoder follows IATA only. A profile that enables just
        // Standard2Of5 still has this decoder off, even though applyProfile sends it an
        // Industrial2Of5 object.
        decoders.enableIndustrial2Of5 = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.IATA) ? Enable_State.TRUE : Enable_State.FALSE;
        decoders.enableInterleaved2Of5 = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.Interleaved2Of5) ? Enable_State.TRUE : Enable_State.FALSE;
        decoders.enableIsbt128 = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.ISPT128) ? Enable_State.TRUE : Enable_State.FALSE;
        decoders.enableJapanPostal = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.JapanPostal) ? Enable_State.TRUE : Enable_State.FALSE;
        decoders.enableKorean3Of5 = Enable_State.FALSE;
        decoders.enableLaetus = Enable_State.FALSE;
        decoders.enableMatrix2Of5 = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.Matrix2Of5) ? Enable_State.TRUE : Enable_State.FALSE;
        decoders.enableMaxiCode = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.Maxicode) ? Enable_State.TRUE : Enable_State.FALSE;
        decoders.enableMicroPDF417 = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.Micro_PDF) ? Enable_State.TRUE : Enable_State.FALSE;
        decoders.enableMicroQR = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.MicroQRCode) ? Enable_State.TRUE : Enable_State.FALSE;
        decoders.enableMRZ = Enable_State.FALSE;
        decoders.enableMsi = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.MSI) ? Enable_State.TRUE : Enable_State.FALSE;
        decoders.enablePDF417 = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.PDF417) ? Enable_State.TRUE : Enable_State.FALSE;
        decoders.enablePlessey = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.Plessey) ? Enable_State.TRUE : Enable_State.FALSE;
        decoders.enableQRcode = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.QRCode) ? Enable_State.TRUE : Enable_State.FALSE;
        decoders.enableTelepen = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.Telepen) ? Enable_State.TRUE : Enable_State.FALSE;
        decoders.enableTriopticCode39 = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.Trioptic39) ? Enable_State.TRUE : Enable_State.FALSE;
        // UCC_EAN128 drives both this flag and enableGs1128 above.
        decoders.enableUccCoupon = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.UCC_EAN128) ? Enable_State.TRUE : Enable_State.FALSE;
        decoders.enableUKPostal = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.BritishPostal) ? Enable_State.TRUE : Enable_State.FALSE;
        decoders.enableUpcA = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.UPC_A) ? Enable_State.TRUE : Enable_State.FALSE;
        decoders.enableUpcE = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.UPC_E0) ? Enable_State.TRUE : Enable_State.FALSE;
        decoders.enableUpcE1 = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.UPC_E1) ? Enable_State.TRUE : Enable_State.FALSE;
        // Postnet alone drives four postal decoders. Planet is enabled here, while
        // getPostnetConfig sets enablePlanet FALSE in the USPostal object sent later.
        decoders.enableUPUFICSPostal = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.Postnet) ? Enable_State.TRUE : Enable_State.FALSE;
        decoders.enableUSPlanet = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.Postnet) ? Enable_State.TRUE : Enable_State.FALSE;
        decoders.enableUSPostnet = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.Postnet) ? Enable_State.TRUE : Enable_State.FALSE;
        decoders.enableUSPSPostal = scannerProfile.getEnabledSymbologies().contains(ScannerSymbology.Postnet) ? Enable_State.TRUE : Enable_State.FALSE;

        return decoders;
    }

    @Override
    public boolean isScanTriggered(int keyCode, KeyEvent event) {
        return keyCode == 32802;
    }

    /**
     * Background thread with its own Looper, so SoftScanTrigger calls run off the caller's thread
     * and one at a time, in the order doScan posted them.
     */
    private class SoftScanThread extends Thread {

        /**
         * Written in run and read by getHandler on another thread. The latch's countDown and await
         * give the reader thread a view of the assigned value.
         */
        private Handler handler;
        /**
         * Count of one: it is released once the handler exists, and every later await returns at
         * once.
         */
        private final CountDownLatch handlerInitLatch = new CountDownLatch(1);

        public SoftScanThread() {
        }

        @Override
        public void run() {
            // Must come before the handler is created, because a Handler built with no arguments
            // binds to the current thread's Looper and fails if none is prepared.
            Looper.prepare();
            handler = new SoftScanHandler();
            // Counted down after the handler is assigned and before looping, so getHandler never
            // sees the field unset unless it is interrupted.
            handlerInitLatch.countDown();
            // Blocks here, dispatching messages to SoftScanHandler, until the looper is quit.
            Looper.loop();
        }

        /**
         * Blocks until run has created the handler. If the waiting thread is interrupted, the
         * exception is swallowed and the method can return null when run has not yet assigned the
         * handler.
         */
        Handler getHandler() {
            try {
                handlerInitLatch.await();
            } catch (InterruptedException ignored) {
            }
            return handler;
        }

        /**
         * Created on the soft-scan thread inside run, so its messages are handled on that thread's
         * looper.
         */
        private class SoftScanHandler extends Handler {

            @Override
            public void handleMessage(Message message) {
                // Every message triggers a scan, whatever it contains. mReaderManager is read when
                // the message is handled, so it must not have been nulled by pause in the
                // meantime.
                mReaderManager.SoftScanTrigger();
            }
        }
    }
}
