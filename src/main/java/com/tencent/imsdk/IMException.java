/*
 * Carries a base IMErrorDef code plus detail codes; any detail field a constructor leaves out
 * stays 0 or null until IMRetCode.rebuild fills it.
 */
package com.tencent.imsdk;

/**
 * An error handed to IMCallback.onError, carrying the same codes as an IMResult.
 */
public class IMException extends Exception {
    public int errorCode;
    public int imsdkRetCode;
    public int thirdRetCode;
    public String thirdRetMsg;
    public String retExtraJson;

    /**
     * No message is set, so getMessage returns null, and IMLogin copies that null into retMsg.
     */
    public IMException(int errorCode) {
        this.errorCode = errorCode;
    }

    public IMException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public IMException(int errorCode, int imsdkRetCode, int thirdRetCode) {
        this.errorCode = errorCode;
        this.imsdkRetCode = imsdkRetCode;
        this.thirdRetCode = thirdRetCode;
    }
}
