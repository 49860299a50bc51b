/*
 * Runs the native side's calls once, in the order the game would make them: game setup and an
 * achievement, a Facebook login, a pay flow, a short voice recording, a rewarded video and a MoPub
 * load. NativeSide.signIn plays the login's sign-in Activities through. With NativeSide.print on,
 * each shadowed native callback is printed as it arrives. The waits hold the run until the login
 * and the second pay callback have come.
 */
package com.velsavio.example;

import android.app.Activity;

import com.tencent.imsdk.cpp.game.GameHelper;
import com.tencent.imsdk.cpp.login.LoginHelper;
import com.tencent.imsdk.cpp.pay.PayHelper;
import com.tencent.imsdk.local.server.LocalIMServer;
import com.tencent.jni.AudioRecordManager;
import com.velsavio.ads.FyberWrapper;
import com.velsavio.ads.MoPubInterstitialWrapper;
import com.velsavio.framework.VelsavioActivity;
import com.velsavio.testhost.NativeSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's example, not one of the tests: it does the native side's part once, as the game
 * would, and prints each native call it receives. Run it with mvn -B test -Dtest=NativeSideExample.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeSideExample {

    @Test
    public void playTheNativeSide() throws Exception {
        // Set before anything runs, so no native call goes unprinted.
        NativeSide.print = true;
        LocalIMServer.start();
        Activity main = Robolectric.buildActivity(VelsavioActivity.class).setup().get();

        GameHelper.initialize(main);
        GameHelper.setChannel("Local");
        GameHelper.setup(1);
        GameHelper.achieve(2, "first_win", 100);

        LoginHelper.initialize(main);
        LoginHelper.setChannel("Facebook");
        LoginHelper.loginWithPermissions(3, Arrays.asList("public_profile"), true);
        // signIn needs the proxy Intent that loginWithPermissions started from main. The proxy is
        // destroyed after its result has been delivered.
        NativeSide.signIn(main).destroy();
        NativeSide.await("OnLoginNotify", 1);

        PayHelper.initialize(main);
        PayHelper.setChannel("Local");
        PayHelper.setCppPayExtendListener();
        PayHelper.prepareCppExtend("{}", false, false);
        PayHelper.realPayExtend("{\"productId\":\"gems_10\"}");
        // Blocks, idling the main looper, until the second extend.onPayCallBack has been recorded.
        NativeSide.await("extend.onPayCallBack", 2);

        NativeSide.feedMicrophone();
        File voice = File.createTempFile("voice", ".pcm");
        int id = AudioRecordManager.getInstance().startAudioRecord(16000, 1, 16, 3200, 4, voice.getPath());
        // Gives the fake feed about 300 ms, at roughly 32 bytes per ms, before the volume is read.
        Thread.sleep(300);
        System.out.println("  recording " + id + " volume " + AudioRecordManager.getInstance().getVol());
        AudioRecordManager.getInstance().stopAudioRecord(id);
        System.out.println("  recorded " + voice.length() + " bytes");

        FyberWrapper.init("app", "token", "player");
        FyberWrapper.requestRewardedVideo("level_end", Collections.<String, String>emptyMap());
        FyberWrapper.presentRewardedVideo();
        // presentRewardedVideo starts its Activity from main, and that Activity's class name is
        // printed.
        System.out.println("  video started: " + shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        new MoPubInterstitialWrapper(557, "b195f8dd8ded45fe847ad89ed1d016da").load();
    }
}
