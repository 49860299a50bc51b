/*
 * Abstract base for game-service modules. IMGame gets one through IMModules and calls initialize
 * with its context before any request, and subclasses read that context as currentContext.
 */
package com.tencent.imsdk.game.base;

import android.content.Context;

import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMResult;

/**
 * A game services channel module. Each request ends in one call of its callback.
 */
public abstract class IMGameBase {
    protected Context currentContext;

    /**
     * IMGame.setChannel returns this value as its own success.
     */
    public boolean initialize(Context context) {
        currentContext = context;
        return true;
    }

    public abstract void setup(IMCallback<IMResult> callback);

    public abstract boolean available();

    public abstract void achieve(String achieveId, int score, IMCallback<IMResult> callback);

    public abstract void submitScore(String category, int score, IMCallback<IMResult> callback);

    public abstract void showAchieve(IMCallback<IMResult> callback);

    public abstract void showLeaderBoard(String id, IMCallback<IMResult> callback);
}
