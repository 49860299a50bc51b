/*
 * Writes debug and error messages to Android's log under a single tag; String.valueOf turns a null
 * message into the text "null".
 */
package com.tencent.imsdk.tool.etc;

import android.util.Log;

public class IMLogger {
    private static final String TAG = "IMSDK";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
