/*
 * Writes debug-level log lines only when BuildConfig.DEBUG is set. testLog always uses the fixed
 * tag; d uses the given tag and falls back to the fixed one when it is null.
 */
package com.pritevex.tpzh.utils;

import android.util.Log;

import com.pritevex.tpzh.BuildConfig;

/**
 * Debug logging; silent in release builds.
 */
public class MyLogUtils {
    private static final String TAG = "tpzh";

    public static void testLog(String msg) {
        if (BuildConfig.DEBUG) {
            // String.valueOf logs a null message as "null" instead of passing null to Log.d.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.d(tag == null ? TAG : tag, String.valueOf(msg));
        }
    }
}
