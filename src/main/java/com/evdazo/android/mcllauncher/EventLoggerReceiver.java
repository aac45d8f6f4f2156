/*
 * Accepts broadcasts carrying the event-log action and forwards their source, type, subtype,
 * version and data extras to the main event logger. Missing values are first replaced with
 * defaults.
 */
package com.evdazo.android.mcllauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evdazo.util.EventLogger;

public class EventLoggerReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Intents with any other action are ignored.
        if(intent.getAction().equals("com.evdazo.android.EVENT_LOG"))
        {
            String source = intent.getStringExtra("source");
            String type = intent.getStringExtra("type");
            String subtype = intent.getStringExtra("subtype");
            String version = intent.getStringExtra("version");
            String data = intent.getStringExtra("data");

            // Missing or empty extras fall back to placeholder values
            if((source == null) || (source.length() == 0))
                source = "?";
            if((type == null) || (type.length() == 0))
                type = "?";
            if((subtype == null) || (subtype.length() == 0))
                subtype = "?";
            // Version falls back to "1" rather than the "?" used for the other fields.
            if((version == null) || (version.length() == 0))
                version = "1";
            if((data == null) || (data.length() == 0))
                data = "?";

            EventLogger.MAIN.log(source, type, subtype, version, data);
        }
    }
}
