// Stand-in for the Facebook SDK's AccessTokenTracker: the current AccessToken never changes (it stays null), so a tracker is never told anything.
package com.facebook;

public abstract class AccessTokenTracker {
    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void stopTracking() {
    }
}
