/*
 * Lets native code drive IMGame features (setup, achievements, scores, achievement and leaderboard
 * screens), with an int callback tag identifying each request. Every tagged method first runs
 * checkEnv against the inherited gameInstance. If the instance is missing, the failure goes
 * straight to native. Otherwise the call is forwarded with a callback from newCallback, which
 * turns success, cancel or error into an IMResult and sends it to IMGameNativeListener.onGame with
 * the same tag.
 */
package com.tencent.imsdk.cpp.game;

import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.IMRetCode;
import com.tencent.imsdk.game.api.IMGame;
import com.tencent.imsdk.tool.etc.IMLogger;

public class GameHelper extends IMGame {

    /**
     * Each callback captures the tag, so native code can match a result to the request that
     * started it, whichever of the three outcomes occurs.
     */
    protected static IMCallback<IMResult> newCallback(final int callbackTag) {
        return new IMCallback<IMResult>() {

            @Override
            public void onSuccess(IMResult result) {
                // call native
                IMGameNativeListener.onGame(result, callbackTag);
            }

            @Override
            public void onCancel() {
                // call native
                IMGameNativeListener.onGame(new IMResult(IMErrorDef.CANCELED, IMErrorDef.CANCELED), callbackTag);
            }

            @Override
            public void onError(IMException exception) {
                // call native
                IMResult imResult = new IMResult(exception.errorCode, exception.getMessage());
                // rebuild copies the exception's SDK return code, third-party code and message,
                // and extra JSON onto the result, so native sees more than the bare error code and
                // message.
                imResult = IMRetCode.rebuild(imResult, exception.imsdkRetCode, exception.thirdRetCode, exception.thirdRetMsg, exception.retExtraJson);
                IMGameNativeListener.onGame(imResult, callbackTag);
            }
        };
    }
    
    public static void setup(int callbackTag) {
        IMLogger.d("in cpphelper setup : tag :" + callbackTag);
        if(checkEnv(callbackTag)){
            gameInstance.setup(newCallback(callbackTag));
        }
    }

    /**
     * Takes no tag and skips checkEnv: with no instance it just returns false and sends nothing to
     * native.
     */
    public static boolean available() {
        IMLogger.d("in cpphelper available");
        if (gameInstance != null)
            return gameInstance.available();
        return false;
    }

    public static void achieve(int callbackTag, String achieveId, int score) {

            IMLogger.d("in cpphelper achieve : tag : " + callbackTag + " Id : " + achieveId + " score : " + score);
        
        if (checkEnv(callbackTag)) {
            gameInstance.achieve(achieveId, score, newCallback(callbackTag));
        }
    }

    public static void submitScore(int callbackTag, String category, int score) {
        
            IMLogger.d("in cpphelper sumbitScore : tag : " + callbackTag + " category : " + category + " score : "
                    + score);

        if (checkEnv(callbackTag)) {
            gameInstance.submitScore(category, score, newCallback(callbackTag));
        }
    }

    public static void showAchieve(int callbackTag) {
        
            IMLogger.d("in cpphelper sumbitScore : tag : " + callbackTag);
        
        if (checkEnv(callbackTag)) {
            gameInstance.showAchieve(newCallback(callbackTag));
        }
    }

    public static void showLeaderBoard(int callbackTag, String id) {
        
        if(checkEnv(callbackTag)){
            gameInstance.showLeaderBoard(id, newCallback(callbackTag));
        }
    }

    /**
     * Guard shared by every tagged method: true means gameInstance exists and the caller may
     * forward; false means a failure result has already been sent for this tag.
     */
    protected static boolean checkEnv(int callbackTag){

        if(gameInstance == null){
            // The imsdk code passed to rebuild depends on which state is set. With a context it is
            // 17; with no context but a non-empty currentChannel it is 9; with neither it is 18.
            // For example, a null context and channel "x" take the middle branch.
            IMResult imResult = new IMResult(9);
            if (currentContext != null) {
                imResult = IMRetCode.rebuild(imResult, 17, -1, null,null);
            } else if(currentChannel != null && currentChannel.length() > 0) {
                imResult = IMRetCode.rebuild(imResult, 9, -1, null, null);
            } else {
                imResult = IMRetCode.rebuild(imResult, 18, -1, null, null);
            }
            // The failure is reported synchronously on the caller's thread before returning false,
            // so the native side still gets a callback even though no game call is made.
            IMGameNativeListener.onGame(imResult,callbackTag);
            return false;
        }
        return true;
    }
}
