/*
 * One shared instance holds a Handler bound to the main Looper, so work posted through
 * getMainHandler runs on the main thread.
 */
package com.tencent.imsdk.pay.api;

import android.os.Handler;
import android.os.Looper;

public class IMPayManager {
    private static final IMPayManager instance = new IMPayManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static IMPayManager getInstance() {
        return instance;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }
}
