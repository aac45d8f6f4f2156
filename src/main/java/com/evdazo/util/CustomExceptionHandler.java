/*
 * Records crashes to a file named by a constant in a "log" folder under the root directory, then
 * hands each exception on to the handler that was the default when this object was built. Building
 * the handler deletes any leftover ".hprof" files and deletes the log once it passes 512 KB, so
 * later reports start a fresh file. On an uncaught exception it appends a report, broadcasts a
 * terminate action in engine context, and then delegates. The report holds a header, the stack
 * trace and a logcat dump. A static helper zips a given log file into an archive folder.
 */
package com.evdazo.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.util.Log;
import android.widget.Toast;

import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.common.util.MclContext;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.intent.Const;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CustomExceptionHandler implements
            java.lang.Thread.UncaughtExceptionHandler {

	/**
	 * Captured in the constructor, so a default handler must already be installed before this
	 * object is built, or the delegation in uncaughtException has nothing to call.
	 */
	private Thread.UncaughtExceptionHandler defaultUEH;
	private static final String LOG_FILE_NAME = "Mcl-Clientv4.err";
	private static SimpleDateFormat formattter = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ENGLISH);
	/**
	 * 1024 * 1024 / 2 = 524288 bytes.
	 */
	private final long MAX_LOGFILESIZE = (1024 * 1024) / 2; //512k;
	
	private File logDir;
	private File logFile;
	
	public CustomExceptionHandler() {
		logDir = new File(FileUtils.getMCLRootDirectory(), "log");
		logFile = new File(logDir, LOG_FILE_NAME);
		this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();

		// Throwable is caught here and below so that a cleanup failure never stops the handler
		// from being built.
		try {
			if(logDir.exists()){
        		// Only names ending in ".hprof" are matched, so the error log itself survives this
        		// pass.
        		File[] files = logDir.listFiles(new FileFilter() {			
        			@Override
        			public boolean accept(File pathname) {
        				return pathname.getName().endsWith(".hprof");
        			}
        		});		
        		
        		if (files != null && files.length > 0){
		            for (File f : files){
		            	FileUtils.deleteFolderOrFile(f);
		            }
        		}
        	}
		} catch (Throwable e) {
			Log.d("MclDroidJava", "Fail to clean up log dir");
		}
		
		try {
			// Deletion needs a size strictly above the limit, so a file of exactly 524288 bytes is
			// kept and appended to.
			if(logFile.exists() && ((logFile.length() > MAX_LOGFILESIZE))){
        		FileUtils.deleteFolderOrFile(logFile);
        	}
		} catch (Throwable e) {
			Log.d("MclDroidJava", "Fail to clean up log dir");
		}
	}

	/**
     * Return the version name of the given package, or "N/A" if it is not installed.
     * 
     */
    private static String getPackageVersionName(String packageName) {
        try {
            // Flags 0 asks only for basic package info, which is enough for versionName; a package
            // that is not installed falls through to "N/A".
            PackageInfo pi = MclAndroidApplication.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "N/A";
        }
    }

    /**
     * The header lines are the date, the app label and the version names of the agent and engine
     * packages, followed by blank lines before the trace.
     */
    private static String preambule(String date, String appName) {
        StringBuilder sb = new StringBuilder();
        sb.append("==============================================================").append('\n');
        sb.append("==================== CRASH REPORT START ======================").append('\n');
        sb.append("==============================================================\n\n");
        sb.append("Date   :").append(date);
        sb.append('\n');
        sb.append("App    :").append(appName);
        sb.append('\n');
        sb.append("Agent  :").append(getPackageVersionName(Const.getAgentPackageName()));
        sb.append('\n');
        sb.append("Engine :").append(getPackageVersionName(Const.getEnginePackageName()));
        sb.append('\n');
        sb.append('\n');
        sb.append('\n');
        return sb.toString();
    }

	@Override
	public void uncaughtException(Thread t, Throwable e) {		
		// The report is written before delegating, because the delegate may end the process.
		appendCurrentLogs(e);
		
		// Only in engine context does the broadcast go out, carrying the app name so receivers
		// know which app is stopping.
		if(Const.isEngineContext()){
			Intent intent = new Intent("com.evdazo.android.mclapp.action.ACTION_MCLAPP_TERMINATE");
			intent.putExtra("com.evdazo.mclapp.name", MclContext.getAppName());
			MclAndroidApplication.getAppContext().sendBroadcast(intent);
		}
		
		defaultUEH.uncaughtException(t, e);
	}

	/**
     * Appends a crash report with the given Throwable's stack trace and the
     * current logcat output to the log file, and returns the log file path.
     */
    public String appendCurrentLogs(Throwable throwable) {
        // The pattern yyyyMMdd-HHmmss always yields 15 characters.
        String formattedDate = formattter.format(new Date());
        // A null throwable gives an empty trace, so callers can use this method just to capture
        // logcat.
        String traceT = (throwable != null) ? getThrowableTrace(throwable) : "";

        PrintWriter printWriterT = null;
        try {
            // mkdirs simply returns false when the folder already exists, so this is harmless on
            // later calls.
            logDir.mkdirs();

            if (!logFile.exists()) {
                logFile.createNewFile();
            }

            // Append mode keeps earlier reports in the file until the constructor's size check
            // removes it.
            printWriterT = new PrintWriter(new BufferedWriter(new FileWriter(logFile, true)));
            // Every context that is not the agent is labelled "ENGINE".
            printWriterT.println(preambule(formattedDate, 
            		Const.isAgentContext() ? "AGENT" : "ENGINE")+traceT+ "\n==============================================================");

            printWriterT.println("\n************************LOGCAT********************************\n");
            getLogCat(printWriterT);
            printWriterT.println("\n==============================================================");
            printWriterT.println("\n==================== CRASH REPORT END ========================");
            printWriterT.println("\n==============================================================");
            printWriterT.flush();

        } catch (IOException ioe) {
            Log.e("MclDroidJava", "Error while reporting trace", ioe);
        }
        finally {
        	if (printWriterT != null) {
        		printWriterT.close();
        	}
        }
        // The path is returned even when writing failed.
        return logFile.getAbsolutePath();
    }
    
	private static String getThrowableTrace(Throwable throwable) {
		StringWriter stringWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(stringWriter);
		// printStackTrace also prints the cause chain and suppressed exceptions.
		throwable.printStackTrace(printWriter);
		String traceT = stringWriter.toString();
		printWriter.close();
		return traceT;
	}

    private void memoryDump(Throwable throwable, String formattedDate) {
        if(throwable == null) {
        	return;
        }

    	if (throwable.getClass().equals(OutOfMemoryError.class)) {
    		try {
    			Debug.dumpHprofData(new File(logDir, "dump"+formattedDate+".hprof").getAbsolutePath());
    		} catch (IOException ioe) {
    			ioe.printStackTrace();
    		}
    	}
	}

	private static void getLogCat(Writer writer) {
		try {
			// "-d" dumps the current logcat buffer and exits instead of following it, so the read
			// loop ends; "-v threadtime" adds date, time, process and thread ids to each line.
			Process process = Runtime.getRuntime().exec("logcat -d -v threadtime");
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));

			// write log output to the writer
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				writer.write(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Zips the given file into log/archive/mclcore as "androidlog-<id>-<id>_<timestamp>.zip", with
	 * the timestamp taken from the same shared formatter.
	 */
	public static void copyLogsToSendToCloudDir(File logFile, Context context) throws IOException {
		File mclLog = new File(FileUtils.getMCLRootDirectory(), "log");
		File archive = new File(mclLog, "archive");
		File mclCoreDir = new File(archive, "mclcore");
		mclCoreDir.mkdirs();
		
		String timeStamp = formattter.format(new Date());
		String deviceDBId = NamedVariableProvider.buildSYS_USN(context);
    	File logToSend =  new File(mclCoreDir, "androidlog-"+ deviceDBId + "-" + deviceDBId + "_"+timeStamp+".zip");

		// The empty target is created first so the zip step receives an existing file.
		if(!logToSend.exists())
			logToSend.createNewFile();
		
		ZipUtil.zipOneFile(logFile, logToSend);
		
		Toast.makeText(MclAndroidApplication.applicationContext, "Logs will be send to Mobility-Platform", Toast.LENGTH_LONG);
	}
}
