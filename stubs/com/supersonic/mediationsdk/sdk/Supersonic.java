// Stand-in for Supersonic's offerwall (outside ad network, not in this repository): the wall is
// OfferwallActivity, where each completed offer earns OFFER_CREDITS for the user.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.content.Intent;

import com.supersonic.mediationsdk.logger.SupersonicError;

public class Supersonic {
    public static final int OFFER_CREDITS = 10;
    private OfferwallListener listener;
    private Activity activity;
    private int pendingCredits;
    private int totalCredits;

    public void setOfferwallListener(OfferwallListener offerwallListener) {
        listener = offerwallListener;
    }

    OfferwallListener getOfferwallListener() {
        return listener;
    }

    public void initOfferwall(Activity initActivity, String appKey, String userId) {
        if (appKey == null || appKey.isEmpty() || userId == null || userId.isEmpty()) {
            activity = null;
            listener.onOfferwallInitFail(new SupersonicError(SupersonicError.ERROR_CODE_INVALID_KEY,
                    "an app key and a user id are needed"));
            return;
        }
        activity = initActivity;
        listener.onOfferwallInitSuccess();
    }

    public void showOfferwall() {
        if (activity == null) {
            listener.onOfferwallShowFail(new SupersonicError(SupersonicError.ERROR_CODE_NOT_INITIALIZED,
                    "offerwall is not initialized"));
            return;
        }
        activity.startActivity(new Intent(activity, OfferwallActivity.class));
    }

    /**
     * Each tap on OfferwallActivity's button adds credits here at once, whereas in Supersonic the
     * credits come from its servers only after the user finishes a real offer.
     */
    synchronized void completeOffer() {
        pendingCredits += OFFER_CREDITS;
        totalCredits += OFFER_CREDITS;
    }

    /**
     * Reports the credits earned since they were last taken.
     */
    public void getOfferwallCredits() {
        if (activity == null) {
            listener.onGetOfferwallCreditsFail(new SupersonicError(SupersonicError.ERROR_CODE_NOT_INITIALIZED,
                    "offerwall is not initialized"));
            return;
        }
        int credits;
        synchronized (this) {
            credits = pendingCredits;
        }
        if (listener.onOfferwallAdCredited(credits, totalCredits, false)) {
            synchronized (this) {
                pendingCredits -= credits;
            }
        }
    }
}
