/*
 * Exercises LoginHelper and FacebookLogin end to end under Robolectric against a LocalIMServer,
 * while NativeSide records OnLoginNotify calls and completes the sign-in screens. Each test starts
 * with a fresh server, no Facebook token, a set-up VelsavioActivity and the Facebook channel.
 * Answers arrive asynchronously, so the helpers wait up to ten seconds and pump the main looper as
 * they wait. The tests cover login results, the saved-login row, quick and auto login codes, bind,
 * strict login, logout and playing reports.
 */
package com.tencent.imsdk.cpp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.AccessToken;
import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.IMProxyActivity;
import com.tencent.imsdk.facebook.login.FacebookLogin;
import com.tencent.imsdk.local.server.LocalIMServer;
import com.tencent.imsdk.sns.base.IMLoginResult;
import com.tencent.imsdk.sns.base.IMLoginSqlLiteHelper;
import com.velsavio.framework.VelsavioActivity;
import com.velsavio.testhost.NativeSide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoginHelperTest {
    /**
     * Saved logins are keyed by the Facebook login class name, so the tests read and alter the
     * same row that the login code uses.
     */
    private static final String KEY = FacebookLogin.class.getName();
    private LocalIMServer server;
    private Activity main;

    @Before
    public void startGame() throws Exception {
        NativeSide.reset();
        server = LocalIMServer.start();
        // Clears any token left by an earlier test, so each test starts signed out.
        AccessToken.setCurrentAccessToken(null);
        main = Robolectric.buildActivity(VelsavioActivity.class).setup().get();
        LoginHelper.initialize(main);
        LoginHelper.setChannel("Facebook");
    }

    /**
     * Counts earlier notifications, starts the login, finishes the sign-in on main, destroys that
     * screen, and waits for the next notification under this tag. For example, with 2
     * notifications already recorded it waits for the third.
     */
    private IMLoginResult login(int tag, boolean needGuid, String... permissions) throws Exception {
        int before = NativeSide.calls("OnLoginNotify").size();
        LoginHelper.loginWithPermissions(tag, Arrays.asList(permissions), needGuid);
        NativeSide.signIn(main).destroy();
        Object[] call = NativeSide.await("OnLoginNotify", before + 1);
        assertEquals(tag, call[1]);
        return (IMLoginResult) call[0];
    }

    /**
     * Waits until n OnLoginNotify calls are recorded and returns the result from the n-th call's
     * arguments.
     */
    private IMLoginResult notified(int n) throws Exception {
        return (IMLoginResult) NativeSide.await("OnLoginNotify", n)[0];
    }

    @Test
    public void loginWithGuidTakesTheServersAccountAndSavesIt() throws Exception {
        // The empty permission is dropped, so channelPermissions holds only public_profile. The
        // server's guidToken must also be the one saved under KEY.
        IMLoginResult result = login(7, true, "public_profile", "");
        assertEquals(1, result.retCode);
        assertEquals("Facebook", result.channel);
        assertEquals(Collections.singletonList("public_profile"), result.channelPermissions);
        assertNotNull(result.guid);
        assertEquals(result.guidToken, IMLoginSqlLiteHelper.GetSavedLoginData(main, KEY).guidToken);
        assertTrue(FacebookLogin.getInstance().isLogin());
    }

    @Test
    public void loginWithoutGuidAsksPublishPermissionsAndCarriesFacebookDataOnly() throws Exception {
        // Without a guid request the result carries no guid, and its Facebook fields come from the
        // current access token.
        IMLoginResult result = login(8, false, "publish_actions");
        assertEquals(1, result.retCode);
        assertNull(result.guid);
        assertEquals(AccessToken.getCurrentAccessToken().getUserId(), result.channelUserId);
        assertEquals(Collections.singletonList("publish_actions"), result.channelPermissions);
        assertEquals(result.channelToken, IMLoginSqlLiteHelper.GetSavedLoginData(main, KEY).channelToken);
    }

    @Test
    public void failedSignInsReachNativeCodeOnceEach() throws Exception {
        LoginHelper.loginWithPermissions(1, Arrays.asList("email"), true);
        // The proxy activity is built from the Intent that main started. It then gets
        // RESULT_CANCELED for the activity it started itself, which must reach native code as
        // CANCELED.
        ActivityController<IMProxyActivity> proxy = Robolectric.buildActivity(IMProxyActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        shadowOf(proxy.get()).receiveResult(shadowOf(proxy.get()).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        proxy.destroy();
        assertEquals(IMErrorDef.CANCELED, notified(1).retCode);

        // a read permission in a publish request is refused by the sign-in
        IMLoginResult error = login(2, true, "email", "publish_actions");
        // The refused sign-in reaches native code as SYSTEM with imsdkRetCode 9999.
        assertEquals(IMErrorDef.SYSTEM, error.retCode);
        assertEquals(9999, error.imsdkRetCode);

        LoginHelper.loginWithPermissions(3, Arrays.asList("email"), true);
        // The proxy is destroyed before any result arrives; this is answered as CANCELED with
        // imsdkRetCode 2.
        Robolectric.buildActivity(IMProxyActivity.class, shadowOf(main).getNextStartedActivity()).setup().destroy();
        IMLoginResult destroyed = notified(3);
        assertEquals(IMErrorDef.CANCELED, destroyed.retCode);
        assertEquals(2, destroyed.imsdkRetCode);
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper is idled the total is still 3, so each of the three sign-ins was
        // answered once and the later destroy added nothing.
        assertEquals(3, NativeSide.calls("OnLoginNotify").size());
    }

    @Test
    public void quickAndAutoLoginAnswerTheSavedLogin() throws Exception {
        String guid = login(1, true, "email").guid;
        // Quick login and auto login both answer with the guid that the previous login saved.
        LoginHelper.quickLogin(2);
        assertEquals(guid, notified(2).guid);
        LoginHelper.autoLogin(3);
        assertEquals(guid, notified(3).guid);
    }

    @Test
    public void quickLoginErrors() throws Exception {
        LoginHelper.autoLogin(1);
        // With nothing saved, auto login answers 1001.
        assertEquals(1001, notified(1).imsdkRetCode);

        IMLoginResult saved = login(2, true, "email");
        AccessToken token = AccessToken.getCurrentAccessToken();
        // The token is swapped for one that expired at epoch 0, and quick login then answers 1002.
        AccessToken.setCurrentAccessToken(new AccessToken("t", "u", token.getPermissions(), new Date(0)));
        LoginHelper.quickLogin(3);
        assertEquals(1002, notified(3).imsdkRetCode);

        AccessToken.setCurrentAccessToken(token);
        // The valid token is restored but the saved row is deleted, which gives 1001 again.
        IMLoginSqlLiteHelper.CleanSavedLoginData(main, KEY);
        LoginHelper.quickLogin(4);
        assertEquals(1001, notified(4).imsdkRetCode);

        // A saved row whose guidTokenExpire is 1 gives QUICKLOGINDATA with 1002.
        saved.guidTokenExpire = 1;
        IMLoginSqlLiteHelper.SaveLoginData(main, saved, KEY);
        LoginHelper.quickLogin(5);
        assertEquals(IMErrorDef.QUICKLOGINDATA, notified(5).retCode);
        assertEquals(1002, notified(5).imsdkRetCode);

        // With channelTokenExpire also set to 1 the answer is still 1002.
        saved.channelTokenExpire = 1;
        IMLoginSqlLiteHelper.SaveLoginData(main, saved, KEY);
        LoginHelper.quickLogin(6);
        assertEquals(1002, notified(6).imsdkRetCode);
    }

    @Test
    public void bindUsesTheCurrentLoginAsSource() throws Exception {
        IMLoginResult source = login(1, true, "email");
        // All three bind forms, with no extra, an empty extra and JSON, answer success with the
        // source login's guid.
        LoginHelper.bind(2, "Facebook");
        LoginHelper.bind(3, "Facebook", "sub", "");
        LoginHelper.bind(4, "Facebook", "sub", "{\"server\":1}");
        for (int n = 2; n <= 4; n++) {
            IMLoginResult bound = notified(n);
            assertEquals(1, bound.retCode);
            assertEquals(source.guid, bound.guid);
            assertEquals("Facebook", bound.channel);
        }

        // After a login without a guid, bind has no source account and answers imsdkRetCode 10.
        login(5, false, "email");
        LoginHelper.bind(6, "Facebook");
        assertEquals(10, notified(6).imsdkRetCode);
    }

    @Test
    public void strictLoginNeedsAnAccountAndLogoutEndsTheLogin() throws Exception {
        // Collects the strict-login answers in arrival order: a result, the string "cancel", or
        // the exception.
        final List<Object> answers = new ArrayList<Object>();
        IMCallback<IMLoginResult> callback = new IMCallback<IMLoginResult>() {
            public void onSuccess(IMLoginResult result) {
                answers.add(result);
            }

            public void onCancel() {
                answers.add("cancel");
            }

            public void onError(IMException exception) {
                answers.add(exception);
            }
        };
        // Before any account exists, strict login with true fails with LocalIMServer.NO_ACCOUNT as
        // its third-party code.
        FacebookLogin.getInstance().strictLogin(Arrays.asList("email"), callback, true);
        NativeSide.signIn(main).destroy();
        awaitSize(answers, 1);
        assertEquals(LocalIMServer.NO_ACCOUNT, ((IMException) answers.get(0)).thirdRetCode);
        // This call's answer becomes the second entry, which is not inspected; the wait for three
        // entries below counts it.
        FacebookLogin.getInstance().strictLogin(Arrays.asList("email"), callback, false);
        NativeSide.signIn(main).destroy();

        IMLoginResult first = login(1, true, "email");
        // Once login(1) has created the account, strict login with true returns that login's
        // guidToken.
        FacebookLogin.getInstance().strictLogin(Arrays.asList("email"), callback, true);
        NativeSide.signIn(main).destroy();
        awaitSize(answers, 3);
        assertEquals(first.guidToken, ((IMLoginResult) answers.get(2)).guidToken);

        // Logout clears the token, the login state and the saved row before it returns. The
        // server's reply comes later, so the log is polled for "logout answer" for up to ten
        // seconds before the next login.
        FacebookLogin.getInstance().logout();
        assertNull(AccessToken.getCurrentAccessToken());
        assertFalse(FacebookLogin.getInstance().isLogin());
        assertNull(IMLoginSqlLiteHelper.GetSavedLoginData(main, KEY));
        long end = System.currentTimeMillis() + 10000;
        while (!ShadowLog.getLogs().toString().contains("logout answer") && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        IMLoginResult again = login(2, true, "email");
        // Logging in again keeps the same account, so the guid is unchanged, but a new guidToken
        // is issued.
        assertEquals(first.guid, again.guid);
        assertNotEquals(first.guidToken, again.guidToken);
    }

    @Test
    public void playingReportRunsUntilDeactivated() throws Exception {
        server.getPlayingReports().clear();
        Thread nativeThread = new Thread(new Runnable() {
            public void run() {
                // This runs on a thread other than main and before any login. After join and an
                // idle looper, no report may reach the server.
                LoginHelper.activatePlayingReport("{\"map\":\"desert\"}");
            }
        });
        nativeThread.start();
        nativeThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.getPlayingReports().isEmpty());

        IMLoginResult login = login(1, true, "email");
        LoginHelper.setPlayingReportChannel("Nowhere");
        // The unknown channel name "Nowhere" is set first and then replaced by Facebook, after
        // which reports go out.
        LoginHelper.setPlayingReportChannel("Facebook");
        LoginHelper.activatePlayingReport("{\"level\":3}");
        Map<String, String> report = awaitSize(server.getPlayingReports(), 1).get(0);
        assertEquals("playing", report.get("state"));
        assertEquals("{\"level\":3}", report.get("extraJson"));
        // The first report has the state "playing", the given extraJson, and the login's openId as
        // iOpenid.
        assertEquals(login.openId, report.get("iOpenid"));

        // Moving the main looper's clock forward five minutes brings a second "playing" report, so
        // reports repeat on a timer.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.MINUTES);
        assertEquals("playing", awaitSize(server.getPlayingReports(), 2).get(1).get("state"));
        LoginHelper.deactivatePlayingReport();
        // Deactivating sends one "stop" report. Ten more virtual minutes and a short real sleep
        // for background sends must leave the count at three.
        assertEquals("stop", awaitSize(server.getPlayingReports(), 3).get(2).get("state"));
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MINUTES);
        Thread.sleep(200);
        assertEquals(3, server.getPlayingReports().size());
    }

    /**
     * Polls for up to ten seconds, idling the main looper every 10 ms so posted callbacks can run.
     * It fails with the list's contents if the list stays short.
     */
    private static <T> List<T> awaitSize(List<T> list, int size) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (list.size() < size && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("waited for " + size + " in " + list, list.size() >= size);
        return list;
    }
}
