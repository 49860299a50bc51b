/*
 * Base result whose public fields native code reads. retCode uses IMErrorDef codes, with 1 for
 * success, and the detail fields stay 0 or null unless IMRetCode fills them.
 */
package com.tencent.imsdk;

/**
 * A result handed to native code, which reads the public fields.
 */
public class IMResult {
    public int retCode;
    public String retMsg;
    public int imsdkRetCode;
    public int thirdRetCode;
    public String thirdRetMsg;
    public String retExtraJson;

    public IMResult(int retCode) {
        this.retCode = retCode;
    }

    public IMResult(int retCode, String retMsg) {
        this.retCode = retCode;
        this.retMsg = retMsg;
    }

    public IMResult(int retCode, int imsdkRetCode) {
        this.retCode = retCode;
        this.imsdkRetCode = imsdkRetCode;
    }
}
