package com.evdazo.android.mcllauncher.jobscheduler;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.evdazo.BaseNativeLibLoader;
import com.evdazo.MclEngineProxy;
import com.evdazo.MclEngineProxyHelper;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.android.parser.service.SPSParserRepository;
import com.evdazo.android.service.MclTerminalService;
import com.evdazo.util.CustomExceptionHandler;

/**
 * Content provider that loads the native libraries and initializes the MCL engine
 * when the process starts, and dispatches the interpreter threads of background jobs.
 */
public class BackgroundJobInitializer extends ContentProvider {

    @Override
    public boolean onCreate() {
        // The native libraries must be loaded before the engine is initialized below.
        MyLibLoader.loadNativeLibs(getContext().getApplicationContext());

        MclAndroidApplication.applicationContext = getContext().getApplicationContext();

        // initialize the engine as soon as the provider is created
        initRuntime();

        return true;
    }


    /**
     * Init the MCL runtime environment
     */
    private void initRuntime()
    {
        // Must run before getInstance() is used to build the platform name.
        NamedVariableProvider.init(getContext());

        MclTerminalService terminalService = new MclTerminalService(getContext());
        AssetManager assetManager = getContext().getAssets();

        String rootDirectoryPath = FileUtils.getMCLRootDirectory().getAbsolutePath();
        String internalDirectoryPath = FileUtils.getMCLInternalDirectory().getAbsolutePath();
        String platformName = NamedVariableProvider.getInstance().buildMCL_PLATFORM(getContext());

        // Launch the method which initialize the engine
        boolean success = MclEngineProxyHelper.Initialize(this, terminalService, assetManager, rootDirectoryPath, internalDirectoryPath, 27049, false, platformName, getContext().getApplicationContext());
        // Throwing here fails provider creation, so the process does not start with an
        // uninitialized engine.
        if(!success)
        {
            throw new RuntimeException("Unexpected response from native engine initialize");
        }
    }

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Not used
		return null;
	}

	@Override
	public String getType(Uri uri) {
		// Not used
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Not used
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Not used
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Not used
		return 0;
	}

    /**
     * Runs the main interpreter in a new thread and broadcasts the end of the job when it returns.
     */
    public boolean OnStartInterpreterThread(final long interpreterId) {
        // The main interpreter's end marks the end of the job. After it returns, the parser
        // repository is terminated and JOB_FINISHED is sent for the JobEndingReceiver.
        Thread interpreterThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Need to force ContextClassLoader to ClassLoader from this context.
                Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
                MclEngineProxy.DispatchInterpreter(interpreterId);

                SPSParserRepository.getInstance().terminate();

				// tell the job service that the job has finished
				Intent intent = new Intent("com.evdazo.JOB_FINISHED");
				// The receiver reads and ignores this value.
				intent.putExtra("PID", android.os.Process.myPid());
				getContext().sendBroadcast(intent);
            }
        });
        interpreterThread.setName("BackgroundJob-InterpreterThread");// For debugging
        // This sets the process-wide default handler on every call, not a handler for this thread
        // alone.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler());

        interpreterThread.start(); // The run() method of the thread will be executed

        return true;
    }

    /**
     * Runs a sub interpreter in a new thread.
     *
     * @param subInterpreterId
     *            An interpreter identifier returned by MCL Engine.
     * @return <code>true</code>
     */
	public boolean OnStartSubInterpreterThread(final long subInterpreterId, final long myThreadId, final String appName) {
		// Sub-interpreters send no JOB_FINISHED, so their end does not finish the job.
		Thread mtoThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader()); // Need to force ContextClassLoader to ClassLoader from this context.
				Log.d("MclDroidJava", "Start subthread " + Thread.currentThread().getName());
				MclEngineProxy.DispatchInterpreter(subInterpreterId);
				Log.d("MclDroidJava", "Terminate subthread " + Thread.currentThread().getName());
			}
		});
		// For example, app "APP" and thread id 12 give "BackgroundJob-APP-12".
		mtoThread.setName("BackgroundJob-" + appName + "-" + myThreadId);
		Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler());
		mtoThread.start(); // The run() method of the thread will be executed
		return true;
	}

    /**
     * Loads the native libraries matching the current package.
     */
    public static class MyLibLoader extends BaseNativeLibLoader {

        public static void loadNativeLibs(Context context) {
            loadUtils(context);
            // "agent" anywhere in the package name selects the agent libraries.
            if (context.getPackageName().contains("agent")) loadAgentLibs(context);
            else loadEngineClientLibs(context);
        }


    }

}
