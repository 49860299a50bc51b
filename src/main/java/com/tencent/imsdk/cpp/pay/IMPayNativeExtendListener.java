/*
 * Native entry points for extended pay events; product and pay results arrive as JSON strings.
 */
package com.tencent.imsdk.cpp.pay;

public class IMPayNativeExtendListener {
	
	public static native void onLoginExpiry();

	public static native void onPayCallBack(String message);

	public static native void onGetProductCallBack(int retCode, String retMsg, String[] pList);

	public static native void onGetMpCallBack(String message);

	public static native void onPayUpdateCallBack(int retCode, String info);

}
