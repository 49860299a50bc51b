// Stand-in for a billing channel (outside store, not in this repository). Every purchase is
// answered unpaid; only a test's own call to setPaid makes it answer paid.
package com.tencent.imsdk.local.pay;

import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.pay.base.IMPayBase;
import com.tencent.imsdk.pay.entity.IMPayRequestInfo;
import com.tencent.imsdk.pay.entity.IMPayResponseInfo;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Billing is set up by prepare or prepare2; prepare2 may turn on pay updates, which report each
 * purchase once more through onPayUpdateCallBack.
 */
public class LocalPay extends IMPayBase {
    public static final int UNPAID = IMErrorDef.CANCELED;
    private static boolean paid;
    private boolean prepared;
    private boolean payUpdates;

    public static void setPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    @Override
    public void realPrepareExtend(String content) {
        prepare(content, false);
    }

    @Override
    public void realPrepare2Extend(String content, boolean enablePayUpdate) {
        prepare(content, enablePayUpdate);
    }

    private void prepare(String content, boolean enablePayUpdate) {
        IMPayResponseInfo response;
        try {
            new IMPayRequestInfo(content);
            prepared = true;
            payUpdates = enablePayUpdate;
            response = new IMPayResponseInfo(1, "prepared", null, 0);
            if (payListener2 != null) {
                payListener2.onSetUpFinishSuccess();
            }
        } catch (JSONException e) {
            response = new IMPayResponseInfo(IMErrorDef.SYSTEM, e.getMessage(), null, 0);
            if (payListener2 != null) {
                payListener2.onSetUpFinishFailure(null, e.getMessage(), IMErrorDef.SYSTEM);
            }
        }
        if (payExtendListener != null) {
            payExtendListener.onPayCallBack(response);
        }
    }

    @Override
    public void realPayExtend(String content) {
        IMPayRequestInfo request;
        try {
            request = new IMPayRequestInfo(content);
        } catch (JSONException e) {
            answerPay(new IMPayResponseInfo(IMErrorDef.SYSTEM, e.getMessage(), null, 0));
            return;
        }
        if (!prepared) {
            answerPay(new IMPayResponseInfo(IMErrorDef.SYSTEM, "billing not prepared", request.productId, request.quantity));
            if (payListener2 != null) {
                payListener2.onSetUpFinishFailure(request, "billing not prepared", IMErrorDef.SYSTEM);
            }
        } else if (!paid) {
            answerPay(new IMPayResponseInfo(UNPAID, "unpaid", request.productId, request.quantity));
            if (payListener2 != null) {
                payListener2.onPurchaseFinishFailuer(request, "unpaid", UNPAID);
            }
        } else {
            answerPay(new IMPayResponseInfo(1, "paid", request.productId, request.quantity));
            if (payListener2 != null) {
                payListener2.onPurchaseFinishSuccess(request);
                payListener2.onDeliverFinishSuccess(request);
            }
        }
    }

    private void answerPay(IMPayResponseInfo response) {
        if (payExtendListener != null) {
            payExtendListener.onPayCallBack(response);
        }
        if (payListener2 != null) {
            payListener2.onPayCallBack(response);
        }
        if (payUpdates) {
            try {
                String info = response.toJSONString();
                if (payExtendListener != null) {
                    payExtendListener.onPayUpdateCallBack(response.retCode, info);
                }
                if (payListener2 != null) {
                    payListener2.onPayUpdateCallBack(response.retCode, info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marketing offers: this store runs none, so a prepared store answers that there is none.
     */
    @Override
    public void realGetMpExtend(String content) {
        IMPayResponseInfo response;
        try {
            IMPayRequestInfo request = new IMPayRequestInfo(content);
            response = prepared ? new IMPayResponseInfo(1, "no marketing offer", request.productId, 0)
                    : new IMPayResponseInfo(IMErrorDef.SYSTEM, "billing not prepared", request.productId, 0);
        } catch (JSONException e) {
            response = new IMPayResponseInfo(IMErrorDef.SYSTEM, e.getMessage(), null, 0);
        }
        if (payExtendListener != null) {
            payExtendListener.onGetMpCallBack(response);
        }
        if (payListener2 != null) {
            payListener2.onGetMpCallBack(response);
        }
    }

    /**
     * One answer per asked id, in order; an empty id is answered with an error.
     */
    @Override
    public void realGetProductExtend(List<String> productList) {
        List<Object> products = new ArrayList<Object>();
        for (String productId : productList) {
            IMPayResponseInfo product = productId == null || productId.length() == 0
                    ? new IMPayResponseInfo(IMErrorDef.SYSTEM, "empty product id", productId, 0)
                    : new IMPayResponseInfo(1, "available", productId, 1);
            products.add(product);
            if (payListener2 != null) {
                payListener2.onGetSkuCallBack(product);
            }
        }
        if (payExtendListener != null) {
            payExtendListener.onGetProductCallBack(prepared ? 1 : IMErrorDef.SYSTEM,
                    prepared ? "SUCCESS" : "billing not prepared", prepared ? products : new ArrayList<Object>());
        }
    }
}
