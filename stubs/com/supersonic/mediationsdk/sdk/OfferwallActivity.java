// Stand-in for Supersonic's offerwall screen (outside ad network, not in this repository): a
// tap completes an offer, and leaving the screen closes the offerwall.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class OfferwallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button offer = new Button(this);
        offer.setText("Complete offer");
        offer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SupersonicFactory.getInstance().completeOffer();
            }
        });
        setContentView(offer);
        SupersonicFactory.getInstance().getOfferwallListener().onOfferwallOpened();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SupersonicFactory.getInstance().getOfferwallListener().onOfferwallClosed();
    }
}
