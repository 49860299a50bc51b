package com.tencent.imsdk.tool.json;

import org.json.JSONException;

/**
 * An object that crosses to native code as a JSON string.
 */
public interface JsonSerializable {

    String toJSONString() throws JSONException;
}
