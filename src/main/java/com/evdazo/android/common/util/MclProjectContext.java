/*
 * Holds the state of one running project: its name, an admin flag, the application info read from
 * the app directory, display DPI and project size, exit and idle settings, and one instance each
 * of the host, scanner, RFID, NFC and message queue repositories and of LocationUserPref. The
 * constructor loads the application info and then derives the display values from it, so getters
 * reflect the app's settings from construction on. The repositories are created with the object
 * and handed out by getters, so every caller shares the same instances.
 */
package com.evdazo.android.common.util;

import com.evdazo.android.common.util.device.MessageQueueRepository;
import com.evdazo.android.common.util.nfc.NfcProfileRepository;
import com.evdazo.android.common.util.rfid.config.RfidProfileRepository;
import com.evdazo.android.common.util.scanner.ScannerProfileRepository;

public class MclProjectContext {
    private final String appName;
    private final IApplicationInfo applicationInfo;

    private boolean forceLogoffOnExit = false;
    /**
     * 0 by default, the same value MclContext reports when no context is set.
     */
    private long forceExitOnIdleTimeout = 0;

    private int DPI;
    private int projectWidth;
    private int projectHeight;
    private boolean isAdminScript = false;

    private TargetHostRepository hostRepository = new TargetHostRepository();

    private ScannerProfileRepository mclScannerProfileRepository = new ScannerProfileRepository();
    private RfidProfileRepository rfidProfileRepository = new RfidProfileRepository();
    private NfcProfileRepository nfcProfileRepository = new NfcProfileRepository();
    private MessageQueueRepository messageQueueRepository = new MessageQueueRepository();

    private LocationUserPref locationUserPref = new LocationUserPref();

    /**
     * Epoch milliseconds taken when this context is constructed.
     */
    private long startTime = System.currentTimeMillis();

    public MclProjectContext(String appName, boolean isAdmin) {
        this.appName = appName;
        // The factory may yield null; initDimensions keeps its defaults in that case.
        this.applicationInfo = ApplicationInfoFactory.build(FileUtils.getAppDirectory(appName));
        this.isAdminScript = isAdmin;

        // Must run after applicationInfo is assigned, as it reads that field.
        initDimensions();
    }

    public boolean isForceLogoffOnExit() {
        return forceLogoffOnExit;
    }

    public void setForceLogoffOnExit(boolean forceLogoffOnExit) {
        this.forceLogoffOnExit = forceLogoffOnExit;
    }

    public long getForceExitOnIdleTimeout() {
        return forceExitOnIdleTimeout;
    }

    public void setForceExitOnIdleTimeout(long forceExitOnIdleTimeout) {
        this.forceExitOnIdleTimeout = forceExitOnIdleTimeout;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * Defaults are 192 DPI and 240 by 320, kept when the info is null or not an ApplicationInfo.
     * Each value is parsed on its own, so a bad one keeps only its own default: width "480" and
     * height "abc" give 480 by 320. A null string also throws NumberFormatException and is caught
     * the same way.
     */
    private void initDimensions() {
        DPI = 192;
        projectWidth = 240;
        projectHeight = 320;

        if (applicationInfo == null) {
            return;
        }
        if (applicationInfo instanceof ApplicationInfo) {
            try {
                DPI = Integer.valueOf(((ApplicationInfo) applicationInfo).getDisplayDPI());
            }
            catch (NumberFormatException e) {
            }

            try {
                projectWidth = Integer.valueOf(((ApplicationInfo) applicationInfo).getDisplayWidth());
            }
            catch (NumberFormatException e) {
            }

            try {
                projectHeight = Integer.valueOf(((ApplicationInfo) applicationInfo).getDisplayHeight());
            }
            catch (NumberFormatException e) {
            }
        }
    }

    public IApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public int getDPI() {
        return DPI;
    }

    public int getProjectWidth() {
        return projectWidth;
    }

    public int getProjectHeight() {
        return projectHeight;
    }

    public TargetHostRepository getHostRepository() {
        return hostRepository;
    }

    public long getStartTime() {
        return startTime;
    }

    public ScannerProfileRepository getMclScannerProfileRepository() {
        return mclScannerProfileRepository;
    }


    public RfidProfileRepository getRfidProfileRepository() {
        return rfidProfileRepository;
    }

    public NfcProfileRepository getNfcProfileRepository() {
        return nfcProfileRepository;
    }


    public MessageQueueRepository getMessageQueueRepository() {
        return messageQueueRepository;
    }

    public boolean isAdminScript() {
        return isAdminScript;
    }

    public LocationUserPref getLocationUserPref() {
        return locationUserPref;
    }

    /**
     * MclContext.setContext calls this when the context is replaced by one that is not equal.
     */
    public void terminate() {

    }
}
