package com.velsavio.ads;

import com.tapjoy.Tapjoy;
import com.velsavio.framework.Velsavio;

/**
 * Tapjoy serves some of MoPub's interstitials, so it is connected before the first one.
 */
class TapjoyHelper {

    static synchronized void init() {
        if (!Tapjoy.isConnected()) {
            Tapjoy.connect(Velsavio.getActivity().getApplicationContext());
        }
    }
}
