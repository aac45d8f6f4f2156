package com.evdazo.android.mcllauncher;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.common.util.MclProperties;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.android.common.util.ScriptParserHelper;
import com.evdazo.android.mcllauncher.events.AppLauncherEvent;
import com.evdazo.android.mcllauncher.events.AppLauncherEventType;
import com.evdazo.gui.AppDimension;
import com.evdazo.gui.FontLibrary;
import com.evdazo.intent.Const;
import com.evdazo.util.DateUtil;
import com.evdazo.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

/**
 * Full of accessors for getting config information for the app launcher.
 */
public class AppLauncherConfig
{
    private static final String TAG = "AppLauncherConfig";

    /**
     * Starts empty rather than null, so until the first successful reload every getter returns its
     * default for a missing key.
     */
    private MclProperties appLauncherProperties = new MclProperties();
    private static AppLauncherConfig INSTANCE;
    static {
        // Runs once when the class loads, so every getConfig() caller shares this one instance and
        // the watcher on the MCL base directory is running before the first config read.
        if (INSTANCE == null) {
            INSTANCE = new AppLauncherConfig();
            INSTANCE.appLauncherIniFileWatcher = new AppLauncherIniFileWatcher(FileUtils.getMclBaseDirectory().getAbsolutePath());
            INSTANCE.appLauncherIniFileWatcher.startWatching();
        }
    }

    private AppLauncherConfig()
    {
    }

    /**
     * Empties the current properties without replacing them, so getters afterwards take their
     * missing-key defaults, such as 0 from getForceExitOnIdle, rather than their no-config branch.
     */
    public void clear()
    {
        if (appLauncherProperties != null) {
            appLauncherProperties.clear();
        }
    }

    /**
     * desktop.ini wins when both files exist. Returns null when neither exists, so callers must
     * check before calling reload.
     */
    public static File getAppLauncherConfigFile()
    {
        // Possible file names. Will search in order specified and return
        // first one found.
        //  1. desktop.ini
        //  2. applauncher.ini
        File configFile = new File(FileUtils.getMclBaseDirectory(), "desktop.ini");
        if (configFile.exists()) {
            return configFile;
        }

        configFile = new File(FileUtils.getMclBaseDirectory(), "applauncher.ini");
        if (configFile.exists()) {
            return configFile;
        }

        // If neither config file is found then just return null
        return null;
    }

    /**
     * Always the instance built at class load.
     */
    public static AppLauncherConfig getConfig()
    {
        return INSTANCE;
    }

    /**
     * Reloads the AppLauncher from the provided file
     */
    public void reload(File applauncherConfigIniFile)
    {
        FileInputStream input = null;
        try
        {
            input = new FileInputStream(applauncherConfigIniFile);
            // The properties object is replaced only once the file opens. If it is missing, the
            // previous settings stay in effect.
            appLauncherProperties = new MclProperties(input);
            // Must follow the assignment above, because getKioskHomeActivity reads KioskHome
            // through getConfig() and would otherwise see the old settings.
            MclAndroidApplication.setPreferredHomeKiosk(getKioskHomeActivity());
        }
        catch (FileNotFoundException e)
        {
            Log.i("MclDroidJava", "AppLauncher config file not found ("
                                  + applauncherConfigIniFile.getAbsolutePath() + ")");
        } finally
        {
            // Also reached when the open failed and input is still null.
            IOUtils.closeQuietly(input);
        }
    }

    /**
     * Gets the name of the app to launch after login, from the UserDefaultApp setting.
     *
     * @return - name of the app to start.
     */
    public String getDefaultAfterLoginApp()
    {
        if (appLauncherProperties == null) {
            return null;
        }
        return appLauncherProperties.get("settings", "UserDefaultApp");
    }

