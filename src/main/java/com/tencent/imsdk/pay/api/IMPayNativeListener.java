/*
 * Static native entry points, one for each IMPayListener2 method, with the same name and
 * parameters. Calling any of them needs the native library that implements them to be loaded, or
 * the JVM throws UnsatisfiedLinkError.
 */
package com.tencent.imsdk.pay.api;

import com.tencent.imsdk.pay.entity.IMPayRequestInfo;
import com.tencent.imsdk.pay.entity.IMPayResponseInfo;

/**
 * Implemented in native code. PayHelper forwards each IMPayListener2 event here unchanged.
 */
public class IMPayNativeListener {

    public static native void onLoginExpiry();

    /**
     * The response object is passed as it is; toJSONString gives its flat JSON form.
     */
    public static native void onPayCallBack(IMPayResponseInfo responseInfo);

    public static native void onGetMpCallBack(IMPayResponseInfo responseInfo);

    public static native void onGetSkuCallBack(IMPayResponseInfo responseInfo);

    public static native void onSetUpFinishSuccess();

    /**
     * The failure entry points take the request, message and code in the same order as
     * IMPayListener2.
     */
    public static native void onSetUpFinishFailure(IMPayRequestInfo requestInfo, String errorMessage, int errorCode);

    public static native void onRestoreFinishFailue(String errorMessage, int errorCode);

    public static native void onQueryProductInfoFailure(IMPayRequestInfo requestInfo);

    public static native void onPurchaseFinishSuccess(IMPayRequestInfo requestInfo);

    public static native void onPurchaseFinishFailuer(IMPayRequestInfo requestInfo, String errorMessage, int errorCode);

    public static native void onOrderFinishSuccess(IMPayRequestInfo requestInfo);

    public static native void onOrderFinishFailuer(IMPayRequestInfo requestInfo, String errorMessage, int errorCode);

    public static native void onNetWorkError(IMPayRequestInfo requestInfo, int errorCode);

    public static native void onDeliverFinishSuccess(IMPayRequestInfo requestInfo);

    public static native void onDeliverFinishFailuer(IMPayRequestInfo requestInfo, String errorMessage, int errorCode);

    /**
     * Same two-argument form as onPayUpdateCallBack in both listener interfaces.
     */
    public static native void onPayUpdateCallBack(int retCode, String info);
}
