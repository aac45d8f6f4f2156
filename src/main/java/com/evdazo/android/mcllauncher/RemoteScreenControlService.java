/*
 * Starts, stops and monitors a remote screen session that runs in a separate service, in either
 * LAN server mode or broker client mode, chosen by the "mode" extra of each start command.
 * onStartCommand builds an explicit intent for the matching service with setupRemoteScreenIntent,
 * fills it with acquisition extras, binds through one of two static ServiceConnection objects and
 * starts the service. When a positive max duration is given, it posts a delayed ACQUISITION_STOP
 * back to this service on a per-mode main-thread handler. Every later command for the same mode
 * cancels that pending stop first. Static state shared across calls holds the two connections,
 * whose service field is set on connect and cleared on disconnect or stop, and the last generated
 * password.
 */
package com.evdazo.android.mcllauncher;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.android.remotescreen.IRemoteScreenBrokerClientService;
import com.evdazo.android.remotescreen.IRemoteScreenLANServerService;
import com.evdazo.android.remotescreen.RemoteScreenUtils;
import com.evdazo.intent.Const;

import java.security.SecureRandom;
import java.util.List;

/**
 * Control RemoteScreen service
 */
public class RemoteScreenControlService extends Service {

    /**
     * Unique id for remote screen actions
     */
    private final static int NOTIFICATION_ID = 654474;
    /**
     * One main-looper handler per mode, so cancelling the pending stop of one mode leaves a stop
     * scheduled for the other mode in place.
     */
    private static Handler stopRemoteScreenHandlerServerMode = new Handler(Looper.getMainLooper());
    private static Handler stopRemoteScreenHandlerBrokerMode = new Handler(Looper.getMainLooper());
    /**
     * Written only by setPinCodeIfRequired; null when authentication is not required, otherwise
     * the generated or supplied PIN used when a start command carries no password extra.
     */
    private static String randomPassword = null;
    // Connections to the LAN server and broker client services
    private static RemoteScreenLANServerServiceConnection remoteScreenLANServerServiceConnection = new RemoteScreenLANServerServiceConnection();
    /**
     * Static so the static status methods and later start commands reuse the same registration;
     * unbindService must receive this exact object to release the binding.
     */
    private static RemoteScreenBrokerClientServiceConnection remoteScreenBrokerClientServiceConnection = new RemoteScreenBrokerClientServiceConnection();
    /**
     * The binder handed to every client by onBind; isHealthy blocks the calling binder thread for
     * up to about 2 seconds (100 waits of 20 ms) until the session for the intent's mode reports
     * running.
     */
    private final IRemoteControlService.Stub _binder = new IRemoteControlService.Stub() {
        /**
         * Returns if the corresponding service is healthy or not. It will be used to just make sure it is running.
         * @param intent with the mode parameter.
         * @return if the service is running or not.
         */
        @Override
        public boolean isHealthy(Intent intent) {
            int retryCount = 0;
            // try this 100 times and sleep 20ms per time
            Object[] obj = new Object[0];
            // The loop ends early as soon as the remote service reports running, so a healthy
            // session usually answers after one check.
            while (retryCount < 100 && !isRemoteScreenRunning(intent)) {
                // Object.wait needs the monitor held; the array is local, so no other code can
                // notify it and each wait simply times out after 20 ms.
                synchronized (obj) {
                    try {
                        obj.wait(20);
                    } catch (InterruptedException e) {
                        // An interrupt is only logged; the retry still counts, so the loop cannot
                        // spin forever.
                        Log.e("MclDroidJava", "Interrupted while checking healthy remote screen");
                    }
                    retryCount++;
                }
            }
            // One last check after the loop, so the answer reflects the state even when all 100
            // retries were used.
            return isRemoteScreenRunning(intent);
        }
    };

    public RemoteScreenControlService() {
    }

    /**
     * Checks if service is running in server mode
     * @return true if service is running in server mode, false otherwise
     */
    public static boolean isServerModeRunning() {
        // Only tells whether a binder proxy is held; unlike isAlive it makes no remote call to ask
        // whether the server is actually running.
        return remoteScreenLANServerServiceConnection.service != null;
    }

