/*
 * Shows the network connection as an icon with a small type letter drawn at its top left. A 315 by
 * 36 wifi strip is cut into seven static frames, frame 0 meaning no connection and 1 to 6 rising
 * strength, scaled to the toolbar height. onConnectivityChange reads the connection type, picks a
 * frame from wifi RSSI or the cellular signal level, or the ethernet bitmap, and repaints only
 * when the bitmap or letter changes. It runs once in the constructor and then through a UIUpdater
 * built with a 2000 argument.
 */
package com.evdazo.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextPaint;
import android.util.Log;
import android.widget.ImageView;

import com.evdazo.ConnectionType;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.android.common.util.R;
import com.evdazo.android.misc.utils.CellularSignalHelper;

public class MclWifiIndicator extends ImageView {
    private WifiManager wifiManager;

    private UIUpdater uiUpdater;

    private static Bitmap WIFI_STATES[];
    private static Bitmap ETHERNET;
    private Bitmap currentBitmap;

    private static final String TAG = "MclWifiIndicator";

    private String connectionTypeLetter = "";
    private TextPaint textPaint = new TextPaint();
    private final CellularSignalHelper cellularSignalHelper;

    /**
     * 11 dp in pixels, multiplied before dividing: 320 dpi gives 22, 240 dpi gives 2640 / 160 =
     * 16.
     */
    private final int letterHeight = 11 * AppDimension.deviceDpi / 160;

    public MclWifiIndicator(Context context) {
        super(context);
        setContentDescription("NetworkIndicator");
        cellularSignalHelper = CellularSignalHelper.getInstance(context);
        this.setScaleType(ScaleType.FIT_CENTER);
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setTextSize(letterHeight);
        this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        Bitmap ethernetBitmap;
        ethernetBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.toolbar_ethernet);
        // Rebuilt by every constructor at a fixed 42 by 36, before the edit mode return, and not
        // scaled to the toolbar height.
        ETHERNET = Bitmap.createScaledBitmap(ethernetBitmap, 42, 36, true);



        // In the layout editor the constructor stops here, so WIFI_STATES and wifiManager stay
        // null.
        if (this.isInEditMode()) {
            return;
        }

        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // Frame i is the 45 by 36 slice starting at x = i * 45, so frame 6 spans 270 to 315. A
        // toolbar height of 54 gives a scale of 1.5 and frames about 1.5 times larger.
        if (WIFI_STATES == null) {
            Bitmap wifiBitmap;
            wifiBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.toolbar_wifi);
            //Height = 36
            wifiBitmap = Bitmap.createScaledBitmap(wifiBitmap, 315, 36, true);
            WIFI_STATES = new Bitmap[7];
            int deviceHeight = AppDimension.DEFAULT.getToolbarHeight();
            Matrix matrix = new Matrix();
            if (deviceHeight != 36) {
                float scale = (float)deviceHeight / 36;
                matrix.postScale(scale, scale);
            }
            for (int i = 0; i < 7; i++) {

                WIFI_STATES[i] = Bitmap.createBitmap(wifiBitmap, i * 45, 0, 45, 36, matrix,true);

            }
        }
        // Starts on the no connection frame, then checks the real state at once.
        this.currentBitmap=WIFI_STATES[0];
        this.setImageBitmap(currentBitmap);
        this.onConnectivityChange();

        this.uiUpdater = new UIUpdater(new Runnable() {
            public void run() {
                onConnectivityChange();
            }
        }, 2000, this);
    }

    /**
     * Recomputes the bitmap and letter; Ethernet and None set no letter.
     */
    private void onConnectivityChange() {
        Bitmap bitmap = null;
        String connectionTypeLetter = "";
        ConnectionType connectionType = NamedVariableProvider.getConnectionType();

        switch (connectionType) {
            case None:
                bitmap = WIFI_STATES[0];
                break;

            case Wireless:
                bitmap = getBitmapForWifiConnection();
                connectionTypeLetter = "W";
                break;
            case Gprs:
                bitmap = getBitmapForMobileConnection();
                connectionTypeLetter = "G";
                break;
            case Edge:
                bitmap = getBitmapForMobileConnection();
                connectionTypeLetter = "E";
                break;
            case ThirdG:
                bitmap = getBitmapForMobileConnection();
                connectionTypeLetter = "3G";
                break;
            case LTE:
                bitmap = getBitmapForMobileConnection();
                connectionTypeLetter = "4G";
                break;
            case Ethernet:
                bitmap = ETHERNET;
                break;

        }

        // A letter means some link exists, so the no connection frame is raised to frame 1.
        // Example: GPRS whose signal lookup fails gives frame 0 plus "G", so frame 1 is shown.
        if (bitmap == WIFI_STATES[0] && !"".equals(connectionTypeLetter)) {
            bitmap = WIFI_STATES[1];
        }

        // Bitmaps are shared static instances, so comparing references is enough. invalidate
        // repaints even when only the letter changed.
        if (bitmap != this.currentBitmap || !connectionTypeLetter.equals(this.connectionTypeLetter)) {
            if (bitmap != this.currentBitmap) {
                this.currentBitmap = bitmap;
                this.setImageBitmap(bitmap);
            }
            this.connectionTypeLetter = connectionTypeLetter;
            this.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The letter is drawn before super.onDraw, so the image is painted over it; the baseline
        // at letterHeight + 2 leaves a 2 pixel margin.
        canvas.drawText(connectionTypeLetter, 2, letterHeight + 2, textPaint);
        super.onDraw(canvas);
    }

    private Bitmap getBitmapForMobileConnection() {
        try {
            // Level plus one, capped at 6: level 0 gives frame 1 and level 5 or more gives frame
            // 6.
            int level = cellularSignalHelper.getSignalStrengthLeveleke();
            return WIFI_STATES[Math.min(level + 1, 6)];
        } catch ( CellularSignalHelper.SignalStrengthNotFoundException e ) {
            Log.e(TAG, "Cannot get cellular signal strength. Fallback to no connection bitmap.");
            return WIFI_STATES[0];
        }
    }

    /**
     * RSSI bands in dBm: -100 or lower gives 1, up to -88 gives 2, up to -77 gives 3, up to -66
     * gives 4, up to -56 gives 5, above that 6. Example: -70 gives frame 4.
     */
    private Bitmap getBitmapForWifiConnection() {
        Bitmap bitmap = null;
        WifiInfo wifiInfo = this.wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            bitmap = WIFI_STATES[0];
        }
        else {
            int strength = wifiInfo.getRssi();
            if (strength <= -100) {
                bitmap = WIFI_STATES[1];
            }
            else if (strength <= -88) {
                bitmap = WIFI_STATES[2];
            }
            else if (strength <= -77) {
                bitmap = WIFI_STATES[3];
            }
            else if (strength <= -66) {
                bitmap = WIFI_STATES[4];
            }
            else if (strength <= -56) {
                bitmap = WIFI_STATES[5];
            }
            else {
                //Full connexion
                bitmap = WIFI_STATES[6];
            }
        }
        return bitmap;

    }
}
