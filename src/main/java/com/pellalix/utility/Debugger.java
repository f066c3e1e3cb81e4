/*
 * Writes each message at debug level under the fixed tag "Debugger".
 */
package com.pellalix.utility;

import android.util.Log;

public class Debugger {
    private static final String TAG = "Debugger";

    public static void LogD(String message) {
        Log.d(TAG, message);
    }
}
