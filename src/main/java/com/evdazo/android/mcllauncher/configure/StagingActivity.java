/*
 * Hosts a swipeable set of pages for reading a device configuration from a QR code or NFC tag,
 * offering this device's own configuration for copying, pairing manually by account code, and
 * unpairing. initPageModel decides which pages exist and at which pager position, and MyAdapter
 * inflates each page from that map. On the configure page the back camera hands preview frames,
 * one per request, to a decode thread, whose results come back through successHandler to
 * handleConfigBytesReceived; NDEF intents reach the same method through processIntent. Content
 * that passes the header, expiry and optional PIN checks is decrypted and handed, with the
 * preview's geometry, to ConfigurationProgressDialog. The camera, previewStarted and the decode
 * thread are shared by the lifecycle callbacks, the page-change callbacks and the surface
 * callback.
 */
package com.evdazo.android.mcllauncher.configure;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.evdazo.IMclAudioService;
import com.evdazo.MclEngineProxy;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.cloud.CloudUtils;
import com.evdazo.android.comm.CommPlugin;
import com.evdazo.android.comm.instruction.CNHInstruction;
import com.evdazo.android.comm.util.MclHttpClientFactory;
import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.android.common.util.admin.DeviceAdminUtil;
import com.evdazo.android.common.util.device.permission.Permission;
import com.evdazo.android.common.util.device.permission.PermissionManager;
import com.evdazo.android.mcllauncher.AppLauncherActivityWithMenu;
import com.evdazo.android.mcllauncher.AppLauncherConfig;
import com.evdazo.android.mcllauncher.AskAdminPrivilegeWrapperActivity;
import com.evdazo.android.mcllauncher.R;
import com.evdazo.android.mcllauncher.configure.model.ConfigurationHeader;
import com.evdazo.android.mcllauncher.configure.model.DecryptException;
import com.evdazo.android.mcllauncher.pairing.DotsLayout;
import com.evdazo.android.mcllauncher.pairing.UnpairDialog;
import com.evdazo.gui.AppDimension;
import com.evdazo.gui.FontLibrary;
import com.evdazo.gui.UIUtil;
import com.evdazo.intent.Const;
import com.evdazo.remotescreen.ScreenshotUtils;
import com.evdazo.util.StringUtil;

import cz.msebera.android.httpclient.HttpRequest;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;

import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Implements the page-change listener itself so that swiping off the configure page stops the
 * camera preview and swiping back onto it restarts the preview.
 */
@Deprecated
public class StagingActivity extends Activity implements ViewPager.OnPageChangeListener {

