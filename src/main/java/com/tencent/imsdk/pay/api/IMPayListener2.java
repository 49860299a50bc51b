/*
 * Callbacks a pay module sends through IMPayBase.payListener2. IMPayNativeListener declares native
 * methods with the same names and parameters for each of them.
 */
package com.tencent.imsdk.pay.api;

import com.tencent.imsdk.pay.entity.IMPayRequestInfo;
import com.tencent.imsdk.pay.entity.IMPayResponseInfo;

/**
 * Typed pay events: results, and each step of set-up, purchase, order and delivery.
 */
public interface IMPayListener2 {

    void onLoginExpiry();

    /**
     * Final results carry an IMPayResponseInfo, while the step callbacks below carry the
     * IMPayRequestInfo they concern.
     */
    void onPayCallBack(IMPayResponseInfo responseInfo);

    void onGetMpCallBack(IMPayResponseInfo responseInfo);

    void onGetSkuCallBack(IMPayResponseInfo responseInfo);

    void onSetUpFinishSuccess();

    /**
     * Failure steps pass the error message and code as separate arguments beside the request.
     */
    void onSetUpFinishFailure(IMPayRequestInfo requestInfo, String errorMessage, int errorCode);

    void onRestoreFinishFailue(String errorMessage, int errorCode);

    void onQueryProductInfoFailure(IMPayRequestInfo requestInfo);

    void onPurchaseFinishSuccess(IMPayRequestInfo requestInfo);

    void onPurchaseFinishFailuer(IMPayRequestInfo requestInfo, String errorMessage, int errorCode);

    void onOrderFinishSuccess(IMPayRequestInfo requestInfo);

    void onOrderFinishFailuer(IMPayRequestInfo requestInfo, String errorMessage, int errorCode);

    void onNetWorkError(IMPayRequestInfo requestInfo, int errorCode);

    void onDeliverFinishSuccess(IMPayRequestInfo requestInfo);

    void onDeliverFinishFailuer(IMPayRequestInfo requestInfo, String errorMessage, int errorCode);

    void onPayUpdateCallBack(int retCode, String info);
}
