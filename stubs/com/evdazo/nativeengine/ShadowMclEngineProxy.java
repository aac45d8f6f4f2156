package com.evdazo.nativeengine;

import android.content.res.AssetManager;
import android.util.Log;

import com.evdazo.IMclTerminalService;
import com.evdazo.MclDateTimeService;
import com.evdazo.MclFileLocation;
import com.evdazo.MclFileService;
import com.evdazo.MclLicenseService;
import com.evdazo.MclMessageQueueService;
import com.evdazo.MclParameterService;

import java.io.File;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native side of com.evdazo.MclEngineProxy (the MCL engine library): its static native
 * methods, over the state of {@link NativeEngine}.
 */
@Implements(className = "com.evdazo.MclEngineProxy", isInAndroidSdk = false)
public class ShadowMclEngineProxy {

    @Implementation
    protected static boolean _Initialize(Object activity, IMclTerminalService terminalService, AssetManager assetManager,
                                         String stringLoader, String jniTmpFolder, int terminalCapabilities, boolean errorMode) {
        NativeEngine.terminalInstance = activity;
        NativeEngine.terminalService = terminalService;
        NativeEngine.mclRoot = stringLoader;
        NativeEngine.tmpFolder = jniTmpFolder;
        if (stringLoader != null) {
            NativeEngine.setAlias("MCL", stringLoader);
            // the engine's built-in folders under <MCL> (FileUtils' "install"; DeployReceiver's "<MCL>/system")
            NativeEngine.setAlias("INSTALL", new File(stringLoader, "install").getPath());
            NativeEngine.setAlias("APKINSTALL", new File(stringLoader, "install/apk").getPath());
            NativeEngine.setAlias("SYS", new File(stringLoader, "system").getPath());
        }
        NativeEngine.initialized = true;
        return true;
    }

    @Implementation
    protected static boolean Uninitialize() {
        NativeEngine.initialized = false;
        return true;
    }

    @Implementation
    protected static String GetVersion() {
        return NativeEngine.VERSION;
    }

    @Implementation
    protected static String GetBuildDate() {
        return "-";
    }

    @Implementation
    protected static boolean LoadPlatformConfig(AssetManager am, String assetFileName) {
        return NativeEngine.initialized;
    }

    @Implementation
    protected static boolean LogAppendComponent(String moduleName, String version) {
        if (moduleName == null) {
            return false;
        }
        NativeEngine.components.put(moduleName, String.valueOf(version));
        return true;
    }

    @Implementation
    protected static boolean NamedMutexInitialize(String mutexName) {
        NativeEngine.mutexPath = mutexName;
        return mutexName != null;
    }

    @Implementation
    protected static boolean NamedMutexUninitialize() {
        NativeEngine.mutexPath = null;
        return true;
    }

    // ---------------------------------------------------------------- named variables

    @Implementation
    protected static boolean RegisterNamedVariable(String name, Object var, String getter, String setter, int access) {
        return NativeEngine.registerNamedVariable(name, var, getter, setter, access, false);
    }

    @Implementation
    protected static boolean RegisterNamedVariableRange(String name, Object var, String getter, String setter, int access) {
        return NativeEngine.registerNamedVariable(name, var, getter, setter, access, true);
    }

    @Implementation
    protected static String GetNamedVariable(String name) {
        return NativeEngine.getNamedVariable(name);
    }

    @Implementation
    protected static boolean SetNamedVariable(String name, String value) {
        return NativeEngine.setNamedVariable(name, value);
    }

    @Implementation
    protected static boolean SetSharedVariableValue(long pSharedVariable, String variableValue) {
        NativeEngine.Variable v = NativeEngine.peer(pSharedVariable, NativeEngine.Variable.class);
        if (v == null) {
            return false;
        }
        v.value = variableValue;
        return true;
    }

    @Implementation
    protected static boolean PostRegistration() {
        NativeEngine.registrationDone = true;
        return true;
    }

    // ---------------------------------------------------------------- functions and projects

    @Implementation
    protected static boolean RegisterFunctionEx(String name, Object plugin, String frameName, boolean hasErrorTag, long currTrigger) {
        return NativeEngine.registerFunction(name, plugin, frameName, hasErrorTag, currTrigger);
    }

    @Implementation
    protected static boolean RegisterInstallationHandler(String name, Object plugin, String desc) {
        if (name == null || plugin == null) {
            return false;
        }
        NativeEngine.callbacks.put("InstallationHandler:" + name, plugin);
        return true;
    }

    @Implementation
    protected static boolean SetupProject(String busName, String configFile,
                                          @ClassName("com.evdazo.android.commons.addon.voice.IMclTTSService") Object tts) {
        if (!NativeEngine.initialized || busName == null) {
            return false;
        }
        NativeEngine.projectDirectory = busName;
        NativeEngine.projectConfig = configFile;
        if (tts != null) {
            NativeEngine.callbacks.put("TTS", tts);
        }
        return true;
    }

