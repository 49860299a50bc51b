// Stand-in for the Fyber SDK's video player (outside ad network, not in this repository): the
// video counts as watched to its end at once, and the Activity returns its status.
package com.fyber.ads.videos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fyber.Fyber;

public class RewardedVideoActivity extends Activity {
    public static final String ENGAGEMENT_STATUS = "ENGAGEMENT_STATUS";
    public static final String CLOSE_FINISHED = "CLOSE_FINISHED";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_PLACEMENT_ID = "placement_id";
    public static final String EXTRA_PARAMETERS = "parameters";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fyber.getSettings().watched.add(getIntent().getStringExtra(EXTRA_USER_ID) + "/"
                + getIntent().getStringExtra(EXTRA_PLACEMENT_ID));
        setResult(RESULT_OK, new Intent().putExtra(ENGAGEMENT_STATUS, CLOSE_FINISHED));
        finish();
    }
}
