/*
 * Wraps the native MclEngineProxy calls that bring up the MCL interpreter, map storage folders to
 * aliases, set up and launch a project, and coordinate interpreter threads. The static Initialize
 * runs first: it sets the named mutex path, initializes the native side, registers aliases and
 * runs registrations. On the singleton instance, setupProject then runs the one-time registration
 * in init and configures the project environment, after which launchProject starts the project.
 * Two static monitors are shared: LOCK guards init and terminate and is the gate that
 * preventNewInstructions and allowNewInstructions put around instructionStart and
 * instructionFinish, while BLOCKER pairs pauseMainInterpreterThread with
 * resumeMainInterpreterThread. The file helpers hold a native location lock while deleting or
 * writing a file.
 */
package com.evdazo;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.common.util.FileUtils;
import com.evdazo.android.common.util.NamedVariableProvider;
import com.evdazo.android.common.util.PluginLoader;
import com.evdazo.android.common.util.mst.MstNamedVariableProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;
import java.util.concurrent.atomic.AtomicInteger;

/*
 * Engine interface that initialize/controle the mclEngine.
 * This is a java wrapper to the C++ MclEngineProxy.jni
 */
public class MclEngineProxyHelper {

	/**
	 * Created on the first getInstance call; holds the isStarted and isInitialized state used by
	 * the instance methods.
	 */
	private static MclEngineProxyHelper INSTANCE=null;
	
	// initialization lock, also used to block and release instruction execution.
	private final static Object LOCK = new Object();

    /**
     * Kept apart from LOCK so that notifyAll in resumeMainInterpreterThread wakes only threads
     * paused in pauseMainInterpreterThread, not threads waiting in instructionStart or
     * preventNewInstructions.
     */
    private final static Object BLOCKER = new Object();

    // guarded by BLOCKER: set by resumeMainInterpreterThread, consumed by pauseMainInterpreterThread.
    private static boolean resumeRequested = false;

	/**
	 * Returns the same instance on every call after the first one creates it.
	 */
	public static MclEngineProxyHelper getInstance() {
		if (INSTANCE == null)
			INSTANCE = new MclEngineProxyHelper();
		return INSTANCE;
	}
	/**
	 * Holds the result of the last launchProject call and is cleared by terminate.
	 */
	private boolean isStarted=false;
	/**
	 * Set once init has run its registrations; after that, init returns at once.
	 */
	public boolean isInitialized=false;
			
	/* initialize the mclEngine interpreter and its environment. 
	 */
    public static boolean Initialize(Object terminalInstance, IMclTerminalService terminalService, AssetManager assetManager, String mcldroidDirectory, String tempDirectory, int coreThreadPoolSize, boolean allowPlugin, String minServerServer, Context ctx)
    {
        //we always use the tmp/ directory of the running application to put our tmp files
        SetNamedMutexPath(tempDirectory);
        // When native initialization fails, false is returned before any alias, runtime callback
        // or registration work happens. A RuntimeException from SetNamedMutexPath above is not
        // caught here.
        if (!MclEngineProxy.Initialize(terminalInstance, terminalService, assetManager, mcldroidDirectory, tempDirectory, coreThreadPoolSize, allowPlugin, minServerServer, ctx))
            return false;
        // Aliases are registered here and again by every setupProject call, and each call sends
        // every alias to the native side again.
        setupPaths(ctx);
        AbstractAppManager.getManager().onRuntimeInitialized();
        // Only the Mst provider is registered here; the generic NamedVariableProvider is
        // registered later, in init.
        MstNamedVariableProvider.getInstance().performRegistration();

        return true;
    }
	
    public void terminate()
    {
    	// Runs under LOCK so teardown cannot interleave with init or with the instruction gate.
    	// The runtime is uninitialized before the named mutex layer, the reverse of the order
    	// Initialize uses. isInitialized is left unchanged, so a later setupProject on this
    	// instance skips the registrations in init.
    	synchronized (LOCK) {
        	MclEngineProxy.Uninitialize();
			MclEngineProxy.NamedMutexUninitialize();
    		if (isStarted)
    		{
    			isStarted=false;
			}    		
            //Nothing else.
        }
    }
    
    public boolean isStarted() { return isStarted; }
    
