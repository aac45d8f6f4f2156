package com.evdazo.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.evdazo.android.MclAndroidApplication;
import com.evdazo.intent.Const;

/**
 * MclSharedPreferences
 * 
 * This class encapsulates access to MCL SharedPreferences, which are stored in
 * the agent package's preferences file rather than the application's own.
 * 
 */
public class MclSharedPreferences
{
    // Preference keys
    public static final String MCL_BASE_DIRECTORY_PATH = "mcl.base.directory";
    public static final String MCL_SYS_ID_NAME = "mcl.sys.id.name";

    /**
     * getSharedPreferences
     * 
     * Creates a context for the agent package (falling back to the application
     * context if that package cannot be found), then wraps around its
     * getSharedPreferences method.
     * 
     * @return The Shared Preferences object that reflects the agent's default
     *         preferences file. The internal file name is built off of the
     *         agent package name rather than getPackageName().
     */
    public static SharedPreferences getMclSharedPreferences()
    {
        // Each call re-creates the agent package context, so nothing is cached between reads and
        // writes.
        Log.d("MclDroidJava-MclRoot", "getMclSharedPreferences = "+getMclSharedPreferencesName());
        Context context;
        try
        {
            // With flags 0 this only gives access to the agent package's own data, so its
            // preferences file is the one read and written.
            context = MclAndroidApplication.getAppContext()
                    .createPackageContext(Const.getAgentPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e("MclDroidJava-MclRoot", "Cannot create agent context", e);
            // After this fallback the file lives in this application's own data, but it still has
            // the agent-based name.
            context = MclAndroidApplication.getAppContext();
        }

        // The name is the same on both paths, so only the context decides which package's file is
        // used.
        return context.getSharedPreferences(getMclSharedPreferencesName(), Context.MODE_PRIVATE);

    }

    /**
     * getMclSharedPreferencesName
     * 
     * The name of the preferences file is
     * [agent package name]_preferences.
     * 
     * @return the name of the SharedPreferences file we're using.
     */
    private static String getMclSharedPreferencesName()
    {
        // For example, agent package "a.b" gives "a.b_preferences".
        return Const.getAgentPackageName() + "_preferences";
    }

    /**
     * getSysIdName
     * 
     * @return Returns a string name of the running system, if it was saved in
     *         shared preferences. Returns "?" if it hasn't been set
     * @see #setSysIdName(String)
     */
    public static String getSysIdName()
    {
        SharedPreferences sp = getMclSharedPreferences();
        // "?" is returned only when the key is absent; Editor.putString with null removes the key,
        // so setSysIdName(null) also leads here.
        if (!sp.contains(MCL_SYS_ID_NAME))
        {
            return "?";
        }
        else
        {
            return sp.getString(MCL_SYS_ID_NAME, null);
        }
    }

    /**
     * setSysIdName
     * 
     * Takes a string and sets it as the value of MCL_SYS_ID_NAME in shared
     * preferences.
     * 
     * @param value
     *            Desired value for MCL_SYS_ID_NAME
     * @return true if the storage of MCL_SYS_ID_NAME=[value] was successful.
     * @see #getSysIdName()
     */
    public static boolean setSysIdName(String value)
    {
        // Need to edit shared preferences to change this value
        SharedPreferences sp = getMclSharedPreferences();
        SharedPreferences.Editor sped = sp.edit();
        sped.putString(MCL_SYS_ID_NAME, value);
        // commit writes synchronously and blocks the calling thread; false means the write to disk
        // failed.
        return sped.commit();
    }

}
