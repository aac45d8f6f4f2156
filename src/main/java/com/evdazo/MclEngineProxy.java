/*
 * A static Java facade over a native engine: most members are JNI calls, and the Java code handles
 * one-time setup, the TTS addon, the Bluetooth headset helper, settings-file migration and
 * pairing. Initialize must succeed first. It runs native init, loads the platform config, logs the
 * engine version and creates the headset helper. SetupEnvironment then optionally binds a TTS
 * addon, hands it to the native SetupProject, and registers the headset helper once setup
 * succeeds. The static isInitialized, mclBtHeadsetUtils and ttsAddon fields are shared
 * process-wide by these steps and by the getters.
 */
package com.evdazo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.util.Log;

import com.evdazo.addon.MclTTSAddon;
import com.evdazo.android.commons.addon.voice.IMclTTSService;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class MclEngineProxy {
    /**
     * These are access levels for the native RegisterNamedVariable calls. The four-argument
     * overloads pass ACCESS_READ_WRITE.
     */
    public static final int ACCESS_READ_WRITE = 0;
    public static final int ACCESS_READ_ONLY = 2;
    public static final int ACCESS_SYSTEM_ONLY = 3;

    /**
     * This flag is set only after native init succeeds, so a failed Initialize can be retried.
     */
    private static boolean isInitialized = false;
    private static MclDebugStuff debugStuff;
    private static MclBtHeadsetUtils mclBtHeadsetUtils;
    private static MclTTSAddon ttsAddon;

    /**
     * Both getters return the same helper object. It stays null until Initialize creates it in
     * non-error mode with a non-null context.
     */
    public static IMclBtAudioService getBtAudioService() {
        return mclBtHeadsetUtils;
    }

    public static IMclHeadsetManager getHeadsetManager() {
        return mclBtHeadsetUtils;
    }

    private static native boolean _Initialize(Object activity,
                                              IMclTerminalService terminalService,
                                              AssetManager assetManager,
                                              String stringLoader,
                                              String jniTmpFolder,
                                              int terminalCapabilities,
                                              boolean errorMode);

    /**
     * Repeated calls return true at once without re-running any setup. If the native init fails,
     * nothing after it runs and false is returned.
     */
    public static boolean Initialize(Object instance,
                                     IMclTerminalService terminalService,
                                     AssetManager assetManager,
                                     String stringLoader,
                                     String jniTmpFolder,
                                     int terminalCapabilities,
                                     boolean errorMode,
                                     String logComponentFile,
                                     Context appCtx){
        if (isInitialized) {
            return true;
        }

        //Initialize native side
        if (!_Initialize(instance, terminalService, assetManager, stringLoader, jniTmpFolder, terminalCapabilities, errorMode)) {
            return false;
        }

        isInitialized = true;
        Log.d("MclDroid", "Runtime Ver: " + GetVersion() + " (" + GetBuildDate() + ")");

        //Load platform config
        LoadPlatformConfig(assetManager,logComponentFile);
        // The results of config loading and component logging are ignored; only the native init
        // decides the return value.
        LogAppendComponent("Engine", GetVersion());

        // Without the helper, the headset getters return null, SetHeadsetNotifier does nothing,
        // and SetupEnvironment skips Register.
        if(!errorMode && appCtx!=null){
            mclBtHeadsetUtils = new MclBtHeadsetUtils(appCtx);
        }

        return true;
    }

    public static boolean isInitialized() {
        return isInitialized;
    }

    public static void SetHeadsetNotifier(IMclHeadsetNotifier notifier){
        if (mclBtHeadsetUtils!=null){
            mclBtHeadsetUtils.addHeadsetNotifier(notifier);
        }
    }

    /**
     * The addon is bound before SetupProject so the native side receives it. If hasTTS is false or
     * binding fails, the previously stored ttsAddon, possibly null, is passed instead.
     */
    public static boolean SetupEnvironment(Context appContext, String busName, String configFile, boolean hasTTS){
        //Initialize TTS
        if (hasTTS){
            startTTSAddon(appContext);
        }

        //Run project
        boolean ret = SetupProject(busName, configFile, ttsAddon);
        if (ret && mclBtHeadsetUtils!=null){
            // The headset helper is registered only when project setup succeeded.
            mclBtHeadsetUtils.Register();
        }

        return ret;
    }

    /**
     * This overload uses access 0.
     */
    public static boolean RegisterNamedVariable(String name, Object var, String defVal, String configName){
        return RegisterNamedVariable(name, var, defVal, configName, 0);
    }

    public static boolean RegisterNamedVariableRange(String name, Object var, String defVal, String configName){
        return RegisterNamedVariableRange(name, var, defVal, configName, 0);
    }

    public static native boolean RegisterNamedVariableRange(String name, Object var, String defVal, String configName, int access);
    public static native boolean RegisterNamedVariable(String name, Object var, String defVal, String configName, int access);


    public static native String GetNamedVariable(String name);
    public static native boolean SetNamedVariable(String name, String value);
    public static native boolean SetSharedVariableValue(long pSharedVariable, String variableValue);

    public static native boolean PostRegistration();
    public static native long InterpreterFireEvent(int eventType, String eventFile, String event, MclCall call, MclEventParameters params, MclEventCallback cb);
    public static native boolean InterpreterGoto(MclCall call);
    public static native long GetMainInterpreterStackLevel();
    public static native boolean PauseMainInterpreter();
    public static native String GetVersion();
    public static native String GetBuildDate();
    public static native boolean InstallPDK(String pdkName, boolean isUpdate);
    public static native boolean LaunchProject(String projectName);

    public static native boolean ActivateCoPilot(String Id);
    private static native boolean SetupProject(String busName, String configFile, IMclTTSService tts);

    public static native boolean RegisterCopilotHelper(IMclCopilotHelper copilotHelper);
    public static native boolean RegisterFunctionEx(String name, Object plugin, String frameName, boolean hasErrorTag, long currTrigger);

    /**
     * Returns true only for a voice project, and then only if the license flag VOICE_UI_SHIELD or
     * the debug parameter debug.voice.UseVoiceShield is true. Example: for a voice project with
     * the license flag false and the parameter true, the result is true. For a non-voice project
     * the result is false whatever the flags say.
     */
    public static boolean UseVoiceShield(){
        MclVoiceService vs = MclEngineProxy.GetVoiceService();
        if (vs != null && vs.IsVoiceProject()){
            MclLicenseService lic = MclEngineProxy.GetLicenseService();
            if (lic != null && lic.GetBoolValue("Parameters", "VOICE_UI_SHIELD", false)){
                return true;
            }
            MclParameterService ps = GetParameterService();
            return (ps!=null)?ps.GetAsBool("debug.voice.UseVoiceShield", false):false;
        }

        return false;
    }

    public static native MclParameterService GetParameterService();
    public static native MclSettingService GetSettingService();
    public static native MclLicenseService GetLicenseService();
    public static native MclAudioService GetAudioService();

    public static native MclFileService GetFileService();

    public static native MclSqlService GetSqlService();
    public static native MclMessageQueueService GetMessageQueueService();
    public static native MclVoiceService GetVoiceService();
    public static native MclExifService GetExifService();

    public static native boolean RegisterVoiceResultCallback(IMclVoiceResult voiceResult);
    public static native boolean RegisterVoiceStatusCallback(IMclVoiceStatus voiceStatus);
    public static native boolean RegisterVoiceDialogProvider(IMclVoiceDialogProvider voiceDialogProvider);

    public static native boolean RegisterAppLauncherCallback(Object appCallback);

    public static native MclAudioProfile GetCurrentProfile();

    public static native void onAudioSourceChange(int audioSource, String zone);

    public static native boolean DispatchInterpreter(long intepreter);

    public static native boolean SetAliasLocation(String dest, String aliasNameSpace);
    public static native String[] GetAppLibs();

    public static native MclFileLocation GetLocationService();
    public static native MclDateTimeService GetDateTimeService();
    public static native MclKeyChainService GetKeyChainService();
    public static native MclVoiceSite GetVoiceSite();

    public static native boolean RegisterInstallationHandler(String name, Object plugin, String desc);

    public static native boolean LogAppendComponent(String moduleName, String version);

    private static native boolean LoadPlatformConfig(AssetManager am, String assetFileName);


    public static native boolean NamedMutexInitialize(String mutexName);
    public static native boolean NamedMutexUninitialize();

    public static native boolean Uninitialize();


    public static native boolean AplAddFTPUser(String userName, String password, String home);
    public static native boolean AplSetInstallDir(String dirName);

    private static native MclTTSService _GetTTSService();
    /**
     * A bound Java TTS addon takes precedence, and the native TTS service is used only when none
     * is stored.
     */
    public static IMclTTSService GetTTSService() {
        if (ttsAddon != null) {
            return ttsAddon;
        }
        return _GetTTSService();
    }

    public static native void DisplayRegisterIOTriggers(long cb, String[] triggers);
    public static native void DisplayUnregisterIOTriggers();

    public static native boolean RegisterIoTriggerProvider(String dataSource, IMclIoTriggerProvider provider);
    public static native boolean RegisterMclBtAudioHelper(IMclBtAudioService BtAudioHelper);
    public static native boolean RegisterHeadsetManager(IMclHeadsetManager headsetManager);
    public static native boolean RegisterDisplayCallback(IMclDisplayCallback callback);

    public static native void OnStopRequest();
    public static native boolean OnHotKey(String hotKey);
    public static native void OnHeadsetInsertion();
    public static native void OnHeadsetRemoval();

    public static native String GetFileLocation(String fileName);

    public static native void BeginPairing();
    public static native boolean CommitPairing();

    /**
     * Resolves the addon action and TTS category to one explicit service, since bindService on
     * current Android rejects implicit intents, and binds it. ttsAddon is replaced only after a
     * successful bind. It returns false when no addon is installed, the bind throws a
     * SecurityException, or bindService reports failure.
     */
    public static boolean startTTSAddon(Context ctx) {
        MclParameterService prm = GetParameterService();
        String defAddon = null;
        if (prm != null) {
            defAddon = prm.Get("Voice.TTS.DefaultAddon");
        }
        Intent i = new Intent("com.evdazo.android.ADDON");
        i.addCategory("com.evdazo.android.ADDON.tts.v1");

        Intent convIntent = convertToExplicit(ctx.getPackageManager(), i, defAddon);
        if (convIntent == null) {
            return false;
        }

        MclTTSAddon newAddon = new MclTTSAddon();
        boolean bound;
        try {
            bound = ctx.bindService(convIntent, newAddon, Context.BIND_AUTO_CREATE);
        } catch (SecurityException ex) {
            Log.e("MclVoiceAddon", "Exception trying to bind to voice addon", ex);
            return false;
        }

        if (!bound) {
            return false;
        }

        ttsAddon = newAddon;
        return true;
    }

    /**
     * Takes the first resolved service by default and switches to any whose package name matches
     * defAddon ignoring case; if several match, the last one wins. Example: with [a.tts, b.tts]
     * resolved and defAddon "B.TTS", b.tts is chosen, and an unmatched defAddon keeps a.tts. It
     * returns null when no service resolves.
     */
    private static Intent convertToExplicit(final PackageManager packageManager, Intent implicitIntent, String defAddon) {
        List<ResolveInfo> resolveInfo = packageManager.queryIntentServices(implicitIntent, 0);

        if (resolveInfo == null || resolveInfo.size() == 0) {
            return null;
        }

        if (defAddon != null) {
            Log.v("MclDroidJava", "Default Addon: " + defAddon);
        }
        ResolveInfo serviceInfo = resolveInfo.get(0);
        Log.v("MclDroidJava", resolveInfo.size() + " installed addon.");
        for (ResolveInfo si : resolveInfo) {
            Log.v("MclDroidJava", ">  " + si.serviceInfo.packageName);
            if (defAddon != null && si.serviceInfo.packageName.equalsIgnoreCase(defAddon)) {
                serviceInfo = si;
            }
        }

        Log.v("MclDroidJava", "Using: " + serviceInfo.serviceInfo.packageName);
        ComponentName component = new ComponentName(serviceInfo.serviceInfo.packageName, serviceInfo.serviceInfo.name);

        // The intent is copied so the action and category of the implicit intent are kept on the
        // explicit one.
        Intent explicitIntent = new Intent(implicitIntent);

        explicitIntent.setComponent(component);

        return explicitIntent;
    }
    /**
     * Moves oldPath/system/vars.adm to newPath/system/vars.adm when the destination is absent. If
     * the destination already exists, it only deletes the source. It returns false only when the
     * copy fails.
     */
    public static boolean MigrateMclToInternal(File oldPath, File newPath){
        // This is a reference comparison, so two File objects for the same path get past it. The
        // absolute-path check below then stops the file from deleting itself.
        if (oldPath != newPath){
            File ss = new File(newPath + "/system");
            if (!ss.exists()){
                ss.mkdirs();
            }
            // Despite the names, oldFile is the destination under newPath and newFile is the
            // source under oldPath.
            File oldFile = new File(ss + "/vars.adm");
            File newFile = new File(oldPath + "/system/vars.adm");
            if (!oldFile.exists()){
                try {
                    if (newFile.exists()) {
                        FileUtils.copyFile(newFile, oldFile);
                        newFile.delete();
                    }
                } catch (IOException ex) {
                    // The partial destination is removed and the source is kept, because its
                    // delete runs only after a successful copy. A later call will therefore try
                    // the copy again.
                    oldFile.delete();
                    Log.e("MclDroidJava", "MigrateMclToInternal error: ", ex);
                    return false;
                }
            }else{
                if(newFile.exists() && !newFile.getAbsoluteFile().equals(oldFile.getAbsoluteFile())){
                    newFile.delete();
                }
            }
        }

        return true;
    }

    /**
     * Writes every non-null extra as a named variable called ADM_ plus the upper-cased key, inside
     * a BeginPairing/CommitPairing pair. A URL_EMP value has emp appended; example: key "url_emp",
     * value "X" and emp "/e" store ADM_URL_EMP = "X/e". A failed commit is only logged.
     */
    public static void ProcessPairing(Map BundleExtras, String emp) {
        BeginPairing();
        for (Object key : BundleExtras.keySet()) {
            Object value = BundleExtras.get(key);
            if (value != null) {
                if ("URL_EMP".equalsIgnoreCase(key.toString())) {
                    SetNamedVariable("ADM_" + key.toString().toUpperCase(), value + emp);
                } else {
                    SetNamedVariable("ADM_" + key.toString().toUpperCase(), value.toString());
                }
            }
        }
        if (!CommitPairing()) {
            Log.e("MclDroidJava", "CommitPairing failed");
        }
    }
}
