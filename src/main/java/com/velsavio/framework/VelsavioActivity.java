package com.velsavio.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The game's main Activity: the native side runs in it, and its events reach the listeners
 * registered with Velsavio.
 */
public class VelsavioActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Velsavio.setActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Velsavio.onResume();
    }

    @Override
    protected void onDestroy() {
        Velsavio.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Velsavio.onActivityResult(requestCode, resultCode, data);
    }
}
