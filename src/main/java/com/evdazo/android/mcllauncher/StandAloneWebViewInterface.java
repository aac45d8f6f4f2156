package com.evdazo.android.mcllauncher;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.evdazo.MclEngineProxy;
import com.evdazo.android.MclAppContext;

/**
 * Interface class to establish communication between javascript and WebView
 */
public class StandAloneWebViewInterface {

    private Activity activity;

    private MclAppContext mclAppContext;

    public StandAloneWebViewInterface(Activity activity) {
        this.activity = activity;
    }

    /**
     * Fetch value from the ones stored in the System Var table of the engine
     *
     * @param variableName name of the system var to fetch
     * @return value under the input name
     */
    @JavascriptInterface
    public String systemVar(String variableName) {
        // Callable from page script; the name goes to the engine as given, with no filtering.
        return MclEngineProxy.GetNamedVariable(variableName);
    }

    /**
     * Set value of a variable in the System Var table of the engine
     *
     * @param variableName name of the system var to update
     * @param value        new value of the system var to update
     */
    @JavascriptInterface
    public void setSystemVar(String variableName, String value) {
        // Writes straight into the engine's variable table with no check on the name.
        MclEngineProxy.SetNamedVariable(variableName, value);
    }

    /**
     * Finish this activity
     */
    @JavascriptInterface
    public void finish() {
        // Does nothing when the interface was built with a null activity.
        if (activity != null) {
            activity.finish();
        }
    }
}
