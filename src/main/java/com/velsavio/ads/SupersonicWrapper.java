/*
 * Each public method posts its SDK call to the Android UI thread through Velsavio.queueEvent and
 * returns at once. It can be called from any thread, but Velsavio's activity must already be set.
 * Posted runnables run in the order they were posted.
 */
package com.velsavio.ads;

import com.supersonic.mediationsdk.sdk.SupersonicFactory;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.framework.Velsavio;

/**
 * The offerwall, driven from native code; its callbacks reach native code through
 * SupersonicListenerProxy.
 */
public class SupersonicWrapper {
    private static final SupersonicListenerProxy listenerProxy = new SupersonicListenerProxy();

    static {
        // The listener is registered once, when the class is first loaded, so it is in place
        // before any init is queued.
        SupersonicFactory.getInstance().setOfferwallListener(listenerProxy);
    }

    public static void init(final String appKey, final String userId) {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                // appKey and userId are captured when init is called, but the Activity is read
                // only when the runnable runs on the UI thread.
                SupersonicFactory.getInstance().initOfferwall(Velsavio.getActivity(), appKey, userId);
            }
        });
    }

    public static void showOfferwall() {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                SupersonicFactory.getInstance().showOfferwall();
            }
        });
    }

    public static void getOfferwallCredits() {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                SupersonicFactory.getInstance().getOfferwallCredits();
            }
        });
    }
}
