package com.evdazo.android.common.util;

import android.content.Context;

import com.evdazo.android.MclAndroidApplication;

import dalvik.system.DexFile;

import java.io.File;
import java.lang.reflect.Method;

@SuppressWarnings("deprecation")
public class SystemPropertiesProxy {

    // private constructor forbids instantiation
    private SystemPropertiesProxy() {
    }

    /**
     * Get the value for the given key, using the application context.
     *
     * @return an empty string if the key isn't found, or null if it can't be read
     */

    public static String get(String key) {
        try
        {
            // Any failure here, including a missing app context, gives null. The context overload
            // gives "" instead.
            return get(MclAndroidApplication.getAppContext(), key);
        }
        catch (Exception e)
        {
            return null;
        }
    }


    public static String get(Context context, String key)
            throws IllegalArgumentException {
        String ret = "";
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");

            Method get = SystemProperties.getMethod("get", new Class[] { String.class });

            // Parameters
            Object[] params = { new String(key) };
            // The method is static, so the receiver passed to invoke is ignored.
            ret = (String) get.invoke(SystemProperties, params);

        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception e) {
            ret = "";
        }

        return ret;

    }

    /**
     * Get the value for the given key.
     *
     * @return if the key isn't found or can't be read, return def
     * @throws IllegalArgumentException
     *             if the key is rejected by SystemProperties
     */
    public static String get(Context context, String key, String def)
            throws IllegalArgumentException {
        String ret = def;

        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");

            // Parameters Types
            @SuppressWarnings("rawtypes")
            Class[] paramTypes = { String.class, String.class };
            Method get = SystemProperties.getMethod("get", paramTypes);

            // Parameters
            Object[] params = { new String(key), new String(def) };
            // A null key or def throws NullPointerException in new String, which falls back to
            // def.
            ret = (String) get.invoke(SystemProperties, params);
        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception e) {
            ret = def;
        }

        return ret;
    }

    /**
     * Get the value for the given key, and return as an integer.
     *
     * @param key
     *            the key to lookup
     * @param def
     *            a default value to return
     * @return the key parsed as an integer, or def if the key isn't found or
     *         cannot be parsed
     * @throws IllegalArgumentException
     *             if the key is rejected by SystemProperties
     */
    public static Integer getInt(Context context, String key, int def)
            throws IllegalArgumentException {


        Integer ret = def;
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");

            // Parameters Types
            @SuppressWarnings("rawtypes")
            Class[] paramTypes = { String.class, Integer.TYPE };
            Method get = SystemProperties.getMethod("getInt", paramTypes);

            // Parameters
            Object[] params = { key, def };
            ret = (Integer) get.invoke(SystemProperties, params);
        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception e) {
            ret = def;
        }

        return ret;

    }


    /**
     * Get the value for the given key, and return as a long.
     *
     * @param key
     *            the key to lookup
     * @param def
     *            a default value to return
     * @return the key parsed as a long, or def if the key isn't found or cannot
     *         be parsed
     * @throws IllegalArgumentException
     *             if the key is rejected by SystemProperties
     */
    public static Long getLong(Context context, String key, long def)
            throws IllegalArgumentException {
        Long ret = def;
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");

            // Parameters Types
            @SuppressWarnings("rawtypes")
            Class[] paramTypes = { String.class, Long.TYPE };
            Method get = SystemProperties.getMethod("getLong", paramTypes);

            // Parameters
            Object[] params = { new String(key), def };
            ret = (Long) get.invoke(SystemProperties, params);
        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception e) {
            ret = def;
        }

        return ret;

    }


    /**
     * Get the value for the given key, returned as a boolean. If the key does
     * not exist or can't be read, then the default result is returned.
     *
     * @param key
     *            the key to lookup
     * @param def
     *            a default value to return
     * @return the key parsed as a boolean, or def if the key isn't found or is
     *         not able to be parsed as a boolean.
     * @throws IllegalArgumentException
     *             if the key is rejected by SystemProperties
     */
    public static Boolean getBoolean(Context context, String key, boolean def)
            throws IllegalArgumentException {

        Boolean ret = def;
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");

            // Parameters Types
            @SuppressWarnings("rawtypes")
            Class[] paramTypes = { String.class, Boolean.TYPE };
            Method getBoolean = SystemProperties.getMethod("getBoolean", paramTypes);

            // Parameters
            Object[] params = { new String(key), def };
            ret = (Boolean) getBoolean.invoke(SystemProperties, params);
        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception e) {
            ret = def;
        }

        return ret;
    }


    /**
     * Defines a setter for system properties.
     *
     * @param key key.
     * @param val value.
     * @throws IllegalArgumentException if the key is rejected by SystemProperties
     */
    public static void set(Context context, String key, String val) throws IllegalArgumentException {

        try {
            try {
                DexFile df = new DexFile(new File("/system/app/Settings.apk"));
                df.close();
            } catch (Exception e) {
            }
            ClassLoader cl = context.getClassLoader();

            @SuppressWarnings("rawtypes")
            Class SystemProperties = Class.forName("android.os.SystemProperties");

            // Parameters Types
            @SuppressWarnings("rawtypes")
            Class[] paramTypes = {String.class, String.class};
            Method set = SystemProperties.getMethod("set", paramTypes);

            // Parameters
            Object[] params = {new String(key), new String(val)};
            // Every failure except IllegalArgumentException is silently dropped, so callers cannot
            // tell whether the property was written.
            set.invoke(SystemProperties, params);
        } catch (IllegalArgumentException iAE) {
            throw iAE;
        } catch (Exception e) {
        }
    }
}
