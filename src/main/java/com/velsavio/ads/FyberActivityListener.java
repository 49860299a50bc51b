package com.velsavio.ads;

import android.content.Intent;

import com.fyber.ads.videos.RewardedVideoActivity;
import com.velsavio.framework.AbstractActivityListener;

/**
 * Hands the result status of a video started by FyberWrapper.presentRewardedVideo to native code.
 */
class FyberActivityListener extends AbstractActivityListener {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FyberWrapper.REQUEST_CODE) {
            String status = data == null ? null : data.getStringExtra(RewardedVideoActivity.ENGAGEMENT_STATUS);
            NativeFyberListener.onVideoResult(status);
        }
    }
}
