// Stand-in for the Fyber SDK's entry point (outside ad network, not in this repository).
package com.fyber;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

/**
 * Fyber.with(...).start() starts the SDK; its Settings are what later requests run with.
 */
public class Fyber {
    private static Settings settings;
    private final String appId;
    private final Activity activity;
    private String userId;
    private String securityToken;

    private Fyber(String appId, Activity activity) {
        this.appId = appId;
        this.activity = activity;
    }

    public static Fyber with(String appId, Activity activity) {
        return new Fyber(appId, activity);
    }

    public Fyber withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Fyber withSecurityToken(String securityToken) {
        this.securityToken = securityToken;
        return this;
    }

    /**
     * Throws IllegalArgumentException without an app id, a security token or an Activity.
     */
    public Settings start() {
        if (appId == null || appId.isEmpty() || securityToken == null || securityToken.isEmpty() || activity == null) {
            throw new IllegalArgumentException("Fyber needs an app id, a security token and an Activity");
        }
        settings = new Settings(userId);
        return settings;
    }

    /**
     * The started SDK's settings, null before start.
     */
    public static Settings getSettings() {
        return settings;
    }

    public static class Settings {
        private String userId;
        /** The placements each user has watched, as "user/placement": one video each. */
        public final Set<String> watched = new HashSet<String>();

        Settings(String userId) {
            this.userId = userId;
        }

        public synchronized void updateUserId(String newUserId) {
            userId = newUserId;
        }

        public synchronized String getUserId() {
            return userId;
        }
    }
}