    /**
     * Five minutes in milliseconds: 5 × 60000 = 300000.
     */
    private static final long PROGRESS_TOTAL = 5 * 60000L;
    private static final String TAG = "StagingActivity";
    MyAdapter mAdapter;
    ViewPager mPager;
    /**
     * Built in onCreate only when the device has NFC; enableForegroundDispatch uses it to deliver
     * tag intents back to this same activity instance.
     */
    PendingIntent pendingIntent;
    IntentFilter ndef;
    IntentFilter[] intentFiltersArray;
    /**
     * The four NFC technology classes passed with intentFiltersArray to enableForegroundDispatch
     * in onResume.
     */
    String[][] techListsArray;
    private NfcAdapter mNfcAdapter;
    private SurfaceView surfaceView;
    private SurfaceHolder previewHolder;
    /**
     * A new instance is created by each resumeDecodingProcess call and the field is set to null by
     * cameraPause; successHandler and ConfigurePreviewCallback reach the thread through
     * getHandler, which throws NullPointerException once the field is null.
     */
    private ConfigureDecodeThread configureDecodeThread;
    /**
     * True between a startPreview call and the next stopPreview; the page callbacks check it so
     * the preview is never started twice on the same camera.
     */
    private boolean previewStarted = false;
    private ConfigurePreviewCallback previewCallback;
    private Camera camera;
    /**
     * Filled by setupCamera for the back-facing camera.
     */
    private Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    private DotsLayout dotsLayout;
    /**
     * Maps a pager position to the kind of page shown there; initPageModel fills the keys
     * contiguously from 0, and the adapter's getCount is its size.
     */
    private Map<Integer, PAGE> pageModel = new HashMap<Integer, PAGE>();
    /**
     * Last position reported by onPageSelected; the isXxxPage helpers read it.
     */
    int currentPosition = 0;
    /**
     * The first preview size chosen by setupSurfacePosition; once set, later calls reuse it and
     * the four geometry fields below, so the container is measured only once per activity
     * instance.
     */
    private Camera.Size cacheCameraSize = null;
    /**
     * Bound to the main looper, so the toasts, camera calls and finish below run on the UI thread
     * whichever thread sent the message.
     */
    private Handler successHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == R.id.configuration_decode_success) {
                try {
                    // Stops the decode thread before the result is handled; if the thread is
                    // already gone (cameraPause nulled the field), the NullPointerException is
                    // caught and the result is dropped.
                    configureDecodeThread.getHandler().obtainMessage(R.id.terminate_decode).sendToTarget();
                } catch (NullPointerException npe) {
                    return;
                }
                // isQRCode true selects the QR wording for any error toast shown during
                // validation.
                handleConfigBytesReceived(msg.obj.toString(), true);
            } else if (msg.what == R.id.configuration_decode_failed) {
                //Fail to decode using one shot callback
                if (camera != null) {
                    // A one-shot callback delivers a single frame, so each failed decode re-arms
                    // it to fetch the next frame; the loop runs until a success or an invalid-QR
                    // message arrives.
                    camera.setOneShotPreviewCallback(previewCallback);
                }

            } else if (msg.what == R.id.configuration_decode_invalidqr) {
                Toast.makeText(StagingActivity.this, "QR code is not valid", Toast.LENGTH_LONG).show();

                // Releases the camera before finish so the device is freed even if
                // surfaceDestroyed comes later.
                releaseCamera();
                finish();
            }
        }
    };
    /**
     * Default preview geometry; setupSurfacePosition overwrites these four fields, and
     * startConfiguration passes them on to the progress dialog.
     */
    int surfaceViewWidth = 400;
    int surfaceViewHeight = 250;
    int marginLeft = 50;
    int marginTop = 50;
    /**
     * Registered by resumeDecodingProcess and removed by cameraPause; the camera is opened only
     * when the surface exists, because setPreviewDisplay needs a live holder.
     */
    SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolder.Callback() {

        public void surfaceCreated(SurfaceHolder holder) {
            // Opens and configures the camera and starts the preview when the configure page is
            // current.
            startCamera();
        }

        public void surfaceChanged(SurfaceHolder holder, int format,
                                   int width, int height) {
            Log.d(TAG, "Surface changes:" + format + " - " + width + "," + height + " holder:" + holder);
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.d(TAG, "Surface destroyed");
            // Losing the surface makes the preview display unusable, so the camera is released and
            // must be reopened by the next surfaceCreated or onResume.
            releaseCamera();
        }
    };
    /**
     * One shared instance, shown by startConfiguration and requestPinCode with fresh arguments
     * each time, and handed to UnpairDialog.
     */
    public ConfigurationProgressDialog configurationProgressDialog = new ConfigurationProgressDialog();
    /**
     * Used by FetchConfigByteThread to parse the JSON body of the copy response.
     */
    ObjectMapper objectMapper = new ObjectMapper();
    /**
     * Read from the "PIN" shared preferences; when null the pairing progress bar starts hidden.
     */
    private String pinCode = null;
    private TextView pinCodeText;
    private TextView infoText = null;
    private Button manualPairing;
    private TextView errorMessage = null;
    private EditText accountCodeText;
    private EditText accountDomainText;
    private CountDownTimer countDownTimer;
    private TextView remainingTime = null;
    private ProgressBar progressBar = null;
    /**
     * -1 until the activity is recreated unpaired, when onCreate sets it to 0.
     */
    private long millisUntilFinish = -1;
    private Button cancelPairingButton;


    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate ( savedInstanceState );

        // Must run before the adapter is set, because getCount reads pageModel's size.
        initPageModel ();
        // Remove title bar
        this.requestWindowFeature ( Window.FEATURE_NO_TITLE );

        // Remove notification bar
        this.getWindow ().setFlags ( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );


        setContentView ( R.layout.fragment_pager );

        // Instantiate a ViewPager and a PagerAdapter.
        mAdapter = new MyAdapter ( this );
        // Null on devices without NFC; the NFC filter setup below and the foreground dispatch in
        // onResume are then skipped.
        mNfcAdapter = NfcAdapter.getDefaultAdapter ( this );

        mPager = (ViewPager) findViewById ( R.id.pager );
        // Setting the adapter makes the pager instantiate its first pages, which inflates the
        // layouts that later code looks up with findViewById.
        mPager.setAdapter ( mAdapter );

        dotsLayout = findViewById ( R.id.dotslayout );

        mPager.addOnPageChangeListener ( this );

        // Re-applied in onWindowFocusChanged and onResume, since the full-screen state can be lost
        // while the activity is in the background.
        UIUtil.enterImmersiveMode ( getWindow ().getDecorView () );


        // Applies only when the activity is being recreated from saved state while the device is
        // still unpaired.
        if ( savedInstanceState != null && !CloudUtils.isPaired () ) {


            pinCode = savedInstanceState.getString ( "pinCode" );
            pinCode = null; //force user to enter the code again.
            millisUntilFinish = 0;
        }

        // The PendingIntent targets this class with FLAG_ACTIVITY_SINGLE_TOP, so a tag read while
        // the activity is on top arrives through onNewIntent instead of starting a new instance.
        if ( mNfcAdapter != null ) {
            //NFC is supported

            pendingIntent = PendingIntent.getActivity (
                    this, 0, new Intent ( this, getClass () ).addFlags ( Intent.FLAG_ACTIVITY_SINGLE_TOP ), 0 );


            // Matches NDEF messages of the configuration MIME type, the same type configBytesReady
            // pushes from another device.
            ndef = new IntentFilter ( NfcAdapter.ACTION_NDEF_DISCOVERED );
            try {
                ndef.addDataType ( "application/vnd.com.evdazo.config" );
            } catch ( IntentFilter.MalformedMimeTypeException e ) {
                // The MIME type is a constant, so this can only fail if the constant is malformed;
                // the exception is rethrown unchecked and onCreate fails.
                throw new RuntimeException ( "fail", e );
            }

            IntentFilter td = new IntentFilter ( NfcAdapter.ACTION_TAG_DISCOVERED );
            intentFiltersArray = new IntentFilter[]{ndef, td};


            // Setup an intent filter for all MIME based dispatches
            intentFiltersArray = new IntentFilter[]{
                    ndef,
            };

            // Each inner array lists a single technology, so a tag with any one of the four
            // technologies satisfies the list.
            techListsArray = new String[][]{
                    new String[]{NfcF.class.getName ()},
                    new String[]{NfcB.class.getName ()},
                    new String[]{NfcA.class.getName ()},
                    new String[]{NfcV.class.getName ()}
            };

        }
    }

    @Override
    public void onWindowFocusChanged ( boolean hasFocus ) {
        super.onWindowFocusChanged ( hasFocus );
        // Only on gaining focus, for example after a dialog or the keyboard closes, so that
        // full-screen mode returns.
        if ( hasFocus ) {
            UIUtil.enterImmersiveMode ( getWindow ().getDecorView () );
        }
    }

    /**
     * Worked cases: with a back camera or NFC, agent context, paired, pairing enabled, engine
     * version not "1.3" and device state "2", the map is 0→CONFIGURE, 1→CLONE, 2→UNPAIRING; if the
     * device is unpaired, it is 0→CONFIGURE, 1→MANUAL_PAIRING. With neither a back camera nor NFC
     * and no agent context, the map stays empty and the pager shows no page.
     */
    private void initPageModel () {
        pageModel.clear ();
        Integer index = 0;
        // A null default adapter means the device has no NFC; without that and without a back
        // camera, the configure page is pointless and only pairing pages can be offered.
        if ( getIdOfCameraFacingBack () == -1 && NfcAdapter.getDefaultAdapter ( this ) == null ) {
            if ( Const.isAgentContext () && CloudUtils.isPairingEnabled () ) {
                if ( !CloudUtils.isPaired () ) {
                    pageModel.put ( index++, PAGE.MANUAL_PAIRING );
                } else {
                    pageModel.put ( index++, PAGE.UNPAIRING );
                }
            }
        } else {
            pageModel.put ( index++, PAGE.CONFIGURE );
            if ( Const.isAgentContext () ) {
                if ( !CloudUtils.isPaired () || !CloudUtils.isPairingEnabled () ) {
                    // Uses the literal key 1, which equals index at this point because index has
                    // been incremented exactly once.
                    pageModel.put ( 1, PAGE.MANUAL_PAIRING );
                } else {
                    if ( !"1.3".equals ( MclEngineProxy.GetNamedVariable ( "ADM_EMP_VERSION" ) ) ) {
                        String deviceState = MclEngineProxy.GetNamedVariable ( "ADM_DEVICE_STATE" );
                        // Only the state values "0", "3", "4" and "5" count as not enrolled; any
                        // other value, including null from the engine, adds the CLONE page.
                        boolean notEnrolled = "0".equals ( deviceState ) || "3".equals ( deviceState ) || "4".equals ( deviceState ) || "5".equals ( deviceState );
                        if ( !notEnrolled ) {
                            pageModel.put ( index++, PAGE.CLONE );
                        }
                    }
                    // index is 1 when CLONE was skipped and 2 when it was added, so UNPAIRING
                    // always follows the other pages.
                    pageModel.put ( index, PAGE.UNPAIRING );
                }
            }
        }

    }

    /**
     * Runs on every scroll step, so the preview stops as soon as the configure page begins to move
     * and is not restarted until the pager settles.
     */
    @Override
    public void onPageScrolled ( int position, float positionOffset, int positionOffsetPixels ) {
        if ( pageModel.get ( position ) == PAGE.CONFIGURE && positionOffset != 0 && camera != null && previewStarted ) {
            camera.stopPreview ();
            previewStarted = false;
        }
        // The pairing page gets focus for its account field while it moves; on every other scroll
        // the keyboard is hidden, provided the pairing layout has been inflated.
        if ( pageModel.get ( position ) == PAGE.MANUAL_PAIRING && positionOffset != 0 ) {
            accountCodeText.requestFocus ();
        } else if ( accountCodeText != null ) {
            ( (InputMethodManager) getSystemService ( Context.INPUT_METHOD_SERVICE ) ).hideSoftInputFromWindow ( accountCodeText.getWindowToken (), 0 );
        }
        // Removes any clone error popup on every scroll; serverErrorOk does nothing when none is
        // shown.
        serverErrorOk ( null );
    }

    @Override
    public void onPageSelected ( int position ) {

        // Keeps the page indicator dots in step with the selected position.
        dotsLayout.refresh ( position );

        currentPosition = position;

        if ( pageModel.get ( position ) == PAGE.CONFIGURE ) {
            // The previewStarted check prevents a second startPreview when the page was reselected
            // without the preview having been stopped.
            if ( camera != null && !previewStarted ) {
                try {
                    camera.setOneShotPreviewCallback ( previewCallback );
                    // The preview display is set again before startPreview, because onPageScrolled
                    // only stopped the preview and did not release the camera.
                    camera.setPreviewDisplay ( previewHolder );
                    camera.startPreview ();

                    previewStarted = true;
                } catch ( Exception e ) {
                    Log.e ( "MCLDJ-Staging", e.getMessage (), e );
                    Toast.makeText ( this, "Fail to start camera", Toast.LENGTH_LONG ).show ();

                }
            }
        } else if ( pageModel.get ( position ) == PAGE.MANUAL_PAIRING ) {
            // Restores the pairing page's focus and keyboard whenever that page is selected.
            resumeManualPairing ();
        }
    }

    /**
     * errorMessage is set only by setupPairingLayout, so a null value means the pairing page has
     * not been inflated and there is nothing to resume.
     */
    private void resumeManualPairing () {
        if ( errorMessage == null ) return;
        SharedPreferences sp = getSharedPreferences ( "PIN", MODE_PRIVATE );
        // A stored pinCode means a pairing code is already pending; only when none exists is the
        // account field focused and the keyboard shown.
        pinCode = sp.getString ( "pinCode", null );
        if ( pinCode == null ) {
            accountCodeText.requestFocus ();
            ( (InputMethodManager) getSystemService ( Context.INPUT_METHOD_SERVICE ) ).toggleSoftInput ( InputMethodManager.SHOW_IMPLICIT, 0 );
        }
    }

    @Override
    public void onPageScrollStateChanged ( int state ) {
        // State 0 is the idle scroll state; this catches the case where the user drags away from
        // the configure page and back without the selection changing, so onPageSelected does not
        // fire.
        if ( pageModel.get ( mPager.getCurrentItem () ) == PAGE.CONFIGURE && state == 0 ) {
            if ( camera != null && !previewStarted ) {
                try {
                    camera.setOneShotPreviewCallback ( previewCallback );
                    camera.setPreviewDisplay ( previewHolder );
                    camera.startPreview ();

                    previewStarted = true;
                } catch ( Exception e ) {
                    Toast.makeText ( this, "Fail to start camera", Toast.LENGTH_LONG ).show ();

                }
            }
        }
    }

    /**
     * These position checks assume the layout built by initPageModel, with the copy page at 1 and
     * unpairing at 2 when paired; configBytesReady and configBytesNotReady use isStagingCopyPage
     * to drop results that arrive after the user has left that page.
     */
    boolean isStagingCopyPage () {
        return CloudUtils.isPaired () && currentPosition == 1;
    }

    boolean isStagingPage () {
        return currentPosition == 0;
    }

    boolean isManualPairingPage () {
        return !CloudUtils.isPaired () && currentPosition == 1;
    }

    boolean isUnpairingPage () {
        return CloudUtils.isPaired () && currentPosition == 2;
    }

    @Override
    protected void onPause () {

        // Stops the decode thread and releases the camera before the activity loses the
        // foreground, so another app can open the camera.
        cameraPause ();
        super.onPause ();
        // Clears the activity registered with ScreenshotUtils in onResume.
        ScreenshotUtils.setActivity ( null );
    }

    /**
     * Shared by every page: the title's text and styling come from AppLauncherConfig, and the
     * optional menu button is a square whose side is the title font size, with margins of a
     * quarter of it; a font size of 16 gives a 16-unit button with 4-unit margins, converted by
     * getPixelSize.
     */
    static void setupTitleAppearence ( ViewGroup topView, String title ) {

        TextView titleText = (TextView) topView.findViewById ( R.id.title );
        RelativeLayout titleBar = (RelativeLayout) topView.findViewById ( R.id.titleBar );

        AppLauncherConfig appLauncherConfig = AppLauncherConfig.getConfig ();

        titleText.setTextColor ( appLauncherConfig.getTitleColor () );
        titleText.setTypeface ( appLauncherConfig.getTitleFont () );
        titleText.setText ( title );

        int titleFontSize = appLauncherConfig.getTitleFontSize ();
        AppDimension.DEFAULT.applyMclTextSize ( titleFontSize, titleText );

        titleBar.getLayoutParams ().height = AppDimension.DEFAULT.getPixelSize ( appLauncherConfig.getTitleBarHeight () );

        Button menuButton = (Button) topView.findViewById ( R.id.menubutton );

        // Page layouts without a menu button skip the sizing.
        if ( menuButton != null ) {
            menuButton.getLayoutParams ().width = AppDimension.DEFAULT.getPixelSize ( titleFontSize );
            menuButton.getLayoutParams ().height = AppDimension.DEFAULT.getPixelSize ( titleFontSize );

            ( (RelativeLayout.LayoutParams) menuButton.getLayoutParams () ).rightMargin = AppDimension.DEFAULT.getPixelSize ( titleFontSize / 4 );
            ( (RelativeLayout.LayoutParams) menuButton.getLayoutParams () ).topMargin = AppDimension.DEFAULT.getPixelSize ( titleFontSize / 4 );
        }
    }


    @Override
    protected void onResume () {

        super.onResume ();
        //Setup full screen mode.
        UIUtil.enterImmersiveMode ( getWindow ().getDecorView () );

        // NFC is handled only while the configure page is current: an activity started or renewed
        // by an NDEF intent processes it at once, otherwise foreground dispatch is enabled to
        // catch the next tag.
        if ( mPager.getCurrentItem () == 0 ) {
            if ( NfcAdapter.ACTION_NDEF_DISCOVERED.equals ( getIntent ().getAction () ) ) {
                processIntent ( getIntent () );
            } else if ( mNfcAdapter != null ) {
                mNfcAdapter.enableForegroundDispatch ( this, pendingIntent, intentFiltersArray,
                        techListsArray );

            }
        }

        // previewHolder is non-null only after setupCamera ran, that is, after the configure page
        // was inflated and camera permission was granted; a new decode thread is needed because
        // cameraPause discarded the old one.
        if ( mPager.getCurrentItem () < 2 && previewHolder != null ) {
            resumeDecodingProcess ();
            // startCamera opens the camera again, since cameraPause released it in onPause.
            startCamera ();
        }

        ScreenshotUtils.setActivity ( this );
    }

    /***
     * Stores the new intent (e.g. delivered by NFC foreground dispatch) so that onResume can process it.
     *
     * @param intent The onNewIntent event parameter
     */
    @Override
    public void onNewIntent ( Intent intent ) {
        // Without this, getIntent would keep returning the launch intent and onResume would not
        // see the newly read tag.
        setIntent ( intent );
    }

    /***
     * Handles an NDEF intent received from NFC reading: reads the payload of the first record of the first message.
     *
     * @param intent the NDEF discovered intent
     */
    void processIntent ( Intent intent ) {
        Parcelable[] rawMsgs = intent.getParcelableArrayExtra (
                NfcAdapter.EXTRA_NDEF_MESSAGES );
        // only one message sent during the beam
        NdefMessage msg = (NdefMessage) rawMsgs[0];
        // record 0 contains the MIME type, record 1 is the AAR, if present
        NdefRecord rawRecord = msg.getRecords ()[0];
        // The payload is converted to a String with the platform default charset before being
        // validated.
        byte[] text;
        text = rawRecord.getPayload ();


        // Dispatch is turned off before handling, so further taps do not route more tag intents
        // here while this payload is processed.
        mNfcAdapter.disableForegroundDispatch ( this );
        handleConfigBytesReceived ( new String ( text ), false );
    }

    /**
     * Takes a View so it can be bound as a click handler; it simply routes to onBackPressed.
     */
    public void backButtonPressed ( View v ) {
        onBackPressed ();
    }

    @Override
    public void onBackPressed () {
        // Back finishes the activity directly instead of stepping back through the pager pages.
        finish ();
    }

    /**
     * Delegates to the adapter, which rebuilds the page model on the UI thread.
     */
    public void updateTabCount () {

        if ( mAdapter != null ) {
            mAdapter.updateTabCount ();
        }
    }

    /**
     * A null root reuses the surfaceView found by an earlier call; any exception from querying the
     * camera, including an id of -1 when no back camera exists, hides the preview surface instead
     * of failing.
     */
    private void setupCamera ( ViewGroup root ) {
        if ( root != null ) {
            surfaceView = (SurfaceView) root.findViewById ( R.id.preview );
        }

        previewHolder = surfaceView.getHolder ();

        try {
            Camera.getCameraInfo ( getIdOfCameraFacingBack (), cameraInfo );
            // Registers the surface callback, so startCamera runs once the surface is created.
            resumeDecodingProcess ();
        } catch ( Exception e ) {
            surfaceView.setVisibility ( View.INVISIBLE );
        }
    }

    /**
     * Returns the index of the first back-facing camera, or -1 when there is none or when querying
     * a camera throws, in which case a toast is also shown; each call re-queries the hardware.
     */
    public static int getIdOfCameraFacingBack () {
        int numberOfCameras = Camera.getNumberOfCameras ();
        // Find the ID of the back-facing ("default") camera
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo ();
        for ( int c = 0; c < numberOfCameras; c++ ) {
            try {
                Camera.getCameraInfo ( c, cameraInfo );
                if ( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK ) {
                    return c;
                }
            } catch ( RuntimeException e ) {
                Toast.makeText ( MclAndroidApplication.getAppContext (), "Fail to get camera info.\nReboot required.", Toast.LENGTH_LONG ).show ();
                break;
            }
        }
        return -1;
    }

    /**
     * Example: a 1000×1600 container with hteitgh 400 gives an area of 900×1080; a 1280×720
     * preview scaled by 0.703125 becomes 900×506, placed at left (1000−900)/2 = 50 and top
     * (int)((1600−506.25−400)/2) + 400 = 746.
     */
    private Camera.Size setupSurfacePosition ( Camera camera ) {
        if ( cacheCameraSize != null ) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams ( surfaceViewWidth, surfaceViewHeight );
            params.leftMargin = marginLeft;
            params.topMargin = marginTop;
            surfaceView.setLayoutParams ( params );
            return cacheCameraSize;
        }

        int containerHeight = findViewById ( R.id.sub_container ).getMeasuredHeight ();
        int containerWidth = findViewById ( R.id.sub_container ).getMeasuredWidth ();

        // hteitgh is the combined height of the QR icon and the info text, which sit above the
        // preview and are excluded from the space it may use.
        int hteitgh = findViewById ( R.id.staging_qr_icon ).getMeasuredHeight () + findViewById ( R.id.infoText ).getMeasuredHeight ();

        // Keeps a 10% margin in each direction: 1000 wide gives 900 available.
        int availableWidth = containerWidth * 9 / 10;
        int availableHeight = ( containerHeight - hteitgh ) * 9 / 10;

        SizeAndFactor selectedBest = selectBestPreviewSize ( camera.getParameters ().getSupportedPreviewSizes (), availableWidth, availableHeight );
        Log.d ( TAG, "SCALING : " + selectedBest + "  AREA:  w=" + availableWidth + "  h=" + availableHeight );
        float scaledWidth = selectedBest.size.width * selectedBest.factor;
        float scaledHeight = selectedBest.size.height * selectedBest.factor;
        int surfaceWidth = (int) scaledWidth;
        int surfaceHeight = (int) scaledHeight;


        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams ( surfaceWidth, surfaceHeight );
        params.leftMargin = (int) ( ( containerWidth - scaledWidth ) / 2f ); //Center !
        // Centers the preview vertically in the space below the icon and text, then shifts it down
        // past them.
        params.topMargin = (int) ( ( containerHeight - scaledHeight - hteitgh ) / 2f ) + hteitgh;

        surfaceView.setLayoutParams ( params );
        // Stored so later calls, and the progress dialog started by startConfiguration, reuse the
        // same geometry.
        surfaceViewWidth = surfaceWidth;
        surfaceViewHeight = surfaceHeight;
        marginLeft = params.leftMargin;
        marginTop = params.topMargin;

        cacheCameraSize = selectedBest.size;
        return cacheCameraSize;
    }

    // Sizes strictly smaller than 1:1 scale factor (i.e. the surface is smaller than the available area) are preferred,
    // otherwise the best fitting size is scaled up, trying to minimize the spare area.
    public SizeAndFactor selectBestPreviewSize ( List<Camera.Size> sizes, int screenWidth, int screenHeight ) {
        // Example for a 900×1080 area (972000 px): 1280×720 has s = 0.703125 and spare 972000 −
        // 455625 = 516375; 640×480 has s = 1.40625 and spare 364500, but since s ≥ 1 it can only
        // be the fallback, so 1280×720 is returned despite the larger spare area.
        SizeAndFactor selected = new SizeAndFactor ();
        SizeAndFactor fallback = new SizeAndFactor ();
        // Starting at Integer.MAX_VALUE lets the first landscape size become both the selection
        // and the fallback.
        int minimumSpareArea = Integer.MAX_VALUE;
        int minimumFallbackArea = Integer.MAX_VALUE;
        for ( Camera.Size size : sizes ) {
            // Only sizes at least as wide as they are tall are considered; portrait sizes are
            // skipped.
            if ( size.width >= size.height ) {
                // s is the largest uniform scale at which the size still fits the area in both
                // directions.
                float s = Math.min ( (float) screenWidth / size.width, (float) screenHeight / size.height );
                // The spare area is the part of the available rectangle the scaled preview would
                // not cover, truncated to int.
                int spareAreaCandidate = (int) ( screenHeight * screenWidth - s * s * ( ( size.width ) * ( size.height ) ) );
                if ( spareAreaCandidate < minimumSpareArea && s < 1 ) {
                    minimumSpareArea = spareAreaCandidate;
                    selected.size = size;
                    selected.factor = s;
                }
                if ( spareAreaCandidate < minimumFallbackArea ) {
                    minimumFallbackArea = spareAreaCandidate;
                    fallback.size = size;
                    fallback.factor = s;
                }
            }
        }
        // When no size needs to be scaled down, the fallback is used; if no landscape size exists,
        // the returned object has a null size.
        return selected.size != null ? selected : fallback;
    }

    /**
     * Creates a fresh decode thread and preview callback each time; both must exist before
     * startCamera arms the one-shot callback.
     */
    protected void resumeDecodingProcess () {
        previewHolder.addCallback ( surfaceHolderCallback );
        configureDecodeThread = new ConfigureDecodeThread ( successHandler );
        configureDecodeThread.start ();
        previewCallback = new ConfigurePreviewCallback ();
    }

    /**
     * NullPointerException or IllegalStateException, thrown when the holder or thread was never
     * created or has already stopped, is ignored so the camera is still released.
     */
    private void cameraPause () {
        try {
            previewHolder.removeCallback ( surfaceHolderCallback );
            configureDecodeThread.getHandler ().obtainMessage ( R.id.terminate_decode ).sendToTarget ();
        } catch ( NullPointerException | IllegalStateException e ) {

        }
        // Nulling the field makes later results from the old thread fail the getHandler lookup in
        // successHandler and be dropped.
        configureDecodeThread = null;
        releaseCamera ();
    }

    /**
     * Synchronized and guarded by the null check, so repeated calls from the surface callback,
     * cameraPause and the decode handlers release the camera only once.
     */
    private synchronized void releaseCamera () {
        if ( camera != null ) {
            camera.stopPreview ();
            previewStarted = false;
            camera.release ();
            camera = null;
        }
    }

    /**
     * Sequence: open the back camera if needed, match the display orientation, attach the preview
     * surface, apply the chosen size and focus mode, arm the one-shot frame callback, then start
     * the preview only if the configure page is current.
     */
    private void startCamera () {

        Log.d ( TAG, "Surface created" );
        // Without a back camera, the method returns before the finish check below, so the activity
        // stays open for NFC or pairing.
        if ( getIdOfCameraFacingBack () == -1 ) return;
        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo ();
            Camera.getCameraInfo ( getIdOfCameraFacingBack (), cameraInfo );
            if ( camera == null ) {
                // Camera.open throws if the camera cannot be opened, for example when another app
                // holds it; the catch below reports the error.
                camera = Camera.open ( getIdOfCameraFacingBack () );
            }
            if ( camera != null ) {
                setCameraDisplayOrientation ( this, getIdOfCameraFacingBack (), camera );


                camera.setPreviewDisplay ( previewHolder );
                Camera.Size bestSize = setupSurfacePosition ( camera );

                if ( bestSize != null ) {
                    Camera.Parameters parameters = camera.getParameters ();
                    parameters.setPreviewSize ( bestSize.width, bestSize.height );

                    // Continuous-picture focus is preferred, then auto focus; if neither is
                    // supported, the camera's default mode is kept.
                    if ( parameters.getSupportedFocusModes () != null ) {
                        if ( parameters.getSupportedFocusModes ().contains (
                                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE ) ) {
                            parameters.setFocusMode ( Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE );
                        } else if ( parameters.getSupportedFocusModes ().contains ( Camera.Parameters.FOCUS_MODE_AUTO ) ) {
                            parameters.setFocusMode ( Camera.Parameters.FOCUS_MODE_AUTO );
                        }
                    }
                    camera.setParameters ( parameters );
                }

                // Only the next frame goes to the decoder; successHandler re-arms the callback
                // after each failed decode.
                camera.setOneShotPreviewCallback ( previewCallback );
                Log.d ( TAG, "nearest" + camera.getParameters ().getPreviewSize ().width + "-" + camera.getParameters ().getPreviewSize ().height );
                // Only position 0 shows the preview; otherwise onPageSelected or
                // onPageScrollStateChanged starts it when the user returns.
                if ( mPager.getCurrentItem () == 0 ) {
                    camera.startPreview ();
                    previewStarted = true;
                }
            }
        } catch ( Throwable e ) {
            // Catches Throwable, so errors as well as exceptions from the camera API are shown as
            // a toast and logged.
            Toast.makeText ( this, e.getMessage (), Toast.LENGTH_LONG ).show ();
            Log.e ( TAG, "Fail to use camera", e );
        }

        if ( camera == null ) {
            // Opening failed, so the activity ends with result code -2.
            setResult ( -2 );
            finish ();
        }
    }

    /**
     * The content must contain '\r'; the header is the text before the first one. If the header
     * has an expiration date, it is read as a hexadecimal day count added to the base date in the
     * code, so "1F" means 31 days later, and content past that moment is rejected; otherwise the
     * content is decrypted directly or after a PIN prompt.
     */
    public void handleConfigBytesReceived ( String configBytes, boolean isQRCode ) {
        try {
            // The beep is skipped silently when the native audio service cannot be linked.
            MclEngineProxy.GetAudioService ().Beep ( 2000, 150, 1, IMclAudioService.PlayBeepMode.pbmBackground );

        } catch ( UnsatisfiedLinkError ex ) {
        }
        // The camera is no longer needed once content has been received, whatever the validation
        // result.
        releaseCamera ();

        String configContent = configBytes.toString ();
        if ( StringUtil.isEmpty ( configContent ) || configContent.indexOf ( '\r' ) == -1 ) {

            if ( isQRCode ) {
                Toast.makeText ( this, "QR code is not valid", Toast.LENGTH_LONG ).show ();
            } else {
                Toast.makeText ( this, "NFC data is not valid", Toast.LENGTH_LONG ).show ();
            }
            finish ();
            return;
        }

        ConfigurationHeader header = null;
        try {
            // Only the header text goes to ConfigurationHeader; the whole content, header
            // included, is later passed on for decryption.
            header = new ConfigurationHeader ( configContent.substring ( 0, configContent.indexOf ( '\r' ) ) );
        } catch ( RuntimeException e ) {
            Log.d ( "MclDroidJava", e.getMessage (), e );

            if ( isQRCode ) {
                Toast.makeText ( this, "QR code header is not valid", Toast.LENGTH_LONG ).show ();
            } else {
                Toast.makeText ( this, "NFC data header is not valid", Toast.LENGTH_LONG ).show ();
            }
            finish ();
            return;
        }

        if ( !StringUtil.isEmpty ( header.getExpirationDate () ) ) {
            int offset = Integer.parseInt ( header.getExpirationDate (), 16 );
            GregorianCalendar gc = new GregorianCalendar ( 2017, Calendar.JANUARY, 1 );
            gc.add ( Calendar.DAY_OF_MONTH, offset );

            // Expired once the current time is after the computed date, at midnight local time.
            if ( Calendar.getInstance ().after ( gc ) ) {
                if ( isQRCode ) {
                    Toast.makeText ( this, "QR code is expired", Toast.LENGTH_LONG ).show ();
                } else {
                    Toast.makeText ( this, "NFC data is expired", Toast.LENGTH_LONG ).show ();
                }
                finish ();
                return;
            }
        }

        // A required PIN opens the keypad dialog, which decrypts on OK; otherwise decryption runs
        // at once with a null PIN.
        if ( header.isPinRequired () ) {
            Dialog dialog = buildPinDialog ( configContent );
            dialog.setOnShowListener ( new Dialog.OnShowListener () {
                @Override
                public void onShow ( DialogInterface dialog ) {
                    // Registers the dialog's window with ScreenshotUtils while the dialog is shown
                    // and removes it on dismiss.
                    ScreenshotUtils.addView ( dialog, ( (Dialog) dialog ).getWindow ().getDecorView () );
                }
            } );
            dialog.setOnDismissListener ( new Dialog.OnDismissListener () {
                @Override
                public void onDismiss ( DialogInterface dialog ) {
                    ScreenshotUtils.removeView ( dialog, ( (Dialog) dialog ).getWindow ().getDecorView () );
                }
            } );

            dialog.show ();
        } else {
            doDecryptAndConfigure ( null, configContent, null );
        }
    }

    /**
     * Builds a PIN dialog with on-screen digit keys: digit buttons append their label, C clears, X
     * dismisses, and OK hands the typed PIN to doDecryptAndConfigure; hardware keys are mapped
     * onto the same buttons.
     */
    public Dialog buildPinDialog ( final String configContent ) {
        final Dialog dialog = new Dialog ( this );
        dialog.requestWindowFeature ( Window.FEATURE_NO_TITLE );
        dialog.setContentView ( R.layout.pin_dialog );
        final EditText pinInputText = (EditText) dialog.findViewById ( R.id.editText2 );


        // The padding of the main layout is adjusted for one specific platform name.
        if ( NamedVariableProvider.buildMCL_PLATFORM ( MclAndroidApplication.getAppContext () ).equals ( "ZBR_TC8000_AD5" ) ) {
            View mainLayout = dialog.findViewById ( R.id.gridlayout );
            if ( mainLayout != null ) {
                mainLayout.setPadding ( 10, 5, 10, 20 );
            }
        }
        // Not focusable, so tapping the field does not open the soft keyboard; input comes only
        // from the keypad buttons and the key listener.
        pinInputText.setFocusable ( false );


        Button dialogButton = (Button) dialog.findViewById ( R.id.btnX );
        dialogButton.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick ( View v ) {
                dialog.dismiss ();
            }
        } );
        dialogButton = (Button) dialog.findViewById ( R.id.btnOK );
        dialogButton.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick ( View v ) {
                // The dialog stays open until doDecryptAndConfigure runs, which dismisses it on
                // both success and failure.
                doDecryptAndConfigure ( dialog, configContent, pinInputText.getText ().toString () );
            }
        } );

        View.OnClickListener onKeyboardButtonClick = new View.OnClickListener () {
            @Override
            public void onClick ( View v ) {
                // Appends the pressed button's label, so "12" followed by the button labeled 3
                // becomes "123".
                pinInputText.setText ( pinInputText.getText () == null ? "" : pinInputText.getText ().toString () + ( (Button) v ).getText () );
                // Moves the cursor to the end so the next digit is added after the last one.
                pinInputText.setSelection ( pinInputText.getText ().length () );
            }
        };

        dialogButton = (Button) dialog.findViewById ( R.id.btn0 );
        dialogButton.setOnClickListener ( onKeyboardButtonClick );
        dialogButton = (Button) dialog.findViewById ( R.id.btn1 );
        dialogButton.setOnClickListener ( onKeyboardButtonClick );
        dialogButton = (Button) dialog.findViewById ( R.id.btn2 );
        dialogButton.setOnClickListener ( onKeyboardButtonClick );
        dialogButton = (Button) dialog.findViewById ( R.id.btn3 );
        dialogButton.setOnClickListener ( onKeyboardButtonClick );
        dialogButton = (Button) dialog.findViewById ( R.id.btn4 );
        dialogButton.setOnClickListener ( onKeyboardButtonClick );
        dialogButton = (Button) dialog.findViewById ( R.id.btn5 );
        dialogButton.setOnClickListener ( onKeyboardButtonClick );
        dialogButton = (Button) dialog.findViewById ( R.id.btn6 );
        dialogButton.setOnClickListener ( onKeyboardButtonClick );
        dialogButton = (Button) dialog.findViewById ( R.id.btn7 );
        dialogButton.setOnClickListener ( onKeyboardButtonClick );
        dialogButton = (Button) dialog.findViewById ( R.id.btn8 );
        dialogButton.setOnClickListener ( onKeyboardButtonClick );
        dialogButton = (Button) dialog.findViewById ( R.id.btn9 );
        dialogButton.setOnClickListener ( onKeyboardButtonClick );
        dialog.findViewById ( R.id.btnC ).setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick ( View v ) {
                // Clears the whole PIN; the keypad has no key that removes a single digit.
                pinInputText.setText ( "" );
            }
        } );


        dialog.setOnShowListener ( new Dialog.OnShowListener () {
            @Override
            public void onShow ( DialogInterface dialog ) {
                ScreenshotUtils.addView ( dialog, ( (Dialog) dialog ).getWindow ().getDecorView () );
            }
        } );
        dialog.setOnDismissListener ( new Dialog.OnDismissListener () {
            @Override
            public void onDismiss ( DialogInterface dialog ) {
                ScreenshotUtils.removeView ( dialog, ( (Dialog) dialog ).getWindow ().getDecorView () );
            }
        } );

        // Only key-down events are handled, so each press counts once; each digit key also accepts
        // a second key code for the same digit, the three enter-style keys submit, Escape
        // dismisses, and Delete clears the whole PIN.
        dialog.setOnKeyListener ( new DialogInterface.OnKeyListener () {
            @Override
            public boolean onKey ( DialogInterface dialog_, int keyCode, KeyEvent event ) {
                if ( event.getAction () != KeyEvent.ACTION_DOWN ) return false;

                if ( keyCode == KeyEvent.KEYCODE_0 || keyCode == 144 ) {
                    dialog.findViewById ( R.id.btn0 ).performClick ();
                    return true;
                } else if ( keyCode == KeyEvent.KEYCODE_1 || keyCode == 145 ) {
                    dialog.findViewById ( R.id.btn1 ).performClick ();
                    return true;
                } else if ( keyCode == KeyEvent.KEYCODE_2 || keyCode == 146 ) {
                    dialog.findViewById ( R.id.btn2 ).performClick ();
                    return true;
                } else if ( keyCode == KeyEvent.KEYCODE_3 || keyCode == 147 ) {
                    dialog.findViewById ( R.id.btn3 ).performClick ();
                    return true;
                } else if ( keyCode == KeyEvent.KEYCODE_4 || keyCode == 148 ) {
                    dialog.findViewById ( R.id.btn4 ).performClick ();
                    return true;
                } else if ( keyCode == KeyEvent.KEYCODE_5 || keyCode == 149 ) {
                    dialog.findViewById ( R.id.btn5 ).performClick ();
                    return true;
                } else if ( keyCode == KeyEvent.KEYCODE_6 || keyCode == 150 ) {
                    dialog.findViewById ( R.id.btn6 ).performClick ();
                    return true;
                } else if ( keyCode == KeyEvent.KEYCODE_7 || keyCode == 151 ) {
                    dialog.findViewById ( R.id.btn7 ).performClick ();
                    return true;
                } else if ( keyCode == KeyEvent.KEYCODE_8 || keyCode == 152 ) {
                    dialog.findViewById ( R.id.btn8 ).performClick ();
                    return true;
                } else if ( keyCode == KeyEvent.KEYCODE_9 || keyCode == 153 ) {
                    dialog.findViewById ( R.id.btn9 ).performClick ();
                    return true;
                } else if ( keyCode == KeyEvent.KEYCODE_ENTER ) {
                    dialog.findViewById ( R.id.btnOK ).performClick ();
                    return true;
                } else if ( keyCode == KeyEvent.KEYCODE_DPAD_CENTER ) {
                    dialog.findViewById ( R.id.btnOK ).performClick ();
                    return true;
                } else if ( keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER ) {
                    dialog.findViewById ( R.id.btnOK ).performClick ();
                    return true;
                } else if ( keyCode == KeyEvent.KEYCODE_ESCAPE ) {
                    dialog.dismiss ();
                    return true;
                } else if ( keyCode == KeyEvent.KEYCODE_DEL ) {
                    dialog.findViewById ( R.id.btnC ).performClick ();
                    return true;
                }
                // Unmapped keys return false so the dialog's default handling still applies, such
                // as Back closing it.
                return false;
            }
        } );


        return dialog;
    }

    /**
     * DecryptException, for example from a wrong PIN, dismisses the dialog, shows its message and
     * ends the activity; other runtime exceptions are not caught here.
     */
    private void doDecryptAndConfigure ( Dialog dialog, String configContent, String pin ) {
        byte[] dataSource = null;
        try {
            dataSource = ConfigurationUtils.decodeQRData ( configContent, pin );
            if ( dialog != null ) {
                dialog.dismiss ();
            }
            // Decrypted bytes are turned into a String with the platform default charset before
            // configuration starts.
            startConfiguration ( new String ( dataSource ) );
        } catch ( DecryptException e ) {
            if ( dialog != null ) {
                dialog.dismiss ();
            }
            Toast.makeText ( this, e.getMessage (), Toast.LENGTH_LONG ).show ();
            this.finish ();
        }

    }

    /**
     * Hides the camera surface and passes the data together with the preview's size and margins to
     * the progress dialog as minimumWidth, minimumHeight, marginLeft and marginTop.
     */
    public void startConfiguration ( String data ) {


        if ( surfaceView != null ) {
            surfaceView.setVisibility ( View.INVISIBLE );
        }
        Bundle bundle = new Bundle ();
        bundle.putString ( "data", data );
        bundle.putInt ( "minimumWidth", surfaceViewWidth );
        bundle.putInt ( "minimumHeight", surfaceViewHeight );
        bundle.putInt ( "marginLeft", marginLeft );
        bundle.putInt ( "marginTop", marginTop );

        configurationProgressDialog.setArguments ( bundle );
        // Reuses the single dialog instance under the tag "Config".
        configurationProgressDialog.show ( this.getFragmentManager (), "Config" );
    }

    /**
     * Example: a back camera mounted at 90° on a display rotated 90° gives (90 − 90 + 360) % 360 =
     * 0; a front camera at 270° with rotation 0 gives (270 + 0) % 360 = 270, mirrored to (360 −
     * 270) % 360 = 90.
     */
    public static void setCameraDisplayOrientation ( Activity activity,
                                                     int cameraId, Camera camera ) {
        Camera.CameraInfo info =
                new Camera.CameraInfo ();
        Camera.getCameraInfo ( cameraId, info );
        int rotation = activity.getWindowManager ().getDefaultDisplay ()
                .getRotation ();
        int degrees = 0;
        switch ( rotation ) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result;
        if ( info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ) {
            result = ( info.orientation + degrees ) % 360;
            result = ( 360 - result ) % 360;
        } else {
            result = ( info.orientation - degrees + 360 ) % 360;
        }
        camera.setDisplayOrientation ( result );
    }

    /**
     * If the desktop task with id 10013 is PIN-protected, the PIN is asked first; the continuation
     * starts the background fetch and swaps the clone button for the progress bar.
     */
    public void requestCloneData ( View v ) {

        final Runnable continuation = new Runnable () {
            @Override
            public void run () {
                FetchConfigByteThread fetchConfigThread = new FetchConfigByteThread ();
                fetchConfigThread.start ();
                findViewById ( R.id.clone_button ).setVisibility ( View.INVISIBLE );
                findViewById ( R.id.progressBar ).setVisibility ( View.VISIBLE );
            }
        };
        if ( AppLauncherActivityWithMenu.desktopTaskIsPinProtected ( 10013 ) ) {
            AppLauncherActivityWithMenu.askPinAndRun ( continuation, this );
        } else {
            continuation.run ();
        }
    }


    /**
     * Merges the headers parsed from headerVarValue into httpHeaders; a null parse result leaves
     * the map unchanged, and the same map is returned.
     */
    public static Map<String, String> applyAdmApiHeaders ( Map<String, String> httpHeaders, String headerVarValue ) {
        Map<String, String> headers = CNHInstruction.headersFromString ( headerVarValue );
        if ( headers != null )
            httpHeaders.putAll ( headers );
        return httpHeaders;
    }

    /**
     * setHeader replaces any existing header of the same name; a null or empty map leaves the
     * request unchanged.
     */
    public static HttpRequest applyHeaders ( HttpRequest request, Map<String, String> headers ) {
        if ( headers != null && headers.size () > 0 ) {
            for ( String header : headers.keySet () ) {
                request.setHeader ( header, headers.get ( header ) );
            }
        }
        return request;
    }


    /**
     * Ignored unless the copy page is still current. Shows the configuration as a QR code sized to
     * 80% of the smaller screen dimension (1080×1920 gives 864) and, with NFC, offers the same
     * bytes as an NDEF push of the MIME type that onCreate's filter accepts.
     */
    void configBytesReady ( byte[] configBytes ) {

        if ( !isStagingCopyPage () ) return;

        findViewById ( R.id.progressBar ).setVisibility ( View.INVISIBLE );

        final WindowManager wm = getWindowManager ();
        final DisplayMetrics dm = new DisplayMetrics ();
        // Before KitKat only getMetrics is used; from KitKat on, the real display size including
        // system decoration areas is used.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ) {
            wm.getDefaultDisplay ().getMetrics ( dm );
        } else {
            wm.getDefaultDisplay ().getRealMetrics ( dm );
        }

        int qrWidth = Math.min ( dm.widthPixels, dm.heightPixels ) * 4 / 5; //80% of width or height.

        try {


            // If QR encoding fails, the image stays hidden and only the NFC push below is set up.
            Bitmap bitmapQrCode = generateQRCode ( new String ( configBytes ), qrWidth );
            ( (ImageView) findViewById ( R.id.qrbitmap ) ).setImageBitmap ( bitmapQrCode );
            ( (ImageView) findViewById ( R.id.qrbitmap ) ).setVisibility ( View.VISIBLE );
        } catch ( WriterException e ) {
        }

        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter ( this );
        if ( nfcAdapter != null ) {
            NdefMessage ndefMsg = new NdefMessage (
                    new NdefRecord[]{NdefRecord.createMime ( "application/vnd.com.evdazo.config",
                            configBytes )
                    } );
            nfcAdapter.setNdefPushMessage ( ndefMsg, this );
        }
    }


    /**
     * Ignored unless the copy page is still current; inflates the server error popup into the
     * progress bar's parent and hides the clone text, both undone by serverErrorOk.
     */
    void configBytesNotReady ( String reason ) {
        if ( !isStagingCopyPage () ) return;

        findViewById ( R.id.progressBar ).setVisibility ( View.INVISIBLE );
        ViewGroup root = (ViewGroup) findViewById ( R.id.progressBar ).getParent ();
        root.findViewById ( R.id.cloneText ).setVisibility ( View.INVISIBLE );
        getLayoutInflater ().inflate ( R.layout.server_error_popup, root );
    }

    /**
     * Called from the popup's button and with null from onPageScrolled; does nothing when no popup
     * is shown.
     */
    public void serverErrorOk ( View v ) {
        View serverErrorPopup = findViewById ( R.id.server_error_popup_root );
        if ( serverErrorPopup != null ) {
            ViewGroup p = (ViewGroup) serverErrorPopup.getParent ();
            p.removeView ( serverErrorPopup );
            p.findViewById ( R.id.clone_button ).setVisibility ( View.VISIBLE );
            p.findViewById ( R.id.cloneText ).setVisibility ( View.VISIBLE );
        }
    }

    /**
     * Asks ZXing for a size×size QR matrix and copies it row by row into an ARGB bitmap; the pixel
     * at (x, y) is at y × width + x, so with width 3 the pixel at (2, 1) is index 5.
     */
    public Bitmap generateQRCode ( String content, int size ) throws WriterException {
        BitMatrix bitMatrix;
        bitMatrix = new MultiFormatWriter ().encode ( content, BarcodeFormat.QR_CODE, size, size, null );

        int width = bitMatrix.getWidth ();
        int height = bitMatrix.getHeight ();
        int[] pixels = new int[width * height];
        for ( int y = 0; y < height; y++ ) {
            int offset = y * width;
            for ( int x = 0; x < width; x++ ) {
                pixels[offset + x] = bitMatrix.get ( x, y ) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap ( width, height, Bitmap.Config.ARGB_8888 );
        bitmap.setPixels ( pixels, 0, width, 0, 0, width, height );
        return bitmap;
    }


    /**
     * Fills the unpairing page's info text from an HTML string resource; on devices above 240 dpi
     * the text size is set to 8.
     */
    private void setupInfoText ( ViewGroup root ) {
        TextView cloneText = (TextView) root.findViewById ( R.id.infoText );


        cloneText.setText ( Html.fromHtml ( getResources ().getString ( R.string.unpairing_text ) ) );
        cloneText.setTypeface ( FontLibrary.getTypeface ( FontLibrary.TAHOMA ) );

        if ( AppDimension.deviceDpi > 240 ) //High resolution device.
        {
            AppDimension.DEFAULT.applyMclTextSize ( 8, cloneText );
        }
    }

    /**
     * If the desktop task with id 10001 is PIN-protected, the PIN is asked before the unpair
     * dialog opens.
     */
    public void onUnpairClick ( View view ) {
        Runnable continuation = new Runnable () {
            @Override
            public void run () {
                UnpairDialog unpairDialog = new UnpairDialog ( StagingActivity.this, configurationProgressDialog );
                unpairDialog.show ();
            }
        };

        if ( AppLauncherActivityWithMenu.desktopTaskIsPinProtected ( 10001 ) ) {
            AppLauncherActivityWithMenu.askPinAndRun ( continuation, this );
        } else {
            continuation.run ();
        }


    }

    private void setupShowUnpairDialogButton ( ViewGroup root ) {

        // The icon is chosen from the same PIN protection check that onUnpairClick uses.
        int resourceIcon = itemIcon ( AppLauncherActivityWithMenu.desktopTaskIsPinProtected ( 10001 ) );
        Button buttonDoUnpair = (Button) findViewById ( R.id.show_unpair_dialog_button );
        // Three leading spaces separate the label from the icon when one is shown.
        buttonDoUnpair.setText ( ( resourceIcon > 0 ? "   " : "" ) + getResources ().getString ( R.string.dounpairing ) );
        buttonDoUnpair.setTypeface ( FontLibrary.getTypeface ( FontLibrary.TAHOMA ) );
        if ( resourceIcon > 0 ) {
            // The icon is a square of 1.5 times the text size: a text size of 20 gives (int)(60)/2
            // = 30 pixels.
            buttonDoUnpair.setCompoundDrawablesWithIntrinsicBounds ( iconDrawable ( resourceIcon, (int) ( buttonDoUnpair.getTextSize () * 3 ) / 2 ), null, null, null );
        }
    }

    /**
     * Decodes the resource and scales it to a size×size square without filtering.
     */
    private Drawable iconDrawable ( int resourceIcon, int size ) {
        return new BitmapDrawable ( getResources (),
                Bitmap.createScaledBitmap (
                        BitmapFactory.decodeResource ( getResources (), resourceIcon ),
                        size,
                        size, false ) );
    }

    /**
     * Returns -1 (no icon) unless authentication is needed and a PIN is configured; then unlocked
     * if the last PIN success is still valid, locked otherwise.
     */
    private int itemIcon ( boolean needAuthent ) {
        int icon = -1;
        if ( needAuthent && !AppLauncherActivityWithMenu.isPinCodeEmpty () ) {
            if ( MclAndroidApplication.isLastPinSuccessStillValid () ) {
                icon = R.drawable.unlocked_black;
            } else {
                icon = R.drawable.locked_black;
            }
        }
        return icon;
    }

    /**
     * Rebuilds the page model, replaces the unpairing page content with the unpaired confirmation,
     * and finishes the activity when its OK button is pressed.
     */
    public void unpairingFinish () {

        updateTabCount ();
        ViewGroup vg = (ViewGroup) findViewById ( R.id.unpairingUi );
        vg.removeAllViews ();
        getLayoutInflater ().inflate ( R.layout.device_unpaired_popup, vg );
        View okButton = vg.findViewById ( R.id.ok_button );
        okButton.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick ( View v ) {
                StagingActivity.this.finish ();
            }
        } );


    }

    /**
     * Binds and styles the pairing page's views and installs the formatter for the account code
     * field; the progress bar is created in code and added to the pairing layout.
     */
    protected void setupPairingLayout ( ViewGroup root ) {
        this.infoText = root.findViewById ( R.id.infoText );
        this.infoText.setText ( Html.fromHtml ( getResources ().getString ( R.string.pairing48_info ) ) );
        AppDimension.DEFAULT.applyMclTextSize ( 8, infoText );

        pinCodeText = root.findViewById ( R.id.pinCodeText );
        AppDimension.DEFAULT.applyMclTextSize ( 16, pinCodeText );

        errorMessage = root.findViewById ( R.id.errorMessage );
        AppDimension.DEFAULT.applyMclTextSize ( 10, errorMessage );

        manualPairing = root.findViewById ( R.id.manualPairing );
        AppDimension.DEFAULT.applyMclTextSize ( 8, manualPairing );


        remainingTime = root.findViewById ( R.id.remaingTime );
        AppDimension.DEFAULT.applyMclTextSize ( 6, remainingTime );

        this.cancelPairingButton = root.findViewById ( R.id.cancelButton );
        AppDimension.DEFAULT.applyMclTextSize ( 8, cancelPairingButton );

        accountDomainText = root.findViewById ( R.id.account_domain );
        accountDomainText.setHint ( "optional domain name" );

        accountCodeText = root.findViewById ( R.id.account_code );
        // Reformats the field into pairs of digits separated by spaces after each edit:
        // "1234567890" becomes "12 34 56 78 90".
        accountCodeText.addTextChangedListener ( new TextWatcher () {
            // -1 means no edit is in progress; beforeTextChanged records the length and digit
            // count just before each edit.
            int l_before = -1; //means disabled.
            int non_digits_count = -1;

            @Override
            public void beforeTextChanged ( CharSequence s, int start, int count, int after ) {

                l_before = accountCodeText.getText () == null ? 0 : accountCodeText.getText ().length ();
                non_digits_count = accountCodeText.getText () == null ? 0 : stripNonDigits ( accountCodeText.getText () ).length ();
            }

            @Override
            public void onTextChanged ( CharSequence s, int start, int before, int count ) {
            }

            @Override
            public void afterTextChanged ( Editable s ) {
                // An empty field disables the pairing button.
                if ( accountCodeText.getText () == null || accountCodeText.getText ().length () <= 0 ) {
                    manualPairing.setEnabled ( false );
                    manualPairing.setTextColor ( Color.LTGRAY );
                    return;
                }


                int length = accountCodeText.getText () == null ? 0 : accountCodeText.getText ().length ();
                int non_digits_length = accountCodeText.getText () == null ? 0 : stripNonDigits ( accountCodeText.getText () ).length ();
                // A delete is detected when the text got shorter while the digit count stayed the
                // same, meaning a space was removed; then the digit before it is dropped too. "12
                // " with its space deleted becomes "12", and format("12", true) yields "1".
                boolean deleteTyped = length < l_before && non_digits_count == non_digits_length;

                l_before = -1;
                non_digits_count = -1;

                // The watcher is detached while the text is rewritten, so setText does not call
                // afterTextChanged again.
                accountCodeText.removeTextChangedListener ( this );
                accountCodeText.setText ( format ( stripNonDigits ( accountCodeText.getText () ), deleteTyped ) );
                accountCodeText.setSelection ( accountCodeText.getText ().length () );
                accountCodeText.addTextChangedListener ( this );

                // 14 characters are ten digits plus four spaces; only this length enables the
                // button here.
                if ( accountCodeText.getText ().length () == 14 ) {
                    manualPairing.setEnabled ( true );
                    manualPairing.setTextColor ( Color.BLACK );
                    InputMethodManager imm = (InputMethodManager) getSystemService ( Context.INPUT_METHOD_SERVICE );
                    imm.hideSoftInputFromWindow ( accountCodeText.getWindowToken (), 0 );
                }
            }
        } );

        pinCodeText.setTypeface ( FontLibrary.getTypeface ( FontLibrary.TAHOMA ) );
        infoText.setTypeface ( FontLibrary.getTypeface ( FontLibrary.TAHOMA ) );

        errorMessage.setTypeface ( FontLibrary.getTypeface ( FontLibrary.TAHOMA ) );
        errorMessage.setTextColor ( Color.rgb ( 64, 255, 255 ) );
        errorMessage.setBackgroundColor ( Color.rgb ( 114, 85, 64 ) );

        remainingTime.setTypeface ( FontLibrary.getTypeface ( FontLibrary.TAHOMA ) );
        cancelPairingButton.setTypeface ( FontLibrary.getTypeface ( FontLibrary.TAHOMA ) );


        manualPairing.setTypeface ( FontLibrary.getTypeface ( FontLibrary.TAHOMA ) );
        manualPairing.setTextColor ( Color.LTGRAY );

        manualPairing.setBackgroundColor ( Color.WHITE );

        cancelPairingButton.setTextColor ( Color.BLACK );
        cancelPairingButton.setBackgroundColor ( Color.WHITE );


        // The bar is added to the pairing layout, where its layout rules place it below the PIN
        // text and align it with the remaining-time label.
        setupProgressBar ();
        ( (RelativeLayout) findViewById ( R.id.pairingUi ) ).addView ( progressBar );
    }

    /**
     * Keeps only characters strictly between '/' and ':', which are '0' to '9': "12 34a" becomes
     * "1234".
     */
    public static String stripNonDigits ( final CharSequence input ) {
        final StringBuilder sb = new StringBuilder ( input.length () );
        for ( int i = 0; i < input.length (); i++ ) {
            final char c = input.charAt ( i );
            if ( c > '/' && c < ':' ) {
                sb.append ( c );
            }
        }
        return sb.toString ();
    }

    /**
     * Adds a space after the characters at indices 1, 3, 5 and 7; delLast omits the last
     * character. "123456789" gives "12 34 56 78 9"; an empty input gives "" either way.
     */
    public static String format ( final CharSequence input, boolean delLast ) {
        final StringBuilder sb = new StringBuilder ( input.length () );
        for ( int i = 0; i < input.length () - ( ( delLast ) ? 1 : 0 ); i++ ) {
            sb.append ( input.charAt ( i ) );
            if ( i == 1 || i == 3 || i == 5 || i == 7 ) {
                sb.append ( " " );
            }
        }
        return sb.toString ();
    }

    /**
     * Runs on the UI thread, so it can be called from any thread. The cancel button is relabeled
     * with the terminate_pairing text, which makes cancelButtonAction finish the activity instead
     * of resetting the form.
     */
    public void onPairingSuccesfull () {
        runOnUiThread ( new Runnable () {
            @Override
            public void run () {
                if ( countDownTimer != null ) {
                    countDownTimer.cancel ();
                }
                infoText.setVisibility ( View.INVISIBLE );
                pinCodeText.setVisibility ( View.VISIBLE );
                pinCodeText.setText ( getResources ().getString ( R.string.pairing_success ) );
                progressBar.setVisibility ( View.INVISIBLE );
                remainingTime.setVisibility ( View.INVISIBLE );
                manualPairing.setVisibility ( View.INVISIBLE );
                accountDomainText.setVisibility ( View.INVISIBLE );
                accountCodeText.setVisibility ( View.INVISIBLE );
                findViewById ( R.id.hide_advanced_link ).setVisibility ( View.GONE );
                findViewById ( R.id.show_advanced_link ).setVisibility ( View.INVISIBLE );

                cancelPairingButton.setVisibility ( View.VISIBLE );
                cancelPairingButton.setEnabled ( true );
                cancelPairingButton.setText ( getResources ().getString ( R.string.terminate_pairing ) );
                errorMessage.setText ( null );
                errorMessage.setVisibility ( View.INVISIBLE );


                progressBar.setVisibility ( View.INVISIBLE );
                // Asks for admin rights right after pairing when the admin role is mandatory.
                if ( DeviceAdminUtil.isAdminRoleMandatory () ) {
                    enableAdmin ();
                }

            }
        } );

    }

    /**
     * Requests device admin rights when they are still needed; otherwise requests any extra
     * privileges the app manager reports as needed.
     */
    public void enableAdmin () {
        if ( DeviceAdminUtil.needToAskAdminRights ( StagingActivity.this ) ) {
            this.startActivity ( AskAdminPrivilegeWrapperActivity.getIntentForAdminPriviligeRequest ( this ) );
        } else {
            //Other privileges should be activated.
            if ( AbstractAppManager.getManager ().activationOfExtraPrivilegeNeeded () ) {
                AbstractAppManager.getManager ().requestExtraPrivileges ( this );
            }
        }
    }

    /**
     * The bar paints its own red fill from the left edge to width × progress / 100, starting 30
     * pixels down to match the top padding; a 400-pixel bar at 25 fills 100 pixels. It starts
     * visible only when a pinCode is stored.
     */
    private void setupProgressBar () {

        final Paint myubarpaint = new Paint ();
        myubarpaint.setColor ( Color.RED );

        // Progress bar drawing the current progress as a red bar
        progressBar = new ProgressBar ( this, null, android.R.style.Widget_ProgressBar ) {
            @Override
            protected synchronized void onDraw ( Canvas canvas ) {
                super.onDraw ( canvas );
                // Integer arithmetic: the multiplication happens before the division, so small
                // progress values are not lost to truncation.
                int currentWidth = canvas.getWidth () * progressBar.getProgress () / 100;
                canvas.drawRect ( 0, 30, currentWidth, canvas.getHeight (), myubarpaint );
            }
        };

        progressBar.setId ( R.id.progressBar );
        Drawable imgDrawable = new ColorDrawable ( Color.GREEN );
        progressBar.setProgressDrawable ( imgDrawable );
        progressBar.setProgress ( 0 );
        progressBar.setPadding ( 0, 30, 0, 0 );

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams (
                AppDimension.deviceWidth / 2, RelativeLayout.LayoutParams.WRAP_CONTENT );
        layoutParams.addRule ( RelativeLayout.BELOW, R.id.pinCodeText );
        layoutParams.addRule ( RelativeLayout.CENTER_HORIZONTAL );
        layoutParams.addRule ( RelativeLayout.ALIGN_LEFT, R.id.remaingTime );
        layoutParams.addRule ( RelativeLayout.ALIGN_RIGHT, R.id.remaingTime );
        progressBar.setLayoutParams ( layoutParams );
        progressBar.setVisibility ( pinCode == null ? View.INVISIBLE : View.VISIBLE );
    }

    /**
     * Chooses the action by the button's current label: after a successful pairing it finishes the
     * activity, otherwise it cancels the pairing attempt.
     */
    public void cancelButtonAction ( View v ) {
        if ( getResources ().getString ( R.string.terminate_pairing ).equals ( cancelPairingButton.getText () ) ) {
            finish ();
        } else {
            resetScreenWithErrorMessage ( "Pairing procedure canceled by user" );
        }
    }

    /**
     * Returns the pairing page to account-code entry; the domain field stays visible only if it
     * already holds text, and an empty errorMsg leaves the error view's visibility as it was.
     */
    private void resetScreenWithErrorMessage ( String errorMsg ) {

        accountCodeText.setVisibility ( View.VISIBLE );
        accountCodeText.requestFocus ();

        if ( StringUtil.isEmpty ( accountDomainText.getText ().toString () ) ) {
            findViewById ( R.id.show_advanced_link ).setVisibility ( View.VISIBLE );
            findViewById ( R.id.hide_advanced_link ).setVisibility ( View.GONE );
            findViewById ( R.id.account_domain ).setVisibility ( View.INVISIBLE );
        } else {
            findViewById ( R.id.show_advanced_link ).setVisibility ( View.GONE );
            findViewById ( R.id.hide_advanced_link ).setVisibility ( View.VISIBLE );
            findViewById ( R.id.account_domain ).setVisibility ( View.VISIBLE );

        }
        pinCodeText.setVisibility ( View.INVISIBLE );
        progressBar.setVisibility ( View.INVISIBLE );
        remainingTime.setVisibility ( View.INVISIBLE );
        cancelPairingButton.setVisibility ( View.INVISIBLE );
        cancelPairingButton.setEnabled ( true );

        cancelPairingButton.setTextColor ( Color.BLACK );

        pinCodeText.setText ( null );
        errorMessage.setText ( errorMsg );
        if ( !StringUtil.isEmpty ( errorMsg ) ) {
            errorMessage.setVisibility ( View.VISIBLE );
        }

        manualPairing.setVisibility ( View.VISIBLE );
        accountCodeText.setVisibility ( View.VISIBLE );
        accountCodeText.requestFocus ();
    }

    /**
     * Proceeds when the stored PIN has expired or is missing, or whenever it is invoked from a
     * view. Builds the payload "MANUAL_PAIRING|1\rA=<digits>" plus "\rD=<domain>" when a domain is
     * entered, so "12 34 56 78 90" with domain "x" gives "MANUAL_PAIRING|1\rA=1234567890\rD=x".
     */
    public void requestPinCode ( View v ) {
        errorMessage.setVisibility ( View.INVISIBLE );
        errorMessage.setText ( "" );
        manualPairing.setVisibility ( View.INVISIBLE );
        SharedPreferences sp = getSharedPreferences ( "PIN", MODE_PRIVATE );
        pinCode = sp.getString ( "pinCode", null );
        if ( sp.getLong ( "pinEndTime", 0 ) - System.currentTimeMillis () < 0 || pinCode == null || v != null ) {

            Bundle bundle = new Bundle ();
            StringBuilder data = new StringBuilder ( "MANUAL_PAIRING|1\r" + "A=" + stripNonDigits ( accountCodeText.getText () ) );
            if ( !StringUtil.isEmpty ( accountDomainText.getText ().toString () ) ) {
                data.append ( "\rD=" + accountDomainText.getText () );
            }
            bundle.putString ( "data", data.toString () );
            // The dialog geometry is derived from the screen: 1080×1920 gives width 864, height
            // 640, left 108 and top 480.
            bundle.putInt ( "minimumWidth", AppDimension.deviceWidth * 4 / 5 );
            bundle.putInt ( "minimumHeight", AppDimension.deviceHeight / 3 );
            bundle.putInt ( "marginLeft", AppDimension.deviceWidth / 10 );
            bundle.putInt ( "marginTop", AppDimension.deviceHeight / 4 );

            configurationProgressDialog.setArguments ( bundle );
            configurationProgressDialog.show ( this.getFragmentManager (), "Config" );
        }
    }

    /**
     * Shows the optional domain field and swaps the show and hide links; the keyboard is hidden
     * from the account field and toggled for the domain field.
     */
    public void showAdvanced ( View v ) {
        accountDomainText.setVisibility ( View.VISIBLE );
        findViewById ( R.id.show_advanced_link ).setVisibility ( View.GONE );
        findViewById ( R.id.hide_advanced_link ).setVisibility ( View.VISIBLE );
        accountDomainText.requestFocus ();

        InputMethodManager imm = (InputMethodManager) getSystemService ( Context.INPUT_METHOD_SERVICE );
        imm.hideSoftInputFromWindow ( accountCodeText.getWindowToken (), 0 );
        imm.toggleSoftInput ( InputMethodManager.SHOW_IMPLICIT, 0 );
    }

    /**
     * Hides the domain field without clearing it, so any text entered there is still sent by
     * requestPinCode.
     */
    public void hideAdvanced ( View v ) {
        accountDomainText.setVisibility ( View.INVISIBLE );
        findViewById ( R.id.hide_advanced_link ).setVisibility ( View.GONE );
        findViewById ( R.id.show_advanced_link ).setVisibility ( View.VISIBLE );
        accountCodeText.requestFocus ();
    }

    /**
     * Forwards results to PermissionManager so the camera permission request made in
     * instanciatePage can complete.
     */
    @Override
    public void onRequestPermissionsResult ( int requestCode, String permissions[], int[] grantResults ) {
        PermissionManager.getInstance ().onRequestPermissionResults ( requestCode, permissions, grantResults );
    }

    /**
     * The kinds of page that initPageModel places at pager positions.
     */
    enum PAGE {
        CONFIGURE, CLONE, MANUAL_PAIRING, UNPAIRING
    }

    /**
     * Passes each delivered frame to the decode thread with the preview width and height as arg1
     * and arg2; any exception, such as when the thread is gone, drops the frame.
     */
    private class ConfigurePreviewCallback implements Camera.PreviewCallback {
        public void onPreviewFrame ( byte[] data, Camera cam ) {
            try {
                configureDecodeThread.getHandler ().obtainMessage ( R.id.configuration_decode,
                        cam.getParameters ().getPreviewSize ().width, cam.getParameters ().getPreviewSize ().height, data ).sendToTarget ();
            } catch ( Exception e ) { //Could be classCastException or NullPointerException

            }
        }
    }

    /**
     * Pages are built entirely from pageModel; the adapter keeps no page list of its own.
     */
    public class MyAdapter extends PagerAdapter {
        private Context mContext;

        public MyAdapter ( Context context ) {
            mContext = context;
        }

        @Override
        public int getCount () {
            return pageModel.size ();
        }

        /**
         * Rebuilds the model and notifies the pager on the UI thread, because the caller may be on
         * another thread.
         */
        public void updateTabCount () {
            runOnUiThread ( new Runnable () {
                @Override
                public void run () {
                    initPageModel ();
                    notifyDataSetChanged ();
                }
            } );
        }

        @Override
        public Object instantiateItem ( ViewGroup collection, int position ) {
            return instanciatePage ( collection, pageModel.get ( position ) );
        }


        /**
         * Each case inflates its layout, adds it to the pager container, sets its title and wires
         * its page-specific views; an unknown page returns null.
         */
        private View instanciatePage ( ViewGroup collection, PAGE page ) {
            LayoutInflater infl = LayoutInflater.from ( mContext );

            switch ( page ) {
                case UNPAIRING:
                    View unpairingUi = infl.inflate ( R.layout.fragment_unpairing, collection, false );
                    collection.addView ( unpairingUi );
                    ViewGroup unpairingUiRoot = (ViewGroup) unpairingUi;
                    setupTitleAppearence ( unpairingUiRoot, mContext.getResources ().getString ( R.string.unpairing ) );
                    setupInfoText ( unpairingUiRoot );
                    setupShowUnpairDialogButton ( unpairingUiRoot );
                    return unpairingUi;

                case CONFIGURE:
                    View cameraUi = infl.inflate ( R.layout.fragment_configure, collection, false );
                    collection.addView ( cameraUi );
                    setupTitleAppearence ( (ViewGroup) cameraUi, mContext.getResources ().getString ( R.string.staging ) );
                    TextView infoText = (TextView) cameraUi.findViewById ( R.id.infoText );
                    infoText.setTypeface ( FontLibrary.getTypeface ( FontLibrary.TAHOMA ) );
                    AppDimension.DEFAULT.applyMclTextSize ( 8, infoText );
                    ImageView stagingQrImageIcon = (ImageView) ( cameraUi.findViewById ( R.id.staging_qr_icon ) );
                    if ( NfcAdapter.getDefaultAdapter ( StagingActivity.this ) == null ) {
                        stagingQrImageIcon.setImageResource ( R.drawable.staging_qr );
                    } else {
                        stagingQrImageIcon.setImageResource ( R.drawable.staging_qr_nfc );
                    }
                    // Camera setup waits for the CAMERA permission; without a back camera, the
                    // icon becomes the NFC image centered in the page.
                    PermissionManager.getInstance ().requestPermissionsAndRun ( StagingActivity.this, Collections.singleton ( Permission.CAMERA ), () -> {
                        setupCamera ( (ViewGroup) cameraUi );
                        if ( getIdOfCameraFacingBack () == -1 ) {
                            stagingQrImageIcon.setImageResource ( R.drawable.nfc_blue );
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ( stagingQrImageIcon.getLayoutParams () );
                            layoutParams.addRule ( RelativeLayout.CENTER_IN_PARENT );
                            layoutParams.removeRule ( RelativeLayout.ALIGN_PARENT_TOP );
                            stagingQrImageIcon.setLayoutParams ( layoutParams );
                        }
                    } );


                    return cameraUi;
                case CLONE:
                    // Shows the NFC wording and image when the device has NFC, and the QR-only
                    // variants otherwise.
                    View clone = infl.inflate ( R.layout.fragment_clone, collection, false );
                    TextView cloneText = (TextView) clone.findViewById ( R.id.cloneText );
                    ImageView cloneImage = (ImageView) clone.findViewById ( R.id.clone_button );
                    if ( NfcAdapter.getDefaultAdapter ( StagingActivity.this ) == null ) {
                        cloneText.setText ( clone.getResources ().getString ( R.string.clone_qr_only ) );
                        cloneImage.setImageResource ( R.drawable.clone_device );
                    } else {
                        cloneText.setText ( clone.getResources ().getString ( R.string.clone_nfc ) );
                        cloneImage.setImageResource ( R.drawable.clone_device_qr_nfc );
                    }
                    cloneText.setTypeface ( FontLibrary.getTypeface ( FontLibrary.TAHOMA ) );
                    AppDimension.DEFAULT.applyMclTextSize ( 8, cloneText );

                    collection.addView ( clone );
                    setupTitleAppearence ( (ViewGroup) clone, mContext.getResources ().getString ( R.string.staging_copy ) );
                    return clone;
                case MANUAL_PAIRING:
                    View manualPairing = infl.inflate ( R.layout.fragment_pairing, collection, false );
                    collection.addView ( manualPairing );
                    ViewGroup manualPairingRoot = (ViewGroup) manualPairing;
                    setupTitleAppearence ( manualPairingRoot, mContext.getResources ().getString ( R.string.pairing ) );
                    setupPairingLayout ( manualPairingRoot );

                    return manualPairing;
                default:
                    return null;
            }
        }


        @Override
        public void destroyItem ( ViewGroup container, int position, Object object ) {
            // Removes the page view that instanciatePage added.
            container.removeView ( (View) object );
        }

        @Override
        public CharSequence getPageTitle ( int position ) {
            // A constant title; the dots layout is what indicates the page.
            return "Hi";
        }

        @Override
        public boolean isViewFromObject ( View v, Object o ) {
            // Pages are their own keys, because instantiateItem returns the view itself.
            return v == o;
        }
    }

    /**
     * A candidate preview size with the uniform scale factor that fits it to the available area.
     */
    private class SizeAndFactor {
        float factor;
        Camera.Size size;

        @Override
        public String toString () {
            // For example 1280×720 at factor 0.703125 prints as scaled 900X506.
            return "Preview:" + size.width + "X" + size.height + " (factor:" + factor + ")  scaled:" + ( (int) ( factor * size.width ) ) + "X" + ( (int) ( factor * size.height ) );
        }
    }

    /**
     * Fetches this device's configuration from the server on a background thread; the JSON reply
     * carries "return" with "code" and "text", plus Base64 "data". Code "0" with data hands the
     * decoded bytes to configBytesReady on the UI thread; the error paths end with
     * configBytesNotReady carrying a message.
     */
    private class FetchConfigByteThread extends Thread {

        public void run () {
            final CloseableHttpClient httpClient = MclHttpClientFactory.makeFreshClient ( CommPlugin.getCredentialsProvider () );

            // The server base URL comes from an engine variable, with the copy path appended.
            final String url = MclEngineProxy.GetNamedVariable ( "ADM_URL_EMP" ) + "/srv-staging/1/clone";
            HttpGet httpGet = new HttpGet ( url );

            Map<String, String> headers = new HashMap<String, String> ();
            // Extra request headers come from another engine variable, parsed by
            // applyAdmApiHeaders.
            applyAdmApiHeaders ( headers, MclEngineProxy.GetNamedVariable ( "ADM_API_HEADER" ) );
            applyHeaders ( httpGet, headers );


            String errorMessage;

            try {
                CloseableHttpResponse r = httpClient.execute ( httpGet );
                // The default message, kept when the status is outside 200 to 299.
                errorMessage = "Server didn't respond";
                String responseError = null;
                if ( r == null ) {
                    Log.e ( TAG, "Clone byte request :server didn't respond (i.e. response==null)" );
                    responseError = "Server didn't respond";
                }
                int statusCode = r.getStatusLine ().getStatusCode ();
                final byte[] configBytes;
                if ( statusCode >= 200 && statusCode < 300 ) {//Response success
                    if ( r.getEntity () != null ) {
                        // The "\A" delimiter matches only at the start of input, so next() returns
                        // the whole body in one token; an empty body becomes "".
                        Scanner scanner = new Scanner ( r.getEntity ().getContent () ).useDelimiter ( "\\A" );
                        String ee = scanner.hasNext () ? scanner.next () : "";
                        Map lResponse = objectMapper.readValue ( ee, Map.class );
                        Map retCode = (Map) lResponse.get ( "return" );
                        if ( retCode == null ) {
                            Log.e ( TAG, "Clone byte request :no return section in 200 response ???" );
                            errorMessage = "Invalid server response (1)";
                        } else if ( "0".equals ( (String) retCode.get ( "code" ) ) ) {
                            final String base64Bytes = (String) lResponse.get ( "data" );
                            if ( base64Bytes != null && base64Bytes.length () > 0 ) {
                                // Decoded with Base64.DEFAULT, which tolerates line breaks in the
                                // encoded text.
                                configBytes = Base64.decode ( base64Bytes, Base64.DEFAULT );
                                StagingActivity.this.runOnUiThread ( new Runnable () {
                                    public void run () {
                                        configBytesReady ( configBytes );
                                    }
                                } );
                            }
                            return; //success
                        } else {
                            Log.e ( TAG, "\"no 0 return code :" + responseError + "(" + retCode.get ( "text" ) + ")" );
                            errorMessage = "Server error : " + ( (String) retCode.get ( "text" ) );
                        }
                    } else {
                        Log.e ( TAG, "Clone byte request :Invalid server response : no body (i.e. response entity is null ???" );
                        errorMessage = "Invalid server response (2)";
                    }
                } else {
                    Log.e ( TAG, "Clone byte request :Invalid server response. status code=" + statusCode );
                }
            } catch ( IOException e ) {
                Log.e ( TAG, "Clone byte request : communication error:" + e.getMessage (), e );
                // Any I/O failure, including a failed connection, is reported as a network error.
                errorMessage = "Network error";
            }
            // Copied into a final local so the anonymous Runnable can capture it.
            final String errorMessageLambda = errorMessage;
            StagingActivity.this.runOnUiThread ( new Runnable () {
                public void run () {
                    configBytesNotReady ( errorMessageLambda );
                }
            } );
        }

    }

}
