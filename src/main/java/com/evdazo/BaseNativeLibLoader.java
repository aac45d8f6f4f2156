/*
 * Loads groups of native shared libraries through ReLinker, one static method per group, each
 * taking an Android Context to locate the app's libraries. ReLinker.recursively() makes every call
 * load a library's own dependencies before the library itself.
 */
package com.evdazo;

import android.content.Context;

import com.getkeepsafe.relinker.ReLinker;

/**
 * Loader for core native libraries.
 * 
 */
public class BaseNativeLibLoader {
	/**
	 * Loads the C/C++ execution infrastructure.
	 */
	public static void loadUtils(Context context) {
		// Library names omit the lib prefix and .so suffix, which ReLinker adds for the platform.
		ReLinker.recursively().loadLibrary(context, "temp_failure_retry");
		ReLinker.recursively().loadLibrary(context, "stlport_shared");
	}

	/**
	 * Loads the native Voice tools
	 */
	public static void loadVoiceLibs(Context context) {
		// These loads run one after another in this order; if any throws, the libraries listed
		// after it stay unloaded.
		ReLinker.recursively().loadLibrary(context, "vocon3200_platform");
		ReLinker.recursively().loadLibrary(context, "vocon3200_base");
		ReLinker.recursively().loadLibrary(context, "genericdca");
		ReLinker.recursively().loadLibrary(context, "vocon3200_asr");
		ReLinker.recursively().loadLibrary(context, "vocon3200_gram2");
		ReLinker.recursively().loadLibrary(context, "vocon3200_pron");
		ReLinker.recursively().loadLibrary(context, "vocon3200_sem");
		ReLinker.recursively().loadLibrary(context, "vocon_ext_heap");
		ReLinker.recursively().loadLibrary(context, "vocon_ext_stream");
		ReLinker.recursively().loadLibrary(context, "NuanceVocalizer");
	}

	/**
	 * Loads the background engine library
	 */
	public static void loadAgentLibs(Context context) {
		ReLinker.recursively().loadLibrary(context, "MclEngine_bgengine");
	}

	/**
	 * Loads the app launcher engine library
	 */
	public static void loadEngineClientLibs(Context context) {
		ReLinker.recursively().loadLibrary(context,"MclEngine_applauncher");
	}

}
