package com.evdazo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.evdazo.android.MclAppContext;
import com.evdazo.android.common.util.MclProjectContext;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.android.common.util.R;
import com.evdazo.android.mcllauncher.jobscheduler.EngineStartTest;
import com.evdazo.util.Connectivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The toolbar's indicators on an application screen: their live states, and the network button's information. */
@RunWith(RobolectricTestRunner.class)
public class GuiToolbarButtonsTest {

    /** A screen of a running MCL application (the engine's form activities show the toolbar). */
    public static class FormActivity extends AppCompatActivity implements MclAppContext {
        private MclProjectContext projectContext = new MclProjectContext("demo", true);

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_NoActionBar);
            super.onCreate(savedInstanceState);
            // as the launcher's screens (AppLauncherActivityWithMenu) do
            AppDimension.setDeviceMetrics(getResources().getDisplayMetrics());
            FontLibrary.loadFonts();
        }

        @Override
        public MclProjectContext getMclProjectContext() {
            return projectContext;
        }

        @Override
        public void setMclProjectContext(MclProjectContext mclProjectContext) {
            projectContext = mclProjectContext;
        }
    }

    FormActivity activity;
    MclToolBar1 toolbar;

    @Before
    public void showToolbar() {
        EngineStartTest.startProgram();
        activity = Robolectric.setupActivity(FormActivity.class);
        toolbar = new MclToolBar1(activity);
    }

    <T extends View> T child(Class<T> type) {
        return child(toolbar, type);
    }

    /** The toolbar's indicator of that class. */
    public static <T extends View> T child(ViewGroup toolbar, Class<T> type) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (type.isInstance(toolbar.getChildAt(i))) {
                return type.cast(toolbar.getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in the toolbar");
    }

    @Test
    public void navigationAndRfidIndicatorsShowTheirState() {
        MclNavigationIndicator navigation = child(MclNavigationIndicator.class);
        assertEquals(View.GONE, navigation.getVisibility()); // until a project uses navigation
        toolbar.showNavigationIcon();
        toolbar.setNavigationConnected(true);
        assertEquals(View.VISIBLE, navigation.getVisibility());
        assertEquals("NavigationConnected", navigation.getContentDescription());

        // the RFID reader needs the RFID licence, which this device has not: the indicator shows it disconnected
        MclRfidIndicator rfid = new MclRfidIndicator(activity);
        activity.setContentView(rfid);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("RfidReaderDisconnected", rfid.getContentDescription());
    }

    @Test
    public void wifiIndicatorFollowsTheConnection() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        MclWifiIndicator indicator = new MclWifiIndicator(activity);
        activity.setContentView(indicator);
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap[] states = ReflectionHelpers.getStaticField(MclWifiIndicator.class, "WIFI_STATES");
        assertSame(states[0], ((BitmapDrawable) indicator.getDrawable()).getBitmap());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setRssi(-61);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the indicator looks every 2 s

        assertSame(states[5], ((BitmapDrawable) indicator.getDrawable()).getBitmap()); // -61 dBm: fifth of six bars
    }

    @Test
    public void networkButtonOpensNetworkInformationWithTheDevicesValues() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("DepotNet");
        shadowOf(wifi).setRssi(-61);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        child(MclWifiIndicator.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment popUp = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("network_pop_up");
        assertNotNull(popUp);
        assertTrue(popUp.getDialog().isShowing());
        View page = popUp.getView();
        assertEquals("WIFI", ((TextView) page.findViewById(R.id.connectivityType)).getText().toString());
        assertEquals("DepotNet", ((TextView) page.findViewById(R.id.networkNameValue)).getText().toString());
        assertEquals(Connectivity.getIPAddress(true), ((TextView) page.findViewById(R.id.ipAddress)).getText().toString());
        TextView signal = page.findViewById(R.id.signalLevelDbm);
        for (int i = 0; i < 1000 && !"-61 dBm".equals(signal.getText().toString()); i++) {
            Thread.sleep(10); // the signal is read on the fragment's timer thread
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("-61 dBm", signal.getText().toString());
    }

    @Test
    public void helpButtonOpensHelpDialogWithTheHelpText() {
        NamedVariableProvider.helpMessage = "Scan the parcel label, then confirm.";
        toolbar.setHelpVisible(true);

        child(MclHelpIndicator.class).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof HelpDialog);
        assertTrue(dialog.isShowing());
        assertEquals("Help", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Scan the parcel label, then confirm.",
                ((TextView) dialog.findViewById(R.id.body)).getText().toString());
        View ok = ((ViewGroup) dialog.findViewById(R.id.buttons)).getChildAt(0);
        assertTrue(ok.getWidth() > 0); // laid out side by side with a weight, as HelpDialog asks
        ok.performClick();
        assertFalse(dialog.isShowing());
    }
}
