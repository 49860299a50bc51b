/*
 * Reads the properties on the first lookup, under the class lock, and answers every key from that
 * one copy. When loading fails, the error is logged and the set stays empty, so later lookups
 * return null instead of retrying.
 */
package com.tencent.imsdk;

import com.tencent.imsdk.tool.etc.IMLogger;

import java.io.InputStream;
import java.util.Properties;

/**
 * Settings read once from imsdk.properties on the class path.
 */
public class IMConfig {
    private static Properties settings;

    private static synchronized String get(String key) {
        if (settings == null) {
            settings = new Properties();
            try {
                InputStream in = IMConfig.class.getClassLoader().getResourceAsStream("imsdk.properties");
                settings.load(in);
                in.close();
            } catch (Exception e) {
                IMLogger.e("read imsdk.properties error : " + e.getMessage());
            }
        }
        return settings.getProperty(key);
    }

    public static int getGameId() {
        // Integer.parseInt throws NumberFormatException when imsdk.gameId is absent or not a
        // number.
        return Integer.parseInt(get("imsdk.gameId"));
    }

    public static String getServerUrl() {
        return get("imsdk.serverUrl");
    }
}
