/*
 * Connects native code and IMPay in both directions. setCppPayExtendListener and setCppPayListener
 * register listeners on the inherited currentPayInstance that forward pay events to native. The
 * extend listener serializes result objects to JSON strings for IMPayNativeExtendListener, while
 * the IMPayListener2 passes SDK objects unchanged to IMPayNativeListener. The real*Extend methods
 * go the other way: they post each request to IMPayManager's main handler, so the IMPay work runs
 * on that handler's thread, not the native caller's. prepareCppExtend picks one of the two prepare
 * paths.
 */
package com.tencent.imsdk.cpp.pay;

import android.text.TextUtils;

import com.tencent.imsdk.pay.api.IMPay;
import com.tencent.imsdk.pay.api.IMPayExtendListener;
import com.tencent.imsdk.pay.api.IMPayListener2;
import com.tencent.imsdk.pay.api.IMPayManager;
import com.tencent.imsdk.pay.api.IMPayNativeListener;
import com.tencent.imsdk.pay.entity.IMPayRequestInfo;
import com.tencent.imsdk.pay.entity.IMPayResponseInfo;
import com.tencent.imsdk.tool.etc.IMLogger;
import com.tencent.imsdk.tool.json.JsonSerializable;

import java.util.List;

import org.json.JSONException;

public class PayHelper extends IMPay {

