/*
 * Exposes the MST_*, MST_SHARED_* and APP_DATA* name ranges to MclEngineProxy by registering this
 * object with getter and setter method names. Each read or write is served through the content
 * provider at CONTENT_PROVIDER_URI. Both accessors first turn an APP_DATA name into its
 * MST_SHARED_DATA counterpart, so the two names reach the same stored value. performRegistration
 * must run before the engine can route these names here.
 */
package com.evdazo.android.common.util.mst;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.evdazo.MclEngineProxy;
import com.evdazo.MclVariant;
import com.evdazo.android.MclAndroidApplication;

public class MstNamedVariableProvider {

    private static MstNamedVariableProvider INSTANCE = null;

    private MstNamedVariableProvider() {
        // Singleton
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static MstNamedVariableProvider getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MstNamedVariableProvider();
        }
        return INSTANCE;
    }

    private static final Uri CONTENT_PROVIDER_URI = Uri.parse("content://com.evdazo.android.mst/variable");

    public void performRegistration() {
        // all MST_* shall be readable and writeable via MstNamedVariableProvider
        MclEngineProxy.RegisterNamedVariableRange("MST_*",
                this,
                "getMstValue",
                "setMstValue",
                2);

        // all MST_SHARED_* shall be readable and writable via MstNamedVariableProvider
        MclEngineProxy.RegisterNamedVariableRange("MST_SHARED_*",
                this,
                "getMstValue",
                "setMstValue",
                0);

        // all APP_DATA_* shall be readable and writable via MstNamedVariableProvider,
        // each access is mapped to MST_SHARED_DATA_*
        MclEngineProxy.RegisterNamedVariableRange("APP_DATA*",
                this,
                "getMstValue",
                "setMstValue",
                0);
    }

    /**
     * The variable name is passed as the query's selection string. Only a cursor holding exactly
     * one row counts as found; anything else returns false and leaves dst untouched.
     */
    public boolean getMstValue(String var, MclVariant dst) {
        String from = var;
        // Example: APP_DATA_FOO keeps its suffix _FOO and becomes MST_SHARED_DATA_FOO; the same
        // rewrite is done in setMstValue.
        if (var.startsWith("APP_DATA")) {
            // APP_DATA_* maps to MST_SHARED_DATA_*
            from = "MST_SHARED_DATA" + var.substring("APP_DATA".length());
        }

        ContentResolver cr = MclAndroidApplication.getAppContext().getContentResolver();
        Cursor c = cr.query(CONTENT_PROVIDER_URI, null, from, null, null);
        if (c != null && c.getCount() == 1 && c.moveToNext()) {
            String value = c.getString(0);
            c.close();
            if (value == null) {
                // a missing value is reported as "?"
                value = "?";
            }
            return dst.Set(value);
        }
        return false;
    }

    /**
     * Writes a key/value pair through update with no selection. Success is reported only when the
     * provider says exactly one row changed, so zero or several rows give false.
     */
    public boolean setMstValue(String var, MclVariant src) {
        String to = var;
        if (var.startsWith("APP_DATA")) {
            // APP_DATA_* maps to MST_SHARED_DATA_*
            to = "MST_SHARED_DATA" + var.substring("APP_DATA".length());
        }

        ContentValues values = new ContentValues();
        values.put("key", to);
        values.put("value", src.GetAsIMclString());
        ContentResolver cr = MclAndroidApplication.getAppContext().getContentResolver();
        int count = cr.update(CONTENT_PROVIDER_URI, values, null, null);

        if (count == 1) {
            return true;
        }
        return false;
    }

}
