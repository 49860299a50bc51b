package com.tencent.imsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.imsdk.tool.etc.IMLogger;

/**
 * Work that needs an Activity of its own: IMProxyRunner calls onPreProxy, then IMProxyActivity
 * hands itself to onPostProxy and passes on its result and its end.
 */
public abstract class IMProxyTask {
    protected Context context;

    public IMProxyTask(Context context) {
        this.context = context;
    }

    public abstract void onPreProxy();

    public abstract void onPostProxy(Activity activity);

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
        IMLogger.d("proxy task destroyed");
    }
}
