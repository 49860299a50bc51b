/*
 * Static front for pay. setChannel loads and initializes the channel's pay module through
 * IMModules, and each real* wrapper runs a null check first: it forwards the request unchanged to
 * that module, or logs it and drops it when none is loaded.
 */
package com.tencent.imsdk.pay.api;

import android.content.Context;

import com.tencent.imsdk.IMModules;
import com.tencent.imsdk.pay.base.IMPayBase;
import com.tencent.imsdk.tool.etc.IMLogger;

/**
 * Pay through the channel module set by setChannel. The real* requests are handed to that module
 * and dropped while there is none.
 */
public class IMPay {
    /**
     * Set by initialize. setChannel hands it to the module's initialize, so initialize has to run
     * first.
     */
    protected static Context currentContext;
    protected static IMPayBase currentPayInstance;
    protected static IMPayListener2 currentListener2;

    public static void initialize(Context context) {
        currentContext = context;
    }

    /**
     * Takes the module com.tencent.imsdk.<channel lower case>.pay.<channel>Pay, such as
     * com.tencent.imsdk.local.pay.LocalPay for "Local".
     */
    public static boolean setChannel(String channel) {
        // A module that cannot be loaded replaces any earlier one with null, so requests drop
        // until a later setChannel succeeds. When initialize returns false, the module stays set
        // and still receives requests.
        currentPayInstance = (IMPayBase) IMModules.getInstance().getChannelModule(channel, "Pay");
        return currentPayInstance != null && currentPayInstance.initialize(currentContext);
    }

    public static void realPayExtend(String content) {
        if (checkInstance("realPayExtend")) {
            currentPayInstance.realPayExtend(content);
        }
    }

    public static void realPrepare2Extend(String content, boolean enablePayUpdate) {
        if (checkInstance("realPrepare2Extend")) {
            currentPayInstance.realPrepare2Extend(content, enablePayUpdate);
        }
    }

    public static void realPrepareExtend(String content) {
        if (checkInstance("realPrepareExtend")) {
            currentPayInstance.realPrepareExtend(content);
        }
    }

    public static void realGetMpExtend(String content) {
        if (checkInstance("realGetMpExtend")) {
            currentPayInstance.realGetMpExtend(content);
        }
    }

    /**
     * Logs the request name and returns false when no module is loaded; each real* wrapper calls
     * it before forwarding.
     */
    private static boolean checkInstance(String request) {
        if (currentPayInstance == null) {
            IMLogger.e(request + " dropped : no pay channel set");
            return false;
        }
        return true;
    }
}
