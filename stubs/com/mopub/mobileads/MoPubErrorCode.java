// Stand-in for MoPub's error codes (outside ad network, not in this repository).
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NETWORK_NO_FILL
}
