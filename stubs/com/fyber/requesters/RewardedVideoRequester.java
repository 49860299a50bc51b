// Stand-in for the Fyber SDK's rewarded video requester (outside ad network, not in this
// repository): each user may watch one video per placement.
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;

import com.fyber.Fyber;
import com.fyber.ads.videos.RewardedVideoActivity;
import com.fyber.utils.FyberLogger;

import java.util.HashMap;
import java.util.Map;

public class RewardedVideoRequester {
    private final RequestCallback callback;
    private String placementId = "";
    private final HashMap<String, String> parameters = new HashMap<String, String>();

    private RewardedVideoRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static RewardedVideoRequester create(RequestCallback callback) {
        return new RewardedVideoRequester(callback);
    }

    public RewardedVideoRequester withPlacementId(String placementId) {
        this.placementId = placementId;
        return this;
    }

    public RewardedVideoRequester addParameters(Map<String, String> customParameters) {
        parameters.putAll(customParameters);
        return this;
    }

    /**
     * Answers an error before Fyber has started, no ad once the user has watched this placement's
     * video, else the Intent that plays it.
     */
    public void request(Context context) {
        Fyber.Settings settings = Fyber.getSettings();
        FyberLogger.d("RewardedVideoRequester", "request " + placementId + " " + parameters);
        if (settings == null) {
            callback.onRequestError(new RequestError("Fyber has not been started"));
        } else if (settings.watched.contains(settings.getUserId() + "/" + placementId)) {
            callback.onAdNotAvailable();
        } else {
            Intent intent = new Intent(context, RewardedVideoActivity.class);
            intent.putExtra(RewardedVideoActivity.EXTRA_USER_ID, settings.getUserId());
            intent.putExtra(RewardedVideoActivity.EXTRA_PLACEMENT_ID, placementId);
            intent.putExtra(RewardedVideoActivity.EXTRA_PARAMETERS, parameters);
            callback.onAdAvailable(intent);
        }
    }
}
