package com.tencent.imsdk;

/**
 * Base error codes of IMException.errorCode and IMResult.retCode; 1 is success.
 */
public class IMErrorDef {
    public static final int CANCELED = 2;
    public static final int SYSTEM = 3;
    public static final int NETWORK = 4;
    public static final int SERVER = 5;
    public static final int NOLOGIN = 6;
    public static final int NEEDGUID = 7;
    public static final int QUICKLOGINDATA = 8;
}
