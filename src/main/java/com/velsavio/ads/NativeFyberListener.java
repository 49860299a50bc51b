package com.velsavio.ads;

/**
 * Implemented in native code: Fyber's rewarded video answers, from FyberListenerProxy and
 * FyberActivityListener.
 */
class NativeFyberListener {

    static native void onAdAvailable();

    static native void onAdNotAvailable();

    static native void onRequestError(String description);

    static native void onVideoResult(String status);
}