    /**
     * Checks port number on which service will run
     * @return port Number on which service will run
     */
    public static String getRemoteScreenPort() {
        try {
            // Remote call on the bound LAN server; the int port is turned into a string, and a
            // remote failure is reported as "!" instead of a number.
            return "" + remoteScreenLANServerServiceConnection.service.getPort();
        } catch (RemoteException e) {
            return "!";
        }
    }

    /**
     * Builds the explicit intent shared by bind, start and stop. isServer picks the LAN server
     * class, otherwise the broker client class, both in the launcher package. Autofit and MJPEG
     * flags are added only when the engine parameter service exists.
     */
    public static Intent setupRemoteScreenIntent(boolean isServer) {
        Intent remoteScreenIntent = new Intent();
        remoteScreenIntent.putExtra("mclLauncherPackageName", Const.getLauncherPackageName());
        remoteScreenIntent.putExtra("mclEnginePackageName", Const.getEnginePackageName());
        if (MclEngineProxy.GetParameterService() != null) {
            remoteScreenIntent.putExtra("defaultAutoFit",
                    MclEngineProxy.GetParameterService().GetAsBool("remote.autofit", false));
            remoteScreenIntent.putExtra("useMjpegStream",
                    MclEngineProxy.GetParameterService().GetAsBool("remote.mjpeg", false));
        }
        remoteScreenIntent.setComponent(new ComponentName(Const.getLauncherPackageName(),
                isServer ? "com.evdazo.android.remotescreen.RemoteScreenLANServerService" : "com.evdazo.android.remotescreen.RemoteScreenBrokerClientService"));
        // set operator name
        if (NamedVariableProvider.isLogged()) {
            String userName = NamedVariableProvider.getInstance().getOperatorVariableValue("USR_NAME");
            String userId = NamedVariableProvider.getInstance().getOperatorVariableValue("USR_ID");
            if ((userName == null || userName.length() == 0)
                    && (userId == null || userId.length() == 0)) {
                remoteScreenIntent.putExtra("operator", "?");
            } else if (userName == null || userName.length() == 0) {
                remoteScreenIntent.putExtra("operator", userId);
            } else {
                if (userId != null && userId.length() != 0) {
                    remoteScreenIntent.putExtra("operator", userName + " (" + userId + ")");
                } else {
                    remoteScreenIntent.putExtra("operator", userName);
                }
            }
        }
        // set device name
        remoteScreenIntent.putExtra("deviceName", NamedVariableProvider.getInstance().getSYS_ID_NAME());
        // set platform code
        remoteScreenIntent.putExtra("platformCode", NamedVariableProvider.getInstance().MCL_PLATFORM);

        return remoteScreenIntent;
    }

