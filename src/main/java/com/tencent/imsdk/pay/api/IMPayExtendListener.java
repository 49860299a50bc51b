/*
 * Callbacks a pay module sends through IMPayBase.payExtendListener; product lists arrive with
 * their own code and message beside the objects.
 */
package com.tencent.imsdk.pay.api;

import java.util.List;

/**
 * Pay results as objects that implement JsonSerializable.
 */
public interface IMPayExtendListener {

    void onLoginExpiry();

    void onPayCallBack(Object retObject);

    void onGetProductCallBack(int retCode, String retMsg, List<Object> retObject);

    void onGetMpCallBack(Object retObject);

    void onPayUpdateCallBack(int retCode, String info);
}
