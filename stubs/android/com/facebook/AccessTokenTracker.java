// Stand-in for the Facebook SDK's AccessTokenTracker: tracks from construction until stopTracking, told of each change of the current AccessToken.
package com.facebook;

public abstract class AccessTokenTracker {
    protected AccessTokenTracker() {
        AccessToken.addTracker(this);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void stopTracking() {
        AccessToken.removeTracker(this);
    }
}
