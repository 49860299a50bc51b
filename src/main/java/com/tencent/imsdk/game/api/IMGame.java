package com.tencent.imsdk.game.api;

import android.content.Context;

import com.tencent.imsdk.IMModules;
import com.tencent.imsdk.game.base.IMGameBase;
import com.tencent.imsdk.tool.etc.IMLogger;

/**
 * Game services through the channel module set by setChannel, which needs the context first.
 */
public class IMGame {
    protected static Context currentContext;
    protected static String currentChannel;
    protected static IMGameBase gameInstance;

    public static void initialize(Context context) {
        currentContext = context;
    }

    /**
     * Takes the module com.tencent.imsdk.<channel lower case>.game.<channel>Game, such as
     * com.tencent.imsdk.local.game.LocalGame for "Local". Without a context, or when the module is
     * not there, no game instance is set.
     */
    public static boolean setChannel(String channel) {
        currentChannel = channel;
        gameInstance = null;
        if (currentContext == null || channel == null) {
            IMLogger.e("game setChannel " + channel + " without context");
            return false;
        }
        gameInstance = (IMGameBase) IMModules.getInstance().getChannelModule(channel, "Game");
        return gameInstance != null && gameInstance.initialize(currentContext);
    }
}
