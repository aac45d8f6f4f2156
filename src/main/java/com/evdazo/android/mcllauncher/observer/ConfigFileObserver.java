/*
 * Runs a background thread that, while not paused, scans the MCL install directory every 30
 * seconds for .mcfg and .mprf files, applies them in path order, and deletes each one unless its
 * handler asks for a retry. The thread starts paused. wakeUp clears the flag and signals the WAIT
 * monitor; pause only sets the flag, so the loop blocks indefinitely after its current wait. .mcfg
 * content is checked through its header (pin, expiry), then decoded and run through
 * ConfigurationAsyncTask. .mprf files go to the app manager's profile application. Results are
 * reported through the event log and through toasts posted to the main looper.
 */
package com.evdazo.android.mcllauncher.observer;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.mcllauncher.configure.ConfigurationAsyncTask;
import com.evdazo.android.mcllauncher.configure.ConfigurationProgressDialog;
import com.evdazo.android.mcllauncher.configure.ConfigurationUtils;
import com.evdazo.android.mcllauncher.configure.model.ConfigurationHeader;
import com.evdazo.android.mcllauncher.configure.model.ConfigurationProgressModel;
import com.evdazo.android.mcllauncher.configure.model.DecryptException;
import com.evdazo.intent.Const;
import com.evdazo.util.EventLogger;
import com.evdazo.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This thread checks every 30 seconds, while not paused, if configuration files
 * (".mcfg" or ".mprf") exist in the MCL install folder and applies them.
 */
public class ConfigFileObserver extends Thread {
    private static final String TAG = "MCLDJ-CfgFileObserver";
    /**
     * Monitor shared by wakeUp and run for wait/notify.
     */
    private final Object[] WAIT = new Object[0];
    /**
     * Checked once per loop iteration; once it is false, the thread ends after its next wake-up.
     */
    public AtomicBoolean running = new AtomicBoolean(true);

    /**
     * Starts true, so the thread's first scan processes nothing and it waits until wakeUp.
     */
    public AtomicBoolean paused = new AtomicBoolean(true);

    public ConfigFileObserver() {
        super("Config File Observer");
    }

    /**
     * Sends no notify: a thread in a 30-second wait finishes it, and its next scan skips
     * processing because the flag is set.
     */
    public void pause() {
        paused.set(true);
    }

    /**
     * The flag is changed under the same lock that run holds while checking it. A wakeUp arriving
     * between the scan and the wait is therefore seen, and the timed wait is chosen instead of an
     * indefinite one.
     */
    public void wakeUp() {
        synchronized (WAIT) {
            paused.set(false);
            WAIT.notify();
        }
    }

    @Override
    public void run() {

        while (running.get()) {
            // The pause flag doubles as the scan's skip flag, so a paused scan processes nothing
            // but still reports remaining files.
            scanInstallDir(paused);

            synchronized (WAIT) {
                try {
                    if (paused.get()) {
                        // Blocks until wakeUp notifies. A spurious return or an interrupt just
                        // starts another iteration.
                        WAIT.wait();
                    }
                    else {
                        //check again in 30 seconds
                        WAIT.wait( 30 * 1000 );
                    }
                }
                catch (InterruptedException e) {
                }
            }
        }
    }


    //returns true if all files were processed. false if other files are left
    public static synchronized boolean scanInstallDir(AtomicBoolean configFileState ){
        // Static synchronized, so every caller shares the class lock and two scans never handle
        // the same file concurrently. The result is true when no matching file remains.
        final File mclInstallDir = FileUtils.getMCLInstallDirectory();

        // Files are processed only when the directory exists and the passed flag is false.
        if (mclInstallDir.exists() && !configFileState.get()){   //if mcl_install folder exists

            File[] files = mclInstallDir.listFiles( new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.toLowerCase().endsWith( ".mcfg" ) || name.toLowerCase().endsWith(".mprf");
                }
            } );

            //handle the files in path order
            Arrays.sort(files);

