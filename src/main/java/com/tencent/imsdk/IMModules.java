package com.tencent.imsdk;

import com.tencent.imsdk.tool.etc.IMLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Channel modules by class name, each created once by reflection.
 */
public class IMModules {
    private static final IMModules instance = new IMModules();
    private final Map<String, Object> modules = new HashMap<String, Object>();

    public static IMModules getInstance() {
        return instance;
    }

    public synchronized Object getModule(String className) {
        Object module = modules.get(className);
        if (module == null) {
            try {
                module = Class.forName(className).newInstance();
                modules.put(className, module);
            } catch (Exception e) {
                IMLogger.e("module " + className + " is not available : " + e);
            }
        }
        return module;
    }

    /**
     * A channel's module of one kind ("Login", "Game", "Pay"): for "Facebook" and "Login",
     * com.tencent.imsdk.facebook.login.FacebookLogin.
     */
    public Object getChannelModule(String channel, String kind) {
        return getModule("com.tencent.imsdk." + channel.toLowerCase() + "." + kind.toLowerCase() + "." + channel + kind);
    }
}
