// Stand-in for MoPub's interstitial (outside ad network, not in this repository). An ad unit id
// that names a custom event class is served by that class, as MoPub's server would; any other
// non-empty id by MoPub's own ad; an empty id has no fill.
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Intent;

public class MoPubInterstitial {
    static MoPubInterstitial showing;
    private final Activity mActivity;
    private final String mAdUnitId;
    private String mKeywords;
    private InterstitialAdListener mListener;
    private CustomEventInterstitialAdapter mCustomEventInterstitialAdapter;

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    public MoPubInterstitial(Activity activity, String adUnitId) {
        mActivity = activity;
        mAdUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    InterstitialAdListener getInterstitialAdListener() {
        return mListener;
    }

    public void setKeywords(String keywords) {
        mKeywords = keywords;
    }

    public void load() {
        CustomEventInterstitial customEvent;
        try {
            // The ad unit id is read as a custom event class name, and the listener is called
            // before load returns, whereas MoPub requests the ad from its server and calls the
            // listener later.
            customEvent = (CustomEventInterstitial) Class.forName(mAdUnitId).newInstance();
        } catch (Exception e) {
            customEvent = mAdUnitId == null || mAdUnitId.isEmpty() ? null : new HouseInterstitial();
        }
        if (customEvent == null) {
            mCustomEventInterstitialAdapter = null;
            if (mListener != null) {
                mListener.onInterstitialFailed(this, MoPubErrorCode.NETWORK_NO_FILL);
            }
            return;
        }
        mCustomEventInterstitialAdapter = new CustomEventInterstitialAdapter(customEvent);
        if (mListener != null) {
            mListener.onInterstitialLoaded(this);
        }
    }

    public boolean isReady() {
        return mCustomEventInterstitialAdapter != null;
    }

    /**
     * Shows a loaded ad in MoPubActivity.
     */
    public void show() {
        // show returns nothing here, whereas MoPub's show returns whether the ad was shown.
        if (isReady()) {
            showing = this;
            mActivity.startActivity(new Intent(mActivity, MoPubActivity.class).putExtra("keywords", mKeywords));
            if (mListener != null) {
                mListener.onInterstitialShown(this);
            }
        }
    }

    public void destroy() {
        mListener = null;
        mCustomEventInterstitialAdapter = null;
    }
}
