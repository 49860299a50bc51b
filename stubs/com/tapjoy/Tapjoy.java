// Stand-in for the Tapjoy SDK (outside ad network, not in this repository).
package com.tapjoy;

import android.content.Context;

public class Tapjoy {
    private static Context connectedContext;

    /**
     * Connects the app; a second connect is refused.
     */
    public static synchronized void connect(Context context) {
        if (connectedContext != null) {
            throw new IllegalStateException("Tapjoy is already connected");
        }
        connectedContext = context;
    }

    public static synchronized boolean isConnected() {
        return connectedContext != null;
    }
}
