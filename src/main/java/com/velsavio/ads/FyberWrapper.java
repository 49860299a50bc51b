/*
 * Wraps the Fyber SDK in static methods that each queue their work on the Android UI thread
 * through Velsavio.queueEvent before touching the SDK. init starts Fyber once and stores its
 * settings, which updateUserId later uses. requestRewardedVideo sends results to one shared
 * listener proxy. presentRewardedVideo launches loadedIntent, the intent for a ready video, and
 * then drops it. All state is held in static fields shared by every caller.
 */
package com.velsavio.ads;

import android.content.Intent;
import android.os.Build;

import com.fyber.Fyber;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.utils.FyberLogger;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;

import java.util.Map;

public class FyberWrapper {
    /**
     * One proxy instance receives the results of every rewarded video request.
     */
    private static final FyberListenerProxy listenerProxy = new FyberListenerProxy();
    /**
     * Set only inside the queued start-up runnable, and only after Fyber's start call returns
     * without throwing.
     */
    private static boolean initialized = false;
    /**
     * Null until Fyber has started; updateUserId skips its work while this is null.
     */
    private static Fyber.Settings fyberSettings = null;
    /**
     * Request code passed to startActivityForResult when the video activity is launched.
     */
    static final int REQUEST_CODE = 9318;
    /**
     * Package-visible; presentRewardedVideo launches it at most once and then clears it.
     */
    static Intent loadedIntent = null;

    public static synchronized boolean init(final String appId, final String securityToken, final String userId) {
        // Below API 14 Fyber is never started and false is returned. True means only that start-up
        // was queued, not that it succeeded, because the SDK call runs later on the UI thread.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return false;
        }

        if (!initialized) {
            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                @Override
                public void run() {
                    // Checked again here because several init calls can each queue a runnable
                    // before the first one runs; only the first to succeed starts Fyber.
                    if (!initialized) {
                        FyberActivityListener activityListener = new FyberActivityListener();
                        Velsavio.addListener(activityListener);
                        // Calls onResume at once rather than waiting for the next lifecycle event
                        // from Velsavio.
                        activityListener.onResume();

                        try {
                            fyberSettings = Fyber.with(appId, Velsavio.getActivity())
                                    .withUserId(userId)
                                    .withSecurityToken(securityToken)
                                    .start();
                        } catch (RuntimeException ex) {
                            ex.printStackTrace();
                            // The flag stays false on failure, so a later init call tries again
                            // with a listener of its own.
                            Velsavio.removeListener(activityListener);
                            return;
                        }

                        initialized = true;
                    }
                }
            });
        }

        return true;
    }

    public static void enableLogging(boolean shouldEnable) {
        FyberLogger.enableLogging(shouldEnable);
    }

    public static void requestRewardedVideo(final String placementId, final Map<String, String> customParameters) {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                RewardedVideoRequester requester = RewardedVideoRequester.create(listenerProxy);

                // A null or empty placement id or parameter map is simply not set on the
                // requester.
                if (placementId != null && !placementId.isEmpty()) {
                    requester.withPlacementId(placementId);
                }

                if (customParameters != null && !customParameters.isEmpty()) {
                    requester.addParameters(customParameters);
                }

                requester.request(Velsavio.getActivity());
            }
        });
    }

    public static void presentRewardedVideo() {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                if (loadedIntent != null) {
                    Velsavio.getActivity().startActivityForResult(loadedIntent, REQUEST_CODE);
                    // Cleared after launch, so a second present call does nothing until
                    // loadedIntent is set again.
                    loadedIntent = null;
                }
            }
        });
    }

    public static void updateUserId(final String userId) {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                // Until Fyber has started there are no settings to update.
                if (fyberSettings != null) {
                    fyberSettings.updateUserId(userId);
                }
            }
        });
    }
}
