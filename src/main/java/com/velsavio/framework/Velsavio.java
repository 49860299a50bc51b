/*
 * Holds the main Activity in a static field, which VelsavioActivity.onCreate sets. It posts work
 * to that Activity's UI thread and passes the Activity's lifecycle events on to registered
 * listeners. Listeners live in a CopyOnWriteArrayList, so adding or removing one, even from inside
 * a callback, does not disturb a dispatch loop already running; each loop walks a snapshot.
 */
package com.velsavio.framework;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's Activity, its event listeners, and work queued for its threads.
 */
public class Velsavio {
    private static Activity activity;
    private static final List<AbstractActivityListener> listeners = new CopyOnWriteArrayList<AbstractActivityListener>();

    public static Activity getActivity() {
        return activity;
    }

    static void setActivity(Activity mainActivity) {
        activity = mainActivity;
    }

    public static void queueEvent(ThreadingContext context, Runnable runnable) {
        switch (context) {
            case AndroidUi:
                // Requires setActivity to have run first, because activity is null until then.
                activity.runOnUiThread(runnable);
                break;
        }
    }

    public static void addListener(AbstractActivityListener listener) {
        // Duplicates are kept, so a listener added twice gets every event twice; removeListener
        // drops only the first match.
        listeners.add(listener);
    }

    public static void removeListener(AbstractActivityListener listener) {
        listeners.remove(listener);
    }

    static void onResume() {
        for (AbstractActivityListener listener : listeners) {
            listener.onResume();
        }
    }

    static void onDestroy() {
        for (AbstractActivityListener listener : listeners) {
            listener.onDestroy();
        }
    }

    static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (AbstractActivityListener listener : listeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
