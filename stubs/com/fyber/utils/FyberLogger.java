// Stand-in for the Fyber SDK's logger (outside ad network, not in this repository).
package com.fyber.utils;

import android.util.Log;

public class FyberLogger {
    private static boolean enabled;

    public static void enableLogging(boolean shouldEnable) {
        enabled = shouldEnable;
    }

    public static boolean isLogging() {
        return enabled;
    }

    public static void d(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }
}
