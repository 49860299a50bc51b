/*
 * Declares static JNI entry points, so the proxy can call them without an instance. Only
 * onOfferwallAdCredited returns a value, a boolean handed back from native code to its Java
 * caller.
 */
package com.velsavio.ads;

/**
 * Implemented in native code: the offerwall callbacks that SupersonicListenerProxy forwards.
 */
class NativeSupersonicListener {

    static native void onOfferwallInitSuccess();

    static native void onOfferwallInitFail(int errorCode, String errorMessage);

    static native void onOfferwallOpened();

    static native void onOfferwallShowFail(int errorCode, String errorMessage);

    static native boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag);

    static native void onGetOfferwallCreditsFail(int errorCode, String errorMessage);

    static native void onOfferwallClosed();
}