    /**
     * Registers "%" + aliasName + "%" for the public directory of the given type, so "MUSIC"
     * becomes "%MUSIC%". When Environment returns null, no alias is set.
     */
    private static void SetSpecialAlias(Context ctx, String aliasName, String publicDirectoryName) {
        File f = Environment.getExternalStoragePublicDirectory(publicDirectoryName);
        if (f != null) {
            String aliasToRegister = "%" + aliasName + "%";
            MclEngineProxy.SetAliasLocation(aliasToRegister, f.getAbsolutePath());
        }
    }
    
    /**
     * Setup always runs with overrideSettingWs false, and the launch is skipped when setup fails.
     */
    public boolean startProject(String projectDirectory, Context ctx, String projectArgs, String projectStartupFile) {
        if (!setupProject(projectDirectory, ctx, projectArgs, false)) {
            return false;
        }
        return launchProject(projectStartupFile);
    }

    public boolean setupProject(String projectDirectory, Context ctx, String projectArgs, boolean overrideSettingWs) {
        // Registrations run at most once per instance and must be in place before the native
        // environment is configured below.
        init(ctx);

        String app = projectArgs;
        Log.d("MclDroidJava","Call Start on " + projectDirectory + (projectArgs == null ? " (startupFile name is left null)" : "/" + app) );

        if (projectDirectory.endsWith("/")){
        }
        // Aliases are refreshed before plugins are initialized and before the environment is set
        // up.
        setupPaths(ctx);
        PluginLoader.init(ctx);
        //setup environment
        if (!MclEngineProxy.SetupEnvironment(ctx, projectDirectory, projectArgs, overrideSettingWs))
            return false;
        return true;
    }
    
