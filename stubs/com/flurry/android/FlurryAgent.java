// Stand-in for the Flurry analytics library: sends nothing, only logs the calls.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent
{
    static final String TAG = "FlurryAgent";

    /** Logs the start of a session. The key is not logged. */
    public static void onStartSession(Context context, String apiKey)
    {
        Log.i(TAG, "Session started: " + context.getClass().getSimpleName());
    }

    /** Logs the end of a session. */
    public static void onEndSession(Context context)
    {
        Log.i(TAG, "Session ended: " + context.getClass().getSimpleName());
    }

    /** Logs an event and its parameters. */
    public static void logEvent(String eventId, Map<String, String> parameters)
    {
        Log.i(TAG, "Event " + eventId + ": " + parameters);
    }
}
