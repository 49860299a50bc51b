package com.tencent.imsdk.pay.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A pay request, read from the native side's JSON content.
 */
public class IMPayRequestInfo {
    public String productId;
    public int quantity;

    public IMPayRequestInfo(String content) throws JSONException {
        JSONObject json = new JSONObject(content);
        productId = json.optString("productId", null);
        quantity = json.optInt("quantity", 1);
    }
}
