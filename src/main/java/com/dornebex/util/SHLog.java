/*
 * Logs info and error messages under one tag; String.valueOf turns a null message into the text
 * "null".
 */
package com.dornebex.util;

import android.util.Log;

/**
 * SDK 日志，标签 SHLog
 */
public class SHLog {

    private static final String TAG = "SHLog";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
