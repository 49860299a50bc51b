/*
 * Forwards each Supersonic offerwall callback to the static method of the same name on
 * NativeSupersonicListener. Each SupersonicError is flattened into its error code and message
 * before it is passed on, so the native side never sees the error object.
 */
package com.velsavio.ads;

import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.sdk.OfferwallListener;

class SupersonicListenerProxy implements OfferwallListener {
    @Override
    public void onOfferwallInitSuccess() {
        NativeSupersonicListener.onOfferwallInitSuccess();
    }

    @Override
    public void onOfferwallInitFail(SupersonicError error) {
        // Expects a non-null error, since its code and message are read directly.
        NativeSupersonicListener.onOfferwallInitFail(error.getErrorCode(), error.getErrorMessage());
    }

    @Override
    public void onOfferwallOpened() {
        NativeSupersonicListener.onOfferwallOpened();
    }

    @Override
    public void onOfferwallShowFail(SupersonicError error) {
        NativeSupersonicListener.onOfferwallShowFail(error.getErrorCode(), error.getErrorMessage());
    }

    @Override
    public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
        // The boolean from the native side is handed back to the SDK unchanged as this callback's
        // result.
        return NativeSupersonicListener.onOfferwallAdCredited(credits, totalCredits, totalCreditsFlag);
    }

    @Override
    public void onGetOfferwallCreditsFail(SupersonicError error) {
        NativeSupersonicListener.onGetOfferwallCreditsFail(error.getErrorCode(), error.getErrorMessage());
    }

    @Override
    public void onOfferwallClosed() {
        NativeSupersonicListener.onOfferwallClosed();
    }
}
