/*
 * Holds one current task at a time and launches the proxy activity for it; starting another task
 * replaces the current one.
 */
package com.tencent.imsdk;

import android.app.Activity;
import android.content.Intent;

/**
 * Keeps the running proxy task and starts the IMProxyActivity that serves it.
 */
public class IMProxyRunner {
    private static final IMProxyRunner instance = new IMProxyRunner();
    IMProxyTask currentTask;

    public static IMProxyRunner getInstance() {
        return instance;
    }

    public void startProxyTask(IMProxyTask task) {
        currentTask = task;
        task.onPreProxy();
        Intent intent = new Intent(task.context, IMProxyActivity.class);
        // A non-Activity context, such as the application context, needs FLAG_ACTIVITY_NEW_TASK to
        // start an activity.
        if (!(task.context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        task.context.startActivity(intent);
    }
}
