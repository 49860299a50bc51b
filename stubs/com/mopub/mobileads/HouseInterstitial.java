// Stand-in for MoPub's own interstitial (outside ad network, not in this repository): the custom
// event that serves an ad unit naming no other network.
package com.mopub.mobileads;

class HouseInterstitial extends CustomEventInterstitial {
}
