/*
 * Static helpers that change a result or exception in place and return that same object, so they
 * can wrap a constructor call inline, as IMLogin does.
 */
package com.tencent.imsdk;

/**
 * Fills the detail codes of a result or an exception and hands the same object back.
 */
public class IMRetCode {
    /**
     * Generic over the IMResult subtype, so an IMLoginResult comes back typed. All four detail
     * fields are overwritten, with null too.
     */
    public static <T extends IMResult> T rebuild(T result, int imsdkRetCode, int thirdRetCode,
                                                 String thirdRetMsg, String retExtraJson) {
        result.imsdkRetCode = imsdkRetCode;
        result.thirdRetCode = thirdRetCode;
        result.thirdRetMsg = thirdRetMsg;
        result.retExtraJson = retExtraJson;
        return result;
    }

    public static IMException rebuild(IMException exception, int imsdkRetCode, int thirdRetCode,
                                      String thirdRetMsg, String retExtraJson) {
        exception.imsdkRetCode = imsdkRetCode;
        exception.thirdRetCode = thirdRetCode;
        exception.thirdRetMsg = thirdRetMsg;
        exception.retExtraJson = retExtraJson;
        return exception;
    }

    public static <T extends IMResult> T rebuildForSuccess(T result) {
        // Leaves the detail codes untouched.
        result.retCode = 1;
        result.retMsg = "SUCCESS";
        return result;
    }
}
