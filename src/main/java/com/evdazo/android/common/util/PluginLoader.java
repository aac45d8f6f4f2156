/*
 * Loads plugin classes from a fixed list of class names, keeping those present in the APK, and
 * holds one static list of plugin instances that receives lifecycle calls, hot keys and events in
 * list order. performRegistration must run first, because it fills the list that init, terminate,
 * handleHotKey, fireEvent and onBeforeLaunchProject walk; until then those calls find no plugins.
 * A plugin that throws is logged and the next one is tried, except during registration, where only
 * reflective construction errors are caught.
 */
package com.evdazo.android.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.evdazo.MclEngineProxyHelper;
import com.evdazo.MclEventParameters;
import com.evdazo.android.MclAndroidApplication;
import com.evdazo.android.MclAppContext;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class PluginLoader
{
    /**
     * Shared by every static method and rebuilt only by performRegistration; its order follows
     * potentialPlugins, which decides which plugin gets the first chance at hot keys and events.
     */
    private static List<AbstractMclPlugin> plugins = new ArrayList<AbstractMclPlugin>();
    private static String[] potentialPlugins =
    {
            "com.evdazo.android.commonsplugin.CommonsPlugin",
            "com.evdazo.android.displaymanager.DisplayManagerPlugin",
            "com.evdazo.android.comm.CommPlugin",
            "com.evdazo.android.runtimecontroller.RuntimeControllerPlugin",
            "com.evdazo.android.sound.SoundPlugin",
            "com.evdazo.android.nfc.NfcPlugin",
            "com.evdazo.android.parser.ParserPlugin",
            "com.evdazo.android.voice.VoicePlugin",
            "com.evdazo.android.extensions.ExtensionsPlugin",
            "com.evdazo.panasonic.CameraButtonPlugin"
    };

    /**
     * Only stored and read here through its getter and setter; nothing in this class acts on it.
     */
    private static boolean killProcessOnMclAppExit = false;

    /**
     * Tries to find the plugins
     * 
     * @param context
     * @see performRegistration on each plugin
     */
    public static void performRegistration(Context context)
    {
        // Let's see if we need to reload the plugins
        if (plugins.size() == 0 || plugins.get(0).currentContext != context)
        {
            // A reload happens when the list is empty or its first plugin was built for a
            // different Context object, compared by reference; if every plugin is filtered out,
            // the list stays empty and the next call reloads again.
            plugins.clear();

            for (Class<?> clazz : findPluginClasses())
            {
                try
                {
                    // Each plugin needs a public constructor taking a single Context; a missing
                    // one ends in NoSuchMethodException, a throwing one in
                    // InvocationTargetException, and either way that class is skipped.
                    AbstractMclPlugin plugin =
                            (AbstractMclPlugin) clazz.getConstructor(Context.class).newInstance(
                                    context);

                    // Only add plugins that either aren't #foregroundOnly or are foreground only
                    // and we're in an activity
                    if (!plugin.isForegroundOnly() || context instanceof Activity)
                        plugins.add(plugin);
                }
                catch (ClassCastException cex)
                {
                    // Raised by the cast when a class found under a plugin name does not extend
                    // AbstractMclPlugin.
                    Log.e("PluginLoader", "The class " + clazz.getCanonicalName()
                            + " is not an AbstractMclPlugin", cex);
                }
                catch (InstantiationException iex)
                {
                    Log.e("PluginLoader", "The class " + clazz.getCanonicalName()
                            + " cannot be instantiated", iex);
                }
                catch (IllegalAccessException iex)
                {
                    Log.e("PluginLoader", "The class " + clazz.getCanonicalName()
                            + " is not accessible", iex);
                }
                catch (NoSuchMethodException ex)
                {
                    Log.e("PluginLoader", "The class " + clazz.getCanonicalName()
                            + " is not accessible", ex);
                }
                catch (InvocationTargetException ex)
                {
                    Log.e("PluginLoader", "The class " + clazz.getCanonicalName()
                            + " is not accessible", ex);
                }
            }
        }

        // Runs on every call, reloaded or not, so a plugin's performRegistration can run more than
        // once on the same instance; an exception here is not caught and ends the loop.
        for (AbstractMclPlugin plugin : plugins)
        {
            plugin.performRegistration();
        }
    }

    public static void init(Context context)
    {
        for (AbstractMclPlugin plugin : plugins)
        {
            try
            {
                plugin.init(context);
            }
            catch (Throwable t)
            {
                Log.e("MclDroidJava", "Error while initializing plugin " + plugin, t);
            }
        }

        Intent mclAppStartIntent =
                new Intent("com.evdazo.android.mclapp.action.ACTION_MCLAPP_START");
        // The context must be an MclAppContext, or this cast throws ClassCastException after all
        // plugins have been initialised.
        mclAppStartIntent.putExtra("com.evdazo.mclapp.name", ((MclAppContext) context)
                .getMclProjectContext().getAppName());
        context.sendBroadcast(mclAppStartIntent);
    }

    public static void terminate()
    {
        for (AbstractMclPlugin plugin : plugins)
        {
            try
            {
                plugin.terminate();
            }
            catch (Throwable t)
            {
                Log.e("MclDroidJava", "Error while terminating plugin " + plugin, t);
            }
        }

        // Called only after every plugin has had terminate called.
        MclEngineProxyHelper.getInstance().terminate();

        Intent mclAppTerminateIntent =
                new Intent("com.evdazo.android.mclapp.action.ACTION_MCLAPP_TERMINATE");
        // Takes the name from MclContext and broadcasts through the application context, since
        // terminate receives no Context.
        mclAppTerminateIntent.putExtra("com.evdazo.mclapp.name", MclContext.getAppName());
        MclAndroidApplication.getAppContext().sendBroadcast(mclAppTerminateIntent);
    }

    public static boolean handleHotKey(KeyEvent event)
    {
        for (AbstractMclPlugin plugin : plugins)
        {
            try
            {
                // The first plugin that returns true consumes the key and later plugins are not
                // asked; a plugin that throws is logged and the next one is tried.
                if (plugin.handleHotKey(event))
                    return true;
            }
            catch (Throwable t)
            {
                Log.e("MclDroidJava", "Error while handleHotKey for plugin " + plugin, t);
            }
        }
        return false;
    }

    /**
     * 
     * @return A list of classes that the PluginLoader believes will implement AbstractMclPlugin
     */
    public static List<Class<?>> findPluginClasses()
    {
        List<Class<?>> possibleClasses = new ArrayList<Class<?>>();

        for (String pluginName : potentialPlugins)
        {
            try
            {
                // Names whose class is absent are left out, so the result keeps the
                // potentialPlugins order minus missing classes; for example, an APK without the
                // NFC and voice classes yields eight entries.
                possibleClasses.add(Class.forName(pluginName));
            }
            catch (ClassNotFoundException e)
            {
                Log.i("MclDroidJava", "Plugin: " + pluginName + " not found in this apk");
            }
        }

        return possibleClasses;
    }

    public static boolean fireEvent(MclEventBase eventBase, MclEventParameters parameters,
            String personalities)
    {
        for (AbstractMclPlugin plugin : plugins)
        {
            try
            {
                // The fourth argument is always null here; as with hot keys, the first plugin
                // returning true stops the dispatch.
                if (plugin.fireEvent(eventBase, parameters, personalities, null))
                {
                    return true;
                }
            }
            catch (Throwable t)
            {
                Log.e("MclDroidJava", "Error while fireEvent for plugin " + plugin, t);
            }
        }
        return false;
    }

    public static boolean isKillProcessOnMclAppExit()
    {
        return killProcessOnMclAppExit;
    }

    public static void setKillProcessOnMclAppExit(boolean killProcessOnMclAppExit)
    {
        PluginLoader.killProcessOnMclAppExit = killProcessOnMclAppExit;
    }

    /**
     * Fire the onBeforeLaunchProject event for all registered plugins.
     * 
     * @param activity
     */
    public static void onBeforeLaunchProject(final Activity activity)
    {
        for (AbstractMclPlugin plugin : plugins)
        {
            try
            {
                // Unlike fireEvent and handleHotKey, every plugin gets this call; none can stop
                // the loop.
                plugin.onBeforeLaunchProject(activity);
            }
            catch (Throwable t)
            {
                Log.e("MclDroidJava", "Error while onBeforeLaunchProject for plugin " + plugin, t);
            }
        }
    }

}
