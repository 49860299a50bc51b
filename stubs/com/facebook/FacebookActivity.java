// Stand-in for the Facebook sign-in screen (outside SDK, not in this repository): it signs in
// the device's local user at once, with a new token for the asked permissions.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FacebookActivity extends Activity {
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_PUBLISH = "publish";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_EXPIRES = "expires";
    public static final String EXTRA_ERROR = "error";
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
    private static final Map<String, String> issuedTokens = new HashMap<String, String>();

    /**
     * The user a token was issued to, null for an unknown token: what the login server asks.
     */
    public static synchronized String userIdOf(String token) {
        return issuedTokens.get(token);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Returns at once without showing any screen and grants every non-empty permission asked
        // for, whereas the SDK's FacebookActivity shows a login dialog that the user can decline
        // or cancel.
        super.onCreate(savedInstanceState);
        boolean publish = getIntent().getBooleanExtra(EXTRA_PUBLISH, false);
        ArrayList<String> granted = new ArrayList<String>();
        Intent result = new Intent();
        for (String permission : getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS)) {
            if (isPublishPermission(permission) != publish && permission.length() > 0) {
                result.putExtra(EXTRA_ERROR, "Cannot ask for permission " + permission + " in a "
                        + (publish ? "publish" : "read") + " request");
            }
            if (permission.length() > 0) {
                granted.add(permission);
            }
        }
        if (!result.hasExtra(EXTRA_ERROR)) {
            SharedPreferences preferences = getSharedPreferences("facebook_local_user", MODE_PRIVATE);
            if (!preferences.contains(EXTRA_USER_ID)) {
                preferences.edit().putString(EXTRA_USER_ID, String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits()))).commit();
            }
            String userId = preferences.getString(EXTRA_USER_ID, null);
            String token = UUID.randomUUID().toString();
            synchronized (FacebookActivity.class) {
                issuedTokens.put(token, userId);
            }
            result.putExtra(EXTRA_TOKEN, token);
            result.putExtra(EXTRA_USER_ID, userId);
            result.putExtra(EXTRA_EXPIRES, System.currentTimeMillis() + TOKEN_LIFETIME_MS);
            result.putStringArrayListExtra(EXTRA_PERMISSIONS, granted);
        }
        setResult(RESULT_OK, result);
        finish();
    }

    static boolean isPublishPermission(String permission) {
        return permission.contains("publish") || permission.contains("manage");
    }
}
