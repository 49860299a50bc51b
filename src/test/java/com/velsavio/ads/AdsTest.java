/*
 * Robolectric tests of the ad wrappers FyberWrapper, MoPubInterstitialWrapper and
 * SupersonicWrapper, seen from the native side. Each wrapper call should end in calls recorded by
 * NativeSide's shadows. Full-screen ads are played through by building the Activity each wrapper
 * starts from its Intent, then sending clicks or a result back. A fresh VelsavioActivity is set up
 * before each test. Some steps call a wrapper before it is initialised, or after the game Activity
 * is destroyed, to check what it reports then.
 */
package com.velsavio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.fyber.ads.videos.RewardedVideoActivity;
import com.fyber.utils.FyberLogger;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubActivity;
import com.supersonic.mediationsdk.sdk.OfferwallActivity;
import com.tapjoy.Tapjoy;
import com.velsavio.framework.VelsavioActivity;
import com.velsavio.testhost.NativeSide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private ActivityController<VelsavioActivity> game;
    private Activity main;

    /**
     * Empty custom events whose class names end in a provider's name, to be handed to
     * MoPubInterstitialWrapper. providerNames checks the name reported for each one.
     */
    public static class AdColonyInterstitial extends CustomEventInterstitial {}
    public static class ChartboostInterstitial extends CustomEventInterstitial {}
    public static class FacebookInterstitial extends CustomEventInterstitial {}
    public static class GoogleInterstitial extends CustomEventInterstitial {}
    public static class InMobiInterstitial extends CustomEventInterstitial {}
    public static class MillennialInterstitial extends CustomEventInterstitial {}
    public static class TapjoyInterstitial extends CustomEventInterstitial {}
    public static class VungleInterstitial extends CustomEventInterstitial {}
    public static class VungleAdColonyInterstitial extends CustomEventInterstitial {}
    public static class HtmlInterstitial extends CustomEventInterstitial {}

    @Before
    public void startGame() {
        NativeSide.reset();
        // setup runs the game Activity through create, start and resume before each test. main is
        // the instance whose started Intents are inspected.
        game = Robolectric.buildActivity(VelsavioActivity.class).setup();
        main = game.get();
    }

    @Test
    public void fyberRewardedVideo() {
        // Before init, a request is expected to be answered with onRequestError rather than a
        // loaded Intent.
        FyberWrapper.requestRewardedVideo("level_end", null);
        assertEquals(1, NativeSide.calls("onRequestError").size());
        // init with an empty token still returns true, yet the request after it also fails.
        assertTrue(FyberWrapper.init("app", "", "player"));
        FyberWrapper.updateUserId("player1");
        FyberWrapper.requestRewardedVideo("level_end", null);
        assertEquals(2, NativeSide.calls("onRequestError").size());
        FyberWrapper.init("app", "token", "player");
        // Repeated init calls, including one with another app id, must not stop the requests that
        // follow.
        FyberWrapper.init("other", "token", "player");
        FyberWrapper.enableLogging(true);
        assertTrue(FyberLogger.isLogging());
        FyberWrapper.updateUserId("player2");

        // The Intent carries the last id given to updateUserId and the extra parameters as a
        // serializable map.
        FyberWrapper.requestRewardedVideo("", Collections.singletonMap("level", "3"));
        Intent video = FyberWrapper.loadedIntent;
        assertEquals(1, NativeSide.calls("onAdAvailable").size());
        assertEquals("player2", video.getStringExtra(RewardedVideoActivity.EXTRA_USER_ID));
        assertEquals(Collections.singletonMap("level", "3"), video.getSerializableExtra(RewardedVideoActivity.EXTRA_PARAMETERS));
        // Presenting twice starts the video only once: the second getNextStartedActivity finds
        // nothing.
        FyberWrapper.presentRewardedVideo();
        FyberWrapper.presentRewardedVideo();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNull(shadowOf(main).getNextStartedActivity());
        // The video Activity is built from the started Intent and its result is passed back to
        // main. This should reach native as one onVideoResult carrying CLOSE_FINISHED.
        Activity player = Robolectric.buildActivity(RewardedVideoActivity.class, started).setup().get();
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(player).getResultIntent());
        assertEquals(1, NativeSide.calls("onVideoResult").size());
        assertEquals(RewardedVideoActivity.CLOSE_FINISHED, NativeSide.calls("onVideoResult").get(0)[0]);

        // A null placement with empty parameters ends in onAdNotAvailable.
        FyberWrapper.requestRewardedVideo(null, new HashMap<String, String>());
        assertEquals(1, NativeSide.calls("onAdNotAvailable").size());
    }

    @Test
    public void moPubInterstitial() {
        // Native reference 42 is passed as a long and comes back as 42L in the callbacks. The
        // class name decides the provider name.
        MoPubInterstitialWrapper wrapper = new MoPubInterstitialWrapper(42, FacebookInterstitial.class.getName());
        // Constructing a wrapper is expected to have connected Tapjoy.
        assertTrue(Tapjoy.isConnected());
        // An empty class name matches no custom event, so load fails with an error string where
        // the provider name would be.
        new MoPubInterstitialWrapper(43, "").load();
        assertEquals(Arrays.<Object>asList(43L, "error_unknown_provider"), Arrays.asList(NativeSide.calls("onInterstitialLoadFailed").get(0)));
        assertFalse(wrapper.isReady());
        wrapper.load();
        assertTrue(wrapper.isReady());
        // Keywords set before show travel to MoPubActivity as the keywords extra.
        wrapper.setKeywords("sports");
        wrapper.show();
        Intent shown = shadowOf(main).getNextStartedActivity();
        assertEquals("sports", shown.getStringExtra("keywords"));
        ActivityController<MoPubActivity> ad = Robolectric.buildActivity(MoPubActivity.class, shown).setup();
        ((ViewGroup) ad.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
        ad.destroy();
        // Each of the four callbacks is checked on its first recorded call. That call must carry
        // 42L and the name Facebook, derived from FacebookInterstitial.
        for (String callback : new String[]{"onInterstitialLoaded", "onInterstitialShown", "onInterstitialClicked", "onInterstitialDismissed"}) {
            assertEquals(callback, Arrays.<Object>asList(42L, "Facebook"), Arrays.asList(NativeSide.calls(callback).get(0)));
        }
        // Once the game Activity is destroyed, the wrapper is no longer ready, and load, show and
        // setKeywords must still return without throwing.
        game.destroy();
        assertFalse(wrapper.isReady());
        wrapper.load();
        wrapper.show();
        wrapper.setKeywords("news");
    }

    @Test
    public void providerNames() {
        // Order matters, because the loaded callbacks are read back in load order.
        Class<?>[] events = {AdColonyInterstitial.class, ChartboostInterstitial.class, FacebookInterstitial.class,
                GoogleInterstitial.class, InMobiInterstitial.class, MillennialInterstitial.class, TapjoyInterstitial.class,
                VungleInterstitial.class, VungleAdColonyInterstitial.class, HtmlInterstitial.class};
        for (Class<?> event : events) {
            new MoPubInterstitialWrapper(0, event.getName()).load();
        }
        StringBuilder names = new StringBuilder();
        for (Object[] call : NativeSide.calls("onInterstitialLoaded")) {
            names.append(call[1]).append(' ');
        }
        // Worked mapping: VungleAdColonyInterstitial reports AdColony and HtmlInterstitial reports
        // MoPub. The others report the word before Interstitial.
        assertEquals("AdColony Chartboost Facebook Google InMobi Millennial Tapjoy Vungle AdColony MoPub ", names.toString());
    }

    @Test
    public void supersonicOfferwall() {
        // Before init, showing and asking for credits each fail with 508. init with an empty key
        // fails with 505.
        SupersonicWrapper.showOfferwall();
        SupersonicWrapper.getOfferwallCredits();
        SupersonicWrapper.init("", "player");
        assertEquals(505, NativeSide.calls("onOfferwallInitFail").get(0)[0]);
        assertEquals(508, NativeSide.calls("onOfferwallShowFail").get(0)[0]);
        assertEquals(508, NativeSide.calls("onGetOfferwallCreditsFail").get(0)[0]);

        SupersonicWrapper.init("key", "player");
        SupersonicWrapper.showOfferwall();
        // The offerwall Activity is built from the Intent that showOfferwall started. A click and
        // a destroy should give one opened and one closed callback.
        ActivityController<OfferwallActivity> wall = Robolectric.buildActivity(OfferwallActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ((ViewGroup) wall.get().findViewById(android.R.id.content)).getChildAt(0).performClick();
        wall.destroy();
        // Native refuses the first credit report, so the same 10 credits are offered again on the
        // next request. Once they are accepted, the following request reports 0 new credits out of
        // 10 in total.
        NativeSide.takeCredits = false;
        SupersonicWrapper.getOfferwallCredits();
        NativeSide.takeCredits = true;
        SupersonicWrapper.getOfferwallCredits();
        SupersonicWrapper.getOfferwallCredits();
        List<Object[]> credited = NativeSide.calls("onOfferwallAdCredited");
        assertEquals(Arrays.<Object>asList(10, 10, false), Arrays.asList(credited.get(0)));
        assertEquals(Arrays.<Object>asList(10, 10, false), Arrays.asList(credited.get(1)));
        assertEquals(Arrays.<Object>asList(0, 10, false), Arrays.asList(credited.get(2)));
        // Only the init with a key succeeds, and only once.
        assertEquals(1, NativeSide.calls("onOfferwallInitSuccess").size());
        assertEquals(1, NativeSide.calls("onOfferwallOpened").size());
        assertEquals(1, NativeSide.calls("onOfferwallClosed").size());
    }
}
