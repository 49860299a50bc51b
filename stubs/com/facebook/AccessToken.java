// Stand-in for the Facebook SDK's access token (outside SDK, not in this repository).
package com.facebook;

import java.util.Date;
import java.util.Set;

/**
 * A signed-in user's token; the current one is kept until LoginManager.logOut.
 */
public class AccessToken {
    private static AccessToken currentAccessToken;
    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Date expires;

    public AccessToken(String token, String userId, Set<String> permissions, Date expires) {
        this.token = token;
        this.userId = userId;
        this.permissions = permissions;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Date getExpires() {
        return expires;
    }

    public boolean isExpired() {
        return expires.getTime() <= System.currentTimeMillis();
    }
}