    /**
     * If currentPayInstance is null, the setter call throws and the catch only logs it, leaving no
     * extend listener registered.
     */
    public static void setCppPayExtendListener() {
        IMLogger.d("java setCppPayExtendListener start");
        try {
            IMPayExtendListener cppPayExtendListener = new IMPayExtendListener() {

                @Override
                public void onLoginExpiry() {
                    IMPayNativeExtendListener.onLoginExpiry();
                }

                @Override
                public void onPayCallBack(Object retObject) {
                    try {
                        // Result objects must implement JsonSerializable. Only JSONException is
                        // caught, and when it occurs nothing is sent to native for that callback.
                        JsonSerializable o = (JsonSerializable) retObject;
                        IMLogger.d("Java onPayCallBack Result:" + o.toJSONString());
                        IMPayNativeExtendListener.onPayCallBack(o.toJSONString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onGetProductCallBack(int retCode, String retMsg, List<Object> retObject) {
                    try {
                        IMLogger.d("List size:" + retObject.size());
                        String[] retArray = null;
                        if (retObject != null || retObject.size() > 0) {
                            retArray = new String[retObject.size()];
                            for (int i = 0; i < retObject.size(); i++) {
                                JsonSerializable o = (JsonSerializable) retObject.get(i);
                                IMLogger.d("o.toJSONString():" + o.toJSONString());
                                retArray[i] = o.toJSONString();
                            }
                        }
                        // retCode and retMsg are forwarded unchanged beside the array. A
                        // JSONException on any element skips this call, so native receives no
                        // product callback at all.
                        IMPayNativeExtendListener.onGetProductCallBack(retCode, retMsg, retArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onGetMpCallBack(Object retObject) {
                    try {
                        JsonSerializable o = (JsonSerializable) retObject;
                        IMLogger.d("Java onGetMpCallBack Result:" + o.toJSONString());
                        IMPayNativeExtendListener.onGetMpCallBack(o.toJSONString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPayUpdateCallBack(final int retCode, final String info) {
                    IMLogger.d("Java onPayUpdateCallBack Result retCode:" + retCode + " info:" + info);
                    // Plain values, so they are forwarded as they are with no JSON conversion.
                    IMPayNativeExtendListener.onPayUpdateCallBack(retCode, info);
                }
            };
            currentPayInstance.setPayExtendListener(cppPayExtendListener);
        } catch (Exception e) {
            IMLogger.e(e.getMessage());
        }
    }

    public static void setCppPayListener() {
        IMLogger.d("java setCppPayListener start");
        try {
            // Unlike the extend listener, every method here hands its arguments unchanged to the
            // matching IMPayNativeListener method, with no serialization or catching.
            IMPayListener2 cppPayListener2 = new IMPayListener2() {
                @Override
                public void onLoginExpiry() {
                    IMPayNativeListener.onLoginExpiry();
                }

                @Override
                public void onPayCallBack(IMPayResponseInfo responseInfo) {
                    IMPayNativeListener.onPayCallBack(responseInfo);

                }

                @Override
                public void onGetMpCallBack(IMPayResponseInfo responseInfo) {
                    IMPayNativeListener.onGetMpCallBack(responseInfo);
                }

                @Override
                public void onGetSkuCallBack(IMPayResponseInfo responseInfo) {
                    IMPayNativeListener.onGetSkuCallBack(responseInfo);
                }

                @Override
                public void onSetUpFinishSuccess() {
                    IMPayNativeListener.onSetUpFinishSuccess();
                }

                @Override
                public void onSetUpFinishFailure(IMPayRequestInfo requestInfo, String errorMessage, int errorCode) {
                    IMPayNativeListener.onSetUpFinishFailure(requestInfo, errorMessage, errorCode);
                }

                @Override
                public void onRestoreFinishFailue(String errorMessage, int errorCode) {
                    IMPayNativeListener.onRestoreFinishFailue(errorMessage, errorCode);
                }

                @Override
                public void onQueryProductInfoFailure(IMPayRequestInfo requestInfo) {
                    IMPayNativeListener.onQueryProductInfoFailure(requestInfo);
                }

                @Override
                public void onPurchaseFinishSuccess(IMPayRequestInfo requestInfo) {
                    IMPayNativeListener.onPurchaseFinishSuccess(requestInfo);
                }

                @Override
                public void onPurchaseFinishFailuer(IMPayRequestInfo requestInfo, String errorMessage, int errorCode) {
                    IMPayNativeListener.onPurchaseFinishFailuer(requestInfo, errorMessage, errorCode);
                }

                @Override
                public void onOrderFinishSuccess(IMPayRequestInfo requestInfo) {
                    IMPayNativeListener.onOrderFinishSuccess(requestInfo);
                }

                @Override
                public void onOrderFinishFailuer(IMPayRequestInfo requestInfo, String errorMessage, int errorCode) {
                    IMPayNativeListener.onOrderFinishFailuer(requestInfo, errorMessage, errorCode);
                }

                @Override
                public void onNetWorkError(IMPayRequestInfo requestInfo, int errorCode) {
                    IMPayNativeListener.onNetWorkError(requestInfo, errorCode);
                }

                @Override
                public void onDeliverFinishSuccess(IMPayRequestInfo requestInfo) {
                    IMPayNativeListener.onDeliverFinishSuccess(requestInfo);
                }

                @Override
                public void onDeliverFinishFailuer(IMPayRequestInfo requestInfo, String errorMessage, int errorCode) {
                    IMPayNativeListener.onDeliverFinishFailuer(requestInfo, errorMessage, errorCode);
                }

                @Override
                public void onPayUpdateCallBack(int retCode, String info) {
                    IMPayNativeListener.onPayUpdateCallBack(retCode, info);
                }
            };

            // The field is assigned before registration, so currentListener2 holds this listener
            // even when setPayListener2 throws, for example with a null currentPayInstance.
            currentListener2 = cppPayListener2;
            currentPayInstance.setPayListener2(currentListener2);
        } catch (Exception e) {
            IMLogger.e(e.getMessage());
        }
    }

    /**
     * A null or empty string is logged and dropped with nothing posted. When isPromotionCode is
     * true, the request goes to realPrepare2Extend with enablePayUpdate. When it is false,
     * realPrepareExtend is used and enablePayUpdate is ignored.
     */
    public static void prepareCppExtend(String jsonDataString, boolean isPromotionCode, boolean enablePayUpdate) {
        if (TextUtils.isEmpty(jsonDataString)) {
            IMLogger.e("jsonDataString is empty");
            return;
        }

        if (isPromotionCode) {
            realPrepare2Extend(jsonDataString, enablePayUpdate);
        } else {
            realPrepareExtend(jsonDataString);
        }
    }

    /**
     * Empty ids are logged as errors but not removed: the whole list is passed on as given. A null
     * list throws at size(), is caught and logged, and nothing is posted.
     */
    public static void realGetProductExtend(final List<String> productList) {
        try {
            IMLogger.d("realGetProductExtend java start productList.size:" + productList.size());
            for (int i = 0; i < productList.size(); i++) {
                if (!TextUtils.isEmpty(productList.get(i))) {
                    IMLogger.d(productList.get(i));
                } else {
                    IMLogger.e("productList[" + i + "] is empty");
                }
            }
            IMPayManager.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The instance is checked when the runnable runs on the main handler, not when
                    // it is posted, so a request with no instance at that moment is silently
                    // dropped.
                    if (null != currentPayInstance) {
                        currentPayInstance.realGetProductExtend(productList);
                    }
                }
            });
        } catch (Exception e) {
            IMLogger.e(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns at once; the static IMPay.realPayExtend runs later on the main handler, so the
     * native caller gets no result from this call itself.
     */
    public static void realPayExtend(final String content) {
        IMPayManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                IMPay.realPayExtend(content);

            }
        });
    }

    /**
     * enablePayUpdate is captured with the content so the posted promotion-code prepare uses the
     * value from the time of the call.
     */
    public static void realPrepare2Extend(final String content, final boolean enablePayUpdate) {
        IMPayManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                IMPay.realPrepare2Extend(content, enablePayUpdate);
            }
        });

    }

    /**
     * Non-promotion prepare path chosen by prepareCppExtend; like the other posters, it does no
     * check of currentPayInstance before posting.
     */
    public static void realPrepareExtend(final String content) {
        IMPayManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                IMPay.realPrepareExtend(content);
            }
        });
    }

    /**
     * Posts the request to the main handler; the call returns before IMPay.realGetMpExtend runs.
     */
    public static void realGetMpExtend(final String content) {
        IMPayManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                IMPay.realGetMpExtend(content);
            }
        });
    }
}
