/*
 * Lends a real Activity to an IMProxyTask. On creation it takes the task the runner set just
 * before starting it and hands itself over. It passes the first activity result to the task and
 * then finishes, and it forwards its own destruction to the task.
 */
package com.tencent.imsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Serves the task that IMProxyRunner started: its result goes to the task, then it finishes.
 */
public class IMProxyActivity extends Activity {
    private IMProxyTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        task = IMProxyRunner.getInstance().currentTask;
        task.onPostProxy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        task.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        task.onDestroy();
    }
}