    /**
     * Generate a random 6-digit number for the password
     *
     * @param pinCode the customized pin code when stated, a randomly generated number if not
     */
    private static void setPinCodeIfRequired(String pinCode) {
        // When authentication is off, the stored password is cleared. Otherwise
        // nextInt(900000)+100000 yields a 6-digit value from 100000 (draw 0) to 999999 (draw
        // 899999), and a non-null pinCode takes precedence over it.
        if (!AppLauncherConfig.getConfig().isRemoteScreenAuthenticationRequired()) {
            randomPassword = null;
        } else {
            int random = new SecureRandom().nextInt(900000) + 100000;
            randomPassword = "" + (pinCode != null ? pinCode : random);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The same binder serves every bind request, whatever intent was used.
        return _binder;
    }

    public void onCreate() {
        // Promotes the service to the foreground with a remote screen notification before any
        // start command is handled.
        super.onCreate();

        // Move to foreground
        startForeground(786486322, RemoteScreenUtils.remoteScreenNotificationBuilder(this.getApplicationContext(), 0, "Server running...").build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 1st line is to always establish a default mode (server)
        String mode = intent.getStringExtra("mode");
        // A missing or empty mode falls back to SERVER; any other value not equal to SERVER,
        // ignoring case, selects the broker client service.
        if (mode == null || mode.length() == 0) {
            mode = "SERVER";
        }
        String action = intent.getAction();
        Log.d("MclRemote", "RemoteScreenControlService receive onStartCommand : " + action + "/" + mode);

        // Get Intent to control the corresponding instance of RemoteScreen service
        Intent remoteScreenIntent = setupRemoteScreenIntent("SERVER".equalsIgnoreCase(mode));

        // Runs for both start and stop commands, so a new command discards an earlier scheduled
        // stop for this mode instead of letting it end the new session.
        cancelServiceStopIntent(mode);

        if ("com.evdazo.android.ACQUISITION_START".equals(action)) {
            // Extract extra information
            Integer maxDuration = intent.getIntExtra("maxduration", -1);
            Integer rate = intent.getIntExtra("rate", -1);
            Integer paramRemoteScreenQuality = AppLauncherConfig.getConfig().getRemoteScreenQuality();
            Integer paramRemoteScreenRatio = AppLauncherConfig.getConfig().getRemoteScreenRatio();
            // Precedence is the intent extra, then the launcher configuration, then -1 meaning not
            // set.
            Integer ratio = intent.getIntExtra("ratio", paramRemoteScreenRatio != null ? paramRemoteScreenRatio : -1);
            Integer quality = intent.getIntExtra("quality", paramRemoteScreenQuality != null ? paramRemoteScreenQuality : -1);
            String mime = intent.getStringExtra("mime");
            String secure = intent.getStringExtra("secure");
            String password = intent.getStringExtra("password");
            String headers = intent.getStringExtra("headers");

            // Without a caller password, a PIN is generated; it stays null when authentication is
            // not required, and is then not forwarded.
            if (password == null) {
                setPinCodeIfRequired(null);
                password = randomPassword;
            }

            String url = intent.getStringExtra("url");
            String acquisitionMode = intent.getStringExtra("acquisitionMode");
            String auth = intent.getStringExtra("auth");
            String control = intent.getStringExtra("control");
            Integer port = intent.getIntExtra("port", -1);
            Double minFpm = intent.getDoubleExtra("minFpm", -1.0);
            Double minFps = intent.getDoubleExtra("minFps", -1.0);
            Double maxFps = intent.getDoubleExtra("maxFps", -1.0);
            Double maxFpm = intent.getDoubleExtra("maxFpm", -1.0);

            // Prepare parameters
            populateIntentParameters(remoteScreenIntent, maxDuration, rate, ratio, quality, mime, password,
                    port, url, auth, (control != null && control.equalsIgnoreCase("Y")),
                    (secure == null || secure.equalsIgnoreCase("Y")), acquisitionMode, headers,
                    minFpm, minFps, maxFps, maxFpm);

            // Bind to the RemoteScreen service
            MclAndroidApplication.getAppContext().bindService(remoteScreenIntent,
                    "SERVER".equalsIgnoreCase(mode) ? remoteScreenLANServerServiceConnection : remoteScreenBrokerClientServiceConnection,
                    Context.BIND_AUTO_CREATE);
            // The bind has already been requested; the service is only started and a stop only
            // scheduled when the explicit component resolves to an installed service, otherwise
            // just a log line results.
            List<ResolveInfo> intentServices = getPackageManager().queryIntentServices(remoteScreenIntent, 0);
            if (intentServices.size() > 0) {
                // Start the service
                MclAndroidApplication.getAppContext().startService(remoteScreenIntent);
                // maxDuration is in minutes; zero or negative means no automatic stop.
                if (maxDuration != null && maxDuration > 0) {
                    // if maxDuration has been passed, we have to schedule a "STOP" to stop the acquisition
                    scheduleServiceStop(mode, maxDuration);
                }
            } else {
                // we have no apk
                Log.i("MclDroidJava", "RemoteScreen.apk not installed");
            }
        } else {
            // we don't have receive an ACQUISITION_START -> let's stop the service
            try {
                // unbindService throws IllegalArgumentException for a connection that was never
                // bound, which is caught so the stop still proceeds.
                MclAndroidApplication.getAppContext().unbindService("SERVER".equalsIgnoreCase(mode) ? remoteScreenLANServerServiceConnection : remoteScreenBrokerClientServiceConnection);
            } catch (IllegalArgumentException ex) {
                Log.w("MclDroidJava", "Cannot stop service: it is not started (" + action + ")");
            }
            // Reset the service reference of the stopped mode
            if ("SERVER".equalsIgnoreCase(mode)) {
                // Cleared by hand because Android does not call onServiceDisconnected on an
                // explicit unbind, so status checks would otherwise still see the old proxy.
                remoteScreenLANServerServiceConnection.service = null;
            } else {
                remoteScreenBrokerClientServiceConnection.service = null;
            }
            // Stops the service through the same explicit component that was bound and started.
            MclAndroidApplication.getAppContext().stopService(remoteScreenIntent);
        }

        // If the process is killed, the system restarts this service and redelivers the last
        // intent, repeating that start or stop.
        return START_REDELIVER_INTENT;
    }

    /**
     * If requested by a max duration schedule remote screen stopping after a specified timeout
     *
     * @param maxDuration timeout in minutes
     */
    private static void scheduleServiceStop(final String mode, Integer maxDuration) {
        // Converts minutes to milliseconds, for example 5 minutes gives 300000 ms.
        long millis = maxDuration * 60000;
        if (millis == 0)
            return;
        // Any action other than ACQUISITION_START reaches the stop branch of onStartCommand; the
        // mode extra makes it stop the same mode that was started.
        final Intent theIntent = new Intent("com.evdazo.android.ACQUISITION_STOP");
        theIntent.setComponent(new ComponentName(MclAndroidApplication.applicationContext.getPackageName(), RemoteScreenControlService.class.getName()));
        theIntent.putExtra("mode", mode);
        Runnable stopThread = new Runnable() {
            @Override
            public void run() {
                MclAndroidApplication.getAppContext().startService(theIntent);
            }
        };
        // Posted on the handler of its own mode so that cancelServiceStopIntent for that mode can
        // remove it.
        if ("SERVER".equalsIgnoreCase(mode)) {
            stopRemoteScreenHandlerServerMode.postDelayed(stopThread, millis);
        } else {
            stopRemoteScreenHandlerBrokerMode.postDelayed(stopThread, millis);
        }
    }

    /**
     * Cancels any pending scheduled stop for the given mode
     */
    private static void cancelServiceStopIntent(String mode) {
        if ("SERVER".equalsIgnoreCase(mode)) {
            // A null token removes every pending runnable and message of this handler, which only
            // ever holds scheduled stops.
            stopRemoteScreenHandlerServerMode.removeCallbacksAndMessages(null);
        } else {
            stopRemoteScreenHandlerBrokerMode.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Put a bunch of parameters into the Intent needed for a Remote Screen acquisition,
     * if any parameter has a "null" value will not be set.
     *
     * @param intent         Intent to populate
     * @param maxDuration    max duration
     * @param rate           rate
     * @param quality        quality
     * @param mime           mime
     * @param port           port
     * @param url            url
     * @param auth           auth
     * @param controlEnabled control enabled flag
     */
    private static void populateIntentParameters(Intent intent, Integer maxDuration, Integer rate, Integer ratio, Integer quality, String mime, String password,
                                                 Integer port, String url, String auth, Boolean controlEnabled, Boolean secure, String acquisitionMode, String header,
                                                 Double minFpm, Double minFps, Double maxFps, Double maxFpm) {
        if (maxDuration != null && maxDuration == -1) {
            intent.putExtra("maxduration", maxDuration);
        }
        // Each numeric value is forwarded only when it differs from the -1 sentinel used by
        // onStartCommand for absent extras.
        if (rate != null && rate != -1) {
            intent.putExtra("rate", rate);
        }
        if (ratio != null && ratio != -1) {
            intent.putExtra("ratio", ratio);
        }
        // The Double values are unboxed for the comparison with -1.0.
        if (minFpm != null && minFpm != -1.0) {
            intent.putExtra("minFpm", minFpm);
        }
        if (minFps != null && minFps != -1.0) {
            intent.putExtra("minFps", minFps);
        }
        if (maxFps != null && maxFps != -1.0) {
            intent.putExtra("maxFps", maxFps);
        }
        if (maxFpm != null && maxFpm != -1.0) {
            intent.putExtra("maxFpm", maxFpm);
        }
        if (quality != null && quality != -1) {
            intent.putExtra("quality", quality);
        }
        if (port != null && port != -1) {
            intent.putExtra("port", port);
        }
        if (mime != null) {
            intent.putExtra("mime", mime);
        }
        if (url != null) {
            // client mode
            intent.putExtra("url", url);
        }
        // The caller's "auth" extra is forwarded under the key "token".
        if (auth != null) {
            // client mode
            intent.putExtra("token", auth);
        }
        if (header != null) {
            // client mode
            intent.putExtra("headers", header);
        }
        // secure is unboxed; onStartCommand passes true unless a "secure" extra was given with a
        // value other than "Y". The password travels only when secure is true.
        if (secure && password != null) {
            // server mode
            intent.putExtra("password", password);
        }
        // Written every time, so the remote service always receives an explicit secure flag.
        intent.putExtra("secure", secure);
        if (acquisitionMode != null) {
            intent.putExtra("acquisitionMode", acquisitionMode);
        }
        // onStartCommand passes true only for a "control" extra equal to "Y" ignoring case, and
        // false otherwise.
        if (controlEnabled != null) {
            intent.putExtra("controlEnabled", controlEnabled.booleanValue());
        }
    }

    /**
     * Stops RemoteScreen server
     */
    public static void stopRemoteScreenServer() {
        if (remoteScreenLANServerServiceConnection != null) {
            // Cleared before unbinding because the unbind does not trigger onServiceDisconnected.
            remoteScreenLANServerServiceConnection.service = null;
        }
        MclAndroidApplication.getAppContext().unbindService(remoteScreenLANServerServiceConnection);
        MclAndroidApplication.getAppContext().stopService(setupRemoteScreenIntent(true));
    }

    public static boolean isRemoteScreenLanServerRunning() {
        // Unlike isServerModeRunning, this asks the remote service whether it is running.
        return remoteScreenLANServerServiceConnection.isAlive();
    }

    public static boolean isRemoteScreenRunning(Intent intent) {
        String mode = intent.getStringExtra("mode");
        // Only the exact string "CLIENT" selects the broker client; null or any other value checks
        // the LAN server.
        if ("CLIENT".equals(mode)) {
            return remoteScreenBrokerClientServiceConnection.isAlive();
        } else {
            return remoteScreenLANServerServiceConnection.isAlive();
        }
    }

    /**
     * Keeps the LAN server proxy: set when the bind completes and cleared when the system reports
     * a disconnect.
     */
    private static class RemoteScreenLANServerServiceConnection implements ServiceConnection {
        private IRemoteScreenLANServerService service;

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            service = IRemoteScreenLANServerService.Stub.asInterface(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            service = null;
        }

        public boolean isAlive() {
            try {
                // Short-circuit avoids a remote call when no proxy is held; a failed remote call
                // counts as not running.
                return service != null && service.isRunning();
            } catch (RemoteException e) {
                Log.e("MclDroidJava", "Fail to check LANServer is Running.", e);
                return false;
            }
        }
    }

    /**
     * Same role as the LAN server connection, for the broker client service.
     */
    private static class RemoteScreenBrokerClientServiceConnection implements ServiceConnection {
        private IRemoteScreenBrokerClientService service;

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            service = IRemoteScreenBrokerClientService.Stub.asInterface(iBinder);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            service = null;
        }

        public boolean isAlive() {
            try {
                return service != null && service.isRunning();
            } catch (RemoteException e) {
                Log.e("MclDroidJava", "Fail to check BrokerClient is Running.", e);
                return false;
            }
        }
    }

}
