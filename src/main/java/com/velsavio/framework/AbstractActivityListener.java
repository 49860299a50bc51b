package com.velsavio.framework;

import android.content.Intent;

/**
 * Receives the main Activity's events once registered with Velsavio.addListener.
 */
public abstract class AbstractActivityListener {

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
