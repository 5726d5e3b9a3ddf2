package com.veltanex.logger;

import android.util.Log;

/**
 * Writes debug messages to logcat under the VeltaNex tag.
 */
public class SugarDebugLogger {
    /**
     * Every message goes under this one tag, so logcat can filter them together.
     */
    private static final String TAG = "VeltaNex";

    private SugarDebugLogger() {
    }

    /**
     * A null message, such as the message of an exception without one, is logged as "null".
     */
    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
