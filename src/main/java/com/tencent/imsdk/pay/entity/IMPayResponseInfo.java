/*
 * Value holder filled by its constructor and written out as one flat JSON object with the keys
 * retCode, retMsg, productId and quantity.
 */
package com.tencent.imsdk.pay.entity;

import com.tencent.imsdk.tool.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A pay result, handed to native code as its JSON string.
 */
public class IMPayResponseInfo implements JsonSerializable {
    public int retCode;
    public String retMsg;
    public String productId;
    public int quantity;

    public IMPayResponseInfo(int retCode, String retMsg, String productId, int quantity) {
        this.retCode = retCode;
        this.retMsg = retMsg;
        this.productId = productId;
        this.quantity = quantity;
    }

    @Override
    public String toJSONString() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("retCode", retCode);
        // JSONObject.put with a null value removes the key, so a null retMsg or productId is left
        // out of the string instead of being written as null.
        json.put("retMsg", retMsg);
        json.put("productId", productId);
        json.put("quantity", quantity);
        return json.toString();
    }
}
