/*
 * Writes SDK messages to Logcat under the tag XCKSDK while BaseLog.isLog is on. Every message also
 * goes into a buffer of the latest 50 lines, whatever the switch says. init only sets the switch,
 * and getRecentLines hands out copies of the buffer.
 */
package com.lantetia.tirisfirebasesdk.module.login.utils.logs;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * SDK logger: writes to Logcat while logging is on and keeps the latest lines for the debug popup.
 */
public class GCLogger {

    private static final String TAG = "XCKSDK";
    private static final int MAX_LINES = 50;
    private static final LinkedList<String> recentLines = new LinkedList<>();

    public static void init(boolean isLog) {
        BaseLog.isLog = isLog;
    }

    public static void debug(String msg) {
        keep(msg);
        if (BaseLog.isLog) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void debug(Exception e) {
        keep(String.valueOf(e));
        if (BaseLog.isLog) {
            Log.d(TAG, String.valueOf(e), e);
        }
    }

    /**
     * The latest lines, oldest first.
     */
    public static List<String> getRecentLines() {
        synchronized (recentLines) {
            // Returns a copy made under the lock, so callers can iterate over it while other
            // threads keep logging.
            return new ArrayList<>(recentLines);
        }
    }

    private static void keep(String line) {
        synchronized (recentLines) {
            recentLines.add(String.valueOf(line));
            // Drops the oldest lines until at most MAX_LINES remain; for example, adding the 51st
            // line removes the first one.
            while (recentLines.size() > MAX_LINES) {
                recentLines.removeFirst();
            }
        }
    }
}
