// Stand-in for the Facebook SDK's AccessToken: a token string for a user id, and the process-wide current token (null until set).
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public final class AccessToken {
    private static AccessToken currentAccessToken;
    private static final List<AccessTokenTracker> trackers = new ArrayList<AccessTokenTracker>();

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /** Makes token current (null signs out); when it differs from the old one, every started AccessTokenTracker is told (old, new) on this thread. */
    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old;
        List<AccessTokenTracker> toNotify;
        synchronized (AccessToken.class) {
            old = currentAccessToken;
            currentAccessToken = token;
            if (old == token) {
                return;
            }
            toNotify = new ArrayList<AccessTokenTracker>(trackers);
        }
        for (AccessTokenTracker tracker : toNotify) {
            tracker.onCurrentAccessTokenChanged(old, token);
        }
    }

    static synchronized void addTracker(AccessTokenTracker tracker) {
        if (!trackers.contains(tracker)) {
            trackers.add(tracker);
        }
    }

    static synchronized void removeTracker(AccessTokenTracker tracker) {
        trackers.remove(tracker);
    }
}
