// Stand-in for Supersonic's entry point (outside ad network, not in this repository).
package com.supersonic.mediationsdk.sdk;

public class SupersonicFactory {
    private static final Supersonic instance = new Supersonic();

    public static Supersonic getInstance() {
        return instance;
    }
}
