/*
 * Records every call the app code makes to its native side, so tests can check what native would
 * have received and supply what native would answer. Each shadow method passes a name and its
 * arguments to record. calls and await read the log back, and reset empties it between tests. The
 * static log and flags are shared by the test thread and whatever thread a callback arrives on.
 * feedMicrophone replaces the microphone source with a synthetic feed.
 */
package com.velsavio.testhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Looper;

import com.facebook.FacebookActivity;
import com.tencent.imsdk.IMProxyActivity;
import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.cpp.game.IMGameNativeListener;
import com.tencent.imsdk.cpp.login.IMLoginNativeListener;
import com.tencent.imsdk.cpp.pay.IMPayNativeExtendListener;
import com.tencent.imsdk.pay.api.IMPayNativeListener;
import com.tencent.imsdk.pay.entity.IMPayRequestInfo;
import com.tencent.imsdk.pay.entity.IMPayResponseInfo;
import com.tencent.imsdk.sns.base.IMLoginResult;
import com.tencent.imsdk.tool.json.JsonSerializable;
import com.tencent.jni.Audio;
import com.velsavio.ads.MoPubInterstitialWrapper;

import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the game's native C++ side: Robolectric shadows (listed in robolectric.properties)
 * of the classes that declare the natives record each native call with its arguments.
 */
public class NativeSide {
    /**
     * Each entry is the call's name followed by its arguments. A copy-on-write list lets calls and
     * await iterate while audio threads keep appending, without a ConcurrentModificationException.
     */
    private static final List<Object[]> calls = new CopyOnWriteArrayList<Object[]>();
    /** Printed as they come, for the example. */
    public static boolean print;
    /** What the native side answers to onOfferwallAdCredited. */
    public static boolean takeCredits = true;
    /** The byte the native side fills each playback buffer with. */
    public static final byte PLAYBACK_BYTE = 7;

    /**
     * Clears only the log; print and takeCredits keep their values.
     */
    public static void reset() {
        calls.clear();
    }

    /**
     * Argument objects are stored as given, so a shadow must copy any buffer its caller reuses.
     */
    static void record(String name, Object... args) {
        Object[] call = new Object[args.length + 1];
        call[0] = name;
        System.arraycopy(args, 0, call, 1, args.length);
        calls.add(call);
        if (print) {
            StringBuilder line = new StringBuilder("native ").append(name).append('(');
            for (int i = 0; i < args.length; i++) {
                // Arguments after the first are preceded by a comma, giving lines such as native
                // onGame(IMResult{...}, 2).
                line.append(i > 0 ? ", " : "").append(describe(args[i]));
            }
            System.out.println(line.append(')'));
        }
    }

    /**
     * Turns an argument into text: JSON for a JsonSerializable, the four public fields for an
     * IMResult, the element list for an Object array, and otherwise String.valueOf, which prints
     * null as null.
     */
    private static String describe(Object arg) {
        try {
            if (arg instanceof JsonSerializable) {
                return ((JsonSerializable) arg).toJSONString();
            }
        } catch (JSONException e) {
            return e.toString();
        }
        if (arg instanceof IMResult) {
            IMResult result = (IMResult) arg;
            return "IMResult{retCode=" + result.retCode + ", retMsg=" + result.retMsg + ", imsdkRetCode="
                    + result.imsdkRetCode + ", retExtraJson=" + result.retExtraJson + "}";
        }
        // Only one level deep: nested arrays and primitive arrays such as byte[] print through
        // their default toString.
        return arg instanceof Object[] ? Arrays.toString((Object[]) arg) : String.valueOf(arg);
    }

