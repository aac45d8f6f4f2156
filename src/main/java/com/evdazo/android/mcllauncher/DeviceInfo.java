/*
 * Builds a scrollable, read-only screen of device identity, network, account or activation,
 * installed software, add-on and warning details. onCreate assembles everything once. It appends
 * header, label, value and divider views from four small factory methods into one vertical
 * LinearLayout, wraps that in a ScrollView and places it below the title bar of the inflated root.
 * Which sections appear depends on runtime checks: agent or client context, connectivity, a
 * running remote-screen server and installed packages. The scroll field links onCreate to
 * dispatchKeyEvent, which turns D-pad up and down into scrolling.
 */
package com.evdazo.android.mcllauncher;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclEngineProxyHelper;
import com.evdazo.android.cloud.CloudUtils;
import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.common.util.MclProperties;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.android.commons.addon.util.AddonPackage;
import com.evdazo.gui.AppDimension;
import com.evdazo.gui.FontLibrary;
import com.evdazo.gui.MclToolBar1;
import com.evdazo.intent.Const;
import com.evdazo.util.Connectivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DeviceInfo extends AppLauncherActivityWithMenu
{
    /**
     * Margins here are passed straight to setMargins, so they are raw pixels. MARGIN_MAIN_DIV is
     * used for thick section dividers and headers, and MARGIN_SUB_DIV indents thin dividers,
     * labels and values further.
     */
    private static final int MARGIN_MAIN_DIV = 8;
    private static final int MARGIN_SUB_DIV = 15;

    /**
     * Assigned only at the end of onCreate and null before that, which is why dispatchKeyEvent
     * checks it before scrolling.
     */
    private ScrollView scroll;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.device_info);

        RelativeLayout root = this.findViewById(R.id.launcherroot);
        MclToolBar1 tb = this.findViewById(R.id.toolbar);
        TextView titleText = this.findViewById(R.id.title);
        setupLayout(root, tb, titleText, this.getResources().getString(R.string.device_info));

        // Every row goes into this single vertical list, so the order of the addView calls below
        // is exactly the on-screen order.
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);

        ll.addView(getHeader(this.getResources().getString(R.string.device_identity), Color.WHITE));

        ll.addView(getDivider(2, Color.WHITE, MARGIN_MAIN_DIV, 2, MARGIN_MAIN_DIV, 2));

        // The ESN row is added only when a non-empty value exists, while the USN and the other
        // identity rows are always shown.
        String ESN = NamedVariableProvider.buildSYS_ESN(this);
        if (ESN != null && !ESN.isEmpty())
        {
            ll.addView(getLabel(this.getResources().getString(R.string.device_esn), Color.WHITE));
            ll.addView(getValue(ESN, Color.WHITE));
            ll.addView(getDivider(1, Color.LTGRAY, MARGIN_SUB_DIV, 1, MARGIN_SUB_DIV, 1));
        }

        ll.addView(getLabel(this.getResources().getString(R.string.device_usn), Color.WHITE));
        ll.addView(getValue(NamedVariableProvider.buildSYS_USN(this), Color.WHITE));
        ll.addView(getDivider(1, Color.LTGRAY, MARGIN_SUB_DIV, 1, MARGIN_SUB_DIV, 1));

        ll.addView(getLabel(this.getResources().getString(R.string.device_name), Color.WHITE));
        ll.addView(getValue(NamedVariableProvider.getSYS_ID_NAME(), Color.WHITE));
        ll.addView(getDivider(1, Color.LTGRAY, MARGIN_SUB_DIV, 1, MARGIN_SUB_DIV, 1));

        ll.addView(getLabel(this.getResources().getString(R.string.device_model), Color.WHITE));
        ll.addView(getValue(NamedVariableProvider.buildModel(this), Color.WHITE));
        ll.addView(getDivider(1, Color.LTGRAY, MARGIN_SUB_DIV, 1, MARGIN_SUB_DIV, 1));

        ll.addView(getLabel(this.getResources().getString(R.string.manufacturer), Color.WHITE));
        ll.addView(getValue(NamedVariableProvider.makeSysManufacturer(this), Color.WHITE));
        ll.addView(getDivider(1, Color.LTGRAY, MARGIN_SUB_DIV, 1, MARGIN_SUB_DIV, 1));

        ll.addView(getLabel(this.getResources().getString(R.string.os_version), Color.WHITE));
        ll.addView(getValue(NamedVariableProvider.buildSYS_OS_VER(this), Color.WHITE));
        ll.addView(getDivider(1, Color.LTGRAY, MARGIN_SUB_DIV, 1, MARGIN_SUB_DIV, 1));

        ll.addView(getLabel(this.getResources().getString(R.string.mcl_platform), Color.WHITE));
        // No thin divider follows the platform row because the thick section divider right after
        // it closes the identity section.
        ll.addView(getValue(NamedVariableProvider.buildMCL_PLATFORM(this), Color.WHITE));

        ll.addView(getDivider(2, Color.WHITE, MARGIN_MAIN_DIV, 2, MARGIN_MAIN_DIV, 2));

        ll.addView(getHeader(this.getResources().getString(R.string.network), Color.WHITE));

        ll.addView(getDivider(2, Color.WHITE, MARGIN_MAIN_DIV, 2, MARGIN_MAIN_DIV, 2));

        // A null NetworkInfo means there is no active connection. In that case only the
        // connection-type row, reading "no connection", is shown, and the SSID and IP rows are
        // skipped.
        NetworkInfo ni = Connectivity.getNetworkInfo(this);

        ll.addView(getLabel(this.getResources().getString(R.string.connection_type), Color.WHITE));
        ll.addView(getValue(ni == null ? "no connection" : Connectivity.getNetworkTypeName(ni.getType()), Color.WHITE));

        if (ni != null)
        {
            ll.addView(getDivider(1, Color.LTGRAY, MARGIN_SUB_DIV, 1, MARGIN_SUB_DIV, 1));

            // The SSID row is shown only for Wi-Fi connections. Other connection types go straight
            // to the IP row.
            if (ni.getType() == ConnectivityManager.TYPE_WIFI)
            {
                ll.addView(getLabel(this.getResources().getString(R.string.wifi_ssid), Color.WHITE));
                ll.addView(getValue(Connectivity.getWifiSSID(), Color.WHITE));
                ll.addView(getDivider(1, Color.LTGRAY, MARGIN_SUB_DIV, 1, MARGIN_SUB_DIV, 1));
            }

            ll.addView(getLabel(this.getResources().getString(R.string.ip), Color.WHITE));
            ll.addView(getValue(Connectivity.getIPAddress(true), Color.WHITE));
        }

        // Remote Access Information
        if (RemoteScreenControlService.isRemoteScreenLanServerRunning())
        {
            // This row depends only on the server running, not on the connectivity check above.
            // The address is joined from a scheme prefix, the IP lookup and the server port.
            ll.addView(getDivider(1, Color.LTGRAY, MARGIN_SUB_DIV, 1, MARGIN_SUB_DIV, 1));
            ll.addView(getLabel(this.getResources().getString(R.string.remote_access), Color.WHITE));
            ll.addView(getValue("http://" + Connectivity.getIPAddress(true) + ":" + RemoteScreenControlService.getRemoteScreenPort(), Color.WHITE));
        }

        // The agent context is tested first, so it wins if both tests could hold. When neither
        // context holds, neither the account section nor the activation section is added.
        if (Const.isAgentContext())
        {
            ll.addView(getDivider(2, Color.WHITE, MARGIN_MAIN_DIV, 2, MARGIN_MAIN_DIV, 2));

            ll.addView(getHeader(this.getResources().getString(R.string.account), Color.WHITE));

            ll.addView(getDivider(2, Color.WHITE, MARGIN_MAIN_DIV, 2, MARGIN_MAIN_DIV, 2));

            ll.addView(getLabel(this.getResources().getString(R.string.account_id), Color.WHITE));
            ll.addView(getValue(CloudUtils.getCurrentAccountCode(), Color.WHITE));
        }
        else if (Const.isClientContext())
        {
            ll.addView(getDivider(2, Color.WHITE, MARGIN_MAIN_DIV, 2, MARGIN_MAIN_DIV, 2));

            ll.addView(getHeader("Activation", Color.WHITE));

            ll.addView(getDivider(2, Color.WHITE, MARGIN_MAIN_DIV, 2, MARGIN_MAIN_DIV, 2));

            // Stays "NA" when the license file can't be opened or parsed. A null or empty SLN
            // value is also shown as "NA".
            String licenseSolutionName = "NA";

            // The alias path is resolved to a real file first. Try-with-resources closes the
            // stream even when MclProperties throws.
            try (InputStream edf = new FileInputStream(
                   new File(MclEngineProxyHelper.resolvePathOrAlias("<MCL>/mcl.lic"))))
            {
                MclProperties licenseInfo = new MclProperties(edf);

                licenseSolutionName = licenseInfo.get("LICENSE", "SLN");
            }
            catch (Exception e)
            {
                // ignore
            }

            ll.addView(getLabel("License", Color.WHITE));
            ll.addView(getValue(licenseSolutionName == null || licenseSolutionName.length() == 0 ?
               "NA" : licenseSolutionName, Color.WHITE));
        }

        //Installed Software and versions
        ll.addView(getDivider(2, Color.WHITE, MARGIN_MAIN_DIV, 2, MARGIN_MAIN_DIV, 2));

        ll.addView(getHeader(this.getResources().getString(R.string.software), Color.WHITE));

        ll.addView(getDivider(2, Color.WHITE, MARGIN_MAIN_DIV, 2, MARGIN_MAIN_DIV, 2));

        // Agent builds show two version rows, the admin app and the engine runtime, and every
        // other context shows only the client app version. The CPU architecture is appended in
        // parentheses when available, e.g. "2.1" with "arm64" gives "2.1 (arm64)".
        if (Const.isAgentContext())
        {
            ll.addView(getLabel(this.getResources().getString(R.string.mcl_admin_version), Color.WHITE));
            String cpuArch          = MclEngineProxy.GetNamedVariable("SYS_CPU_ARCH");
            String packageVersion   = Const.getPackageVersionName(Const.getAgentPackageName());
            ll.addView(getValue(cpuArch != null ? packageVersion + " (" + cpuArch + ")" : packageVersion, Color.WHITE));

            ll.addView(getDivider(1, Color.LTGRAY, MARGIN_SUB_DIV, 1, MARGIN_SUB_DIV, 1));

            ll.addView(getLabel(this.getResources().getString(R.string.mcl_runtime_version), Color.WHITE));
            String runtimeVersion = Const.getPackageVersionName(Const.getEnginePackageName());
            ll.addView(getValue(runtimeVersion, Color.WHITE));
        }
        else
        {
            ll.addView(getLabel(this.getResources().getString(R.string.mcl_client_version), Color.WHITE));
            String cpuArch          = MclEngineProxy.GetNamedVariable("SYS_CPU_ARCH");
            String packageVersion   = Const.getPackageVersionName(Const.getClientPackageName());
            ll.addView(getValue(cpuArch != null ? packageVersion + " (" + cpuArch + ")" : packageVersion, Color.WHITE));
        }

        // Print installed addons
        final Map<String, String> requiredFunctions = AbstractAppManager.getManager().getDefaultAddons(this.getApplicationContext());
        // requiredFunctions maps each function name to the package expected to provide it. The
        // loop removes entries that installed add-ons satisfy, so whatever remains afterwards is
        // listed as missing.
        final List <AddonPackage> installedAddons = AbstractAppManager.getManager().getInstalledAddons(this.getApplicationContext());
        for (final AddonPackage addon : installedAddons)
        {
            ll.addView(getDivider(1, Color.LTGRAY, MARGIN_SUB_DIV, 1, MARGIN_SUB_DIV, 1));

            // Concatenate all add-on functions into the header
            StringBuilder funcString = new StringBuilder();
            // Joins the functions with ", " and no trailing separator, e.g. [scan, print] becomes
            // "scan, print". An add-on with no functions shows empty parentheses.
            for (int i = 0; i < addon.getFunctions().size(); ++i)
            {
                funcString.append(addon.getFunctions().get(i));

                if (i != (addon.getFunctions().size() - 1))
                {
                    funcString.append(", ");
                }
            }

            // Header
            String addonHeader = String.format(Locale.US,"Addon \"%s\" (%s)", addon.getShortName(), funcString);
            ll.addView(getLabel(addonHeader, Color.WHITE));

            // Value
            ll.addView(getValue(addon.getVersionName(), Color.WHITE));

            // Remove all installed addons from the default addons list
            for (String func : addon.getFunctions())
            {
                // An entry is removed only when this add-on's package matches the expected one. A
                // function provided by a different package still counts as missing.
                if (requiredFunctions.containsKey(func) && addon.getPackageName().equals(requiredFunctions.get(func)))
                {
                    requiredFunctions.remove(func);
                }
            }
        }

        // Print missing addons and their required functions
        for (final String function : requiredFunctions.keySet())
        {
            String packageName = requiredFunctions.get(function);

            // The short name is the last dot-separated segment, e.g. "a.b.scanner" gives
            // "scanner". split returns an empty array only when the name consists solely of dots,
            // which produces "Unknown".
            String[] split = packageName.split("\\.");
            String shortName = split.length == 0 ? "Unknown" : split[split.length - 1];

            ll.addView(getDivider(1, Color.LTGRAY, MARGIN_SUB_DIV, 1, MARGIN_SUB_DIV, 1));

            // Header
            final int color = Color.YELLOW;
            final String missingAddon = String.format(Locale.US,"Missing Addon \"%s\" (%s)", shortName, function);
            ll.addView(getLabel(missingAddon, color));

            // Value
            ll.addView(getValue("????", color));
        }

        // Print label/version for custom extension.
        String customExtensionLabel = AbstractAppManager.getManager().getConstructorSoftwareLabel();

        // The custom extension rows appear only when a label is non-null. The version is fetched
        // only in that case.
        if (customExtensionLabel != null)
        {
            String customExtensionVersion = AbstractAppManager.getManager().getConstructorSoftwareVersion();

            ll.addView(getDivider(1, Color.LTGRAY, MARGIN_SUB_DIV, 1, MARGIN_SUB_DIV, 1));
            ll.addView(getLabel(customExtensionLabel, Color.WHITE));
            ll.addView(getValue(customExtensionVersion, Color.WHITE));
        }

        //Proglove Info
        try
        {

            // getPackageInfo throws NameNotFoundException when the package is absent. The outer
            // catch then skips this whole block, including the add-on check.
            PackageInfo progloveConnectInfo = getPackageManager().getPackageInfo("de.proglove.connect", 0);
            if ( progloveConnectInfo != null )
            {
                ll.addView(getDivider(1, Color.LTGRAY, MARGIN_SUB_DIV, 1, MARGIN_SUB_DIV, 1));
                ll.addView(getLabel(progloveConnectInfo.applicationInfo.loadLabel(getPackageManager()).toString(), Color.WHITE));
                ll.addView(getValue(progloveConnectInfo.versionName, Color.WHITE));

                try
                {
                    PackageInfo addonProgloveInfo = getPackageManager().getPackageInfo("com.evdazo.android.addon.proglove", 0);
                    // An exact match on this version string decides which add-on flavor is needed.
                    // That version needs a versionName containing "pgconnect", and any other
                    // version needs one without it. A mismatch adds a yellow row naming the
                    // required flavor.
                    boolean isConnect2 = "1.4.0".equals(progloveConnectInfo.versionName);
                    boolean requiredAddonInstalled = isConnect2 ? addonProgloveInfo.versionName.contains("pgconnect") : !addonProgloveInfo.versionName.contains("pgconnect");
                    if ( !requiredAddonInstalled )
                    {
                        ll.addView(getLabel("Proglove addon", Color.YELLOW));
                        ll.addView(getValue("requires addon flavor '" + (isConnect2 ? "PgConnect'" : "InsightMobile'"), Color.YELLOW));
                    }
                }
                catch ( PackageManager.NameNotFoundException ignored ) // addon is not installed
                {
                    // Reached when the companion package is installed but the add-on package is
                    // not. This is reported as a yellow warning rather than ignored.
                    ll.addView(getLabel("Proglove addon", Color.YELLOW));
                    ll.addView(getValue("Not installed", Color.YELLOW));
                }
            }
        }
        catch ( PackageManager.NameNotFoundException ignore )
        {
           // ignore - Proglove is not installed
        }

        //Warnings
        List<Pair<String,String>> warnings = AbstractAppManager.getManager().getWarnings();
        // Each warning pair is shown in yellow, with first as the label and second as the value.
        // With no warnings, a single thin divider closes the list instead.
        if ( warnings.size() != 0 )
        {
            ll.addView(getDivider(2, Color.YELLOW, MARGIN_MAIN_DIV, 2, MARGIN_MAIN_DIV, 2));

            ll.addView(getHeader(this.getResources().getString(R.string.warnings), Color.YELLOW));

            ll.addView(getDivider(2, Color.YELLOW, MARGIN_MAIN_DIV, 2, MARGIN_MAIN_DIV, 2));

            for ( Pair<String,String> warning : warnings )
            {
                ll.addView(getLabel(warning.first, Color.YELLOW));
                ll.addView(getValue(warning.second, Color.YELLOW));
                ll.addView(getDivider(1, Color.YELLOW, MARGIN_SUB_DIV, 1, MARGIN_SUB_DIV, 1));
            }
        }
        else
        {
            ll.addView(getDivider(1, Color.LTGRAY, MARGIN_SUB_DIV, 1, MARGIN_SUB_DIV, 1));
        }

        // ScrollView
        this.scroll = new ScrollView(this);
        this.scroll.addView(ll);
        // The scroll view fills the width, sits below the title bar and wraps its content height.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        lp.addRule(RelativeLayout.BELOW, R.id.titleBar);
        root.addView(this.scroll, lp);
    }

    /**
     * Takes a View so it can serve as a click handler, and simply routes to onBackPressed.
     */
    public void backButtonPressed(View v)
    {
        this.onBackPressed();
    }

    @Override
    public void onBackPressed()
    {
        // Only finishes the activity and does not call super.
        this.finish();
    }

    /**
     * The header text is uppercased with Locale.US so the result does not change with the device
     * locale. It is left-aligned with the MARGIN_MAIN_DIV indent, and its text size comes from an
     * integer resource applied through AppDimension.
     */
    private View getHeader(final String text, final int color)
    {
        TextView tv = new TextView(this);
        int px = this.getResources().getInteger(R.integer.device_info_text_size_header);
        AppDimension.DEFAULT.applyMclTextSize(px, tv);
        tv.setText(text.toUpperCase(Locale.US));
        tv.setGravity(Gravity.LEFT);
        tv.setTypeface(FontLibrary.getTypeface(FontLibrary.TAHOMA));
        tv.setTextColor(color);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        lp.setMargins(MARGIN_MAIN_DIV, 2, 0, 2);
        tv.setLayoutParams(lp);

        return tv;
    }

    /**
     * Same styling as a header but with the label text size, the text unchanged, and the deeper
     * MARGIN_SUB_DIV left indent.
     */
    private View getLabel(final String text, final int color)
    {
        TextView tv = new TextView(this);
        int px = this.getResources().getInteger(R.integer.device_info_text_size_label);
        AppDimension.DEFAULT.applyMclTextSize(px, tv);
        tv.setText(text);
        tv.setGravity(Gravity.LEFT);
        tv.setTypeface(FontLibrary.getTypeface(FontLibrary.TAHOMA));
        tv.setTextColor(color);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        lp.setMargins(MARGIN_SUB_DIV, 2, 0, 2);
        tv.setLayoutParams(lp);

        return tv;
    }

    /**
     * Right-aligned with a right margin, so each label and value pair reads as left text followed
     * by right-aligned text on the next line.
     */
    private View getValue(final String text, final int color)
    {
        TextView tv = new TextView(this);
        int px = this.getResources().getInteger(R.integer.device_info_text_size_value);
        AppDimension.DEFAULT.applyMclTextSize(px, tv);
        tv.setText(text);
        tv.setGravity(Gravity.RIGHT);
        tv.setTypeface(FontLibrary.getTypeface(FontLibrary.TAHOMA));
        tv.setTextColor(color);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        lp.setMargins(0, 2, MARGIN_SUB_DIV, 2);
        tv.setLayoutParams(lp);

        return tv;
    }

    /**
     * The height in dp is converted through AppDimension.getPixelSize, while the four margins are
     * applied as given. The line's color comes from the background color of an otherwise empty
     * ImageView.
     */
    private View getDivider(final int dp, final int color, final int ml, final int mt, final int mr, final int mb)
    {
        ImageView iv = new ImageView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                AppDimension.DEFAULT.getPixelSize(dp)
        );
        lp.setMargins(ml, mt, mr, mb);
        iv.setLayoutParams(lp);
        iv.setBackgroundColor(color);

        return iv;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // D-pad up or down scrolls by one fifth of the screen height, e.g. 1920 px gives 384 px,
        // and consumes the event. Other keys, or any key before onCreate sets scroll, go to the
        // default handling.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) && this.scroll != null)
        {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            final int height = displayMetrics.heightPixels;
            final int scrollAmount = height / 5;

            this.scroll.smoothScrollBy(0, event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP ? -scrollAmount : scrollAmount);

            return true;
        }

        return super.dispatchKeyEvent(event);
    }
}
