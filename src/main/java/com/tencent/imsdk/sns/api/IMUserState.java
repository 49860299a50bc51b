/*
 * Runs one self-reposting Runnable on a main-looper Handler. The login and extra JSON are captured
 * once at activation and reused by every repeat. setChannel must be called first; until then,
 * activation only logs.
 */
package com.tencent.imsdk.sns.api;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.IMCallback;
import com.tencent.imsdk.IMConfig;
import com.tencent.imsdk.IMException;
import com.tencent.imsdk.sns.base.IMLoginBase;
import com.tencent.imsdk.sns.base.IMLoginResult;
import com.tencent.imsdk.tool.etc.IMLogger;
import com.tencent.imsdk.tool.net.IMHttpClient;

import java.util.HashMap;

/**
 * Reports to the IMSDK server that the signed-in user of the report channel is playing: at once,
 * then every REPORT_INTERVAL_MS on the main looper until deactivated, which reports the stop.
 */
public class IMUserState {
    /**
     * 5 × 60 × 1000 = 300000 ms.
     */
    static final long REPORT_INTERVAL_MS = 5 * 60 * 1000;
    private static final String REPORT_URL = IMConfig.getServerUrl() + "/user/playing_report";
    private static final IMHttpClient httpClient = new IMHttpClient();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static String reportChannel;
    /**
     * Non-null exactly while a report is scheduled; deactivate uses it both to cancel the pending
     * post and as the running flag.
     */
    private static Runnable playingReport;

    public static void setChannel(String channel) {
        // A channel without a login module is rejected before it is stored, so currentLogin can
        // call the module without a null check.
        if (IMLogin.getChannelModule(channel) == null) {
            throw new IllegalArgumentException("no login module for channel " + channel);
        }
        reportChannel = channel;
    }

    public static void activatePlayingReport(final String extraJson) {
        // Cancels any running loop without sending stop, so two activations never leave two loops
        // posted.
        deactivate();
        final IMLoginResult login = currentLogin();
        if (login == null) {
            return;
        }
        playingReport = new Runnable() {
            @Override
            public void run() {
                report(login, "playing", extraJson);
                // The first run happens on the caller's thread; each later run is posted to the
                // main looper.
                handler.postDelayed(this, REPORT_INTERVAL_MS);
            }
        };
        playingReport.run();
    }

    public static void deactivatePlayingReport() {
        // Sends stop only when a loop was running, using the login read again now, not the one
        // captured at activation.
        if (deactivate()) {
            IMLoginResult login = currentLogin();
            if (login != null) {
                report(login, "stop", null);
            }
        }
    }

    private static boolean deactivate() {
        if (playingReport == null) {
            return false;
        }
        handler.removeCallbacks(playingReport);
        playingReport = null;
        return true;
    }

    /**
     * The report channel's login with a guid, or null (logged) when there is none.
     */
    private static IMLoginResult currentLogin() {
        if (reportChannel == null) {
            IMLogger.e("no report channel set");
            return null;
        }
        IMLoginBase module = IMLogin.getChannelModule(reportChannel);
        IMLoginResult login = module.getLoginResult();
        // The report sends the guid token as sInnerToken, so a login without one counts as none.
        if (login == null || login.guidToken == null) {
            IMLogger.e(reportChannel + " is not logged in with a guid");
            return null;
        }
        return login;
    }

    /**
     * The answer or error is only logged, so a failed request does not stop the loop.
     */
    private static void report(IMLoginResult login, final String state, String extraJson) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("iOpenid", login.openId);
        params.put("sInnerToken", login.guidToken);
        params.put("iChannel", String.valueOf(login.channelId));
        params.put("state", state);
        if (extraJson != null) {
            params.put("extraJson", extraJson);
        }
        httpClient.get(REPORT_URL, params, new IMCallback<String>() {
            @Override
            public void onSuccess(String answer) {
                IMLogger.d("playing report " + state + " answer : " + answer);
            }

            @Override
            public void onCancel() {
                IMLogger.d("playing report " + state + " canceled");
            }

            @Override
            public void onError(IMException exception) {
                IMLogger.e("playing report " + state + " error : " + exception.getMessage());
            }
        });
    }
}
