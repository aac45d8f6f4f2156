package com.evdazo.android.remotescreen;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.Log;

import com.evdazo.android.mcllauncher.IAppDesktop;
import com.evdazo.android.misc.utils.AcquisitionParameters;
import fi.iki.elonen.NanoHTTPD;
import com.evdazo.android.remotescreen.httpserver.RemoteScreenHttpServer;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

public class RemoteScreenLANServerService extends AbstractRemoteScreenService {
    private static final String TAG = "MclRmt-LANServerService";
    private IAppDesktop appDesktopService;

    private final IRemoteScreenLANServerService.Stub binder = new IRemoteScreenLANServerService.Stub() {
        @Override
        public boolean isRunning(){
            return remoteScreenHttpServer != null && remoteScreenHttpServer.isAlive();
        }

        @Override
        public int getSessionCount(){
            return remoteScreenHttpServer != null && remoteScreenHttpServer.isAlive() ?
                    remoteScreenHttpServer.getSessionCount() : 0;
        }

        @Override
        public  long getLastImageTimestamp(){
            return remoteScreenHttpServer != null ? remoteScreenHttpServer.getLastImageTimestamp() : 0;
        }

        @Override
        public int getPort(){
            return remoteScreenHttpServer != null && remoteScreenHttpServer.isAlive() ? remoteScreenHttpServer.getListeningPort() : 0;
        }
    };
    
    private RemoteScreenHttpServer remoteScreenHttpServer;

    
    private static Random random = new Random();

    private boolean running = false;
    private String operator = "-";
    private String imgUrl = "";
    private String deviceName = "";
    private boolean controlEnabled = false;
    private boolean defaultAutoFit = false;
    private boolean authenticationRequired = true;

    private final Object[] SERVICE_CONNECTION_LOCK = new Object[]{};


