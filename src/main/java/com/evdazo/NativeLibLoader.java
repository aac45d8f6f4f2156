/*
 * Loads the utility native libraries for the given context, then the agent libraries.
 */
package com.evdazo;

import android.content.Context;

public class NativeLibLoader extends BaseNativeLibLoader
{
	 public static void loadNativeLibs(Context context){
		 loadUtils(context);
		 loadAgentLibs(context);
		}
}
