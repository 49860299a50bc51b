/*
 * Native entry point receiving game results, matched by callback tag.
 */
package com.tencent.imsdk.cpp.game;

import com.tencent.imsdk.IMResult;

public class IMGameNativeListener {
	
    public static native void onGame(IMResult imResult, int callbackTag);

}