    /**
     * Feeds the microphone, at about its real rate: samples of 100 (little-endian 16 bit), at most
     * 1000 bytes a read.
     */
    public static void feedMicrophone() {
        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
            @Override
            public ShadowAudioRecord.AudioRecordSource get(AudioRecord record) {
                return new ShadowAudioRecord.AudioRecordSource() {
                    @Override
                    public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                        // Caps each read at 1000 bytes whatever size is asked. A caller that asks
                        // for the rest each time gets 3200 bytes in reads of 1000, 1000, 1000 and
                        // 200.
                        int count = Math.min(size, 1000);
                        for (int i = offset; i < offset + count; i++) {
                            // Parity is taken on the array index, not on the count. Every even
                            // index holds 100 and every odd index 0, which gives little-endian
                            // 16-bit samples of 100 when reads start at even offsets.
                            data[i] = (byte) (i % 2 == 0 ? 100 : 0);
                        }
                        try {
                            // Integer division gives 31 ms for 1000 bytes. At 16000 mono 16-bit
                            // samples a second, 32000 bytes take one second, so the feed runs at
                            // about real speed.
                            Thread.sleep(count / 32);
                        } catch (InterruptedException e) {
                            // Restores the interrupt flag so the interrupted thread still sees it.
                            // The bytes already written are still returned.
                            Thread.currentThread().interrupt();
                        }
                        return count;
                    }
                };
            }
        });
    }

    /** The arguments of every recorded call of that name, in order. */
    public static List<Object[]> calls(String name) {
        // Returns new arrays without the name, so callers index arguments from 0 and cannot change
        // the log.
        List<Object[]> found = new ArrayList<Object[]>();
        for (Object[] call : calls) {
            if (call[0].equals(name)) {
                found.add(Arrays.copyOfRange(call, 1, call.length));
            }
        }
        return found;
    }

    /** Runs the main looper until the n-th call of that name has come (10 s at most); its arguments. */
    public static Object[] await(String name, int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // n counts from 1. The main looper is idled on each pass so callbacks posted to the main
        // thread run; without this they would stay queued.
        while (calls(name).size() < n) {
            if (System.currentTimeMillis() > end) {
                // After 10 s the test fails, naming the call and the wanted count.
                throw new AssertionError("no native call " + name + " #" + n);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return calls(name).get(n - 1);
    }

    /**
     * The user's part of a Facebook sign-in that main started: the proxy Activity starts the
     * stand-in sign-in Activity, whose result goes back to the proxy. Returns the proxy.
     */
    public static ActivityController<IMProxyActivity> signIn(Activity main) {
        // main must just have started the proxy, because main's next started Intent is taken as
        // the proxy's.
        ActivityController<IMProxyActivity> proxy = Robolectric.buildActivity(IMProxyActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        Intent signInIntent = shadowOf(proxy.get()).getNextStartedActivity();
        Activity signIn = Robolectric.buildActivity(FacebookActivity.class, signInIntent).setup().get();
        // The sign-in Activity's result code and data are delivered to the proxy as the result of
        // the Intent it started.
        shadowOf(proxy.get()).receiveResult(signInIntent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        return proxy;
    }

    /**
     * Each shadow class below replaces the native declarations of its class with recording
     * methods. Static natives get static shadows and instance natives get instance ones.
     */
    @Implements(IMLoginNativeListener.class)
    public static class Login {
        @Implementation
        public static void OnLoginNotify(IMLoginResult loginResult, int callbackTag) {
            record("OnLoginNotify", loginResult, callbackTag);
        }
    }

    @Implements(IMGameNativeListener.class)
    public static class Game {
        @Implementation
        public static void onGame(IMResult imResult, int callbackTag) {
            record("onGame", imResult, callbackTag);
        }
    }

    @Implements(IMPayNativeExtendListener.class)
    public static class PayExtend {
        @Implementation
        public static void onLoginExpiry() {
            record("extend.onLoginExpiry");
        }

        @Implementation
        public static void onPayCallBack(String message) {
            record("extend.onPayCallBack", message);
        }

        @Implementation
        public static void onGetProductCallBack(int retCode, String retMsg, String[] pList) {
            record("extend.onGetProductCallBack", retCode, retMsg, pList);
        }

        @Implementation
        public static void onGetMpCallBack(String message) {
            record("extend.onGetMpCallBack", message);
        }

        @Implementation
        public static void onPayUpdateCallBack(int retCode, String info) {
            record("extend.onPayUpdateCallBack", retCode, info);
        }
    }

    @Implements(IMPayNativeListener.class)
    public static class Pay {
        @Implementation
        public static void onPayCallBack(IMPayResponseInfo responseInfo) {
            record("onPayCallBack", responseInfo);
        }

        @Implementation
        public static void onGetMpCallBack(IMPayResponseInfo responseInfo) {
            record("onGetMpCallBack", responseInfo);
        }

        @Implementation
        public static void onGetSkuCallBack(IMPayResponseInfo responseInfo) {
            record("onGetSkuCallBack", responseInfo);
        }

        @Implementation
        public static void onSetUpFinishSuccess() {
            record("onSetUpFinishSuccess");
        }

        @Implementation
        public static void onSetUpFinishFailure(IMPayRequestInfo requestInfo, String errorMessage, int errorCode) {
            record("onSetUpFinishFailure", requestInfo, errorMessage, errorCode);
        }

        @Implementation
        public static void onPurchaseFinishSuccess(IMPayRequestInfo requestInfo) {
            record("onPurchaseFinishSuccess", requestInfo);
        }

        @Implementation
        public static void onPurchaseFinishFailuer(IMPayRequestInfo requestInfo, String errorMessage, int errorCode) {
            record("onPurchaseFinishFailuer", requestInfo, errorMessage, errorCode);
        }

        @Implementation
        public static void onDeliverFinishSuccess(IMPayRequestInfo requestInfo) {
            record("onDeliverFinishSuccess", requestInfo);
        }

        @Implementation
        public static void onPayUpdateCallBack(int retCode, String info) {
            record("onPayUpdateCallBack", retCode, info);
        }
    }

    @Implements(Audio.class)
    public static class AudioNatives {
        @Implementation
        public int audioInputNotifyCallback(int audioInput, int callback, int size, byte[] in_data) {
            // The buffer is cloned because the caller may refill the same array for the next read,
            // and the tests read these bytes later.
            record("audioInputNotifyCallback", audioInput, callback, size, in_data.clone());
            // Returns 0 to the Java caller for every buffer.
            return 0;
        }

        @Implementation
        public int audioOutputNotifyCallback(int audioOutput, int callback, int size, byte[] in_data) {
            // Fills the whole array, not just size bytes, with PLAYBACK_BYTE. The buffer itself is
            // not recorded.
            Arrays.fill(in_data, PLAYBACK_BYTE);
            record("audioOutputNotifyCallback", audioOutput, callback, size);
            return 0;
        }
    }

    /**
     * The callbacks record the wrapper's nativeReference and provider name, so tests can tell
     * wrappers apart.
     */
    @Implements(MoPubInterstitialWrapper.class)
    public static class MoPub {
        @Implementation
        protected void onInterstitialLoaded(long nativeReference, String providerName) {
            record("onInterstitialLoaded", nativeReference, providerName);
        }

        @Implementation
        protected void onInterstitialLoadFailed(long nativeReference, String providerName) {
            record("onInterstitialLoadFailed", nativeReference, providerName);
        }

        @Implementation
        protected void onInterstitialShown(long nativeReference, String providerName) {
            record("onInterstitialShown", nativeReference, providerName);
        }

        @Implementation
        protected void onInterstitialClicked(long nativeReference, String providerName) {
            record("onInterstitialClicked", nativeReference, providerName);
        }

        @Implementation
        protected void onInterstitialDismissed(long nativeReference, String providerName) {
            record("onInterstitialDismissed", nativeReference, providerName);
        }
    }

    /**
     * Shadowed by class name, which needs no compile-time reference to that class.
     */
    @Implements(className = "com.velsavio.ads.NativeFyberListener")
    public static class Fyber {
        @Implementation
        protected static void onAdAvailable() {
            record("onAdAvailable");
        }

        @Implementation
        protected static void onAdNotAvailable() {
            record("onAdNotAvailable");
        }

        @Implementation
        protected static void onRequestError(String description) {
            record("onRequestError", description);
        }

        @Implementation
        protected static void onVideoResult(String status) {
            record("onVideoResult", status);
        }
    }

    @Implements(className = "com.velsavio.ads.NativeSupersonicListener")
    public static class Supersonic {
        @Implementation
        protected static void onOfferwallInitSuccess() {
            record("onOfferwallInitSuccess");
        }

        @Implementation
        protected static void onOfferwallInitFail(int errorCode, String errorMessage) {
            record("onOfferwallInitFail", errorCode, errorMessage);
        }

        @Implementation
        protected static void onOfferwallOpened() {
            record("onOfferwallOpened");
        }

        @Implementation
        protected static void onOfferwallShowFail(int errorCode, String errorMessage) {
            record("onOfferwallShowFail", errorCode, errorMessage);
        }

        @Implementation
        protected static boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
            record("onOfferwallAdCredited", credits, totalCredits, totalCreditsFlag);
            // The answer native gives here is controlled by takeCredits. AdsTest sets it to false
            // to see refused credits offered again.
            return takeCredits;
        }

        @Implementation
        protected static void onGetOfferwallCreditsFail(int errorCode, String errorMessage) {
            record("onGetOfferwallCreditsFail", errorCode, errorMessage);
        }

        @Implementation
        protected static void onOfferwallClosed() {
            record("onOfferwallClosed");
        }
    }
}