            // Because of the sort, files are applied in path order, e.g. a.mcfg before b.mprf.
            for (File aFile : files) {


                // Stays false if handleFile throws, so the finally block still deletes the file.
                boolean fileProcessed = false;

                try {
                    // A true return means keep the file for a later scan; false means it is done
                    // or failed and is removed.
                    fileProcessed =   ConfigFileObserver.handleFile(aFile);
                }finally {

                    //if fileProcessed is false, the file is not to be retried later
                    if (!fileProcessed ) {

                        //delete the file on error or when it is done
                        aFile.delete();
                        EventLogger.MAIN.log( "DSK", "I", "CONFIG", "1", "\"Action\":\"Deleting config file " + aFile.getName() + "\"" );

                        //refresh app desktops, so the app will rebuild the desktop
                        Intent intent = new Intent( "APPDESKTOP_NEED_REFRESH" );
                        // A refresh broadcast is sent once for each deleted file.
                        MclAndroidApplication.getAppContext().sendBroadcast( intent );
                    }

                }

            }

        }

        //If no remaining config file, return true, otherwise false
        if (!mclInstallDir.exists()) {
            // A missing directory counts as having nothing left.
            return true;
        }
        File[] remainingFiles = mclInstallDir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.toLowerCase().endsWith( ".mcfg") || name.toLowerCase().endsWith(".mprf");
                    }
                });
        // Files kept for retry make this false; a null listing counts as empty.
        return remainingFiles == null || remainingFiles.length == 0;


    }

    /**
     * Returns true only when the file should stay for a retry. Exceptions are logged and return
     * false, so the caller deletes the file.
     */
    private static boolean handleFile(File aFile){
        boolean fileProcessed;

        FileInputStream is = null;

        try {
            toast( "Processing staging/activation file...", Toast.LENGTH_SHORT );
            is = new FileInputStream( aFile );
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int len;
            byte[] buff = new byte[1024];
            // Reads the whole file into memory in 1 KB chunks.
            while ((len = is.read( buff )) != -1) {
                bos.write( buff, 0, len );
            }

            byte[] encryptedData = bos.toByteArray();
            String file = aFile.getName();
            // Only the final else branch reads this flag, and nothing sets it on that path, so
            // that branch yields false.
            AtomicBoolean registeredCompleted = new AtomicBoolean(  );
            EventLogger.MAIN.log( "DSK", "I", "CONFIG", "1", "\"Action\":\"Apply file "+file+"\"");
            // These suffix checks are case-sensitive, unlike the scan's filter.
            if(file.endsWith( ".mcfg" )){
                fileProcessed = handleConfigBytes( encryptedData, file, registeredCompleted, true );
            }
            else if (file.endsWith( ".mprf" ))
            {
                AbstractAppManager.OperationResult result = AbstractAppManager.getManager().applyConfigurationProfile(  aFile );
                // A null success value counts as failure.
                fileProcessed = (result.getSuccess() != null && result.getSuccess());
                if ( fileProcessed )
                {
                    EventLogger.MAIN.log( "DSK", "I", "CONFIG", "1", "\"Action\":\"Success on applying file "+file+"\"");

                }
                else
                {
                    toast( "Error:" + result.getMessage(), Toast.LENGTH_SHORT );
                    EventLogger.MAIN.log( "DSK", "E", "CONFIG", "1", "\"Action\":\"Error when applying configuration:" + result.getMessage()+"\"");
                }

                // The profile result's retry flag decides whether the file is kept, whether or not
                // it succeeded; the finally block still closes the stream.
                return result.isRetry();
            }
            else{
                // Reached, for example, by a name ending in ".MCFG", which passes the scan's
                // filter but neither suffix check here, so the file is deleted without being
                // applied.
                fileProcessed = registeredCompleted.get();
            }
        }
        catch (Exception e)
        {
            EventLogger.MAIN.log( "DSK", "E", "CONFIG", "1", "\"Action\":\"Error when applying configuration:" + e.getMessage()+"\"");
            Log.e ( TAG, "Error while processing mcfg file :" + aFile.getName(),  e );
            fileProcessed = false;

        }finally {
            // Close errors are ignored, so they cannot change the returned retry decision.
            if (is != null){
                try {
                    is.close();
                } catch ( IOException ex ) {
                }
            }
        }

        return fileProcessed;
    }

    /**
     *
     * @param encryptedData the content of the configuration file
     * @param fileName the name of the configuration file, used for logging
     * @param registeredCompleted set to true when the registration is complete
     * @param showToasts whether the results are shown in toasts
     * @return true if the bytes should be retried later
     * @throws DecryptException
     */
    public static boolean handleConfigBytes ( byte[] encryptedData, String fileName, AtomicBoolean registeredCompleted, boolean showToasts ) throws DecryptException
    {
        // Returns false immediately on this target, so a scanned file is deleted without being
        // applied.
        if ( MclAndroidApplication.isTargetMP13()) {
            return false;
        }

        // Decoded with the platform default charset.
        String rawData = new String( encryptedData );

        ConfigurationHeader header = null;
        try {
            // The header is the text before the first "\r". Without one, indexOf returns -1 and
            // substring throws, which is caught below and the file is ignored.
            header = new ConfigurationHeader( rawData.substring( 0, rawData.indexOf( "\r" ) ) );
        }
        catch (RuntimeException e2) {
            if( showToasts  )
                toast("Configuration file cannot be read. (Ignoring)", Toast.LENGTH_LONG);
            Log.d(TAG, "Ignoring mcfg file :" + fileName + " (error while reading file)", e2);
            return false;
        }

        if(header.isPinRequired()) {
            if (showToasts)
                toast("Invalid configuration file detected. (Ignoring)", Toast.LENGTH_LONG);
            Log.w(TAG, "Ignoring mcfg file :" + fileName + " (it requires a pin code)" );
            return false;
        }

        // The expiration value is a hex day count added to the base date built below, e.g. "1E"
        // means 30 days after it. A non-hex value throws NumberFormatException out of this method,
        // which handleFile catches before deleting the file.
        if(StringUtil.isEmpty(header.getExpirationDate()) == false) {
            int days = Integer.parseInt(header.getExpirationDate(), 16);
            Calendar cal = new GregorianCalendar(2017, 0, 1);

            cal.add(Calendar.DATE, days);
            // The deadline is midnight local time at the end of the day count; any moment after it
            // rejects the file.
            if(Calendar.getInstance().after(cal)) {
                if (showToasts)
                    toast("Configuration is expired. (Ignoring)", Toast.LENGTH_LONG);
                Log.w(TAG, "Ignoring mcfg file :" + fileName + " (it is expired)");
                return false;
            }
        }

        byte[] plainData = ConfigurationUtils.decodeQRData( rawData, null );
        ConfigurationProgressModel configurationProgressModel = ConfigurationProgressDialog.makeConfigurationProgressModel( new String( plainData ) );
        // A null model means the decoded content is unusable here, so the method returns false and
        // the caller deletes the file.
        if ( configurationProgressModel != null ) {
            ConfigurationAsyncTask task = new ConfigurationAsyncTask( null );
            ConfigurationAsyncTask.CONFIGURATION_RESULT result = task.doExecute( configurationProgressModel );
            if ( result == ConfigurationAsyncTask.CONFIGURATION_RESULT.REG_COMPLETE ) {
                if( showToasts )
                    toast(Const.isClientContext() ? "Mcl Client Activation successful" : "Registration completed", Toast.LENGTH_LONG);
                // Set whether or not toasts are shown.
                registeredCompleted.set( true );
            }
            // The task's retryLater is returned only when toasts are enabled; otherwise every path
            // returns false.
            if( showToasts ) {
                toast(result.msg, Toast.LENGTH_LONG);
                return result.retryLater;
            }
        }
        else {
            if( showToasts )
                toast("Configuration file cannot be processed by this device.\nFile is deleted.", Toast.LENGTH_LONG);
        }
        return false;
    }

    /**
     * Logs every report, then posts the toast to the main looper so it can be shown from the
     * observer thread or other background callers.
     */
    private static void toast( final String msg, final int duration ) {
        EventLogger.MAIN.log( "DSK", "I", "CONFIG", "1", "\"Action\":\"Configuration report : "+msg+"\"");

        Handler handler = new Handler( Looper.getMainLooper() );
        handler.post( new Runnable() {
            @Override
            public void run() {
                Toast.makeText( MclAndroidApplication.getAppContext(), msg, duration ).show();
            }
        } );
    }

}
