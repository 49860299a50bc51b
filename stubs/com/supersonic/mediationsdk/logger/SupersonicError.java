// Stand-in for Supersonic's error (outside ad network, not in this repository).
package com.supersonic.mediationsdk.logger;

public class SupersonicError {
    public static final int ERROR_CODE_INVALID_KEY = 505;
    public static final int ERROR_CODE_NOT_INITIALIZED = 508;
    private final int errorCode;
    private final String errorMessage;

    public SupersonicError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