    /**
     * Gets the idle time before the user is automatically logged off.
     *
     * @return idle time before the user is auto-logged off, or -1 if auto-logoff has been
     * disabled
     */
    public int getAutoLogoff()
    {
        // Set by operator, Operator variable
        String autoLogoffOperString = NamedVariableProvider.getInstance().getOperatorVariableValue("USR_AUTOLOGOFF");
        // The operator variable takes precedence over the file. "N" disables auto logoff. "Y" with
        // a numeric USR_AUTOLOGOFF_TIME returns that time. "Y" without a usable time, or any other
        // value, falls through to the file's AutoLogoff.
        if (autoLogoffOperString != null) {
            if ("N".equalsIgnoreCase(autoLogoffOperString)) {
                // Auto logoff disabled by operator
                return -1;
            } else if ("Y".equalsIgnoreCase(autoLogoffOperString)) {
                // Auto logoff enabled by operator
                String autoLogoffTimeOperString =
                        NamedVariableProvider.getInstance().getOperatorVariableValue("USR_AUTOLOGOFF_TIME");
                if (autoLogoffTimeOperString != null) {
                    try {
                        return Integer.valueOf(autoLogoffTimeOperString);
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        // Set in the app launcher config file
        if (appLauncherProperties == null) {
            return -1;
        }
        try {
            // A missing key reaches Integer.valueOf as null and throws, so an absent or
            // non-numeric AutoLogoff gives -1.
            return Integer.valueOf(appLauncherProperties.get("settings", "AutoLogoff"));
        } catch (Exception e) {
            // Error while parsing number
            return -1;
        }
    }

    /**
     * Determines if apps should be forced to exit instead of going to a background state
     *
     * @return True if apps should be forcefully shut down; False if the apps should be allowed to go into
     * the background state.
     */
    public boolean getForceAppExit()
    {
        if (appLauncherProperties == null) {
            return false;
        }

        String forceAppExitString = appLauncherProperties.get("settings", "ForceAppExit");

        // Only "Y" or "1" (case insensitive) enable it. "Yes" and "true" do not.
        return (forceAppExitString != null && (forceAppExitString.equalsIgnoreCase("Y")
                                               || forceAppExitString.equalsIgnoreCase("1")));
    }

    /**
     * Determines if the operator should automatically be logged off when app exits. Allowed values
     * are values starting with Y or T (case insensitive), or 1
     *
     * @return - true if operator should be logged off when app exits; false otherwise.
     */
    public boolean getForceLogoffOnExit()
    {
        // Set by operator, Operator variable
        // Turn off force logoff if auto logoff is disabled by operator
        String autoLogoffOperString = NamedVariableProvider.getInstance().getOperatorVariableValue("USR_AUTOLOGOFF");
        // An operator "N" turns this off. An operator "Y" with time 0 forces it on. A nonzero,
        // missing or non-numeric time falls through to the file setting.
        if (autoLogoffOperString != null) {
            if ("N".equalsIgnoreCase(autoLogoffOperString)) {
                // Auto logoff disabled by operator
                return false;
            } else if ("Y".equalsIgnoreCase(autoLogoffOperString)) {
                // Auto logoff enabled by operator
                String autoLogoffTimeOperString =
                        NamedVariableProvider.getInstance().getOperatorVariableValue("USR_AUTOLOGOFF_TIME");
                if (autoLogoffTimeOperString != null) {
                    try {
                        int autoLogoffTimeOper = Integer.valueOf(autoLogoffTimeOperString);
                        if (autoLogoffTimeOper == 0) {
                            return true;
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        // Set in the app launcher config file
        if (appLauncherProperties == null) {
            return false;
        }
        String forceLogoffOnExit = appLauncherProperties.get("settings", "ForceLogoffOnExit");
        // Prefix match, so "Yes", "yes", "True" and "t" all enable it. "1" must match exactly.
        return (forceLogoffOnExit != null && (forceLogoffOnExit.toUpperCase().startsWith("Y")
                                              || forceLogoffOnExit.equals("1")
                                              || forceLogoffOnExit.toUpperCase().startsWith("T")));
    }

    /**
     * Determines the idle time after which apps should be forcefully shut down
     *
     * @return The configured ForceExitOnIdle value, 0 if it is not set or not a number, or -1
     * if no config is loaded
     */
    public long getForceExitOnIdle()
    {
        if (appLauncherProperties == null) {
            return -1;
        }

        try {
            // A missing key throws inside Long.valueOf, so unset and non-numeric both give 0.
            return Long.valueOf(appLauncherProperties.get("settings", "ForceExitOnIdle"));
        } catch (Exception e) {
            // Error while parsing number
            return 0;
        }
    }

    /**
     * Gets the wallpaper image file defined in an app launcher config file or the desktop_Wallpaper.png file.
     */
    public File getWallpaperImg(Context context)
    {
        String wallpaper = appLauncherProperties == null ? null : appLauncherProperties.get("settings", "Wallpaper");
        if (!StringUtil.isEmpty(wallpaper)) {
            // Bare names are resolved against the MCL directory, e.g. "bg.png" becomes
            // "<MCL>bg.png". Values already starting with a "<" location prefix are used
            // unchanged.
            if (!wallpaper.startsWith("<")) {
                wallpaper = "<MCL>" + wallpaper;
            }

            // A configured wallpaper that does not exist on disk falls back to
            // desktop_Wallpaper.png rather than failing.
            File wallpaperFile = new File(MclEngineProxy.GetFileLocation(wallpaper));
            if (wallpaperFile.exists()) {
                return wallpaperFile;
            }
        }

        // If we have made it here and the desktop_Wallpaper.png image exists then
        // we should use that

        File wallpaperPngFile = new File(MclEngineProxy.GetFileLocation("<MCL>desktop_Wallpaper.png"));
        if (wallpaperPngFile.exists()) {
            return wallpaperPngFile;
        }

        return null;
    }

    /**
     * Returns the color to use as the background of the app launcher. The background color should be used
     * when a Wallpaper image is not available or set.
     *
     * @return - the background color
     */
    public int getBackgroundColor()
    {
        String backgroundColor = appLauncherProperties == null ? null : appLauncherProperties.get("settings",
                                                                                                   "BackgroundColor");
        if (!StringUtil.isEmpty(backgroundColor)) {
            try {
                return ScriptParserHelper.mclColorToInt(backgroundColor);
            } catch (ScriptParserHelper.ParsingException e) {
                Log.e(TAG, "Could not parse background color", e);
            }
        }
        // Used when BackgroundColor is unset or cannot be parsed.
        return Color.rgb(50, 50, 50);
    }

    /**
     * Returns the text to use as the title for the app_launcher
     *
     * @return Returns the text to use as the title for the app_launcher
     */
    public String getTitle(Context context)
    {
        String title =
                appLauncherProperties == null ? null : appLauncherProperties.get("settings", "Title");
        if (title != null) {
            // Resolve &{name} named variables
            Pattern p = Pattern.compile("\\&\\{(.+?)\\}");
            Matcher m = p.matcher(title);

            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                String var = MclEngineProxy.GetNamedVariable(m.group(1));
                if (var != null) {
                    // Escape for Matcher.appendReplacement()
                    var = var.replace("\\", "\\\\").replace("$", "\\$");
                }
                if (var == null) {
                    // Leave unresolved variables as entered.
                    var = "&{" + m.group(1) + "}";
                }

                m.appendReplacement(sb, var);
            }
            m.appendTail(sb);
            title = sb.toString();

            // If the name cannot be fetched, then build the name
            // that will be generated.
            String SYS_ID_NAME = NamedVariableProvider.getInstance().getSYS_ID_NAME();
            // "?" is treated the same as no name, and the name is built from the device instead.
            if (SYS_ID_NAME == null || "?".equals(SYS_ID_NAME)) {
                SYS_ID_NAME = NamedVariableProvider.buildSYS_ESN(context);
            }

            // Resolve SYS_ID_NAME
            title = title.replace("&{SYS_ID_NAME}", SYS_ID_NAME);

            return title;
        } else {
            // Used only when Title is absent. A blank Title still goes through substitution and is
            // returned blank.
            return "App Desktop";
        }
    }

    /**
     * Gets the typeface for the App Launcher's title. If a font for the title is not specified then the Tahoma font
     * is used.
     *
     * @return - the typeface to use
     */
    public Typeface getTitleFont()
    {
        String titleFont =
                appLauncherProperties == null ? null : appLauncherProperties.get("settings", "TitleFont");

        if (!StringUtil.isEmpty(titleFont)) {
            // Typeface is in form <type face>, <size>
            int commaIdx = titleFont.indexOf(',');
            // Needs a non-empty face before the first comma. "Arial, 20" gives "Arial", while
            // "Arial" alone or ", 20" fall back to Tahoma.
            if (commaIdx > 0) {
                String typeFace = titleFont.substring(0, commaIdx).trim();
                
                return FontLibrary.getTypeface(FontLibrary.TypefaceKey.named(typeFace).build());
            }
        }

        //We only get here if we didn't have a typeface in the ini
        //So we will use the default Tahoma typeface
        return FontLibrary.getTypeface(FontLibrary.TAHOMA);
    }

    /**
     * Gets the font size from the TitleFont property. If the property or size is not specified the default
     * title font size resource is returned.
     *
     * @return - the font size to use
     */
    public int getTitleFontSize()
    {
        String titleFont =
                appLauncherProperties == null ? null : appLauncherProperties.get("settings", "TitleFont");
        if (!StringUtil.isEmpty(titleFont)) {
            // Typeface is in form <type face>, <size>
            int commaIdx = titleFont.indexOf(',');
            if (commaIdx > 0) {
                // Everything after the first comma is the size, e.g. "Arial, 20" gives 20. A
                // non-numeric size logs and falls back to the resource default.
                String size = titleFont.substring(commaIdx + 1).trim();

                try {
                    return Integer.parseInt(size);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "", e);
                }
            }
        }

        return MclAndroidApplication
                .getAppContext()
                .getResources()
                .getInteger(R.integer.device_info_title_font_size_default);
    }

    /**
     * Get the amount of height to reserve for the title bar based on the font size of the title. The title height
     * is multiplied by 1.5 so that there is some padding on the top / bottom.
     */
    public int getTitleBarHeight()
    {
        // Integer arithmetic, multiplied before dividing: size 20 gives 30, and size 15 gives 22
        // (22.5 truncated).
        return getTitleFontSize() * 3 / 2;
    }

    /**
     * Gets the color to use for the title bar. Black is used as a default color if no
     * color was specified.
     *
     * @return - the color to use
     */
    public Integer getTitleColor()
    {
        String titleColor =
                appLauncherProperties == null ? null : appLauncherProperties.get("settings", "TitleColor");
        if (!StringUtil.isEmpty(titleColor)) {
            try {
                return ScriptParserHelper.mclColorToInt(titleColor);
            } catch (ScriptParserHelper.ParsingException e) {
                Log.e(TAG, "Could not parse title color", e);
            }
        }
        // Used when TitleColor is unset or cannot be parsed.
        return Color.BLACK;
    }

    public String getExitPassword()
    {
        // Reload first so that any modifications to the config file are picked up
        File configFile = AppLauncherConfig.getAppLauncherConfigFile();
        if (configFile != null && configFile.exists()) {
            // Re-reads the file on every call, so an edited password takes effect without waiting
            // for the watcher. This also replaces every other setting and updates the preferred
            // kiosk home.
            reload(configFile);
        }

        String exitPassword =
                appLauncherProperties == null ? null : appLauncherProperties.get("settings", "ExitPassword");

        // Passwords longer than 9 characters are rejected
        if (exitPassword != null && exitPassword.length() > 9) {
            return null;
        }

        // Try parsing the exitPassword as an integer. If it cannot be parsed (i.e. not a number)
        // then we will return null
        if (exitPassword != null && exitPassword.length() > 0) {
            try {
                // Only validates the value. The original string is returned, so leading zeros such
                // as "0123" are kept. A sign such as "-12" also passes.
                Integer.valueOf(exitPassword);
            } catch (NumberFormatException nfe) {
                return null;
            }
        }

        return exitPassword;
    }

    public String getTitleBackground()
    {
        return appLauncherProperties == null ? null :
               appLauncherProperties.get("settings", "TitleBackground");
    }

    public String getLoginApplication()
    {
        return appLauncherProperties == null ? null :
               appLauncherProperties.get("settings", "LoginApplication");
    }

    public Typeface getAppNameFont()
    {
        String font = appLauncherProperties == null ? null : appLauncherProperties.get("settings", "AppNameFont");
        // Same "<type face>, <size>" layout as TitleFont, falling back to Tahoma when no face
        // precedes a comma.
        if (!StringUtil.isEmpty(font)) {
            // Typeface is in form <type face>, <size>
            int commaIdx = font.indexOf(',');
            if (commaIdx > 0) {
                String typeFace = font.substring(0, commaIdx).trim();

                return FontLibrary.getTypeface(FontLibrary.TypefaceKey.named(typeFace).build());
            }
        }
        
        //We only get here if we didn't have a typeface in the ini
        //So we will use the default Tahoma typeface
        return FontLibrary.getTypeface(FontLibrary.TAHOMA);
    }

    public int getAppNameFontSize()
    {
        String appNameFont =
                appLauncherProperties == null ? null : appLauncherProperties.get("settings", "AppNameFont");
        if (!StringUtil.isEmpty(appNameFont)) {
            // Typeface is in form <type face>, <size>
            int commaIdx = appNameFont.indexOf(',');
            if (commaIdx > 0) {
                String size = appNameFont.substring(commaIdx + 1).trim();

                try {
                    return Integer.parseInt(size);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "", e);
                }
            }
        }

        // Default when AppNameFont is unset, has no face before a comma, or has a non-numeric
        // size.
        return 16;
    }

    private static float getDIPTextSize(int size)
    {
        // Converts a size to dip. For example, size 12 at 160 dpi gives 12*192*160/(160*72) = 32.
        // All operands are multiplied before dividing.
        return size * 192 * 160 / (AppDimension.deviceDpi * 72);
    }

    public Integer getAppNameColor()
    {
        String appNameColor = appLauncherProperties == null ? null :
                              appLauncherProperties.get("settings", "AppNameColor");
        if (!StringUtil.isEmpty(appNameColor)) {
            try {
                return ScriptParserHelper.mclColorToInt(appNameColor);
            } catch (ScriptParserHelper.ParsingException e) {
                Log.e(TAG, "Could not parse app name color");
            }
        }
        // Used when AppNameColor is unset or cannot be parsed.
        return Color.rgb(220, 220, 220);
    }

    public Integer getSelectedAppNameColor()
    {
        String appNameColor = appLauncherProperties == null ? null :
                              appLauncherProperties.get("settings", "AppNameSelectedColor");
        if (!StringUtil.isEmpty(appNameColor)) {
            try {
                return ScriptParserHelper.mclColorToInt(appNameColor);
            } catch (ScriptParserHelper.ParsingException e) {
                Log.e(TAG, "Could not parse selected app name color");
            }
        }
        // Used when AppNameSelectedColor is unset or cannot be parsed.
        return Color.rgb(255, 255, 255);
    }

    /**
     * Gets the time formatter built from the TimeFormat setting.
     *
     * @return - the time formatter, or null if no time format is set
     */
    public DateFormat getTimeFormatter()
    {
        String format =
                appLauncherProperties == null ? null : appLauncherProperties.get("settings", "TimeFormat");
        if (!StringUtil.isEmpty(format)) {
            // Returns null rather than a default when TimeFormat is unset, so callers must handle
            // a missing formatter.
            return DateUtil.buildDateFormatFromMclMDFPattern(format);
        }
        return null;
    }

    /**
     * Gets the date format pattern from the DateFormat setting.
     *
     * @return - the date format pattern, or "%LONG%" if none is set
     */
    public String getDateFormatter()
    {
        String format =
                appLauncherProperties == null ? null : appLauncherProperties.get("settings", "DateFormat");
        //If no format is specified then we will use the long pattern format
        if (StringUtil.isEmpty(format)) {
            // Returns a pattern string, not a DateFormat, unlike getTimeFormatter.
            format = "%LONG%";
        }
        return format;
    }

    /**
     * Gets the auto start application from the app launcher config if one is set
     *
     * @return app name or null if one is not set
     */
    public String getAutoStartApplication()
    {
        return appLauncherProperties == null ? null : appLauncherProperties.get("settings", "AutoStart");
    }

    /**
     * Gets the auto start delay property from the app launcher config
     */
    public Integer getAutoStartDelayMs()
    {
        if (appLauncherProperties == null) {
            return null;
        }
        String delayString = appLauncherProperties.get("settings", "AutoStartDelay");
        // "N" disables the delay explicitly, the same as leaving it unset. A value such as "500"
        // gives 500.
        if (StringUtil.isEmpty(delayString) || delayString.equalsIgnoreCase("N")) {
            return null;
        }

        try {
            return Integer.parseInt(delayString);
        } catch (NumberFormatException e) {
            Log.w("MclDroidJava",
                    "Cannot parse AutoStartDelay '" + delayString + "'. Returning null", e);
            return null;
        }
    }


    public List<AppLauncherEvent> getEvents()
    {
        List<AppLauncherEvent> events = new ArrayList<AppLauncherEvent>();
        if (appLauncherProperties == null) {
            return events;
        }

        // Each key in [EVENTS] names an event whose details live in its own section. For example,
        // an entry with value Sync is read from [EVENTS.Sync].
        Set<String> eventNames = appLauncherProperties.getSectionKeys("EVENTS", true);
        if (eventNames != null) {
            for (String key : eventNames) {

                String name = appLauncherProperties.get("EVENTS", key);
                AppLauncherEventType eventType = AppLauncherEventType
                        .get(appLauncherProperties.get("EVENTS." + name, "Type"));
                String appName = appLauncherProperties.get("EVENTS." + name, "AppName");

                // Events with an unknown Type or no AppName are dropped silently.
                if (eventType == null || StringUtil.isEmpty(appName)) {
                    continue;
                }

                int intervalMs = 0;
                boolean runOnStart = false;

                String intervalString = null;
                switch (eventType) {
                    case ONPOWER:
                        intervalString = appLauncherProperties.get("EVENTS." + name, "UseTimer");
                        // Power events always run on start. UseTimer, when given, sets their
                        // repeat interval.
                        runOnStart = true;
                        break;
                    case ONTIMER:
                        intervalString = appLauncherProperties.get("EVENTS." + name, "Interval");
                        String powerReqString =
                                appLauncherProperties.get("EVENTS." + name, "PowerRequired");
                        // Boolean.valueOf is true only for "true" (any case), so "Y" or "1" here
                        // gives false.
                        runOnStart = Boolean.valueOf(powerReqString);
                        break;
                }

                if (intervalString != null) {
                    try {
                        // An unparseable interval is logged and left at 0, and the event is still
                        // added.
                        intervalMs = Integer.valueOf(intervalString);
                    } catch (NumberFormatException e) {
                        Log.w("MclDroidJava", "Cannot parse interval '"
                                              + intervalString + "' for event "
                                              + name, e);
                    }
                }

                events.add(new AppLauncherEvent(name, appName, eventType, intervalMs, runOnStart));
            }
        }

        return events;
    }

    private Bitmap loggedIn;

    public Bitmap getLoginAppLoggedInIcon()
    {
        // Decoded once and cached for this instance. Later reloads do not replace a cached icon,
        // but a failed attempt is retried on the next call.
        if (loggedIn == null) {

            if (appLauncherProperties == null) {
                return null;
            }

            String loggedInFile = appLauncherProperties.get("settings", "LoggedInIcon");
            if (loggedInFile == null || loggedInFile.length() == 0) {
                return null;
            }

            // Same bare-name rule as Wallpaper: names without a "<" prefix are resolved under
            // <MCL>.
            if (!loggedInFile.startsWith("<")) {
                loggedInFile = "<MCL>" + loggedInFile;
            }

            File file = new File(MclEngineProxy.GetFileLocation(loggedInFile));
            if (!file.exists()) {
                return null;
            }

            try {
                loggedIn = BitmapFactory.decodeStream(new FileInputStream(file));
            } catch (FileNotFoundException e) {
                Log.e("MclDroidJava", "Error while reading LoggedIn icon");
                return null;
            }
        }
        return loggedIn;
    }

    private Bitmap loggedOut;

    public Bitmap getLoginAppLoggedOutIcon()
    {
        // Decoded once and cached for this instance. Later reloads do not replace a cached icon,
        // but a failed attempt is retried on the next call.
        if (loggedOut == null) {

            if (appLauncherProperties == null) {
                return null;
            }

            String loggedOutFile = appLauncherProperties.get("settings", "LoggedOutIcon");
            if (loggedOutFile == null || loggedOutFile.length() == 0) {
                return null;
            }

            if (!loggedOutFile.startsWith("<")) {
                loggedOutFile = "<MCL>" + loggedOutFile;
            }

            File file = new File(MclEngineProxy.GetFileLocation(loggedOutFile));
            if (!file.exists()) {
                return null;
            }

            try {
                loggedOut = BitmapFactory.decodeStream(new FileInputStream(file));
            } catch (FileNotFoundException e) {
                Log.e("MclDroidJava", "Error while reading LoggedOut icon");
                return null;
            }
        }
        return loggedOut;
    }

    private AppLauncherIniFileWatcher appLauncherIniFileWatcher;

    /**
     * Returns false if remote screen authentication is disabled (N or 0).
     * (note: if no value is set, this method returns true)
     */
    public boolean isRemoteScreenAuthenticationRequired()
    {
        if (appLauncherProperties == null) {
            return true;
        }

        String remoteAuthentication =
                appLauncherProperties.get("remotescreen", "Authentication");
        // Only "N" or "0" (case insensitive) disable it. Unset or any other value keeps
        // authentication on.
        return remoteAuthentication == null || !
                (remoteAuthentication.equalsIgnoreCase("N") || remoteAuthentication
                        .equalsIgnoreCase("0"));
    }

    public String getRemoteAcquisitionMode()
    {
        if (appLauncherProperties == null) {
            return null;
        }

        return appLauncherProperties.get("remotescreen", "AcquisitionMode");
    }

    public boolean isRemoteScreenServerAutoStart()
    {
        if (appLauncherProperties == null) {
            return true;
        }

        String remoteAutoStartString =
                appLauncherProperties.get("remotescreen", "AutoStart");
        // Only "N" disables it. Unlike Authentication, "0" keeps auto start on.
        return remoteAutoStartString == null || !
                (remoteAutoStartString.equalsIgnoreCase("N"));
    }

    public boolean isRemoteScreenControlFromMenu()
    {
        if (appLauncherProperties == null) {
            return false;
        }

        String showMenuEntryString =
                appLauncherProperties.get("remotescreen", "ShowMenuEntry");
        // Off unless set to "Y" or "1".
        return showMenuEntryString != null && (showMenuEntryString
                .equalsIgnoreCase("Y") || showMenuEntryString.equalsIgnoreCase("1"));
    }

    public boolean isIncludeMetadata()
    {
        if (appLauncherProperties == null) {
            return false;
        }

        String currentStringValue = appLauncherProperties.get("remotescreen", "IncludeMetadata");
        // Off unless set to "Y" or "1".
        return currentStringValue != null && (currentStringValue.equalsIgnoreCase("Y")
                                              || currentStringValue.equalsIgnoreCase("1"));
    }

    public Integer getRemoteScreenQuality()
    {
        if (appLauncherProperties == null) {
            return null;
        }

        String strValue = appLauncherProperties.get("remotescreen", "Quality");
        if (strValue != null) {
            try {
                // Null when unset or non-numeric, leaving the default to the caller. The Ratio,
                // MaxDuration and Port getters follow the same rule.
                return new Integer(strValue);
            } catch (NumberFormatException ignore) {
            }
        }
        return null;
    }

    public Integer getRemoteScreenRatio()
    {
        if (appLauncherProperties == null) {
            return null;
        }

        String strValue = appLauncherProperties.get("remotescreen", "Ratio");
        if (strValue != null) {
            try {
                return new Integer(strValue);
            } catch (NumberFormatException ignore) {
            }
        }
        return null;
    }

    public boolean isRemoteScreenControlEnabled()
    {
        if (appLauncherProperties == null) {
            return true;
        }

        String controlString =
                appLauncherProperties.get("remotescreen", "Control");
        // Only "N" disables control. Unset or any other value enables it.
        return controlString == null || !controlString.equalsIgnoreCase("N");

    }

    public Integer getRemoteScreenMaxDuration()
    {
        if (appLauncherProperties == null) {
            return null;
        }

        String strValue = appLauncherProperties.get("remotescreen", "MaxDuration");
        if (strValue != null) {
            try {
                return new Integer(strValue);
            } catch (NumberFormatException ignore) {
            }
        }
        return null;
    }

    public Integer getRemoteScreenPort()
    {
        if (appLauncherProperties == null) {
            return null;
        }

        String strValue = appLauncherProperties.get("remotescreen", "Port");
        if (strValue != null) {
            try {
                return new Integer(strValue);
            } catch (NumberFormatException ignore) {
            }
        }
        return null;
    }

    public String getRemoteScreenPin()
    {
        return appLauncherProperties == null ? null :
               appLauncherProperties.get("remotescreen", "Pin");
    }

    /**
     * Gets the ComponentName representing the kiosk's home. If a custom
     * KioskHome activity is defined this will be used. Otherwise, the default
     * MCL-Droid LoadingAlias class will be used.
     *
     * @return the kiosk home component
     */
    public static ComponentName getKioskHomeActivity()
    {
        String customKioskHome = getConfig().getCustomKioskHome();
        if (customKioskHome == null) {
            // Used whenever KioskHome is unset, blank or has no ';'.
            return new ComponentName(Const.getLauncherPackageName(), "com.evdazo.android" +
                                                                     ".mcllauncher.LoadingAlias");
        }

        // Key should have two value separated by ';'. Value one should be the
        // component package name and value two should be the full canonical
        // class name. i.e. KioskHome = com.mcl.app;com.mcl.app.SomeActivity

        String[] values = customKioskHome.trim().split(";");

        // The part before the first ';' is the package and the part after it is the class.
        return new ComponentName(values[0], values[1]);
    }

    public String getCustomKioskHome()
    {
        // Default (null) is MCL-Droid LoadingAlias
        if (appLauncherProperties == null) {
            return null;
        }
        String customKioskHome = appLauncherProperties.get("settings", "KioskHome");
        // A blank value counts as unset.
        if ((customKioskHome == null || customKioskHome.trim().length() == 0)) {
            return null;
        } else {
            // Check if format is package;classname
            if (customKioskHome.indexOf(";") == -1) {
                return null;
            }
            // Returned untrimmed. getKioskHomeActivity trims it before splitting.
            return customKioskHome;
        }
    }
}