    @Override
    public void onCreate() {
        super.onCreate();

        startForeground(786486322,RemoteScreenUtils.remoteScreenNotificationBuilder(getApplicationContext(), 0, "Server running...")
                .build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        setDefaultAcquisitionParameters(buildAcquisitionParameters(intent));

        if(!running){
            mclLauncherPackageName = intent.getStringExtra("mclLauncherPackageName");
            mclEnginePackageName = intent.getStringExtra("mclEnginePackageName");
            operator=intent.getStringExtra("operator");
            controlEnabled=intent.getBooleanExtra("controlEnabled", false);
            defaultAutoFit=intent.getBooleanExtra("defaultAutoFit", false);
            boolean useMjpegStream = intent.getBooleanExtra("useMjpegStream", true);
            authenticationRequired = intent.getBooleanExtra("secure", true);

            if(operator==null || operator.length()==0){
                operator="-";
            }
            
            deviceName=intent.getStringExtra("deviceName");
            imgUrl="https://refdb.remotescreen.example/1/file/images/" +
                    intent.getStringExtra("platformCode")
                    + ".png";
            running=true;
            
            try {
                remoteScreenHttpServer = new RemoteScreenHttpServer(intent.getIntExtra("port", 8080), this, useMjpegStream);
                remoteScreenHttpServer.start();
            } catch(IOException ioe) {
                Log.e(TAG, "Fail to start HttpServer", ioe);
            }
        }
        return START_REDELIVER_INTENT;
    }

    public boolean isAuthenticationRequired() {
        if(appDesktopService == null) {
            synchronized (SERVICE_CONNECTION_LOCK) {
                final Intent intent = new Intent();
                intent.setComponent(new ComponentName(mclLauncherPackageName,
                        "com.evdazo.android.mcllauncher.AppDesktopService"));
                bindService(intent, appDesktopServiceConnection, Context.BIND_AUTO_CREATE);
                // Give the launcher service up to two seconds to connect
                try {
                    SERVICE_CONNECTION_LOCK.wait(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return authenticationRequired;
    }

    public boolean isControlEnabled() {
        return controlEnabled;
    }

    @Override
    public void onDestroy() {
        try {
            unbindService(appDesktopServiceConnection);
        } catch(IllegalArgumentException iae) {
            Log.i("MclDroidJava", "Unable to unbind appDesktopService. (was not bound in the first place");
        }

        super.onDestroy();
        if (remoteScreenHttpServer != null) {
            final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(786486322);
            remoteScreenHttpServer.stop();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void onAllDisconnected() {
        stopAcquisition();
        stopSelf();
    }

    public Map<String, String> getSubstitutions(NanoHTTPD.IHTTPSession session,
            AcquisitionParameters acquisitionParameters) {
        final Map<String, String> substitutions = new HashMap<>();

        substitutions.put("%DEVICE_MODEL%", getDeviceModel());
        substitutions.put("%IMG_URL%", getImgUrl());
        substitutions.put("%SESSION_ID%", random.nextInt(100000) + "");
        substitutions.put("%STREAM_URL%", getStreamUrl(session));
        substitutions.put("%SCREEN_URL%", getScreenUrl(session));
        substitutions.put("%SCRIPT_FILE%", getScriptFile(acquisitionParameters));

        substitutions.put("%DEFAULT_AUTO_FIT%", (defaultAutoFit ? "<script>var defaultAutoFit=true;</script>"
                : "<script>var defaultAutoFit=false;</script>"));

        return substitutions;
    }

    private String getScriptFile(AcquisitionParameters acquisitionParameters) {
        return acquisitionParameters.isIncludeNavBar() ? "script.js" : "scriptview.js";
    }

    private String getScreenUrl(NanoHTTPD.IHTTPSession session) {
        return "screen";
    }

    private String getStreamUrl(NanoHTTPD.IHTTPSession session) {
        final String query = session.getQueryParameterString();
        return "stream?random=" + random.nextInt()
                + (query != null
                    ? "&" + encodeQueryString(query) : "");
    }

    private static String encodeQueryString(String query) {
        final StringBuilder sb = new StringBuilder();
        for (byte b : query.getBytes(Charset.forName("UTF-8"))) {
            final char c = (char) (b & 0xFF);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || "-._~&=%+,;:@/?".indexOf(c) >= 0) {
                sb.append(c);
            } else {
                sb.append(String.format("%%%02X", b & 0xFF));
            }
        }
        return sb.toString();
    }

    DateFormat df = new DateFormat();

    public Map<String, String> getMetadata() {
        final Map<String, String> metadata = new HashMap<>();
        metadata.put("DEVICE_MODEL", getDeviceModel());
        metadata.put("DEVICE_NAME", getDeviceName());
        metadata.put("DEVICE_NAME_SHORT", getDeviceName());
        metadata.put("OPERATOR", getOperator());
        metadata.put("BATTERY_LEVEL", getBatteryLevel());
        metadata.put("UP_TIME", getDeviceUptime());
        metadata.put("DEVICE_TIME", getDeviceTime());
        metadata.put("DEVICE_TIMEZONE", getDeviceTimezone());
        return metadata;
    }

    public String getOperator() {
        return operator;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getDeviceUptime() {
        final long min = SystemClock.uptimeMillis() / 1000 / 60;
        return (min >= 60 ? (min / 60) + " h " : "")
                + (min % 60) + " m";
    }

    public String getDeviceTimezone() {
        return TimeZone.getDefault().getID();
    }

    public String getDeviceTime() {
        return DateFormat.format("yyyy-MM-dd HH:mm", new Date()).toString();
    }

    public String getDeviceModel() {

        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        final char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public String getBatteryLevel() {
        final Intent batteryIntent = registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        final int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        final int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        

        if (level == -1 || scale == -1) {
            return "?";
        }

        return ((int) (((float) level / (float) scale) * 100.0f)) + " %";
    }

    private ServiceConnection appDesktopServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            appDesktopService = IAppDesktop.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            appDesktopService = null;
        }
    };

    public boolean isPinValid(String pin) {
        final IAppDesktop appDesktop = appDesktopService;
        if(appDesktop == null) {
            return false;
        }
        try {
             return appDesktop.isValid(pin);
        } catch (RemoteException re) {
            Log.e("MclDroidJava", "Fail to validate pin", re);
            return false;
        }
    }

    public boolean isUsernameValid(String username) {
        final IAppDesktop appDesktop = appDesktopService;
        if(appDesktop == null) {
            return false;
        }
        try {
            return appDesktop.isUsernameValid(username);
        } catch (RemoteException re) {
            Log.e("MclDroidJava", "Fail to validate pin", re);
            return false;
        }
    }

    public String getAccountCode() {
        final IAppDesktop appDesktop = appDesktopService;
        if(appDesktop == null) {
            return "";
        }
        try {
            return appDesktop.getAccountCode();
        } catch (RemoteException re) {
            Log.e("MclDroidJava", "Fail to get accountcode", re);
            return "";
        }
    }
}
