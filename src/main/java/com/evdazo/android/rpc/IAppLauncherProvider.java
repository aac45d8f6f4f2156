package com.evdazo.android.rpc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.util.Log;

import com.evdazo.MclAppsManager;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.common.util.Notifier;
import com.evdazo.android.engine.IAppLauncher;
import com.evdazo.intent.Const;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Provide methods to get and use {@link IAppLauncher} as a service. Methods are static, but the utility class is singleton to be able to
 * manage {@link ServiceConnection} with the OS.
 */

public class IAppLauncherProvider {

    /**
     * Created eagerly, so mConnection always refers to this one instance and the static methods
     * share its state.
     */
    private static IAppLauncherProvider INSTANCE = new IAppLauncherProvider();

    private static final Object[] MONITOR = new Object[0];

    private static AtomicBoolean IS_BINDING_IN_PROGRESS = new AtomicBoolean(false);

    private ComponentName appLauncherServiceComponentName;

    /*
     * The real iAppLauncher as obtained from the OS when service has been started and bound
     */
    private IAppLauncher iAppLauncher;

    @SuppressWarnings("unused")
	private boolean isAppLauncherRunning = false;

    /**
     * Starts and binds the {@link IAppLauncher} service if needed, waiting up to one second for a pending bind.
     * 
     * @return the original, real imported service.
     */
    public static IAppLauncher getIAppLauncher() {
        // Run the start/bind step first, because it is what sets IS_BINDING_IN_PROGRESS from the
        // result of bindService.
        INSTANCE.ensureAppLauncherServiceAvailable(MclAndroidApplication.getAppContext());
        // Wait only when a bind was accepted and its callback has not arrived yet.
        if(IS_BINDING_IN_PROGRESS.get()){
        	synchronized (IS_BINDING_IN_PROGRESS)
			{
				try
				{
					Log.d("MCLSERVICE:AppLauncherService", "WAITING");
					// Wait at most 1000 ms on the flag's own monitor. onServiceConnected calls
					// notifyAll on the same object, so a connection wakes this early. An interrupt
					// just ends the wait.
					IS_BINDING_IN_PROGRESS.wait(1000);
				} catch(InterruptedException e)
				{
					// nothing here
				}
			}
        	
        }
        // Still null if the wait timed out, the bind was refused or the service could not be
        // started.
        return INSTANCE.iAppLauncher;
    }

    public static void unbind() {
        if (INSTANCE.iAppLauncher != null) {
        	try {
        		// Cleared before unbindService, so the next getIAppLauncher starts and binds again
        		// even if unbinding throws.
        		INSTANCE.iAppLauncher = null;
        		MclAndroidApplication.getAppContext().unbindService(INSTANCE.mConnection);
        	} catch (IllegalArgumentException iae) {
        		// unbindService throws IllegalArgumentException for a connection that is not
        		// registered. That case is treated as already unbound.
        		Log.w("MCLDJ", "IAppLaucher was not bond... so unbind is just ignored");
        	}
        }
    }

    /**
     * Checks if engine package is installed.
     * 
     * @return true if engine package is installed, false otherwise.
     */
    public static boolean isEngineInstalled() {
        PackageManager pm = MclAndroidApplication.getAppContext().getPackageManager();
        try {
            // Flags 0: only whether the package exists matters here.
            pm.getPackageInfo(Const.getEnginePackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private boolean ensureAppLauncherServiceAvailable(Context context) {
        synchronized (MONITOR) {
            // The fast path needs both the started component and a bound interface. A disconnect
            // clears both.
            if (appLauncherServiceComponentName != null && iAppLauncher != null) {
                return true;
            }

            startAppLauncherService(context);
            // True as soon as startService found the service, even while the bind is still
            // pending.
            return appLauncherServiceComponentName != null ? true : false;
        }
    }

    private void startAppLauncherService(Context context) {
        synchronized (MONITOR) {
            Intent service = new Intent();
            service.setClassName(Const.getEnginePackageName(), "com.evdazo.android.engine.AppLauncherService");

            // startService returns null when no such service exists, which is how a missing engine
            // package shows up here.
            appLauncherServiceComponentName = context.startService(service);

            if (appLauncherServiceComponentName != null) {
                if (iAppLauncher == null) {
                    Intent bindIntent = new Intent("com.evdazo.android.APPLAUNCHER");
                    bindIntent.setComponent(new ComponentName(Const.getEnginePackageName(), "com.evdazo.android.engine.AppLauncherService"));
                    // Lets the intent reach the engine even while its package is in the stopped
                    // state.
                    bindIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    Log.d("MCLSERVICE:AppLauncherService", "bind service");
                    // True means a connection callback is expected and callers may wait for it.
                    // False means nobody waits.
                    IS_BINDING_IN_PROGRESS.set(context.bindService(bindIntent, mConnection, Context.BIND_AUTO_CREATE));
                }
            } else {
            	if(Notifier.NotifierHolder.getInstance() != null)
            	{
            		// No service found, so the engine is reported as not installed.
            		Notifier.NotifierHolder.getInstance().refreshEngineInstalledStatus(false);
            	}
            }
        }
    }

    /**
     * Callbacks for the service.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            iAppLauncher = IAppLauncher.Stub.asInterface(service);
            isAppLauncherRunning = true;
            Log.d("MCLSERVICE:AppLauncherService", "CONNECTED !!!");
            // Cleared before notifyAll, so woken waiters and later callers do not wait again.
            IS_BINDING_IN_PROGRESS.set(false);
            synchronized (IS_BINDING_IN_PROGRESS)
            {
            
            	Log.d("MCLSERVICE:AppLauncherService", "NOTIFY CONNECTED !!!");
            	// notifyAll must be called while holding the flag's monitor.
            	IS_BINDING_IN_PROGRESS.notifyAll();
            }
            if(Notifier.NotifierHolder.getInstance() != null)
            Notifier.NotifierHolder.getInstance().refreshEngineInstalledStatus(true);
        }

        public void onServiceDisconnected(ComponentName className) {
        	Log.d("MCLSERVICE:AppLauncherService", "DISCONNECTED !!!");
        	try {
        		MclAppsManager.INSTANCE.get().markMclAppAsStopped();
        	} catch (RuntimeException re) {
        		// ignored
        	}
        	
        	 
            // This is called when the connection with the service has been
            // unexpectedly disconnected - process crashed.
            appLauncherServiceComponentName = null;
            iAppLauncher = null;
            isAppLauncherRunning = false;
        }
    };

    /**
     * Create an explicit intent to the only component registered for the intent passed as argument
     * 
     * @param context
     * @param intent
     *            the original implicit intent
     * @return the explicit intent to call
     */
    public static Intent createExplicitFromImplicitIntent(Context context, Intent intent) {
        List<ResolveInfo> resInfos = context.getPackageManager().queryIntentServices(intent, 0);

        // Null unless exactly one service matches. Zero or several matches both give null.
        if (resInfos != null && resInfos.size() == 1) {
            ResolveInfo serviceInfo = resInfos.get(0);
            String packageName = serviceInfo.serviceInfo.packageName;
            String className = serviceInfo.serviceInfo.name;
            ComponentName component = new ComponentName(packageName, className);

            // A copy of the implicit intent with only the component added.
            Intent explicitIntent = new Intent(intent);
            explicitIntent.setComponent(component);

            return explicitIntent;
        }
        return null;
    }
}
