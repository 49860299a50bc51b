// Stand-in for a game services channel (outside service, not in this repository): the player
// signed in by setup, achievements and best scores kept in memory per id.
package com.tencent.imsdk.local.game;

import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMErrorDef;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.IMResult;
import com.tencent.imsdk.IMRetCode;
import com.tencent.imsdk.game.base.IMGameBase;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A call before setup is an error with imsdkRetCode NOT_SIGNED_IN; an empty id one with EMPTY_ID.
 */
public class LocalGame extends IMGameBase {
    public static final int NOT_SIGNED_IN = 10;
    public static final int EMPTY_ID = 11;
    private final Map<String, Integer> achievements = new HashMap<String, Integer>();
    private final Map<String, Integer> bestScores = new HashMap<String, Integer>();
    private boolean signedIn;

    @Override
    public void setup(IMCallback<IMResult> callback) {
        signedIn = true;
        callback.onSuccess(new IMResult(1, "signed in"));
    }

    @Override
    public boolean available() {
        return signedIn;
    }

    @Override
    public void achieve(String achieveId, int score, IMCallback<IMResult> callback) {
        keep(achievements, achieveId, score, callback);
    }

    @Override
    public void submitScore(String category, int score, IMCallback<IMResult> callback) {
        keep(bestScores, category, score, callback);
    }

    @Override
    public void showAchieve(IMCallback<IMResult> callback) {
        if (check("achievements", callback)) {
            IMResult result = new IMResult(1, "achievements");
            result.retExtraJson = new JSONObject(achievements).toString();
            callback.onSuccess(result);
        }
    }

    @Override
    public void showLeaderBoard(String id, IMCallback<IMResult> callback) {
        if (check(id, callback)) {
            IMResult result = new IMResult(1, "leaderboard " + id);
            Map<String, Integer> board = new HashMap<String, Integer>();
            if (bestScores.containsKey(id)) {
                board.put(id, bestScores.get(id));
            }
            result.retExtraJson = new JSONObject(board).toString();
            callback.onSuccess(result);
        }
    }

    /**
     * Keeps the higher of the kept and the given score for the id.
     */
    private void keep(Map<String, Integer> kept, String id, int score, IMCallback<IMResult> callback) {
        if (check(id, callback)) {
            if (!kept.containsKey(id) || kept.get(id) < score) {
                kept.put(id, score);
            }
            callback.onSuccess(new IMResult(1, id + ":" + kept.get(id)));
        }
    }

    private boolean check(String id, IMCallback<IMResult> callback) {
        if (!signedIn) {
            callback.onError(IMRetCode.rebuild(new IMException(IMErrorDef.NOLOGIN, "setup first"),
                    NOT_SIGNED_IN, -1, "not signed in", null));
            return false;
        }
        if (id == null || id.length() == 0) {
            callback.onError(IMRetCode.rebuild(new IMException(IMErrorDef.SYSTEM, "empty id"),
                    EMPTY_ID, -1, "empty id", null));
            return false;
        }
        return true;
    }
}
