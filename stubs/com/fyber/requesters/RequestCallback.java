// Stand-in for the Fyber SDK's request callback (outside ad network, not in this repository).
package com.fyber.requesters;

import android.content.Intent;

public interface RequestCallback {

    void onAdAvailable(Intent intent);

    void onAdNotAvailable();

    void onRequestError(RequestError requestError);
}
