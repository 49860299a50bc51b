/*
 * A value type for one login that also carries IMResult's codes. The JSONObject constructor and
 * toJSONString use the same keys, so a written string reads back to the same field values: absent
 * numbers become 0 and absent strings null.
 */
package com.tencent.imsdk.sns.base;

import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.tool.json.JsonSerializable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login: the channel's user and token, and the IMSDK account (openId, guid and its token).
 * Expiry times are in seconds. It is saved and read back as the JSON of toJSONString.
 */
public class IMLoginResult extends IMResult implements JsonSerializable {
    public String channel;
    public int channelId;
    public String channelUserId;
    public String channelToken;
    public long channelTokenExpire;
    public List<String> channelPermissions;
    public String openId;
    public String guid;
    public String guidToken;
    public long guidTokenExpire;

    public IMLoginResult() {
        // Starts with retCode 0, which is neither success nor any IMErrorDef code; IMLogin's
        // cancel and error paths set retCode themselves.
        super(0);
    }

    public IMLoginResult(String json) throws JSONException {
        this(new JSONObject(json));
    }

    public IMLoginResult(JSONObject json) throws JSONException {
        // retCode is the only required key. getInt throws JSONException when it is missing or not
        // a number, while every other field falls back to 0, null or no list.
        super(json.getInt("retCode"), json.optString("retMsg", null));
        imsdkRetCode = json.optInt("imsdkRetCode");
        thirdRetCode = json.optInt("thirdRetCode");
        thirdRetMsg = json.optString("thirdRetMsg", null);
        retExtraJson = json.optString("retExtraJson", null);
        channel = json.optString("channel", null);
        channelId = json.optInt("channelId");
        channelUserId = json.optString("channelUserId", null);
        channelToken = json.optString("channelToken", null);
        channelTokenExpire = json.optLong("channelTokenExpire");
        // A missing array leaves channelPermissions null, not an empty list, which matches
        // toJSONString writing the key only for a non-null list.
        JSONArray permissions = json.optJSONArray("channelPermissions");
        if (permissions != null) {
            channelPermissions = new ArrayList<String>();
            for (int i = 0; i < permissions.length(); i++) {
                channelPermissions.add(permissions.getString(i));
            }
        }
        openId = json.optString("openId", null);
        guid = json.optString("guid", null);
        guidToken = json.optString("guidToken", null);
        guidTokenExpire = json.optLong("guidTokenExpire");
    }

    @Override
    public String toJSONString() throws JSONException {
        JSONObject json = new JSONObject();
        // JSONObject.put drops null string fields instead of writing JSON null, and the reading
        // constructor turns the missing keys back into null.
        json.put("retCode", retCode);
        json.put("retMsg", retMsg);
        json.put("imsdkRetCode", imsdkRetCode);
        json.put("thirdRetCode", thirdRetCode);
        json.put("thirdRetMsg", thirdRetMsg);
        json.put("retExtraJson", retExtraJson);
        json.put("channel", channel);
        json.put("channelId", channelId);
        json.put("channelUserId", channelUserId);
        json.put("channelToken", channelToken);
        json.put("channelTokenExpire", channelTokenExpire);
        if (channelPermissions != null) {
            json.put("channelPermissions", new JSONArray(channelPermissions));
        }
        json.put("openId", openId);
        json.put("guid", guid);
        json.put("guidToken", guidToken);
        json.put("guidTokenExpire", guidTokenExpire);
        return json.toString();
    }
}
