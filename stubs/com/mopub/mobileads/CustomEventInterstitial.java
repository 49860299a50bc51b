// Stand-in for MoPub's custom event, one ad network's interstitial (outside ad network, not in
// this repository).
package com.mopub.mobileads;

/**
 * A network's interstitial; the class is named after the network, as MoPub's server names it
 * for an ad unit.
 */
public abstract class CustomEventInterstitial {
}
