/*
 * Bridges one MoPub interstitial to native code identified by a long handle. Each instance creates
 * its MoPubInterstitial on the UI thread and forwards load, show and keyword calls there. It
 * relays MoPub's listener callbacks to native methods, passing the handle and the name of the ad
 * network that served the ad. That name is found by walking the interstitial's fields with
 * reflection and matching class names. nativeDestroyed, which also runs when Velsavio reports
 * onDestroy, unregisters, zeroes the handle and destroys the ad.
 */
package com.velsavio.ads;

import android.util.Log;

import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.lang.reflect.Field;

public class MoPubInterstitialWrapper extends AbstractActivityListener implements MoPubInterstitial.InterstitialAdListener {
    private static final String TAG = MoPubInterstitialWrapper.class.getSimpleName();
    private static final String UNKNOWN_PROVIDER = "error_unknown_provider";

    private MoPubInterstitial interstitial;
    /**
     * Handle passed back to every native callback; nativeDestroyed sets it to 0, so callbacks that
     * arrive after teardown carry 0.
     */
    private long nativeReference;

    public MoPubInterstitialWrapper(long nativeReference, final String adUnitId) {
        // Make sure Tapjoy is initialized
        TapjoyHelper.init();

        this.nativeReference = nativeReference;

        // Registers for lifecycle events so that onDestroy tears the ad down.
        Velsavio.addListener(this);

        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                interstitial = new MoPubInterstitial(Velsavio.getActivity(), adUnitId);
                interstitial.setInterstitialAdListener(MoPubInterstitialWrapper.this);
            }
        });

    }

    public void nativeDestroyed() {
        // A second call, from onDestroy or from native code, finds interstitial already null on
        // the UI thread and skips the teardown there. The listener is detached before destroy so
        // that this object is no longer registered with the ad while it is destroyed.
        this.nativeReference = 0;

        Velsavio.removeListener(this);

        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                if (interstitial != null) {
                    interstitial.setInterstitialAdListener(null);
                    interstitial.destroy();
                    interstitial = null;
                }
            }
        });
    }

    public void load() {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                // Each queued call checks for null, which covers the time after nativeDestroyed
                // has cleared the field.
                if (interstitial != null) {
                    interstitial.load();
                }
            }
        });
    }

    public void show() {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                if (interstitial != null) {
                    interstitial.show();
                }
            }
        });
    }

    public void setKeywords(final String keywords) {
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                if (interstitial != null) {
                    interstitial.setKeywords(keywords);
                }
            }
        });
    }

    public boolean isReady() {
        // Read on the calling thread rather than the UI thread. Returns false until the
        // constructor's runnable has created the interstitial, and again after nativeDestroyed
        // clears it.
        return interstitial != null && interstitial.isReady();
    }

    @Override
    public void onDestroy() {
        nativeDestroyed();
    }

    /**
     * Each MoPub callback looks up the provider name afresh and hands it, with nativeReference, to
     * the native method of the same kind.
     */
    @Override
    public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
        final String providerName = getProviderName(moPubInterstitial);

        onInterstitialLoaded(nativeReference, providerName);
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
        final String providerName = getProviderName(moPubInterstitial);

        onInterstitialLoadFailed(nativeReference, providerName);
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {
        final String providerName = getProviderName(moPubInterstitial);

        onInterstitialShown(nativeReference, providerName);
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
        final String providerName = getProviderName(moPubInterstitial);

        onInterstitialClicked(nativeReference, providerName);
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
        final String providerName = getProviderName(moPubInterstitial);

        onInterstitialDismissed(nativeReference, providerName);
    }

    /**
     * Never returns null. Any Throwable from the reflective search is logged, and a null result
     * falls back to UNKNOWN_PROVIDER, so native code always gets a string.
     */
    private static String getProviderName(MoPubInterstitial interstitial) {
        String providerName = null;

        try {
            providerName = findProviderName(interstitial);
        } catch (Throwable thr) {
            Log.d(TAG, "Unable to find provider", thr);
        }

        if (providerName == null) {
            Log.d(TAG, "Unable to find provider");
            providerName = UNKNOWN_PROVIDER;
        }

        return providerName;
    }

    private static String findProviderName(Object interstitial) throws Exception {
        // Checks run in this order and the first match wins. For example, a custom event class
        // named GooglePlayServicesInterstitial lowercases to googleplayservicesinterstitial and
        // returns "Google". A class that matches none of the substrings returns "MoPub".
        if (interstitial instanceof CustomEventInterstitial) {
            String name = interstitial.getClass().getSimpleName().toLowerCase();

            if (name.contains("adcolony")) {
                return "AdColony";
            }

            if (name.contains("chartboost")) {
                return "Chartboost";
            }

            if (name.contains("facebook")) {
                return "Facebook";
            }

            if (name.contains("google")) {
                return "Google";
            }

            if (name.contains("inmobi")) {
                return "InMobi";
            }

            if (name.contains("millennial")) {
                return "Millennial";
            }

            if (name.contains("tapjoy")) {
                return "Tapjoy";
            }

            if (name.contains("vungle")) {
                return "Vungle";
            }

            return "MoPub";
        }

        // For other objects, this scans only the fields declared on the object's own class. It
        // follows each field whose declared type is CustomEventInterstitial or
        // CustomEventInterstitialAdapter, so a MoPubInterstitial can be traced through its adapter
        // to the custom event it holds.
        Field[] fields = interstitial.getClass().getDeclaredFields();

        for (Field field : fields) {
            try {
                field.setAccessible(true);

                String fieldClassName = field.getType().getSimpleName();

                if (fieldClassName.equals("CustomEventInterstitial") || fieldClassName.equals("CustomEventInterstitialAdapter")) {
                    // A null field value makes the recursive call throw on getClass. The catch
                    // below then skips that field, and the scan continues with the next field.
                    Object fieldValue = field.get(interstitial);
                    String providerName = findProviderName(fieldValue);

                    if (providerName != null) {
                        return providerName;
                    }
                }
            } catch (Exception ex) {
                // Skip fields that cannot be inspected
            }
        }

        return null;
    }

    /**
     * Implemented on the native side; each receives the handle given to the constructor and a
     * non-null provider name.
     */
    private native void onInterstitialLoaded(long nativeReference, String providerName);

    private native void onInterstitialLoadFailed(long nativeReference, String providerName);

    private native void onInterstitialShown(long nativeReference, String providerName);

    private native void onInterstitialClicked(long nativeReference, String providerName);

    private native void onInterstitialDismissed(long nativeReference, String providerName);
}
