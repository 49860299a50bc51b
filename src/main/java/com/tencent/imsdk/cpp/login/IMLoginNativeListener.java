package com.tencent.imsdk.cpp.login;

import com.tencent.imsdk.sns.base.IMLoginResult;

/**
 * Implemented in native code. It receives every login result together with the tag it was
 * requested with.
 */
public class IMLoginNativeListener {

    public static native void OnLoginNotify(IMLoginResult loginResult, int callbackTag);
}
