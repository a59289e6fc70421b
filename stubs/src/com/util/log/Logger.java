package com.util.log;

import android.util.Log;

/**
 * Stand-in for the app's logging library: writes to the platform log under the tag "Logger".
 */
public class Logger {
    private static final String TAG = "Logger";

    public static void log(String text) {
        Log.d(TAG, String.valueOf(text));
    }

    /**
     * A message that arrived from outside the app, such as a push message.
     */
    public static void logMessage(String message) {
        Log.i(TAG, "message: " + message);
    }
}
