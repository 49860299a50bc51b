/*
 * Drives GameHelper on the "Local" channel while NativeSide records native calls. It checks that
 * each request tag gets exactly one "onGame" answer and how outcomes map into IMResult fields.
 * Each test starts with cleared records and a freshly set-up activity passed to initialize.
 */
package com.tencent.imsdk.cpp.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.IMRetCode;
import com.tencent.imsdk.local.game.LocalGame;
import com.velsavio.framework.VelsavioActivity;
import com.velsavio.testhost.NativeSide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameHelperTest {

    @Before
    public void startGame() {
        // Clears earlier native calls so the count in answer() starts at zero.
        NativeSide.reset();
        GameHelper.initialize(Robolectric.buildActivity(VelsavioActivity.class).setup().get());
    }

    /** The only native answer so far, checked for its tag. */
    private static IMResult answer(int tag) {
        // The check consumes the answer: after reading element 0 as the IMResult and element 1 as
        // the tag, it resets NativeSide, so the next call sees only newer answers.
        List<Object[]> calls = NativeSide.calls("onGame");
        assertEquals(1, calls.size());
        assertEquals(tag, calls.get(0)[1]);
        NativeSide.reset();
        return (IMResult) calls.get(0)[0];
    }

    @Test
    public void eachCallAnswersItsTagOnce() {
        GameHelper.setChannel("Local");
        // Before setup the channel is unavailable, yet achieve is still answered, with NOLOGIN and
        // LocalGame.NOT_SIGNED_IN, rather than being dropped.
        assertFalse(GameHelper.available());
        GameHelper.achieve(1, "first_win", 10);
        IMResult beforeSetup = answer(1);
        assertEquals(IMErrorDef.NOLOGIN, beforeSetup.retCode);
        assertEquals(LocalGame.NOT_SIGNED_IN, beforeSetup.imsdkRetCode);
        assertEquals("not signed in", beforeSetup.thirdRetMsg);

        // Setup answers under its own tag with retCode 1, and only then does available() turn
        // true.
        GameHelper.setup(2);
        assertEquals(1, answer(2).retCode);
        assertTrue(GameHelper.available());
        GameHelper.achieve(3, "first_win", 50);
        assertEquals(1, answer(3).retCode);
        // A lower value, 20, is given for the same achievement after 50. showAchieve below still
        // reports 50, so the lower value did not replace the higher one.
        GameHelper.achieve(4, "first_win", 20);
        answer(4);
        GameHelper.submitScore(5, "high", 300);
        answer(5);
        GameHelper.showAchieve(6);
        assertEquals("{\"first_win\":50}", answer(6).retExtraJson);
        GameHelper.showLeaderBoard(7, "high");
        assertEquals("{\"high\":300}", answer(7).retExtraJson);
        GameHelper.showLeaderBoard(8, "");
        // An empty leaderboard id is answered with LocalGame.EMPTY_ID, not with scores.
        assertEquals(LocalGame.EMPTY_ID, answer(8).imsdkRetCode);
    }

    @Test
    public void checkEnvAnswersWhyThereIsNoChannelModule() {
        // An unknown channel name makes setup answer imsdkRetCode 17 and leaves the helper
        // unavailable.
        GameHelper.setChannel("Missing");
        GameHelper.setup(1);
        assertEquals(17, answer(1).imsdkRetCode);
        assertFalse(GameHelper.available());

        // With a null context and a valid channel, both retCode and imsdkRetCode are 9.
        GameHelper.initialize(null);
        GameHelper.setChannel("Local");
        GameHelper.submitScore(2, "high", 1);
        IMResult noContext = answer(2);
        assertEquals(9, noContext.retCode);
        assertEquals(9, noContext.imsdkRetCode);

        // A null channel answers imsdkRetCode 18, a different code from an unknown name.
        GameHelper.setChannel(null);
        GameHelper.showAchieve(3);
        assertEquals(18, answer(3).imsdkRetCode);
    }

    @Test
    public void cancelAndErrorMapping() {
        // The callback from newCallback answers under the tag it was given, and a cancel maps to 2
        // in both codes.
        GameHelper.newCallback(1).onCancel();
        IMResult cancel = answer(1);
        assertEquals(2, cancel.retCode);
        assertEquals(2, cancel.imsdkRetCode);

        // rebuild sets the imsdk code, the third-party code and message, and the extra JSON. All
        // six fields, together with the error code and message, must come through unchanged into
        // the IMResult.
        IMException exception = IMRetCode.rebuild(new IMException(IMErrorDef.SERVER, "down"), 5, 503, "busy", "{}");
        GameHelper.newCallback(2).onError(exception);
        IMResult error = answer(2);
        assertEquals(IMErrorDef.SERVER, error.retCode);
        assertEquals("down", error.retMsg);
        assertEquals(5, error.imsdkRetCode);
        assertEquals(503, error.thirdRetCode);
        assertEquals("busy", error.thirdRetMsg);
        assertEquals("{}", error.retExtraJson);
    }
}
