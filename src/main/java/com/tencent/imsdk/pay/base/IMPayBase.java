/*
 * Abstract base for pay modules, which IMPay gets through IMModules and initializes with its
 * context. Subclasses carry out each request and hold the two listener fields for reporting.
 */
package com.tencent.imsdk.pay.base;

import android.content.Context;

import com.tencent.imsdk.pay.api.IMPayExtendListener;
import com.tencent.imsdk.pay.api.IMPayListener2;

import java.util.List;

/**
 * A pay channel module. Requests carry the native side's JSON content; results go to the
 * registered listeners.
 */
public abstract class IMPayBase {
    protected Context currentContext;
    protected IMPayExtendListener payExtendListener;
    protected IMPayListener2 payListener2;

    public boolean initialize(Context context) {
        currentContext = context;
        return true;
    }

    /**
     * Each setter replaces the previous listener and stores null as given.
     */
    public void setPayExtendListener(IMPayExtendListener listener) {
        payExtendListener = listener;
    }

    public void setPayListener2(IMPayListener2 listener) {
        payListener2 = listener;
    }

    /**
     * Unlike the other requests, this one takes a list of product ids instead of JSON content.
     */
    public abstract void realGetProductExtend(List<String> productList);

    public abstract void realPayExtend(String content);

    public abstract void realPrepare2Extend(String content, boolean enablePayUpdate);

    public abstract void realPrepareExtend(String content);

    public abstract void realGetMpExtend(String content);
}