    /**
     * Setup all aliases useful for the project
     */
    static public void setupPaths(Context ctx)
    {
    	// RAM maps to a path under the <MCL> alias and uses backslash separators, not a device
    	// path.
    	MclEngineProxy.SetAliasLocation("RAM", "<MCL>\\tmp\\ram");
    	SetSpecialAlias(ctx, "ALARMS", Environment.DIRECTORY_ALARMS);
    	SetSpecialAlias(ctx, "DCIM", Environment.DIRECTORY_DCIM);
    	SetSpecialAlias(ctx, "DOWNLOADS", Environment.DIRECTORY_DOWNLOADS);
    	SetSpecialAlias(ctx, "MOVIES", Environment.DIRECTORY_MOVIES);
    	SetSpecialAlias(ctx, "MUSIC", Environment.DIRECTORY_MUSIC);
    	SetSpecialAlias(ctx, "NOTIFICATIONS", Environment.DIRECTORY_NOTIFICATIONS);
    	SetSpecialAlias(ctx, "PICTURES", Environment.DIRECTORY_PICTURES);
    	SetSpecialAlias(ctx, "PODCASTS", Environment.DIRECTORY_PODCASTS);
    	SetSpecialAlias(ctx, "RINGTONES", Environment.DIRECTORY_RINGTONES);
    	// When external storage is removed, SHARED, SD and the %MY...% aliases point to internal
    	// directories from FileUtils, and SDROOT is not set. In every other state they point to
    	// external storage. Both branches register the same "%MYMUSIC%" style names, because
    	// SetSpecialAlias adds the percent signs itself.
    	if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED))
    	{
    		File sharedDirectory = FileUtils.getMCLInternalSharedDirectory();
    		MclEngineProxy.SetAliasLocation("SHARED", sharedDirectory.getAbsolutePath());
    		File sdDirectory = FileUtils.getMCLInternalSDDirectory();
    		MclEngineProxy.SetAliasLocation("SD", sdDirectory.getAbsolutePath());
    		File mymusicDirectory = FileUtils.getMCLInternalMusicDirectory();
    		MclEngineProxy.SetAliasLocation("%MYMUSIC%", mymusicDirectory.getAbsolutePath());
    		File mypicturesDirectory = FileUtils.getMCLInternalPicturesDirectory();
    		MclEngineProxy.SetAliasLocation("%MYPICTURES%", mypicturesDirectory.getAbsolutePath());
    		File myvideoDirectory = FileUtils.getMCLInternalVideoDirectory();
    		MclEngineProxy.SetAliasLocation("%MYVIDEO%", myvideoDirectory.getAbsolutePath());

    	} else {
    		
    		File sdPath = FileUtils.getSDDirectoryForMCL();
    		// Falls back to the external storage root when FileUtils gives no SD directory; sdRoot
    		// below uses the same fallback.
    		if (sdPath == null) {
    			sdPath = Environment.getExternalStorageDirectory();
    		}
    		Log.d("MclDroidJava", "SDPath: " + sdPath);
    		
    		File sdRoot = FileUtils.getSDRootDirectory();
    		if (sdRoot == null) {
    			sdRoot = Environment.getExternalStorageDirectory();
    		}
    		Log.d("MclDroidJava", "SDRoot: " + sdRoot);
    		
    		File sharedPath = FileUtils.getMCLExternalSharedDirectory();
    		MclEngineProxy.SetAliasLocation("SHARED", sharedPath.getAbsolutePath());

    		MclEngineProxy.SetAliasLocation("SD", sdPath.getAbsolutePath());
    		MclEngineProxy.SetAliasLocation("SDROOT", sdRoot.getAbsolutePath());
    		SetSpecialAlias(ctx, "MYMUSIC", Environment.DIRECTORY_MUSIC);
    		SetSpecialAlias(ctx, "MYPICTURES", Environment.DIRECTORY_PICTURES); 
    		SetSpecialAlias(ctx, "MYVIDEO", Environment.DIRECTORY_MOVIES);
    	}
    	
    	// The <SHARED> alias is resolved here only to log what it maps to.
    	String test = MclEngineProxyHelper.resolvePathOrAlias("<SHARED>");
    	Log.i("MclDroidJava", "<SHARED> alias is " + test);
    }
    
    static public boolean SetNamedMutexPath(String path) {
        // Creates "tmp" under the given path, so "/data/app/cache" gives "/data/app/cache/tmp",
        // and passes that absolute path to the native named mutex initialization.
        File tmpDirFile = new File(path, "tmp");
        // mkdirs returns false when the directory already exists, so the error is thrown only when
        // the path also fails to exist as a directory.
        if(!tmpDirFile.mkdirs() && !(tmpDirFile.exists() && tmpDirFile.isDirectory())) {
            // Check matching condition, because mkdirs may return false
            // if by chance another thread is simultaneously
            // creating this path.
            throw new RuntimeException("tmpDir cannot be created");
        }
        String tmpDir = tmpDirFile.getAbsolutePath();
        return MclEngineProxy.NamedMutexInitialize(tmpDir);
    }
    
    /**
     * launch the project previously setup with a call to method "setupProject(projectDirectory, ctx, projectArgs)"
     * @return true is everything is ok
     */
    public boolean launchProject(String mclFilename) {
        // The native result is stored before it is returned, so a failed launch leaves isStarted
        // false.
        return isStarted = MclEngineProxy.LaunchProject(mclFilename);
    }
    
    /**
     * one time initialization. 
     */
    private void init(Context ctx){
    	// The check and the flag are set under LOCK, so concurrent setupProject calls register
    	// only once. PostRegistration runs after both registrations.
    	synchronized (LOCK) {
    		if (isInitialized) return;
    		NamedVariableProvider.getInstance().performRegistration();
    		PluginLoader.performRegistration(ctx);
    		MclEngineProxy.PostRegistration();
    		
    		isInitialized = true;
		}
    }
    

    /**
     * This method aims to put the execution of the main MCL thread in a pause.
     * It is released by resumeMainInterpreterThread.
     */
    public void pauseMainInterpreterThread() {
        //this method should not be call when we are in the UI Thread... or we block the whole thing!
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
			// The loop waits until resumeRequested is set; it also covers spurious wakeups. The
			// first woken thread clears the flag, so each resume releases at most one pause and
			// other paused threads go back to waiting. A resume issued before the pause lets the
			// next pause return at once, and several resumes issued before one pause count as one.
			// On interrupt, the method returns without clearing the flag.
			synchronized(BLOCKER) {
				try {
					while (!resumeRequested) {
						BLOCKER.wait();
					}
					resumeRequested = false;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
        } else {
            // On the UI thread the call only logs and returns, without waiting.
            Log.e("MclDroidJava", "IGNORING pauseMainInterpreterThread called from UIThread", new IllegalStateException("Cannot call pauseMainInterpreterThread from the Ui thread."));
        }
    }
    
    /**
     * This method does the opposite of pauseMainInterpreterThread. It will release the wait.
     */
    public void resumeMainInterpreterThread() {
        // The flag is set and waiters are notified under BLOCKER, so the resume cannot fall
        // between a pauser's flag check and its wait.
        synchronized (BLOCKER) {
        	resumeRequested = true;
        	BLOCKER.notifyAll();
        }
    }

    public boolean interpreterGoto(MclCall label) {
        // A null label returns false without calling native code. A failed goto is logged with the
        // label's name, type, line and source.
        if(label == null){
            return false;
        }
        boolean ret = MclEngineProxy.InterpreterGoto(label);
        if(!ret){
            Log.e("MclDroidJava",
                    "MclEngineProxy.InterpreterGoto(call) return false for " + label.GetName() + 
                    "(type="+label.GetType() + ")" +
                    "(line="+label.GetLineNumber() + ")" +
                    "(source code="+ label.GetSourceCode() + ")" 
                    );
        }
        return ret;
    }

    public long interpreterFireEvent(int jobId, String event, String source, MclCall label, MclEventParameters parameters, MclEventCallback callback){
        // A call from another thread is logged through wtf but is still forwarded.
        if (Thread.currentThread() != Looper.getMainLooper().getThread())
        {
            Log.wtf("MCLDJ", "Call interpreter fireevent only on the main thread !");
        }
        return MclEngineProxy.InterpreterFireEvent(jobId, event, source, label, parameters, callback);
    }
    
    /**
     * Counts outstanding preventNewInstructions calls, and instructionStart waits while it is
     * above zero. runningInstructions counts instructions between instructionStart and
     * instructionFinish.
     */
    private static AtomicInteger blockNewInstructionMonitor = new AtomicInteger(0);
    private static AtomicInteger runningInstructions = new AtomicInteger(0);
    
    /**
     * prevent new instructions from execution. Block until running instructions are finished.
     * 
     * @param waitForRunning - if running instruction must be terminated before releasing the method
     */
    static public void preventNewInstructions(boolean waitForRunning) {
        synchronized (LOCK) {
        	// A count that was zero or below, from more allows than prevents, is reset to 1 so
        	// this block still takes effect. For example, -1 becomes 0 and is then set to 1.
        	if (blockNewInstructionMonitor.incrementAndGet()<=0){
        		blockNewInstructionMonitor.set(1);
        	}
        	if (waitForRunning) {
        		// LOCK.wait releases LOCK, so instructionFinish can bring the count to zero and
        		// notify. Interrupts are ignored and the count is checked again.
        		while(runningInstructions.get()>0) {
        			try {
						LOCK.wait();
					} catch (InterruptedException e) {
					}
        		}
        	}
        }
    }
    
    static public void allowNewInstructions() { 
    	// Only the call that brings the count to exactly 0 wakes waiters, so nested prevents need
    	// matching allows. Two prevents give 2; the first allow gives 1 and wakes no one, and the
    	// second gives 0 and calls notifyAll.
    	if (blockNewInstructionMonitor.decrementAndGet() == 0) {
	    	synchronized (LOCK) {
				Log.v("MclDroidJava", "Execution of instruction was blocked. But it can restart now. For info i'm:"+Thread.currentThread(), new RuntimeException("Just a trace to see who is calling."));

				LOCK.notifyAll();
	    	}
		}
    }
    
    
    /**
     * Tell a new instruction is running.
     */
    public static void instructionStart()
    {
    	synchronized (LOCK) {
			// The block check and the increment both happen under LOCK, so preventNewInstructions,
			// which also increments under LOCK, either sees this instruction as running or makes
			// this thread wait.
			while(blockNewInstructionMonitor.get() > 0) {
				try {
					Log.v("MclDroidJava","Something is preventing new instruction to be executed... so I wait."+"("+Thread.currentThread()+")");
					LOCK.wait();
					Log.v("MclDroidJava","I was waiting... and I have been waked up"+" ("+Thread.currentThread()+")");
				} catch (InterruptedException e) {
				}
			}
			// Same reset as in preventNewInstructions: a count of zero or below turns into 1 for
			// this instruction.
			if (runningInstructions.incrementAndGet() <= 0) runningInstructions.set(1);
		}
    }
    
    /**
     * Tell that a instruction was running but not anymore.
     */
    public static void instructionFinish()
    {
    	// Only the decrement that reaches zero notifies. That wakes preventNewInstructions waiting
    	// for running instructions, and it wakes instructionStart waiters, which check the block
    	// again.
    	if (runningInstructions.decrementAndGet() == 0) {
	    	synchronized (LOCK) {
	    		LOCK.notifyAll();
			}
    	}
    }
    
    /**
     * Use this methode to resolve absolute path including alias.
     */
    public static String resolvePathOrAlias(String path){
        // An alias lookup comes first, and the native file location is used only when the alias
        // lookup returns null.
        String p = MclEngineProxy.GetFileService().GetAliasLocation(path);
        if(p == null){
            p = MclEngineProxy.GetFileLocation(path);
        }
        // CloseTableLocation takes a location lock on the result and closes it at once.
        MclEngineProxy.GetFileService().CloseTableLocation(p);
        return p;
    }
    
    public static boolean delete(File f)
    {
    	MclLocationLock lock;
		try {
			// The location lock is held for the whole delete and is closed in finally. An
			// IOException from taking the lock makes the method return false.
			lock = MclEngineProxy.GetFileService().LockedLocation(f.getAbsolutePath());
			try {
				return f.delete();
			}
	    	finally
	    	{
	    		lock.close();
	    	}
		} catch (IOException e) {
			return false;
		}
    }
    
    /**
     * Opens the file as usual, then takes the native location lock and tries an OS lock on the
     * channel. FileChannel.tryLock returns null when another program holds an overlapping lock,
     * and in that case only the location lock is held.
     */
    public static class FileLockedOutputStream extends FileOutputStream {
    	
    	public FileLockedOutputStream(File f) throws IOException
    	{
    		super(f);
    		lock(f.getAbsolutePath());
    	}

    	public FileLockedOutputStream(File f, boolean b) throws IOException
    	{
    		super(f, b);
    		lock(f.getAbsolutePath());
    	}

    	public FileLockedOutputStream(String path) throws IOException
    	{
    		super(path);
    		lock(path);
    	}

    	public FileLockedOutputStream(String path, boolean b) throws IOException
    	{
    		super(path, b);
    		lock(path);
    	}
    	
    	@Override public void close() throws IOException
    	{
			// Locks are released before the stream closes, because releasing a FileLock on a
			// closed channel throws.
			unlock();
			super.close();

    	}
    	
    	private MclLocationLock m_lockLocation;
    	private FileLock         m_lock;
    	
    	private void lock(String path) throws IOException{
    		m_lockLocation = MclEngineProxy.GetFileService().LockedLocation(path);
    		m_lock = getChannel().tryLock();
    	}
    	
    	private void unlock() throws IOException{
    		// The isValid check skips the release when no lock was acquired or it was already
    		// released.
    		if(m_lock!=null && m_lock.isValid()){
    			m_lock.release();
    		}
    		
    		if(m_lockLocation!=null){
    			m_lockLocation.close();
    		}
    	}
    }

    /**
     * These factories mirror the FileOutputStream constructors, and each one returns a
     * FileLockedOutputStream.
     */
    public static FileLockedOutputStream FileOutputStream(File f) throws IOException {return new FileLockedOutputStream(f);}
    public static FileLockedOutputStream FileOutputStream(File f, boolean b) throws IOException  {return new FileLockedOutputStream(f, b);}
    public static FileLockedOutputStream FileOutputStream(String path) throws IOException  {return new FileLockedOutputStream(path);}
    public static FileLockedOutputStream FileOutputStream(String path, boolean b) throws IOException  {return new FileLockedOutputStream(path, b);}
    
    public static String getSystemHourFormat()
    {
        // The service value 2 selects "%g%:%N %P". Any other value, or no date-time service at
        // all, gives "%H%:%N".
        return (MclEngineProxy.GetDateTimeService() == null ? "%H%:%N" :
        (2L == MclEngineProxy.GetDateTimeService().GetSystemHourFormat()) ? "%g%:%N %P" : "%H%:%N");
    }
    
    public static String getSystemDateFormat() {
    	// The date pattern is fixed and does not consult any service.
    	return "%D %b %Y";
    }
    public static void onVoiceKeycode(String keycode) {
        // A keycode is dropped when no voice service is available.
        MclVoiceService voiceService = MclEngineProxy.GetVoiceService();
        if(voiceService != null) {
        	voiceService.OnVoiceKeycode(keycode);
        }
    }
}
