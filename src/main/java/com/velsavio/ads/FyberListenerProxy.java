package com.velsavio.ads;

import android.content.Intent;
import android.util.Log;

import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;

/**
 * Answers a rewarded video request: an available ad's Intent is kept for presentRewardedVideo, and
 * native code is told of each answer.
 */
class FyberListenerProxy implements RequestCallback {
    private static final String TAG = FyberListenerProxy.class.getSimpleName();

    @Override
    public void onAdAvailable(Intent intent) {
        FyberWrapper.loadedIntent = intent;
        NativeFyberListener.onAdAvailable();
    }

    @Override
    public void onAdNotAvailable() {
        NativeFyberListener.onAdNotAvailable();
    }

    @Override
    public void onRequestError(RequestError requestError) {
        Log.d(TAG, "Request error: " + requestError.getDescription());
        NativeFyberListener.onRequestError(requestError.getDescription());
    }
}
