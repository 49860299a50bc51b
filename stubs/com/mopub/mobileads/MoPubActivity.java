// Stand-in for MoPub's interstitial screen (outside ad network, not in this repository): the ad
// fills the screen, a tap on it is a click, and leaving the screen dismisses the ad.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class MoPubActivity extends Activity {
    private MoPubInterstitial interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interstitial = MoPubInterstitial.showing;
        TextView ad = new TextView(this);
        ad.setText("Ad " + getIntent().getStringExtra("keywords"));
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (interstitial.getInterstitialAdListener() != null) {
                    interstitial.getInterstitialAdListener().onInterstitialClicked(interstitial);
                }
            }
        });
        setContentView(ad);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (interstitial.getInterstitialAdListener() != null) {
            interstitial.getInterstitialAdListener().onInterstitialDismissed(interstitial);
        }
    }
}