    @Implementation
    protected static boolean LaunchProject(String projectName) {
        return NativeEngine.launch(projectName);
    }

    @Implementation
    protected static boolean DispatchInterpreter(long interpreter) {
        return NativeEngine.dispatch(interpreter);
    }

    /** The running projects stop at their next line, as projects that end (ShutDownReceiver). */
    @Implementation
    protected static void OnStopRequest() {
        NativeEngine.stopRequests.incrementAndGet();
    }

    // ---------------------------------------------------------------- callbacks and providers

    private static boolean register(String kind, Object callback) {
        if (callback == null) {
            NativeEngine.callbacks.remove(kind);
        } else {
            NativeEngine.callbacks.put(kind, callback);
        }
        return true;
    }

    @Implementation
    protected static boolean RegisterCopilotHelper(@ClassName("com.evdazo.IMclCopilotHelper") Object copilotHelper) {
        return register("CopilotHelper", copilotHelper);
    }

    @Implementation
    protected static boolean RegisterVoiceResultCallback(@ClassName("com.evdazo.IMclVoiceResult") Object voiceResult) {
        return register("VoiceResult", voiceResult);
    }

    @Implementation
    protected static boolean RegisterVoiceStatusCallback(@ClassName("com.evdazo.IMclVoiceStatus") Object voiceStatus) {
        return register("VoiceStatus", voiceStatus);
    }

    @Implementation
    protected static boolean RegisterVoiceDialogProvider(@ClassName("com.evdazo.IMclVoiceDialogProvider") Object provider) {
        return register("VoiceDialogProvider", provider);
    }

    @Implementation
    protected static boolean RegisterAppLauncherCallback(Object appCallback) {
        return register("AppLauncher", appCallback);
    }

    @Implementation
    protected static boolean RegisterIoTriggerProvider(String dataSource, @ClassName("com.evdazo.IMclIoTriggerProvider") Object provider) {
        return dataSource != null && register("IoTriggerProvider:" + dataSource, provider);
    }

    @Implementation
    protected static boolean RegisterMclBtAudioHelper(@ClassName("com.evdazo.IMclBtAudioService") Object helper) {
        return register("BtAudioHelper", helper);
    }

    @Implementation
    protected static boolean RegisterHeadsetManager(@ClassName("com.evdazo.IMclHeadsetManager") Object headsetManager) {
        return register("HeadsetManager", headsetManager);
    }

    @Implementation
    protected static boolean RegisterDisplayCallback(@ClassName("com.evdazo.IMclDisplayCallback") Object callback) {
        return register("DisplayCallback", callback);
    }

    /** The callback or provider registered under that kind ("VoiceResult", "IoTriggerProvider:FILE", ...). */
    public static Object registered(String kind) {
        return NativeEngine.callbacks.get(kind);
    }

    // ---------------------------------------------------------------- aliases

    @Implementation
    protected static boolean SetAliasLocation(String dest, String aliasNameSpace) {
        return NativeEngine.setAlias(dest, aliasNameSpace);
    }

    @Implementation
    protected static String GetFileLocation(String fileName) {
        return NativeEngine.resolve(fileName, 0);
    }

    // ---------------------------------------------------------------- pairing

    @Implementation
    protected static void BeginPairing() {
        NativeEngine.pairing = true;
    }

    @Implementation
    protected static boolean CommitPairing() {
        boolean was = NativeEngine.pairing;
        NativeEngine.pairing = false;
        return was;
    }

    // ---------------------------------------------------------------- services

    @Implementation
    protected static MclParameterService GetParameterService() {
        return NativeEngine.service("ParameterService", MclParameterService.class);
    }

    @Implementation
    protected static MclFileService GetFileService() {
        return NativeEngine.service("FileService", MclFileService.class);
    }

    @Implementation
    protected static MclLicenseService GetLicenseService() {
        return NativeEngine.service("LicenseService", MclLicenseService.class);
    }

    @Implementation
    protected static MclDateTimeService GetDateTimeService() {
        return NativeEngine.service("DateTimeService", MclDateTimeService.class);
    }

    @Implementation
    protected static MclMessageQueueService GetMessageQueueService() {
        return NativeEngine.service("MessageQueueService", MclMessageQueueService.class);
    }

    @Implementation
    protected static MclFileLocation GetLocationService() {
        return NativeEngine.service("LocationService", MclFileLocation.class);
    }

    @Implementation
    protected static void onAudioSourceChange(int audioSource, String zone) {
        NativeEngine.audioSource = audioSource;
    }

    /** The voice service of the last launched project; null for a project without voice. */
    @Implementation
    protected static com.evdazo.MclVoiceService GetVoiceService() {
        NativeEngine.Voice voice = NativeEngine.voice();
        return voice == null ? null : voice.service;
    }

    static {
        Log.v("MclDroidJava", "native engine stand-in " + NativeEngine.VERSION);
    }
}
