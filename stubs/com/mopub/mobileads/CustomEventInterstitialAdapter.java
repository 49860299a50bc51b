// Stand-in for MoPub's custom event adapter (outside ad network, not in this repository).
package com.mopub.mobileads;

/**
 * Holds the custom event that an interstitial loaded.
 */
class CustomEventInterstitialAdapter {
    private final CustomEventInterstitial mCustomEventInterstitial;

    CustomEventInterstitialAdapter(CustomEventInterstitial customEventInterstitial) {
        mCustomEventInterstitial = customEventInterstitial;
    }
}
